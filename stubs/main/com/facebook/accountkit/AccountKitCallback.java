package com.facebook.accountkit;

/** Stand-in for Facebook Account Kit's result callback. */
public interface AccountKitCallback {
    void onSuccess(Object result);
    void onError(AccountKitError error);
}
