/*
 * Shows a rationale for the given data, such as group or permission names.
 */
package com.pn.sdk.permissions;

/**
 * 权限说明回调
 */
public interface RationaleHandler<T> {

    void handle(T data, RationaleCallback callback);

    interface RationaleCallback {

    }
}
