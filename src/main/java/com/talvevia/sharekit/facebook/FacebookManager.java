package com.talvevia.sharekit.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shares through Facebook's feed dialog on the web, for devices without the Facebook app.
 */
public class FacebookManager {

	private static final String FEED_DIALOG_URL = "https://www.facebook.com/dialog/feed";

	private static FacebookManager sInstance;

	private final String appId;

	/**
	 * One instance is kept; a different app id replaces it.
	 */
	public static FacebookManager getInstance(Activity activity, String appId) {
		if (sInstance == null || !sInstance.appId.equals(appId)) {
			sInstance = new FacebookManager(appId);
		}
		return sInstance;
	}

	private FacebookManager(String appId) {
		this.appId = appId;
	}

	/**
	 * Opens the feed dialog with the message as its caption, as the integrated share does. Null
	 * arguments are left out; every string in params (such as "name") is passed as it is.
	 */
	public void requestWallPostDialog(Activity activity, String message, String description, String link, String picture, Bundle params) {
		Uri.Builder builder = Uri.parse(FEED_DIALOG_URL).buildUpon()
				.appendQueryParameter("app_id", appId)
				.appendQueryParameter("display", "touch");
		appendIfSet(builder, "caption", message);
		appendIfSet(builder, "description", description);
		appendIfSet(builder, "link", link);
		appendIfSet(builder, "redirect_uri", link);
		appendIfSet(builder, "picture", picture);
		if (params != null) {
			for (String key : params.keySet()) {
				appendIfSet(builder, key, params.getString(key));
			}
		}

		activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
	}

	private static void appendIfSet(Uri.Builder builder, String key, String value) {
		if (value != null) {
			builder.appendQueryParameter(key, value);
		}
	}
}
