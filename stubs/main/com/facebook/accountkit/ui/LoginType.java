package com.facebook.accountkit.ui;

/** Stand-in for Facebook Account Kit's sign-in types: by phone number or by e-mail. */
public enum LoginType {
    PHONE,
    EMAIL
}
