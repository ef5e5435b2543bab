package com.talvevia.seven.tba.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sharing through the web, by opening a view intent on the service's share page.
 */
public class Sharing {

	public static class Twitter {

		private static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";

		/**
		 * Opens the tweet composer with the text. Escapes already in the text (such as %23 for
		 * '#') are kept; everything else is encoded.
		 */
		public static void post(Activity activity, String text) {
			Uri uri = Uri.parse(TWEET_URL + Uri.encode(text, "%"));
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
}
