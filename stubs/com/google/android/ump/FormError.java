// Stand-in for Google's User Messaging Platform (user-messaging-platform, not served): an error of the consent
// form or of the consent update; it carries a message.
package com.google.android.ump;

public class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
