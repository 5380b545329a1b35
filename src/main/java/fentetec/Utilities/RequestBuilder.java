package fentetec.Utilities;

import com.loopj.android.http.RequestParams;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import fentetec.Event.STEvent;

public class RequestBuilder {

	// Build request params
	private static final String API_KEY = "api_key";
	private static final String UUID = "uuid";
	private static final String DEVICE_TYPE = "device_type";
	private static final String DEVICE_VERSION = "device_version";
	private static final String APP_ID = "app_id";
	private static final String SIG = "sig";
	private static final String MID = "mid";
	private static String HorizonID;
	private static String PushToken;

	// AppTrack request params
	private static final String HID = "hid";
	private static final String APP = "app";
	private static final String TAGS = "tags";
	private static final String URL = "url";
	private static final String EVENT = "event";
	private static final String DATE = "date";
	private static final String LATITUDE = "lat";
	private static final String LONGITUDE = "lng";

	private static final String API_SECRET_VALUE = "YOUR_API_SECRET";
	private static final String API_KEY_VALUE = "YOUR_API_KEY";

	public static void setHID(String hid) {
		HorizonID = hid;
	}

	public static void setPushToken(String pushToken) {
		PushToken = pushToken;
	}

	public static RequestParams buildAppRegistrationRequest()
			throws NoSuchAlgorithmException {
		// API key, UUID, Device Type, Device Version, App ID
		RequestParams params = new RequestParams();
		params.put(API_KEY, API_KEY_VALUE);
		params.put(UUID, "a@a.com");
		params.put(DEVICE_TYPE, "ipad");
		params.put(DEVICE_VERSION, "4");
		params.put(APP_ID, "android-app");
		params.put("format", "json");
		// The push token is left out until one is set.
		params.put(MID, PushToken);

		// calculate signature
		String sig = hashMD5(params, API_SECRET_VALUE);
		// The signature is added only after hashing, so it is never part of its own input.
		params.put(SIG, sig);
		return params;
	}

	/**
	 * Make MD5 hash of the API secret followed by all param values sorted
	 * alphabetically
	 * 
	 * @param params
	 *            - params to compute hash for
	 * @param apiSecret
	 *            - secret prepended to the sorted values
	 * @return - Hashed values of all params Value, or null if params is null
	 * @throws NoSuchAlgorithmException
	 */

	public static String hashMD5(RequestParams params, String apiSecret)
			throws NoSuchAlgorithmException {
		if (params == null) {
			return null;
		}

		// The string is taken as key=value pairs joined by '&', so splitting on '&' gives one pair
		// per entry.
		String[] paramsArray = params.toString().split("&");
		// loop on all params and remove until '=' sign, so only the
		// values remain
		for (int i = 0; i < paramsArray.length; i++) {
			// Only the text after the first '=' is kept, so the keys play no part in the
			// signature.
			paramsArray[i] = paramsArray[i]
					.substring(paramsArray[i].indexOf('=') + 1);
		}

		// sort array - values end up in alphabetical order
		Arrays.sort(paramsArray);

		// make single string from all array values
		String arrangedParams = "";
		for (int i = 0; i < paramsArray.length; i++) {
			arrangedParams += paramsArray[i];
		}

		// The secret goes in front of the sorted values and is not sorted with them.
		arrangedParams = apiSecret + arrangedParams;

		// hash with MD5
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(arrangedParams.getBytes(), 0, arrangedParams.length());
		// A signum of 1 reads the digest as unsigned, and %032x keeps leading zeros, so the result
		// is always 32 hex digits.
		return String.format("%032x", new BigInteger(1, md.digest()));
	}

	// ///////////////////////////////////////////////////////////////
	// /// A P P T R A C K E V E N T S M E T H O D S ///////////
	// ///////////////////////////////////////////////////////////////

	public static RequestParams buildAppTrackRequest(STEvent event) {
		RequestParams params = new RequestParams();
		// Without a prior setHID call no params are built and null is returned.
		if (HorizonID != null) {
			params.put(HID, HorizonID);
			params.put(APP, "android-app");
			if (event.hasTags()) {
				List<String> tagsList = event.getTags();
				String tags = "";
				int size = tagsList.size();
				for (int i = 0; i < size; i++) {
					// No comma follows the last tag, so ["a","b"] gives "a,b".
					if (i == size - 1) {
						tags += tagsList.get(i);
					} else {
						tags += tagsList.get(i) + ",";
					}
				}
				params.put(TAGS, tags);
			}
			if (event.hasUrl()) {
				params.put(URL, event.getUrl());
			}
			if (event.hasEvent()) {
				params.put(EVENT, event.getEvent());
			}
			// Integer division drops the remainder, so 1999 becomes 1.
			params.put(DATE, String.valueOf((event.getDate() / 1000L)));
			if (event.hasLocation()) {
				params.put(LATITUDE, String.valueOf(event.getLatitude()));
				params.put(LONGITUDE, String.valueOf(event.getLongitude()));
			}
			return params;
		}
		return null;
	}
}
