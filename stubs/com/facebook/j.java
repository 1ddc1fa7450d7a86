// Stand-in for the Facebook SDK's exception type (obfuscated name `j`), handed to h.a(j) on errors.
package com.facebook;

public class j extends RuntimeException {
    public j(String message) {
        super(message);
    }
}
