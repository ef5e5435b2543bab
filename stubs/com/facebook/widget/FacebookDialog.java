/*
 * Plain stand-in for FacebookDialog of the Facebook SDK 3 for Android: not the real SDK.
 * The share dialog is the installed Facebook app's: present() starts its share activity for a
 * result, which comes back through UiLifecycleHelper.onActivityResult.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {

	/**
	 * The request code the share activity is started with.
	 */
	private static final int REQUEST_CODE = 0xfacf;

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String SHARE_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";

	private final Activity activity;
	private final Bundle params;

	private FacebookDialog(Activity activity, Bundle params) {
		this.activity = activity;
		this.params = params;
	}

	public PendingCall present() {
		Intent intent = new Intent(SHARE_ACTION);
		intent.setPackage(FACEBOOK_PACKAGE);
		intent.putExtras(params);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}

	public static class PendingCall {

		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public interface Callback {
		public void onComplete(PendingCall pendingCall, Bundle data);

		public void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class ShareDialogBuilder {

		private final Activity activity;
		private final Bundle params = new Bundle();

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			params.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			params.putString("caption", caption);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			params.putString("link", link);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			params.putString("picture", picture);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, params);
		}
	}
}
