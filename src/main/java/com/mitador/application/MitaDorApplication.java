/*
 * Application subclass that holds process-wide shared state: a static instance, an image view, the
 * original, edited and cropped bitmaps, a depth counter, tutorials, one bitmap loader and a lazily
 * created Volley request queue. Screens reach this state through getInstance, which is only set
 * once onCreate has run. On start it stores the installed version name in AppVersion.version and,
 * on Android 5.0 and 5.1 only, registers a vector inflate delegate with AppCompatDrawableManager
 * through reflection.
 */
package com.mitador.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mitador.constants.AppVersion;
import com.mitador.loader.BitmapLoader;
import com.mitador.models.Tutorials;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MitaDorApplication extends Application {
    private GPUImageView imageView;
    private Bitmap originalBitmap, editedBitmap, croppedBitmap;
    /**
     * Plain counter changed by the increase, decrease and reset methods; no bounds are checked on
     * it.
     */
    private int depth = 0;
    private ArrayList<Tutorials.Tutorial> tutorials = null;
    private final BitmapLoader bitmapLoader = new BitmapLoader();

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static MitaDorApplication getInstance() {
        return instance;
    }

    private static MitaDorApplication instance;

    public BitmapLoader getBitmapLoader() {
        return bitmapLoader;
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
    }

    private RequestQueue requestQueue;

    /**
     * Goes through getRequestQueue so the queue is built on the first request.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void setTutorials(ArrayList<Tutorials.Tutorial> tutorials) {
        this.tutorials = tutorials;
    }

    public void setImageView(GPUImageView imageView) {
        this.imageView = imageView;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
    }

    public GPUImageView getImageView() {
        return imageView;
    }

    public void setEditedBitmap(Bitmap editedBitmap) {
        this.editedBitmap = editedBitmap;
    }

    public Bitmap getEditedBitmap() {
        return editedBitmap;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void increaseDepth() {
        depth++;
    }

    public void resetDepth() {
        depth = 0;
    }

    public void decreaseDepth() {
        depth--;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Always reports false; nothing here switches it.
     */
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public void onLowMemory() {
        Log.e("PHOTOBARNEW", "APPLiCATION");
        super.onLowMemory();
    }

    private void initVectorDrawables() {
        // Check for 5.0 and 5.1 versions
        int sdk = Build.VERSION.SDK_INT;
        // API levels 21 and 22 are the only ones that get the delegate.
        if (sdk == Build.VERSION_CODES.LOLLIPOP
                || sdk == Build.VERSION_CODES.LOLLIPOP_MR1) {

            try {
                // Get the singleton instance of AppCompatDrawableManager
                final AppCompatDrawableManager manager = AppCompatDrawableManager.get();

                // Get the Class object for the inflate delegate
                final Class<?> cls = Class
                        .forName("android.support.v7.widget.AppCompatDrawableManager$InflateDelegate");

                // Get the constructor for the VdcInflateDelegate class
                final Constructor<?> constructor = Class.forName(
                        "android.support.v7.widget.AppCompatDrawableManager$VdcInflateDelegate")
                        .getDeclaredConstructor();
                // setAccessible lets the constructor be called even when it is not public.
                constructor.setAccessible(true);

                // Create an instance of VdcInflateDelegate
                final Object vdcInflateDelegate = constructor.newInstance();

                // Call AppCompatDrawableManager.addDelegate(tag, delegateObj)
                final Method addDelegateMethod = AppCompatDrawableManager.class
                        .getDeclaredMethod("addDelegate", String.class, cls);
                addDelegateMethod.setAccessible(true);
                // Registers the delegate under the "vector" tag so the manager can use it when
                // inflating vector elements.
                addDelegateMethod.invoke(manager, "vector", vdcInflateDelegate);
            } catch (ClassNotFoundException e) {
                // Each reflection failure is only printed; startup goes on without the delegate.
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    }

    public RequestQueue getRequestQueue() {
        // Built on first use from the application context and reused for every later request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so code reached from the rest of onCreate can already use
        // getInstance.
        instance = this;
        String oldVersion = AppVersion.version;
        // If the package lookup throws, the failure is swallowed and AppVersion.version keeps its
        // earlier value.
        try {
            AppVersion.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        initVectorDrawables();

    }
}
