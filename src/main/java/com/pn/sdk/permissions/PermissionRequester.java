/*
 * Works through the requested permissions one at a time from a queue. processNext drops each head
 * that is already granted, then for the first missing one shows the group rationale or asks for it
 * directly through RequestBuilder. An empty queue leads to listener.onGranted. handleDenied
 * chooses between the retry rationale for an always-denied permission, which falls back to a
 * settings request through requestAll, and the single-permission rationale. onRequestResult picks
 * up the settings result when the request code matches. A null listener means nothing is notified.
 */
package com.pn.sdk.permissions;

import android.app.Activity;
import android.content.Context;

import com.pn.sdk.permissions.baselibrary.PermissionAction;
import com.pn.sdk.permissions.baselibrary.PermissionState;
import com.pn.sdk.permissions.baselibrary.builder.RequestBuilder;
import com.pn.sdk.permissions.baselibrary.rationale.ActivityHost;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 权限申请处理类
 */
public class PermissionRequester {

    private Context context;
    /**
     * Holds the permissions in request order; the head is the one being worked on and is polled
     * once granted. For {CAMERA, RECORD_AUDIO} with CAMERA already granted, processNext polls
     * CAMERA and then works on RECORD_AUDIO.
     */
    private Queue<String> pending;
    /**
     * The full array as passed in, left unchanged; the group rationale lists the groups of every
     * entry here, including ones already granted.
     */
    private String[] permissions;
    private PermissionListener listener;
    /**
     * Passed to the settings request in requestAll and compared against in onRequestResult.
     */
    private int requestCode;
    /**
     * When a handler is null, the matching show method skips the explanation and requests straight
     * away.
     */
    private RationaleHandler<String> groupRationale;
    private RationaleHandler<String> permissionRationale;
    private RationaleHandler<String> retryRationale;

    private RequestBuilder requestBuilder;

    /**
     * The activity's results are to be handed to onRequestResult.
     */
    public PermissionRequester(Activity activity, int requestCode, PermissionListener listener, String... permissions) {
        this.context = activity;
        this.requestCode = requestCode;
        this.listener = listener;
        this.permissions = permissions;
        // Arrays.asList is fixed-size and cannot be polled, so the names are copied into a
        // LinkedList.
        this.pending = new LinkedList<>(Arrays.asList(permissions));
        this.requestBuilder = new RequestBuilder(new ActivityHost(activity));
    }

    public void onRequestResult(int requestCode) {
        if (requestCode == this.requestCode) {
            // Only results carrying this requester's request code are handled; all others are
            // ignored. The result comes back from the settings flow, so a permission still
            // missing is final.
            if (PermissionState.isGranted(context, pending.peek())) {
                pending.poll();
                processNext();
            } else {
                notifyDenied();
            }
        }
    }

    private void notifyGranted() {
        if (null != listener) {
            listener.onGranted();
        }
    }

    private void notifyDenied() {
        if (null != listener) {
            listener.onDenied();
        }
    }

    /**
     * 显示权限组的说明，并请求权限
     */
    private void showGroupRationale() {
        if (groupRationale == null) {
            requestCurrent();
            return;
        }

        // Permissions in groups A and B give "A、B", and no separator follows the last name; two
        // permissions in the same group list that group twice.
        StringBuffer groups = new StringBuffer();
        // 取出权限对应的权限组
        for (int i = 0; i < permissions.length; i++) {
            groups.append(PermissionChecker.create(context).getPermissionGroup(permissions[i]));
            if (i != permissions.length - 1) {
                groups.append("、");
            }
        }

        groupRationale.handle(groups.toString(), new RationaleHandler.RationaleCallback() {

        });
    }

    /**
     * 显示权限的说明，并请求权限
     */
    private void showSingleRationale() {
        if (permissionRationale == null) {
            requestCurrent();
            return;
        }

        // Holds the head permission name itself, not a group.
        String group = pending.peek();

        this.permissionRationale.handle(group, new RationaleHandler.RationaleCallback() {

        });
    }

    /**
     * 权限执行被拒绝，提示重新执行
     */
    private void showRetryRationale() {
        if (retryRationale == null) {
            requestAll();
            return;
        }

        retryRationale.handle(pending.peek(), new RationaleHandler.RationaleCallback() {

        });
    }

    /**
     * 使用请求码再次发起请求，结果由 onRequestResult 处理
     */
    private void requestAll() {
        // Goes through the settings flow with requestCode, so the result comes back through
        // onRequestResult rather than through action callbacks.
        requestBuilder
                .request()
                .setting()
                .start(requestCode);
    }

    /**
     * 请求列表中的当前第一个权限
     */
    private void requestCurrent() {
        // Asks only for the head of the queue and passes no request code.
        requestBuilder
                .request()
                .permission(pending.peek())
                .onGranted(new PermissionAction<List<String>>() {

                })
                .onDenied(new PermissionAction<List<String>>() {

                })
                .start();
    }

    private void processNext() {
        // Also reached at once when the requester was built with no permissions.
        if (pending.peek() == null) {
            // 请求的权限全部授权成功
            notifyGranted();
            return;
        }
        // 判断下一个权限是否已经授权，如果授权，则跳过，执行授权之后的步骤
        if (PermissionState.isGranted(context, pending.peek())) {
            pending.poll();
            processNext();
        } else {
            // 把请求的权限组里的各个权限名称都列出来。
            showGroupRationale();
        }
    }

    /**
     * 权限拒绝结果处理
     */
    private void handleDenied() {
        if (pending.peek() == null) {
            // 请求的权限全部授权成功
            notifyGranted();
            return;
        }

        // 判断下一个权限是否已经授权，如果授权，则跳过，执行授权之后的步骤
        if (PermissionState.isGranted(context, pending.peek())) {
            pending.poll();
            processNext();
        } else {
            // 判断下一个权限是否被始终拒绝
            if (PermissionState.isAlwaysDenied(context, new String[]{pending.peek()})) {
                // 显示重新执行的提示
                showRetryRationale();
            } else {
                // 显示权限的说明
                showSingleRationale();
            }
        }
    }
}
