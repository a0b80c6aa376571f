/*
 * Abstract base for screens hosted by a BaseActivity. It caches the host activity as context in
 * onCreate and again in onActivityCreated, then calls the subclass's init, and it calls refresh on
 * every resume. The toolbar getters, progress display, fragment pushing and back handling all cast
 * context to BaseActivity, so a subclass only works inside such an activity. Subclasses assign
 * contentLayout themselves, and attachView and clearContent need it set first. runWhenLoggedIn
 * gates an action behind the LoginManager's current user and offers a phone login when there is
 * none.
 */
package com.mitador.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.application.MitaDorApplication;
import com.mitador.callback.Callbacks;
import com.mitador.login.LoginManager;
import com.mitador.login.User;
import com.mitador.view.text.MessageDialog;

public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected LinearLayout contentLayout;
    protected View rootView;
    /**
     * Stays -1 until onCreate replaces it with this object's hashCode.
     */
    protected int instanceId = -1;
    protected Resources resources;
    protected MitaDorApplication application;
    /**
     * Holds the layout last placed in the main toolbar by setContentLayout; null until then.
     */
    protected LinearLayout currentLayout = null;

    public void attachView(View v) {

        // A view that already has a parent must be detached first, or Android's addView throws
        // IllegalStateException. A null v skips the detach and goes to addView as is.
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        contentLayout.addView(v);
    }

    public void setContentLayout(LinearLayout layout) {

        // Clearing first keeps only the new layout in the main toolbar, so calling this on every
        // refresh does not stack layouts.
        getMainToolbar().removeAllViews();
        this.getMainToolbar().addView(layout);
        getMainToolbar().setVisibility(View.VISIBLE);
        this.currentLayout = layout;
    }

    public void runWhenLoggedIn(final Callbacks.UserCallback callback){

        // A signed-in user goes straight to the callback; otherwise a dialog offers login first.
        // context must be an Activity for the cast below.
        if(LoginManager.getInstance().getCurrentUser() != null){
            callback.onUserSelected(LoginManager.getInstance().getCurrentUser());
        }else{
            MessageDialog messageDialog = new MessageDialog(context, context.getResources().getString(R.string.login_to_unlock), new Callbacks.TwoStateCallback() {
                @Override
                public void onClick2() {
                    // Runs from the dialog's onClick2: on success the logged-in user reaches the
                    // callback, on failure the reason is shown as a toast and the tool
                    // that asked closes.
                    LoginManager.LoginRequest
                            .forMode(LoginManager.LoginMode.PHONE)
                            .setActivity((Activity)context)
                            .setCallback(new LoginManager.LoginCallback() {
                                @Override
                                public void onLoginSuccess(User user) {
                                    if(callback != null) callback.onUserSelected(user);
                                }

                                @Override
                                public void onLoginError(String reason) {
                                    Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                                    clearActivityState();
                                }
                            }).start();
                }

                @Override
                public void onSecond() {
                    // Declined: the tool that asked closes, as its own cancel would.
                    clearActivityState();
                }
            });
            messageDialog.show();
        }
    }

    protected void pushFragment(final BaseFragment fragment) {

        // Silently does nothing when no activity has been captured yet.
        if (context == null)
            return;

        ((BaseActivity) context).showFragment(fragment, "", false);
    }

    /**
     * Does not set a title: it shows the host's progress indicator with this text. resetToolbar
     * dismisses it again.
     */
    public void setTitle(final String title) {

        ((BaseActivity) context).showProgress(true, title);
    }

    public abstract void refresh() ;

    public abstract void handleUri(Uri uri);

    public abstract void init();

    /**
     * Leaves through the host's plain back handling. Subclasses may override it; SplashFragment
     * does, and runWhenLoggedIn calls whichever version applies.
     */
    public void clearActivityState() {
        ((BaseActivity)context).superOnBackPressed();
    }

    public void clearContent() {

        contentLayout.removeAllViews();
    }

    public Toolbar getMainToolbar() {

        return ((BaseActivity) context).getToolbar();
    }

    /**
     * The getter names do not match the host's: this one returns the host's bottom toolbar, and
     * getBottomToolbar returns the bottom toolbar slider.
     */
    public Toolbar getSubToolbar() {

        return ((BaseActivity) context).getBottomToolbar();
    }

    public Toolbar getBottomToolbar() {

        return ((BaseActivity) context).getBottomToolbarSlider();
    }

    public void resetToolbar() {

        ((BaseActivity) context).dismissProgress();
    }

    public View getActivityRootView() {

        return ((BaseActivity) context).getDummyView();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Captured again here because the activity is certain to exist by now. init therefore runs
        // with context and resources set.
        this.context = this.getActivity();
        this.resources = this.context.getResources();
        init();
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.instanceId = this.hashCode();
        this.context = this.getActivity();
        this.application = MitaDorApplication.getInstance();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((BaseActivity) context).setCurrentFragment(this);
        // Registers this fragment as the host's current one each time a view is created. The
        // support Fragment's default returns null, so subclasses override this and call super only
        // to keep the registration.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onResume() {

        // onActivityCreated comes before onResume, so init has always run by the time refresh
        // first runs.
        super.onResume();
        refresh();
    }
}
