/*
 * Shows a waiting page from the "url" argument with a JsBridge exposed as "PnSDKNative". The page
 * is told a message and a number of seconds through PnSDKEntry. onViewCreated installs a
 * close-button client and starts the load. callJs then replaces that client with one that also
 * makes the entry call after each finished page. onBackPressed always returns false.
 */
package com.pn.sdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pn.sdk.R;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.JsCallThread;
import com.pn.sdk.wrappWebview.MainThreadRunner;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;

public class WaitFragment extends BaseWebFragment {
	private final String logTag = "PnSDK PnWaitFragment ";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pn_webview_layout, null);
		webView = (PnWebView) view.findViewById(R.id.pnWebview);
		webView.addJavascriptInterface(new JsBridge(getActivity(), this), "PnSDKNative");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without arguments nothing is loaded and no entry call is set up.
		if (getArguments() == null) {
			return;
		}
		String url = getArguments().getString("url");
		String msg = getArguments().getString("msg");
		// getInt returns 0 when "seconds" is absent, so the page is then told '0'.
		int seconds = getArguments().getInt("seconds");
		PnLog.debug(logTag, "msg:" + msg + " seconds: " + seconds);
		PnLog.debug(logTag, "loadurl: " + url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				PnLog.debug(logTag, "wait, onPageStarted:  " + url);
				showCloseBtnLayout(url);
				super.onPageStarted(view, url, favicon);
			}
		});

		webView.loadUrl(url);

		// callJs installs a new WebViewClient, replacing the one above; it keeps the
		// onPageStarted close-button updates.
		callJs(webView, msg, seconds);
	}

	private void callJs(WebView targetView, String msg, int seconds) {
		PnLog.debug(logTag, "waitCallJs:msg:  " + msg + " seconds: " + seconds);
		// The message is quoted as a JSON string, and the seconds are passed as a single-quoted
		// string. Example: msg "Loading" with 5 seconds gives
		// javascript:PnSDKEntry("Loading",'5'). A null msg becomes "null".
		String jsMethodName = "javascript:PnSDKEntry(" + JSONObject.quote(String.valueOf(msg)) + ",'" + seconds + "')";

		// Swapping the client right after loadUrl still catches this load, because page callbacks
		// arrive later on the UI thread.
		targetView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showCloseBtnLayout(url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				PnLog.info(logTag, "onPageFinished：url: " + url + "  jsMethodName: " + jsMethodName);

				// Posted to the main thread because WebView calls must run on the UI thread. It
				// repeats on every finished page.
				MainThreadRunner.runOnMainThread(new JsCallThread(view, jsMethodName));
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
