package com.facebook.accountkit.ui;

import java.io.Serializable;

/** Stand-in for Facebook Account Kit's screen configuration: which of phone or e-mail the screen asks for. */
public final class AccountKitConfiguration implements Serializable {

    final LoginType loginType;

    private AccountKitConfiguration(LoginType loginType) {
        this.loginType = loginType;
    }

    public static class AccountKitConfigurationBuilder {

        private final LoginType loginType;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType);
        }
    }
}
