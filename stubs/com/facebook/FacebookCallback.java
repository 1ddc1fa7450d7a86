// Stand-in for the Facebook SDK's result callback (obfuscated name `h`): success, cancel, error.
package com.facebook;

public interface FacebookCallback<T> {
    void a(T result);

    void a();

    void a(FacebookException error);
}
