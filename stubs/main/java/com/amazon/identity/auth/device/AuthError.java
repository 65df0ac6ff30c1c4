// Stand-in for Login with Amazon's error (com.amazon.identity.auth.device.AuthError): a type with a
// numeric value, and the category the type belongs to.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public enum ERROR_CATEGORY { ACTION, BAD_REQUEST, NETWORK, INTERNAL, UNKNOWN }

    /**
     * Only four error types are defined here; the Login with Amazon enum has more.
     */
    public enum ERROR_TYPE {
        ERROR_ACCESS_DENIED(1, ERROR_CATEGORY.ACTION),
        ERROR_BAD_PARAM(2, ERROR_CATEGORY.BAD_REQUEST),
        ERROR_IO(3, ERROR_CATEGORY.NETWORK),
        ERROR_UNKNOWN(4, ERROR_CATEGORY.UNKNOWN);

        private final int value;
        private final ERROR_CATEGORY category;

        ERROR_TYPE(int value, ERROR_CATEGORY category) {
            this.value = value;
            this.category = category;
        }

        public int value() {
            return value;
        }
    }

    private final ERROR_TYPE type;

    public AuthError(String message, ERROR_TYPE type) {
        super(message);
        this.type = type;
    }

    public ERROR_TYPE getType() {
        return type;
    }

    public ERROR_CATEGORY getCategory() {
        return type.category;
    }
}
