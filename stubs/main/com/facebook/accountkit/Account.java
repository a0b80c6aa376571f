package com.facebook.accountkit;

/** Stand-in for Facebook Account Kit's account: the id and the phone number or e-mail it signed in with. */
public final class Account {

    private final String id;
    private final String phoneNumber;
    private final String email;

    public Account(String id, String phoneNumber, String email) {
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }
}
