package com.talvevia.seven.tba.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talvevia.seven.tba.AppDriver;
import com.talvevia.seven.tba.ServerStandInRule;
import com.talvevia.seven.tba.model.Prize;
import com.talvevia.seven.tba.server.TbaServerStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AES256CipherUtilTest {

	@Rule
	public final ServerStandInRule server = new ServerStandInRule();

	@Test
	public void decryptGivesBackWhatEncryptTook() throws Exception {
		String plain = "{\"type\":\"CONTACT\",\"json\":{\"name\":\"Zoë\",\"detail\":\"Hi\"}}";

		String encrypted = AES256CipherUtil.encrypt(plain);

		assertFalse(encrypted.contains("CONTACT"));
		assertEquals(plain, AES256CipherUtil.decrypt(encrypted));
	}

	/** The Prize Board reply, which the stand-in encrypts, reaches TbaAPI's caller as the data it served. */
	@Test
	@SuppressWarnings("unchecked")
	public void aReplyTheServerStandInEncryptedDecryptsToWhatItServed() throws Exception {
		List<String> served = new ArrayList<String>();
		Map<String, Object> data = new ObjectMapper().readValue(TbaServerStandIn.class.getResourceAsStream("server-data.json"), Map.class);
		for (Map<String, Object> prize : (List<Map<String, Object>>) data.get("prizes")) {
			served.add(prize.get("name") + " " + prize.get("icon") + " " + prize.get("quantity"));
		}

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
				received.add("failed");
			}

			@Override
			public void onCancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}
		});
		AppDriver.until("the prizes", () -> !received.isEmpty());

		assertEquals(served, received);
	}
}
