// Stand-in for the Facebook SDK's exception type (obfuscated name `j`), handed to h.a(j) on errors.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
