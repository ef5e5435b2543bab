package com.talvevia.seven.tba.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvevia.seven.tba.AppDriver;
import com.talvevia.seven.tba.ServerStandInRule;
import com.talvevia.seven.tba.model.Prize;
import com.talvevia.seven.tba.server.TbaServerStandIn;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app asks the server stand-in for the Prize Board: with the stand-in's key pinned (the
 * tba.api.key setting) its encrypted reply arrives as the data it served; with another key pinned
 * the same request is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerKeyPinningTest {

	@Rule
	public final ServerStandInRule server = new ServerStandInRule();

	@Test
	@SuppressWarnings("unchecked")
	public void theStandInsEncryptedReplyArrivesAsWhatItServed() throws Exception {
		List<String> served = new ArrayList<String>();
		Map<String, Object> data = new ObjectMapper().readValue(TbaServerStandIn.class.getResourceAsStream("server-data.json"), Map.class);
		for (Map<String, Object> prize : (List<Map<String, Object>>) data.get("prizes")) {
			// Uses the same "name icon quantity" form as getPrizes, so the two lists compare
			// directly.
			served.add(prize.get("name") + " " + prize.get("icon") + " " + prize.get("quantity"));
		}

		assertEquals(served, getPrizes());
	}

	@Test
	public void aServerWithAnotherKeyIsRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		System.setProperty("tba.api.key", Hex.encodeHexString(generator.generateKeyPair().getPublic().getEncoded()));

		List<String> received = getPrizes();

		// Exactly one entry, and it is "failed": no prize got through.
		assertEquals(1, received.size());
		assertTrue(received.contains("failed"));
	}

	/** The prizes as TbaAPI hands them to its caller, or "failed". */
	private static List<String> getPrizes() {
		// Final so the anonymous callback can fill it.
		final List<String> received = new ArrayList<String>();
		TbaAPI.getInstance().getPrizes(new TbaAPI.GetPrizesCallback() {
			@Override
			public void onGetPrizesSuccess(ArrayList<Prize> prizes) {
				for (Prize prize : prizes) {
					received.add(prize.getName() + " " + prize.getIcon() + " " + prize.getQuantity());
				}
			}

			@Override
			public void onGetPrizesFailed() {
				// Marks the failure, which also ends the wait below.
				received.add("failed");
			}

			@Override
			public void onCancel() {
			}

			@Override
			public boolean isCanceled() {
				// The request is never treated as canceled, so it runs to a result.
				return false;
			}
		});
		AppDriver.until("the prizes", () -> !received.isEmpty());
		return received;
	}
}
