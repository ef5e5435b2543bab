/*
 * Calls Sharing.Twitter.post from a bare activity and reads the intent it starts. The intent must
 * be a VIEW on the tweet composer whose text parameter decodes back to the original.
 */
package com.talvevia.seven.tba.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	@Test
	public void twitterPostOpensTheTweetComposerWithTheText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String text = "I found a golden key on #TheBigAdventure! http://share.example/tba";

		// Grid encodes '#' before posting
		Sharing.Twitter.post(activity, text.replaceAll("#", "%23"));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		Uri uri = intent.getData();
		assertEquals("twitter.com", uri.getHost());
		assertEquals("/intent/tweet", uri.getPath());
		// The parameter is decoded once, so "%23" returns as '#'. An unencoded '#' would have
		// begun the fragment and cut the text short.
		assertEquals(text, uri.getQueryParameter("text"));
	}
}
