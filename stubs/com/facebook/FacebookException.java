// Stand-in for the Facebook SDK's exception type, FacebookException, handed to FacebookCallback.onError
// on errors.
package com.facebook;

public class FacebookException extends RuntimeException {
}
