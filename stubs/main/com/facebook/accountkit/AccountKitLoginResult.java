package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Facebook Account Kit's sign-in result, which its screen returns in the extra
 * RESULT_KEY: the access token of the signed-in account, or none when the user cancelled. The
 * stand-in's screen answers with a token only and never fails.
 */
public final class AccountKitLoginResult implements Parcelable {

    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final AccessToken accessToken;

    public AccountKitLoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccountKitError getError() {
        return null;
    }

    public boolean wasCancelled() {
        return accessToken == null;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getAuthorizationCode() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken == null ? null : accessToken.getAccountId());
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel source) {
            String accountId = source.readString();
            return new AccountKitLoginResult(accountId == null ? null : new AccessToken(accountId));
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
