package com.facebook.accountkit;

/** Stand-in for Facebook Account Kit's access token: names the signed-in account. */
public final class AccessToken {

    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
