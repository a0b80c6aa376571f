package com.facebook.accountkit;

/** Stand-in for Facebook Account Kit's error: the stand-in fails only when no account is signed in. */
public final class AccountKitError {

    public enum Type {
        NOT_SIGNED_IN("No account is signed in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    public String getUserFacingMessage() {
        return errorType.getMessage();
    }
}
