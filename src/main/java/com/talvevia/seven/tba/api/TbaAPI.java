/*
 * Client for a competition backend: most public methods build a URL or a JSON body, pass it to the
 * inherited getData or postData with an anonymous RequestCallback, parse the reply with one shared
 * Jackson mapper, and report through a method-specific callback with one success and one failure
 * method. The active grid, latest winner and how-to-play lookups first check a LocalCache entry
 * holding the last value and fetch time, and go to the network only when hasExpired says the entry
 * is stale. Entry, registration and contact calls wrap their fields as {json, type}, encrypt that
 * JSON, and post the ciphertext inside an outer object. Callers reach the one static instance
 * through getInstance.
 */
package com.talvevia.seven.tba.api;

import android.content.res.AssetManager;

import com.talvevia.seven.tba.model.ContactUsForm;
import com.talvevia.seven.tba.model.Contestant;
import com.talvevia.seven.tba.model.Entry;
import com.talvevia.seven.tba.model.Prize;
import com.talvevia.seven.tba.model.Prizes;
import com.talvevia.seven.tba.model.Show;
import com.talvevia.seven.tba.model.Shows;
import com.talvevia.seven.tba.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.DateTime;

public class TbaAPI extends BaseAPI {
	
	public static final int RESPONSE_CLIENT_ERROR = -1;
	public static final int RESPONSE_IO_EXCEPTION = -2;
	public static final int RESPONSE_TIMEOUT = -3;

	private static TbaAPI mInstance;
	
	static
	{
		// Built through the private Singleton-marker constructor when the class loads, so
		// getInstance always returns this same object.
		mInstance = new TbaAPI(new Singleton()); 
	}
	
	/**
	 * One Jackson mapper serves every parse and serialization in this class, including those run
	 * inside the request callbacks.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	
	protected String TAG = TbaAPI.class.getSimpleName();
	
	/**
	 * The host comes from the tba.api.host system property, falling back to the built-in name; the
	 * trailing colon expects a port to be appended next.
	 */
	private static String SERVER = "https://" + System.getProperty("tba.api.host", "api.service.example") + ":";
	private static String SERVER_HTTP = "http://" + System.getProperty("tba.api.host", "api.service.example") + ":";
	
	private static String PORT1 = "7891";
	private static String PORT4 = "7894";
	
	private static String STAGE = "/seven-service-tba-staging/";
	private static String PROD = "/seven-service-tba/";
	
	public static String COMP_TERMS = SERVER_HTTP + "7890" + PROD + "static/tcs.html";
	
	/**
	 * Endpoints differ by port: registration uses 7891, entries use 7892 and the rest use 7894,
	 * all under the PROD path.
	 */
	private static String REGISTER = SERVER + PORT1 + PROD + "api/private/registration/process.json";
	private static String ACTIVE_GRID = SERVER + PORT4 + PROD + "api/private/cache/grid.json";
	private static String PRIZE_BOARD = SERVER + PORT4 + PROD + "api/private/prize/remaining.json";
	private static String MY_PRIZES = SERVER + PORT4 + PROD + "api/private/prize/myprize.json";
	private static String HOW_TO_PLAY = SERVER + PORT4 + PROD + "api/private/cache/message.json";
	private static String SEND_ENTRY = SERVER + "7892" + PROD + "api/private/competition/entry.json";
	private static String CONTACT_US = SERVER + PORT4 + PROD + "api/private/contact/send.json";
	private static String WINNER = SERVER + PORT4 + PROD + "api/private/cache/winner.json";
	private static String SHOWS = SERVER + PORT4 + PROD + "api/private/cache/shows.json";
	
	public TbaAPI()
	{
		super();
	}
	
	/**
	 * To represent a singleton instance.
	 * @param singleton
	 */
	private TbaAPI(Singleton singleton)
	{
		
	}
	
	/**
	 * 
	 * @return TbaAPI
	 */
	public static TbaAPI getInstance()
	{
		return mInstance;
	}
	
