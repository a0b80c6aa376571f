/*
 * Drives phone login from start to finish through LoginManager and the Account Kit sign-in screen.
 * The screen the caller started is run by hand, its result is passed to handleActivityResult, and
 * the callback fields record the user or the error. A second login with a signed-in user starts no
 * screen, and cancelling leaves no user and no access token.
 */
package com.mitador.login;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private Activity caller;
    private User signedIn;
    private String error;

    @Before
    public void signedOut() {
        // LoginManager and the Account Kit stand-in keep their state in statics, which outlive a test.
        ReflectionHelpers.setStaticField(LoginManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountKit.class, "currentAccount", null);
        // setup() takes the caller activity through create, start and resume, so it can start the
        // sign-in screen.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void login() {
        // The request is given a mode, a caller and a callback. start() then either opens the
        // sign-in screen or, for a signed-in user, reports success directly.
        LoginManager.LoginRequest.forMode(LoginManager.LoginMode.PHONE).setActivity(caller)
                .setCallback(new LoginManager.LoginCallback() {
                    @Override
                    public void onLoginSuccess(User user) {
                        signedIn = user;
                    }

                    @Override
                    public void onLoginError(String errorMessage) {
                        error = errorMessage;
                    }
                }).start();
    }

    /** Runs the sign-in screen that the caller started, types, presses a button, hands the result back. */
    private void answer(String typed, int button) {
        // This takes the screen the caller started for a result, along with its request code and
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The screen is built from the started intent, so it sees the request LoginManager made.
        AccountKitActivity screen = Robolectric.buildActivity(AccountKitActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(android.R.id.edit)).setText(typed);
        // In these tests button1 confirms the typed number and button2 cancels.
        screen.findViewById(button).performClick();
        // The screen's result code and intent are passed on as onActivityResult would receive
        // them.
        LoginManager.getInstance().handleActivityResult(started.requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling the main looper runs callbacks that were posted rather than called directly.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signsInByPhoneThenSkipsTheScreen() {
        login();
        answer("+15550100", android.R.id.button1);
        assertEquals("+15550100", signedIn.getPhoneNumber());
        assertSame(signedIn, LoginManager.getInstance().getCurrentUser());

        signedIn = null;
        login();
        // Success for a signed-in user is posted, so the looper must be idled before signedIn is
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
        assertEquals("+15550100", signedIn.getPhoneNumber());
    }

    @Test
    public void cancelSignsNobodyIn() {
        login();
        answer("+15550100", android.R.id.button2);
        // Cancelling reports this exact message and sets no user.
        assertEquals("Login Cancelled", error);
        assertNull(signedIn);
        assertNull(LoginManager.getInstance().getCurrentUser());
        assertNull(AccountKit.getCurrentAccessToken());
    }
}
