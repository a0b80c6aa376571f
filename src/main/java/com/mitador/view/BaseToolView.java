/*
 * Base for the editing tool panels: a LinearLayout that keeps the host activity context and
 * fragment, and runs slow bitmap work on a shared executor while a progress dialog is shown.
 * saveImage, exportImage and fetchBitmap each post the dialog to the main thread. They then do
 * cache work on a worker thread and post fragment updates back through mainHandler. Subclasses
 * supply the populated view and may override the no-op hooks for clicks, readiness, undo, cleanup,
 * resume and touch mode. The context must be a BaseActivity and the fragment a MitaDorFragment, or
 * the casts in the constructor and callbacks fail.
 */
package com.mitador.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.application.MitaDorApplication;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.loader.CacheManager;
import com.mitador.loader.ThreadPools;
import com.mitador.util.FilterCreater;
import com.mitador.util.TouchMode;

import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public abstract class BaseToolView extends LinearLayout implements View.OnClickListener {
    protected Context context;
    protected MitaDorApplication app;
    protected LayoutInflater inflater;
    protected BaseFragment fragment;
    protected boolean zoomMode;
    /**
     * Bound to the main looper, so runnables posted from executor threads run on the UI thread,
     * where views and the dialog may be changed.
     */
    protected Handler mainHandler ;
    protected int taskId ;
    private ProgressDialog progressDialog;
    /**
     * Shared pool from ThreadPools; the work of the three bitmap methods runs here, off the UI
     * thread.
     */
    private ExecutorService executor;
    protected View rootView ;

    public BaseToolView(Context context, BaseFragment fragment) {
        this(context, fragment, null);
    }

    public BaseToolView(Context context, BaseFragment fragment, AttributeSet attrs) {
        this(context, fragment, attrs, 0);
    }

    public BaseToolView(Context context, BaseFragment fragment, AttributeSet attrs, int defStyle) {
        super(context);
        this.mainHandler = new Handler(Looper.getMainLooper()) ;
        this.context = context;
        this.fragment = fragment ;
        this.inflater = LayoutInflater.from(this.context) ;
        // Casts the context, so building this view with a context that is not a BaseActivity
        // throws ClassCastException.
        this.taskId = ((BaseActivity)this.context).getTaskId() ;
        app = MitaDorApplication.getInstance();
        executor = ThreadPools.getExecutor();
    }


    /**
     * Posts rather than calls, so it works from any thread; the dialog it asks for is not
     * cancelable.
     */
    private void onClick2() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(false,"Processing...");
            }
        });
    }

    /**
     * Queues the dismissal on the main thread behind anything already posted to mainHandler.
     */
    private void onSecond(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    private void setFontStyle(final View view) {

    }

    /**
     * Shows the dialog, then on a worker thread writes the bitmap to the cache with the true flag
     * and re-enables undo and compare on the fragment. exportImage differs only in passing false.
     */
    public void saveImage(final Bitmap bitmap) {
        onClick2();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Dismissal is only queued here; it runs on the main thread independently of the
                // save below.
                onSecond();
                CacheManager.saveBitmap(bitmap, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MitaDorFragment)fragment).setUndoVisible( true ) ;
                        ((MitaDorFragment)fragment).setCompareVisible( true ) ;
                    }
                });
            }
        });
    }

    public void exportImage(final Bitmap bitmap) {
        onClick2();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                onSecond();
                CacheManager.saveBitmap(bitmap, false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MitaDorFragment)fragment).setUndoVisible( true ) ;
                        ((MitaDorFragment)fragment).setCompareVisible( true ) ;
                    }
                });
            }
        });
    }

    /**
     * Loads the most recent cached bitmap on a worker thread and hands it to the callback on that
     * same worker thread, not the UI thread. With no cached bitmap, undo and compare are hidden
     * and the application's original bitmap is passed instead. A null callback skips the load but
     * still posts the dismissal.
     */
    public void fetchBitmap(final BitmapCallback callback) {
        onClick2();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                onSecond();
                if (callback != null) {
                    Bitmap bmp = CacheManager.loadLatestBitmap(context, true);
                    if (bmp == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((MitaDorFragment)fragment).setUndoVisible( false ) ;
                                ((MitaDorFragment)fragment).setCompareVisible( false ) ;
                            }
                        });
                        bmp = MitaDorApplication.getInstance().getOriginalBitmap();
                    }
                    callback.onBitmapReady(bmp);
                }
            }
        });
    }

    /**
     * Every branch creates a new dialog through the activity; one that is still showing is
     * dismissed first so the replaced dialog does not stay on screen. Any exception thrown here is
     * swallowed.
     */
    public void showProgressDialog(final Boolean cancelable,final String message) {
        try {
            if (progressDialog == null) {
                progressDialog = ((BaseActivity)context).createProgressDialog(context, cancelable, message);
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = ((BaseActivity)context).createProgressDialog(context, cancelable, message);
            } else {
                progressDialog = ((BaseActivity)context).createProgressDialog(context, cancelable, message);
            }
        } catch (final Exception e) {
            // empty block
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; an IllegalArgumentException from
     * dismiss is ignored.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {
            // empty block
        }
    }

    /**
     * A bare GPUImageFilter draws the image without any effect.
     */
    public void setDefaultFilter(GPUImageView gpuImageView){
        GPUImageFilter filter = new GPUImageFilter();
        gpuImageView.setFilter( filter ) ;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public GPUImageFilter createFilter2(final FilterCreater.FilterType type){
        return null ;
    }

    @Override
    public void onClick(View v) {

    }

    public void onReady(){

    }

    /**
     * Receives the bitmap chosen by fetchBitmap, on the executor thread.
     */
    public interface BitmapCallback {
        void onBitmapReady(final Bitmap bmp);
    }

    public void toggleZoomMode(){
        zoomMode = !zoomMode;
    }

    public String getScreenName() {
        return context.getResources().getString(R.string.ga_others);
    }

    public abstract View getPopulatedView();

    public TouchMode getTouchMode(){
        return null ;
    }

    public void undo() {};

    public boolean isZoomMode(){
        return zoomMode ;
    }

    public void onCleanup() {}
    public void onResumeView() {}

    /**
     * Calls the application's bitmap loader and returns its bitmap, or null if the calling thread
     * is interrupted while waiting; on the UI thread the caller is held until the loader returns.
     */
    public Bitmap getCachedBitmap() {
        Bitmap cached = null ;
        try {
            cached = MitaDorApplication.getInstance().getBitmapLoader().waitForBitmap();
        } catch (InterruptedException e) {
            e.printStackTrace();
        };
        return cached ;
    }
}
