/*
 * Reads and writes plain clipboard text, where an empty or null text means read and any other text
 * means write. On Android 10 and later, when an activity is given, the work is posted to that
 * activity's decor view and runs later on the main thread. A one-shot lifecycle listener drops the
 * pending work if the activity is destroyed first. Otherwise the work runs at once through the
 * application context. Reads hand back the first clip item's text, or an empty string when there
 * is nothing readable.
 */
package com.pn.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

public class ClipboardUtil {

    /**
     * Receives the read text, or an empty string when the clipboard has no usable text.
     */
    public interface ClipboardCallback {
        void onResult(String text);
    }

    /**
     * 获取剪切板
     *  由于 Android 10 (API 29) 及更高版本限制，需要activity 来获取
     *
     * @param activity       activity
     * @param clipboardCallback    结果回调
     */
    public static void getClipboardText(Activity activity, final ClipboardCallback clipboardCallback) {
        // Activity.registerActivityLifecycleCallbacks exists from API 29, which this check
        // matches; with a null activity even Android 10+ takes the immediate path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
            PnLog.debug("PnSDK ClipboardUtil", "getClipboardText  >=Build.VERSION_CODES.Q");
            doClipboardAccess(activity, clipboardCallback, "");
        } else {
            PnLog.debug("PnSDK ClipboardUtil", "getClipboardText  <Build.VERSION_CODES.Q");
            // On this path the callback fires before getClipboardText returns, and
            // clipboardCallback must be non-null.
            clipboardCallback.onResult(readOrWriteClipboard(""));
        }
    }

    /**
     * 设置粘贴板
     * 使用 ClipboardManager 设置粘贴板
     * @param activity   activity
     * @param text   复制的文本
     */
    public static void setClipboardText(Activity activity, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
            PnLog.debug("PnSDK ClipboardUtil", "setClipboardText  >=Build.VERSION_CODES.Q");
            // An empty text selects the read branch, which with no callback ends at once, as an
            // empty text does below Android 10.
            doClipboardAccess(activity, null, text);
        } else {
            PnLog.debug("PnSDK ClipboardUtil", "setClipboardText  <Build.VERSION_CODES.Q");
            // The returned string is ignored; writes always return an empty string.
            readOrWriteClipboard(text);
        }
    }

    /**
     * 由于 Android 10 (API 29) 及更高版本限制，无法在后台读取剪贴板。
     * 因此，通过 activity 的 DecorView 在主线程中异步执行剪贴板操作。
     * @param activity     activity
     * @param clipboardCallback    clipboardCallback
     * @param text    复制的文本，为空时读取剪贴板
     */
    private static void doClipboardAccess(Activity activity, final ClipboardCallback clipboardCallback, final String text) {
        // A one-element array lets the Runnable reach the listener created after it, since
        // captured locals must be effectively final.
        final Application.ActivityLifecycleCallbacks[] lifecycleCallbacks = new Application.ActivityLifecycleCallbacks[1];
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Unregistering first keeps the listener from outliving the single operation it
                // guards.
                activity.unregisterActivityLifecycleCallbacks(lifecycleCallbacks[0]);
                //  这里会在主线程中异步执行剪贴板操作，确保在 UI 线程中访问剪贴板
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Without the clipboard service, reads still get an answer (an empty string) and
                // writes do nothing.
                if (clipboard == null) {
                    if (clipboardCallback != null) {
                        clipboardCallback.onResult("");
                    }
                    return;
                }

                if (TextUtils.isEmpty(text)) {
                    // get from clipboard
                    if (clipboardCallback == null) {
                        return;
                    }

                    if (clipboard == null || !clipboard.hasPrimaryClip()) {
                        clipboardCallback.onResult("");
                        return;
                    }

                    ClipData primaryClip = clipboard.getPrimaryClip();
                    // A clip with zero items is treated like an empty clipboard.
                    if (primaryClip == null || primaryClip.getItemCount() < 1) {
                        clipboardCallback.onResult("");
                        return;
                    }

                    // Only the first item is read; any further items are ignored.
                    ClipData.Item item = primaryClip.getItemAt(0);
                    if (item == null) {
                        clipboardCallback.onResult("");
                        return;
                    }

                    // getText is null for items holding only a URI or intent, and the isEmpty
                    // check below maps that to an empty string.
                    CharSequence text = item.getText();

                    if (TextUtils.isEmpty(text)) {
                        clipboardCallback.onResult("");
                    } else {
                        clipboardCallback.onResult(text.toString());
                    }

                } else {
                    // set to clipboard
                    ClipData clipData = ClipData.newPlainText("pnsdk data", text);
                    // This replaces whatever clip was there; "pnsdk data" is only the clip's
                    // description label.
                    clipboard.setPrimaryClip(clipData);
                }
            }
        };

        // This listener is added on every call and removed once the Runnable has run.
        activity.registerActivityLifecycleCallbacks(lifecycleCallbacks[0] = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The listener is registered on this one activity, so if it is destroyed before
                // the posted Runnable runs, the Runnable is removed and neither the clipboard
                // access nor the callback happens.
                activity.getWindow().getDecorView().removeCallbacks(runnable);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

        });

        // post queues the Runnable on the main thread's message queue, so the work runs after this
        // method returns, even when called on the main thread.
        activity.getWindow().getDecorView().post(runnable);
    }

    /**
     *  读取或写入剪贴板 低版本操作
     * @param text   复制的文本，为空时读取剪贴板
     * @return 读取到的文本，写入或失败时为空字符串
     */
    private static String readOrWriteClipboard(String text) {
        // get handle
        ClipboardManager clipboard = (ClipboardManager) PnApplication.application.getSystemService(Context.CLIPBOARD_SERVICE);
        // This path uses the application context, so no activity is needed.
        if (clipboard == null) {
            return "";
        }

        if (TextUtils.isEmpty(text)) {//读取 剪切板 的内容
            if (!clipboard.hasPrimaryClip()) {
                return "";
            }

            ClipData primaryClip = clipboard.getPrimaryClip();
            // A clip with zero items reads as empty, e.g. an empty clip gives an empty string.
            if (primaryClip == null || primaryClip.getItemCount() < 1) {
                return "";
            }

            // Only the first item's text is returned.
            ClipData.Item item = primaryClip.getItemAt(0);
            if (item == null) {
                return "";
            }

            CharSequence clipText = item.getText();

            // Null text, from a non-text item, and empty text both give an empty string.
            if (TextUtils.isEmpty(clipText)) {
                return "";
            } else {
                return clipText.toString();
            }
        } else {
            //  填写到剪切板
            ClipData clipData = ClipData.newPlainText("pnsdk data", text);
            clipboard.setPrimaryClip(clipData);
            // Writes return an empty string, so callers get the same type on both branches.
            return "";
        }
    }
}