	/**
	 * Cache entries are enum constants, so their fields are process-wide state shared by every
	 * caller. Duration is in minutes because hasExpired passes it to plusMinutes. GRID keeps
	 * intVal, while WINNER and MESSAGE keep stringVal.
	 */
	private enum LocalCache
	{
		GRID(20), WINNER(1), MESSAGE(60);
		
		private int duration = -1;
		private int intVal = 0;
		private String stringVal = null;
		private DateTime lastRequest = null;
		
		LocalCache(int d)
		{
			duration = d;
		}

		public int getDuration() {
			return duration;
		}

		public DateTime getLastRequest() {
			return lastRequest;
		}

		public void setLastRequest(DateTime lastRequest) {
			this.lastRequest = lastRequest;
		}

		public int getIntVal() {
			return intVal;
		}

		public void setIntVal(int intVal) {
			this.intVal = intVal;
		}

		public String getStringVal() {
			return stringVal;
		}

		public void setStringVal(String stringVal) {
			this.stringVal = stringVal;
		}
	}
	
	public static interface Cancelable
	{
		public void onCancel();
		public boolean isCanceled();
	}
	
	public static interface GetHowToPlayMessageCallback extends Cancelable
	{
		public void onGetHowToPlayMessageSuccess(String message);
		public void onGetHowToPlayMessageFailed();
	}
	
