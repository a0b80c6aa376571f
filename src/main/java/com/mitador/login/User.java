package com.mitador.login;

/**
 * The signed-in user, as LoginManager builds it from the sign-in account. An account signed in by
 * e-mail has no phone number.
 */
public class User {

    private String id;
    private String email;
    private String phoneNumber;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
