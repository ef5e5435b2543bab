/*
 * Checks under Robolectric that pausing and then resuming the SFXPlayer's test thread leaves that
 * thread alive. The player gets a do-nothing stream listener first and is destroyed at the end.
 */
package com.lannetia.android.lib.audio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SFXPlayerTest {
	@Test
	public void resumeAfterPauseRunsTheTestThreadAgain() {
		SFXPlayer player = SFXPlayer.getInstance(RuntimeEnvironment.getApplication(), 1);
		player.setStreamListener(new SFXPlayer.SFXPlayerStreamListener() {
			public void onStreamFinished() {
			}

			public void onStreamStopped() {
			}
		});

		player.pauseTestThread();
		player.resumeTestThread();
		Thread tester = player.testThread;
		assertTrue(tester.isAlive());

		player.destroy();
	}
}