	public void getHowToPlayText(final GetHowToPlayMessageCallback callback)
	{
		LocalCache msg = LocalCache.MESSAGE;
		// Served from stringVal while under an hour old; otherwise fetched, with the cache updated
		// only after a successful parse.
		if(hasExpired(msg))
		{
			getData(HOW_TO_PLAY, null, new BaseAPI.RequestCallback() {
				
				@Override
				public void onRequestSuccess(String response) {
					
					try {
						
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) mapper.readValue(response, Map.class);
						String message = (String) data.get("message");
						msg.setStringVal(message);
						msg.setLastRequest(new DateTime());
						
						callback.onGetHowToPlayMessageSuccess(message);
						
					} catch (Exception e) {
						callback.onGetHowToPlayMessageFailed();
					}
					
				}
				
				@Override
				public void onRequestFailure(String response) {
					callback.onGetHowToPlayMessageFailed();
				}
			});
			
		}else
		{
			// A cache hit calls back synchronously on the caller's thread, with no request made.
			callback.onGetHowToPlayMessageSuccess(msg.stringVal);
		}
	}
	
	public static interface GetPrizesCallback extends Cancelable
	{
		public void onGetPrizesSuccess(ArrayList<Prize> prizes);
		public void onGetPrizesFailed();
	}
	
	public void getPrizes(final GetPrizesCallback callback)
	{

		// The prize board is never cached; a body that does not map onto Prizes reports failure.
		getData(PRIZE_BOARD, null, new BaseAPI.RequestCallback() {
			
			@Override
			public void onRequestSuccess(String response) {
				
				try {
					
					Prizes prizes = mapper.readValue(response, Prizes.class);
					callback.onGetPrizesSuccess(prizes.getPrizes());
					
				} catch (Exception e) {
					callback.onGetPrizesFailed();
				}
				
			}
			
			@Override
			public void onRequestFailure(String response) {
				callback.onGetPrizesFailed();
			}
		});
	}
	
	public static interface GetShowsCallback extends Cancelable
	{
		public void onGetShowsSuccess(ArrayList<Show> shows);
		public void onGetShowsFailed();
	}
	
	public void getShows(final GetShowsCallback callback)
	{

		getData(SHOWS, null, new BaseAPI.RequestCallback() {
			
			@Override
			public void onRequestSuccess(String response) {
				
				try {
					
					Shows shows = mapper.readValue(response, Shows.class);
					callback.onGetShowsSuccess(shows.getShows());
					
				} catch (Exception e) {
					callback.onGetShowsFailed();
				}
				
			}
			
			@Override
			public void onRequestFailure(String response) {
				callback.onGetShowsFailed();
			}
		});
	}
	
	public static interface GetMyPrizesCallback extends Cancelable
	{
		public void onGetMyPrizesSuccess(ArrayList<Prize> prizes);
		public void onGetMyPrizesFailed();
	}

	public void getMyPrizes(String userAppId, final GetMyPrizesCallback callback)
	{
		// The user's app id is sent as the appId query parameter.
		String endpoint = MY_PRIZES + "?appId=" + userAppId;
		getData(endpoint, null, new BaseAPI.RequestCallback() {
			
			@Override
			public void onRequestSuccess(String response) {
				
				try {
					
					Prizes prizes = mapper.readValue(response, Prizes.class);
					callback.onGetMyPrizesSuccess(prizes.getPrizes());
					
				} catch (Exception e) {
					callback.onGetMyPrizesFailed();
				}
				
			}
			
			@Override
			public void onRequestFailure(String response) {
				callback.onGetMyPrizesFailed();
			}
		});
	}
	
	public static interface getCurrentActiveGridNumberCallback{
		public void onGetCurrentActiveGridNumberSuccess(int currentGridNumber);
		public void onGetCurrentActiveGridNumberFailed();
	}
	
	public void getCurrentActiveGrid(final getCurrentActiveGridNumberCallback callback)
	{
		final LocalCache grd = LocalCache.GRID;
		// The cached number is reused for 20 minutes after the last successful fetch.
		if(hasExpired(grd))
		{
			getData(ACTIVE_GRID, null, new BaseAPI.RequestCallback() {
				
				@Override
				public void onRequestSuccess(String response) {
					
					try {
						
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) mapper.readValue(response, Map.class);
						// A missing "number" or a non-integer value throws on the cast or the
						// unboxing and is reported as failure.
						int grid = (Integer) data.get("number");
						grd.setIntVal(grid);
						grd.setLastRequest(new DateTime());
						callback.onGetCurrentActiveGridNumberSuccess(grid);
						
					} catch (Exception e) {
						callback.onGetCurrentActiveGridNumberFailed();
					}
					
				}
				
				@Override
				public void onRequestFailure(String response) {
					callback.onGetCurrentActiveGridNumberFailed();
				}
			});
			
		}else
		{
			callback.onGetCurrentActiveGridNumberSuccess(grd.getIntVal());
		}
	}
	
	public static interface GetContestantsCallback{
		public void onGetContestantsSuccess(Contestant[] contestants);
		public void onGetContestantsFailed();
	}
	
	/**
	 * Runs synchronously on the caller's thread: it reads contestants.json from the app assets and
	 * parses it as an array. Read errors and parse errors both end in the failed callback.
	 */
	public void getLocalContestants(AssetManager assetManager, GetContestantsCallback callback)
	{
		try {
			
			String contestantsJson = getLocalFile(assetManager, "contestants.json");
			try {

				Contestant[] contestants = mapper.readValue(contestantsJson, Contestant[].class);
				callback.onGetContestantsSuccess(contestants);
			} catch (Exception e) {
				callback.onGetContestantsFailed();
			}
			
		} catch (Exception e) {
			callback.onGetContestantsFailed();
		}
	}
	
	/**
	 * Builds the entry body in two layers. The fields, plus "key" set to true, go under "json"
	 * with type "ENTRY"; that object is serialized and encrypted, and the ciphertext is sent as
	 * "content" alongside the plain appId and a fresh Token. Any exception yields null.
	 */
	private StringEntity getContentMap(Entry entry)
	{
		StringEntity data = null;
		
		try {
			
			HashMap<String, Object> value = new HashMap<String, Object>();
			HashMap<String, Object> cont = new HashMap<String, Object>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			value.put("appId", entry.getAppId());
			value.put("firstname", entry.getFirstname());
			value.put("key", true);
			value.put("code", entry.getCode());
			value.put("difficulty", entry.getDifficulty());
			value.put("grid", entry.getGrid());
			
			cont.put("json", value);
			cont.put("type", "ENTRY");
			
			String content = mapper.writeValueAsString(cont);
			String encrypted = AES256CipherUtil.encrypt(content);
			
			map.put("content", encrypted);
			map.put("appId", entry.getAppId());
			map.put("token", Token.generate());
			
			String jsonStr = mapper.writeValueAsString(map);
			data = new StringEntity(jsonStr);
			
		} catch (Exception e) {
			
		}
		
		return data;
	}
	
	public static interface SendEntryCallback
	{
		public void onSendEntryCallbackSuccess(Entry entry);
		public void onSendEntryCallbackFailed(String errorMessage);
	}
	
	public void sendEntry(Entry entry, final SendEntryCallback callback)
	{
		try {
			
			// getContentMap returns null if building the body fails, and that null is passed on to
			// postData.
			StringEntity data = getContentMap(entry);
			postData(SEND_ENTRY, data, new BaseAPI.RequestCallback() {
				
				@Override
				public void onRequestSuccess(String response) {
					try {
						
						// A body that parses as an Entry counts as success. Anything else is
						// reread as a map to pull out an "error" string, and if that also fails
						// the callback gets null.
						Entry newEntry = mapper.readValue(response, Entry.class);
						callback.onSendEntryCallbackSuccess(newEntry);
						
					} catch (Exception e) {
						try {
							
							@SuppressWarnings("unchecked")
							Map<String, Object> data = (Map<String, Object>) mapper.readValue(response, Map.class);
							String error = (String) data.get("error");
							callback.onSendEntryCallbackFailed(error);
							
						} catch (Exception e2) {
							callback.onSendEntryCallbackFailed(null);
						}
						
					}
					
				}
				
				@Override
				public void onRequestFailure(String response) {
					callback.onSendEntryCallbackFailed(null);
				}
			});
			
		} catch (Exception e) {
			callback.onSendEntryCallbackFailed(null);
		}

	}
	
	public static interface GetUserRegistrationCallback
	{
		public void onGetUserRegistrationSuccess(User user);
		public void onGetUserRegistrationFailed(String errorMessage);
	}
	
	public void registerNewUser(User formData, final GetUserRegistrationCallback callback)
	{
		try {
			
			StringEntity data = null;
			
			// Uses the same two-layer envelope as entries, with type "REGISTRATION" and a fixed
			// appId; no Token is added here.
			HashMap<String, Object> value = new HashMap<String, Object>();
			HashMap<String, Object> cont = new HashMap<String, Object>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			value.put("firstname", formData.getFirstname());
			value.put("postcode", formData.getPostcode());
			value.put("msisdn", formData.getMsisdn());
			value.put("email", formData.getEmail());
			value.put("state", formData.getState());
			value.put("tba", formData.isTba());
			
			cont.put("json", value);
			cont.put("type", "REGISTRATION");
			
			String content = mapper.writeValueAsString(cont);
			String encrypted = AES256CipherUtil.encrypt(content);
			
			map.put("content", encrypted);
			map.put("appId", "YOUR_APP_ID");
			
			try {
				
				String jsonStr = mapper.writeValueAsString(map);
				data = new StringEntity(jsonStr);
				
			} catch (IOException e) {
				callback.onGetUserRegistrationFailed(null);
			}

			postData(REGISTER, data, new BaseAPI.RequestCallback() {
				
				@Override
				public void onRequestSuccess(String response) {
					try {
						
						User user = mapper.readValue(response, User.class);
						callback.onGetUserRegistrationSuccess(user);
						
					} catch (Exception e) {
						// The raw response text, not a parsed message, is handed to the callback
						// as the error.
						callback.onGetUserRegistrationFailed(response);
					}
					
				}
				
				@Override
				public void onRequestFailure(String response) {
					callback.onGetUserRegistrationFailed(response);
				}
			});
			
		}catch(Exception e)
		{
			// Serialization or encryption errors report the exception's message.
			callback.onGetUserRegistrationFailed(e.getMessage());
		}

	}
	
	public static interface GetContactUsCallback extends Cancelable
	{
		public void onGetContactUsSuccess();
		public void onGetContactUsFailed(String error);
	}
	
	public void sendContactUs(ContactUsForm formData, final GetContactUsCallback callback)
	{
		try {

			StringEntity data = null;
			
			// The envelope has type "CONTACT" and carries a Token but no appId.
			HashMap<String, Object> value = new HashMap<String, Object>();
			HashMap<String, Object> cont = new HashMap<String, Object>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			value.put("detail", formData.getDetail());
			value.put("email", formData.getEmail());
			value.put("name", formData.getName());
			
			cont.put("json", value);
			cont.put("type", "CONTACT");
			
			String content = mapper.writeValueAsString(cont);
			String encrypted = AES256CipherUtil.encrypt(content);
			
			map.put("content", encrypted);
			map.put("token", Token.generate());
			
			try {
				
				String jsonStr = mapper.writeValueAsString(map);
				data = new StringEntity(jsonStr);
				
			} catch (IOException e) {
				
			}

			postData(CONTACT_US, data, new BaseAPI.RequestCallback() {
				
				@Override
				public void onRequestSuccess(String response) {

					// The contact endpoint signals success with a null or empty body; any other
					// body is treated as an error object whose "error" string is passed on.
					if(response == null || response.equals(""))
						callback.onGetContactUsSuccess();
					else
					{
						try {
							
							@SuppressWarnings("unchecked")
							Map<String, Object> data = (Map<String, Object>) mapper.readValue(response, Map.class);
							String error = null;
							// A non-string "error" makes the cast throw, so error stays null and
							// failure is still reported.
							try {
								error = (String) data.get("error");
							} catch (Exception e) {
								
							}

							callback.onGetContactUsFailed(error);
							
						} catch (Exception e2) {
							callback.onGetContactUsFailed(null);
						}
						
					}
				}
				
				@Override
				public void onRequestFailure(String response) {
					callback.onGetContactUsFailed(null);
				}
			});
			
		} catch (Exception e) {
			callback.onGetContactUsFailed(null);
		}

	}
	
	public static interface GetLatestWinnerCallback
	{
		public void onGetLatestWinnerSuccess(String winnerMessage);
		public void onGetLatestWinnerFailed();
	}
	
	public void getLatestWinner(final GetLatestWinnerCallback callback)
	{
		final LocalCache winner = LocalCache.WINNER;
		// Winner text is cached for one minute.
		if(hasExpired(winner))
		{
			getData(WINNER, null, new BaseAPI.RequestCallback() {

				@Override
				public void onRequestSuccess(String response) {
					
					try {
						
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) mapper.readValue(response, Map.class);
						String firstname = (String) data.get("firstname");
						String prize = (String) data.get("prize");
						
						// For example, {"firstname":"X","prize":"Y"} becomes "X just won a Y".
						String message = firstname + " just won a " + prize;
						winner.setStringVal(message);
						winner.setLastRequest(new DateTime());
						
						callback.onGetLatestWinnerSuccess(message);
						
					} catch (Exception e) {
						// A literal "null" body parses to a null map, so data.get throws and lands
						// here. That case is cached as a null message, so calls in the next minute
						// report success with null.
						if(response != null && response.equals("null"))
						{
							winner.setStringVal(null);
							winner.setLastRequest(new DateTime());
						}
						
						callback.onGetLatestWinnerFailed();
					}
					
				}
				
				@Override
				public void onRequestFailure(String response) {
					callback.onGetLatestWinnerFailed();
				}
			});
		}else
		{
			// Within the minute this returns the cached text, which may be null.
			callback.onGetLatestWinnerSuccess(winner.getStringVal());
		}
	}
	
	private boolean hasExpired(LocalCache cached)
	{
		// Returns true when nothing has been fetched yet or when now is past lastRequest plus the
		// duration in minutes. For example, GRID fetched at minute 0 stays fresh through minute 20
		// and expires just after.
		DateTime now = new DateTime();
		DateTime past = cached.getLastRequest();
		if(past != null)
		{
			return now.isAfter(past.plusMinutes(cached.getDuration()));
		}
		
		return true;
	}
	
	/**
	 * Marker type whose only use is selecting the private constructor.
	 */
	private static class Singleton {}
}
