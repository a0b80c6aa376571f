/*
 * Runs Account Kit login through one shared LoginManager. A caller builds a LoginRequest with a
 * mode, an activity and a callback, and start() dispatches it. If a current access token exists,
 * the account is fetched directly; otherwise the Account Kit screen opens for phone or e-mail
 * login. The host activity must forward its results to handleActivityResult, which fetches the
 * account after a successful login. The pending request sits in a single field that a later start
 * replaces, and the fetched account becomes the stored User.
 */
package com.mitador.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

public class LoginManager {

    /**
     * Receives the outcome. Success brings a User built from the account, and failure brings a
     * message string.
     */
    public interface LoginCallback {
        public void onLoginSuccess(User user);
        public void onLoginError(String errorMessage);
    }

    public enum LoginMode {
        PHONE,
        EMAIL,
        FB,
        GOOGLE
    }

    /**
     * Builder for one login attempt. The constructor is private, so forMode is the only way in.
     * The activity is needed to launch the login screen and show toasts. The callback may be null,
     * since every use checks it first.
     */
    public static class LoginRequest {

        private LoginMode mode;
        private Activity activity;
        private LoginCallback callback;

        private LoginRequest(LoginMode mode) {
            this.mode = mode;
        }

        public static LoginRequest forMode(LoginMode mode) {
            return new LoginRequest(mode);
        }

        public LoginRequest setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public LoginRequest setCallback(LoginCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Hands the request to the shared instance, which decides whether to fetch an account or
         * show the login screen.
         */
        public void start() {
            LoginManager.getInstance().startLogin(this);
        }
    }

    /**
     * Pending request, stored by launchLoginUi or fetchCurrentAccount. The account callbacks set
     * it to null when they finish. handleActivityResult reads it, so it must still be set when the
     * login screen returns.
     */
    private LoginRequest request;
    /**
     * Stays null until an account fetch succeeds.
     */
    private User currentUser;

    private static LoginManager instance;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private void startLogin(LoginRequest request) {
        dispatchLogin(request);
    }

    /**
     * With an existing access token, the login screen is skipped and the account is loaded
     * directly.
     */
    private void dispatchLogin(LoginRequest request) {
        if (AccountKit.getCurrentAccessToken() != null) {
           fetchCurrentAccount(request);
        } else {
            launchLoginUi(request);
        }
    }

    private void launchLoginUi(LoginRequest request) {

        this.request = request;

        final Intent intent = new Intent(request.activity, AccountKitActivity.class);

        // Only PHONE and EMAIL get a builder. FB and GOOGLE leave it null and end in the error
        // below.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = null;

        if (request.mode == LoginMode.PHONE) {
            configurationBuilder =
                    new AccountKitConfiguration.AccountKitConfigurationBuilder(
                            LoginType.PHONE,
                            AccountKitActivity.ResponseType.TOKEN);
        } else if (request.mode == LoginMode.EMAIL) {
            configurationBuilder =
                    new AccountKitConfiguration.AccountKitConfigurationBuilder(
                            LoginType.EMAIL,
                            AccountKitActivity.ResponseType.TOKEN);
        }

        if (configurationBuilder == null) {
            if (request.callback != null) {
                request.callback.onLoginError("Login mode not supported");
            }
            return;
        }

        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        // Request code 99 must match the check in handleActivityResult, or the result is ignored.
        request.activity.startActivityForResult(intent, 99);
    }

    private void fetchCurrentAccount(LoginRequest request) {
        this.request = request;

        // The result arrives asynchronously. The callbacks reach the request through
        // LoginManager.this.request, not the parameter.
        AccountKit.getCurrentAccount(new AccountKitCallback()  {
            @Override
            public void onSuccess(final Object o) {
                onAccountLoaded((Account) o);
            }
            @Override
            public void onError(final AccountKitError error) {
                // Reports the Account Kit message and then drops the pending request.
                if (LoginManager.this.request.callback != null) {
                    LoginManager.this.request.callback.onLoginError(error.getUserFacingMessage());
                }
                LoginManager.this.request = null;
            }

            public void onAccountLoaded(Account account) {
                String id = account.getId();
                // Accounts logged in by e-mail carry no phone number
                String phoneNumber = account.getPhoneNumber() != null ? account.getPhoneNumber().toString() : null;
                String email = account.getEmail();

                User user = new User();
                user.setEmail(email);
                user.setPhoneNumber(phoneNumber);
                user.setId(id);
                // Stored before the callback runs, so getCurrentUser already returns this user
                // inside onLoginSuccess.
                currentUser = user;

                if (LoginManager.this.request.callback != null) {
                    LoginManager.this.request.callback.onLoginSuccess(user);
                }
                LoginManager.this.request = null;
            }
        });
    }


    /**
     * data must be non-null, and the request field must still hold the request set by
     * launchLoginUi.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 99) {
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");

            String toastMessage;
            // Checked in the order error, cancel, success. Only success goes on to fetch the
            // account; the other two hand their message to the callback, which shows it.
            if (loginResult.getError() != null) {
                // The error message takes priority even if the result also reports cancellation.
                toastMessage = loginResult.getError().getErrorType().getMessage();
            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";
            } else {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                } else {
                    // Without a token, the first ten characters of the authorization code are
                    // shown. A code shorter than ten throws StringIndexOutOfBoundsException.
                    toastMessage = String.format("Success:%s...", loginResult.getAuthorizationCode().substring(0,10));
                }
                // Starts the asynchronous account load with the stored request, whose callback
                // receives onLoginSuccess later.
                fetchCurrentAccount(request);
            }

            // Error and cancel go to the callback instead of a toast. With no callback, they fall
            // through to the toast below.
            if ((loginResult.getError() != null || loginResult.wasCancelled()) && request.callback != null) {
                request.callback.onLoginError(toastMessage);
                return;
            }
            // Shows the success message, or an unhandled error or cancel message, when an activity
            // is set.
            if (request.activity != null) {
                final Toast toast = Toast.makeText(request.activity,
                        toastMessage,
                        Toast.LENGTH_LONG);
                toast.show();
            }

        }
    }


    /**
     * Returns true for every mode, although launchLoginUi rejects FB and GOOGLE.
     */
    public boolean isSupported() {
        return true;
    }

    public User getCurrentUser() {
        return currentUser;
    }
}
