/*
 * Plain stand-in for UiLifecycleHelper of the Facebook SDK 3 for Android: not the real SDK.
 * It keeps the pending share dialog call and hands the dialog's result to the caller's
 * FacebookDialog.Callback. There are no sessions, so the lifecycle calls have nothing to do.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	/**
	 * A result for the pending call completes it, or fails it when the dialog returned no data
	 * (cancelled). Other results are not the dialog's and are left alone.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		if (pendingCall == null || requestCode != pendingCall.getRequestCode()) {
			return;
		}
		FacebookDialog.PendingCall call = pendingCall;
		pendingCall = null;
		if (callback == null) {
			return;
		}
		if (data == null) {
			callback.onError(call, new Exception("Operation canceled"), null);
		} else {
			callback.onComplete(call, data.getExtras());
		}
	}
}
