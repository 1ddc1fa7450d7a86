// Stand-in for the Facebook SDK's result callback (obfuscated name `h`): success, cancel, error.
package com.facebook;

public interface h<T> {
    void a(T result);

    void a();

    void a(j error);
}
