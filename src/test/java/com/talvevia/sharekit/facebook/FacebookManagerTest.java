/*
 * With no Facebook app installed here, FacebookShare.share reports WEBVIEW and starts a VIEW
 * intent on the web feed dialog. The test checks that each query parameter carries one of share's
 * arguments, with the app id read from the share kit's own resources.
 */
package com.talvevia.sharekit.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talvevia.sharekit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {

	@Test
	public void shareWithoutTheFacebookAppOpensTheWebFeedDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String msg = "I found a golden key on The Big Adventure!";
		String link = "http://share.example/tba";
		String picture = "http://share.example/icon.png";

		// The title goes to "name", the message to "caption", and the link and picture keep their
		// names.
		FacebookShare.ShareType type = FacebookShare.share(activity, null, "The Big Adventure", msg, link, picture);

		assertEquals(FacebookShare.ShareType.WEBVIEW, type);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		Uri uri = intent.getData();
		assertEquals("www.facebook.com", uri.getHost());
		assertEquals("/dialog/feed", uri.getPath());
		assertEquals(activity.getString(R.string.facebook_app_id), uri.getQueryParameter("app_id"));
		// The message is passed as the caption.
		assertEquals(msg, uri.getQueryParameter("caption"));
		assertEquals(link, uri.getQueryParameter("link"));
		assertEquals(picture, uri.getQueryParameter("picture"));
		assertEquals("The Big Adventure", uri.getQueryParameter("name"));
	}
}
