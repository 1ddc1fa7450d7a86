/*
 * Builds permission work around one RationaleBase host. request() returns an inner Request; its
 * permission() makes a PermissionBatch and its setting() makes a SettingsJumper, and both share
 * that same host.
 */
package com.pn.sdk.permissions.baselibrary.builder;

import com.pn.sdk.permissions.baselibrary.rationale.RationaleBase;
import com.pn.sdk.permissions.baselibrary.request.PermissionBatch;
import com.pn.sdk.permissions.baselibrary.setting.page.SettingsJumper;

/**
 * Starts a permission request, or the settings screen, from one host.
 */
public class RequestBuilder {

    private RationaleBase host;

    public RequestBuilder(RationaleBase host) {
        this.host = host;
    }

    public Request request() {
        return new Request();
    }

    /**
     * 一次请求：申请权限，或者打开设置页面
     */
    public class Request {

        /**
         * The batch asks the system only when the host's context is an Activity; from any other
         * context its start does nothing.
         */
        public PermissionBatch permission(String... permissions) {
            return new PermissionBatch(host, permissions);
        }

        public SettingsJumper setting() {
            return new SettingsJumper(host);
        }
    }

}
