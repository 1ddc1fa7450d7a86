package com.pn.sdk.permissions.baselibrary;

/**
 * Marks what to do when a batch's permissions are granted or denied; callers pass it with an empty
 * body, so it declares nothing.
 */
public interface PermissionAction<T> {

}
