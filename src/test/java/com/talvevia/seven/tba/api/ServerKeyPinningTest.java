package com.talvevia.seven.tba.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvevia.seven.tba.model.Prize;
import com.talvevia.seven.tba.server.TbaServerStandIn;

import java.security.KeyPairGenerator;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app asks the server stand-in for the Prize Board: with the stand-in's key pinned (the
 * tba.api.key setting) it gets the prizes; with another key pinned the same request is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerKeyPinningTest {

	private String standInKey;
	private String keyBefore;

	/** Before the Application is made, so TbaAPI builds its URLs for this machine. */
	@BeforeClass
	public static void pointAtThisMachine() {
		System.setProperty("tba.api.host", "localhost");
	}

	@Before
	public void startStandIn() {
		keyBefore = System.getProperty("tba.api.key");
		standInKey = TbaServerStandIn.start();
	}

	@After
	public void stopStandIn() {
		TbaServerStandIn.stop();
		if (keyBefore == null) {
			System.clearProperty("tba.api.key");
		} else {
			System.setProperty("tba.api.key", keyBefore);
		}
	}

	@Test
	public void theStandInWithThePinnedKeyIsAccepted() throws Exception {
		System.setProperty("tba.api.key", standInKey);

		PrizesReply reply = getPrizes();

		assertTrue(reply.succeeded);
		assertEquals(6, reply.prizes.size());
	}

	@Test
	public void aServerWithAnotherKeyIsRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		System.setProperty("tba.api.key", Hex.encodeHexString(generator.generateKeyPair().getPublic().getEncoded()));

		PrizesReply reply = getPrizes();

		assertTrue(reply.failed);
		assertNull(reply.prizes);
	}

	private static class PrizesReply implements TbaAPI.GetPrizesCallback {
		boolean succeeded;
		boolean failed;
		ArrayList<Prize> prizes;

		@Override
		public void onGetPrizesSuccess(ArrayList<Prize> prizes) {
			this.prizes = prizes;
			succeeded = true;
		}

		@Override
		public void onGetPrizesFailed() {
			failed = true;
		}

		@Override
		public void onCancel() {
		}

		@Override
		public boolean isCanceled() {
			return false;
		}
	}

	/** The request runs on an AsyncTask; its answer reaches the callback on the main looper. */
	private PrizesReply getPrizes() throws InterruptedException {
		PrizesReply reply = new PrizesReply();
		TbaAPI.getInstance().getPrizes(reply);
		long end = System.currentTimeMillis() + 30000;
		while (!reply.succeeded && !reply.failed && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return reply;
	}
}
