package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Account Kit's entry point (the sign-in service can't be had here): it
 * knows the account that the stand-in's sign-in screen (ui.AccountKitActivity) signed in, for the
 * life of the process, and hands it on like the service, on the main thread after the call returns.
 */
public final class AccountKit {

    private static Account currentAccount;

    public static AccessToken getCurrentAccessToken() {
        return currentAccount == null ? null : new AccessToken(currentAccount.getId());
    }

    public static void getCurrentAccount(final AccountKitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (currentAccount != null) {
                    callback.onSuccess(currentAccount);
                } else {
                    callback.onError(new AccountKitError(AccountKitError.Type.NOT_SIGNED_IN));
                }
            }
        });
    }

    /** The stand-in's own: the sign-in screen signs an account in here. */
    public static AccessToken logIn(Account account) {
        currentAccount = account;
        return getCurrentAccessToken();
    }
}
