/*
 * Sends the driver app's requests to its backend and to Google's geocoding and distance matrix
 * services. It hands back the reply text, or parsed values for a few calls. The backend methods
 * pack their arguments into an ordered name-to-value map with fields() and pass it to post(),
 * which does the whole HTTP exchange. The two Google calls pass null fields instead, so post()
 * sends a GET. tripStep and drivers hold the bodies shared by several near-identical calls, and
 * ParseInfo turns replies into values where a method returns more than text. post() and fields()
 * are static, so requests share no state beyond the connection each one opens.
 */
package com.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dratavel.Constant;
import com.dratavel.Driver;
import com.driver.bean.NewOtherDriver;
import com.norbevik.ParseInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's calls to the backend and to Google's web services. Each method posts form fields
 * (application/x-www-form-urlencoded) to its URL and returns the body, or null when there is no
 * answer.
 */
public class ServerConnection {

	/**
	 * Base of the Google Maps web service URLs; getAddress and
	 * getDistanceBetweenSourceandDestination append the service path and query to it.
	 */
	private static final String GOOGLE_URL = "https://maps.googleapis.com/maps/api/";

	Context context;

	public ServerConnection(Context context) {
		this.context = context;
	}

	public ServerConnection() {
	}

	/**
	 * True only when a ConnectivityManager exists and its active network reports connected. With
	 * no active network, getActiveNetworkInfo gives null and the result is false. It checks the
	 * device state only, not whether the server answers.
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		return false;
	}

	/** Builds the field map from name, value pairs. */
	private static Map<String, String> fields(String... nameValue) {
		// LinkedHashMap keeps the pairs in the order given, so the form body lists them in
		// argument order. A repeated name keeps its first position but takes the last value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Pairs are read two at a time, and an odd trailing name with no value is dropped; for
		// example fields("a", "1", "b") gives only a=1.
		for (int i = 0; i + 1 < nameValue.length; i += 2)
			map.put(nameValue[i], nameValue[i + 1]);
		return map;
	}

	/** Posts the fields (a GET when fields is null) and returns the body, or null. */
	private static String post(String url, Map<String, String> fields) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Connecting waits at most 15 s and each read at most 30 s; a timeout throws and ends
			// in the catch below, giving null.
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			// Null fields skips the body and leaves the default method, GET, which the Google
			// calls rely on.
			if (fields != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : fields.entrySet()) {
					if (body.length() > 0)
						body.append('&');
					// Names and values are percent-encoded as UTF-8 and joined as
					// name=value&name=value; a null value is sent as an empty value, not as the
					// text null.
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				byte[] bytes = body.toString().getBytes("UTF-8");
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Declaring the exact byte count lets the body stream without buffering, so it
				// must equal the length of the bytes written below.
				con.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = con.getOutputStream();
				out.write(bytes);
				out.close();
			}
			// Any status other than 200, including other 2xx codes, yields null, just as a network
			// failure does, so callers cannot tell these cases apart.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// The body is collected in 4 KB chunks until end of stream and decoded as UTF-8 only
			// at the end, so multibyte characters split across chunks stay intact.
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			// Each failure (bad URL, network, encoding) is logged with its URL and turned into
			// null instead of being thrown to the caller.
			Log.e("ServerConnection", url + " : " + e.toString());
			return null;
		} finally {
			// Runs on every path, the early null return included, so the connection is always
			// released.
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * Sends the login form: the credentials, the current position, the device identity and push
	 * token, and the app version.
	 */
	public String doPost_login(String url, String user, String pass, String lat, String lng,
			String deviceId, String deviceType, String regId, String appVersion) {
		return post(url, fields(Constant.USER_NAME, user, Constant.PASSWORD, pass,
				Constant.LATITUDE, lat, Constant.LONGITUDE, lng, Constant.DEVICE_ID, deviceId,
				Constant.DEVICE_TYPE, deviceType, Constant.DEVICE_TOKEN, regId,
				Constant.VERSION_NAME, appVersion));
	}

	public String doPost_ForgetPass(String url, String user) {
		return post(url, fields(Constant.USER_NAME, user));
	}

	public String doPost_LogOut(String url, String driverId, String session) {
		return post(url, fields(Constant.DRIVER_ID, driverId, Constant.DRIVER_SESSION_ID, session));
	}

	/**
	 * The availability value goes under the literal name status rather than a Constant key.
	 */
	public String doPost_Update_Availability(String url, String driverId, String status, String session) {
		return post(url, fields(Constant.DRIVER_ID, driverId, "status", status,
				Constant.DRIVER_SESSION_ID, session));
	}

	/**
	 * Unlike the calls above, this one posts to a fixed URL from Constant instead of one passed
	 * in.
	 */
	public String checkLoginStatus(String driverId, String deviceId, String regId, String version) {
		return post(Constant.CHECK_LOGIN_STATUS_URL, fields(Constant.DRIVER_ID, driverId,
				Constant.DEVICE_ID, deviceId, Constant.DEVICE_TOKEN, regId, Constant.VERSION_NAME, version));
	}

	/**
	 * Reports the driver's position for a request, along with the distance and time strings
	 * exactly as the caller supplies them.
	 */
	public String doPost_Location_Update(String url, String lng, String lat, String driverId,
			String requestId, String session, String distance, String time) {
		return post(url, fields(Constant.LONGITUDE, lng, Constant.LATITUDE, lat,
				Constant.DRIVER_ID, driverId, Constant.REQUEST_ID, requestId,
				Constant.DRIVER_SESSION_ID, session, Constant.DISTANCE, distance, Constant.TIME, time));
	}

	public String doPost_DriverReply(String url, String driverId, String customerId, String response,
			String id, String requestId, String session, String distance, String time) {
		return post(url, fields(Constant.DRIVER_ID, driverId, Constant.CUSTOMER_ID, customerId,
				Constant.RESPONCE, response, Constant.ID, id, Constant.REQUEST_ID, requestId,
				Constant.DRIVER_SESSION_ID, session, Constant.DISTANCE, distance, Constant.TIME, time));
	}

	/**
	 * Arrived, on board and unloaded all post the same three fields through tripStep; only the URL
	 * the caller passes tells them apart.
	 */
	public String doPost_Driver_Arrived_Status(String url, String driverId, String requestId, String session) {
		return tripStep(url, driverId, requestId, session);
	}

	public String doPost_OnBoard(String url, String driverId, String requestId, String session) {
		return tripStep(url, driverId, requestId, session);
	}

	public String doPost_UnLoad(String url, String driverId, String requestId, String session) {
		return tripStep(url, driverId, requestId, session);
	}

	private String tripStep(String url, String driverId, String requestId, String session) {
		return post(url, fields(Constant.DRIVER_ID, driverId, Constant.REQUEST_ID, requestId,
				Constant.DRIVER_SESSION_ID, session));
	}

	/** Returns "" rather than null when there is no answer. */
	public String doPost_NoShow(String url, String requestId, String driverId, String requestSource) {
		String res = post(url, fields(Constant.REQUEST_ID, requestId, Constant.DRIVER_ID, driverId,
				Constant.REQUEST_SOURCE, requestSource));
		return res == null ? "" : res;
	}

	public String doPost_Get_NOSHOW_Reply(String url, String requestId, String driverId, String session) {
		return post(url, fields(Constant.REQUEST_ID, requestId, Constant.DRIVER_ID, driverId,
				Constant.DRIVER_SESSION_ID, session));
	}

	/**
	 * The order status is sent under the literal name order_status.
	 */
	public String checkTripStatus(String url, String driverId, String requestId, String orderStatus) {
		return post(url, fields(Constant.DRIVER_ID, driverId, Constant.REQUEST_ID, requestId,
				"order_status", orderStatus));
	}

	/**
	 * The cancel type goes under the literal name cancel_type, beside the Constant keys for
	 * request, reason and session.
	 */
	public String doPost_Cancel_Trip(String url, String reqId, String reason, String cancelType, String session) {
		return post(url, fields(Constant.REQUEST_ID, reqId, Constant.REASON, reason,
				"cancel_type", cancelType, Constant.DRIVER_SESSION_ID, session));
	}

	public String doPost_Payment_Mobile(String url, String tripId, String requestId, String cardNumber,
			String total, String tax) {
		return post(url, fields("trip_id", tripId, Constant.REQUEST_ID, requestId,
				"card_number", cardNumber, "total", total, "tax", tax));
	}

	public String doPost_Payment_cash(String url, String driverId, String requestId, String amount,
			String tip, String payMethod) {
		return post(url, fields(Constant.DRIVER_ID, driverId, Constant.REQUEST_ID, requestId,
				"amount", amount, "tip", tip, "payment_method", payMethod));
	}

	public String doPost_Verify_Coupon(String url, String coupon, String total, String reqSrc, String custId) {
		return post(url, fields("coupon", coupon, "total", total, Constant.REQUEST_SOURCE, reqSrc,
				Constant.CUSTOMER_ID, custId));
	}

	public String doPost_Payment_Coupon(String url, String driverId, String requestId, String coupon,
			String amount, String tip, String total, String reqSrc, String payMethod, String custId) {
		return post(url, fields(Constant.DRIVER_ID, driverId, Constant.REQUEST_ID, requestId,
				"coupon", coupon, "amount", amount, "tip", tip, "total", total,
				Constant.REQUEST_SOURCE, reqSrc, "payment_method", payMethod, Constant.CUSTOMER_ID, custId));
	}

	public String accept_future_request(String tripId, String driverId) {
		return post(Constant.ACCEPT_FUTURE_URL, fields("trip_id", tripId, Constant.DRIVER_ID, driverId));
	}

	/** Returns the reply's success value ("1" when cancelled), or null. */
	public String cancel_future_order(String tripId, String driverId) {
		String res = post(Constant.CANCEL_FUTURE_URL, fields("trip_id", tripId, Constant.DRIVER_ID, driverId));
		// The reply is parsed only when there is one, and ParseInfo.getSuccess pulls the success
		// value out of the body.
		return res == null ? null : new ParseInfo().getSuccess(res);
	}

	public String get_my_preorders_list(String driverId) {
		return post(Constant.GET_MY_FUTURE_ORDERS_URL, fields(Constant.DRIVER_ID, driverId));
	}

	/** type "1" completed, "2" missed, "3" cancelled. */
	public String GetOrdersHistory(String driverId, String type) {
		return post(Constant.GET_TRIP_HISTORY_URL, fields(Constant.DRIVER_ID, driverId, "type", type));
	}

	public String GetDriverCommissions(String driverId, String date) {
		return post(Constant.GET_DRIVER_COMMISSIONS_URL, fields(Constant.DRIVER_ID, driverId, "date", date));
	}

	public String getDriverProfile(String driverId) {
		return post(Constant.PROFILE_URL, fields(Constant.DRIVER_ID, driverId));
	}

	public String doPost_Chatting_Send_Msg(String url, String receiverId, String receiverType, String msg,
			String driverId, String tripId) {
		return post(url, fields("receiver_id", receiverId, "receiver_type", receiverType, "message", msg,
				Constant.DRIVER_ID, driverId, "trip_id", tripId));
	}

	public String doPost_Chatting_Get_Info(String url, String receiverId, String driverId, String tripId) {
		return post(url, fields("receiver_id", receiverId, Constant.DRIVER_ID, driverId, "trip_id", tripId));
	}

	public String getDriverNameForChat(String url, String driverId) {
		return post(url, fields(Constant.DRIVER_ID, driverId));
	}

	public ArrayList<NewOtherDriver> getOnlineDrivers(String url, String driverId) {
		String res = post(url, fields(Constant.DRIVER_ID, driverId));
		// Null here means no answer; an answer is parsed into the list by
		// ParseInfo.getDriversList.
		return res == null ? null : new ParseInfo().getDriversList(res);
	}

	public ArrayList<Driver> getFriendsList(String driverId) {
		return drivers(Constant.GET_FRIEND_DRIVERS_URL, driverId);
	}

	public List<Driver> getAllDrivers(String driverId) {
		return drivers(Constant.GET_ALL_DRIVERS_URL, driverId);
	}

	/**
	 * Unlike getOnlineDrivers, this never returns null. No answer gives an empty list, so callers
	 * cannot tell a failed request from a driver with no entries.
	 */
	private ArrayList<Driver> drivers(String url, String driverId) {
		String res = post(url, fields(Constant.DRIVER_ID, driverId));
		ArrayList<Driver> list = new ArrayList<Driver>();
		if (res != null)
			list.addAll(new ParseInfo().getDrivers(res));
		return list;
	}

	/** ids: the friends' driver ids joined by commas. */
	public String updateFriendsList(String driverId, String ids) {
		// Sent to a fixed Constant URL, with the id list under the literal name friend_ids.
		return post(Constant.UPDATE_FRIEND_DRIVERS_URL, fields(Constant.DRIVER_ID, driverId, "friend_ids", ids));
	}

	public String get_recordings_list(String driverId, String tripId) {
		return post(Constant.GET_AUDIO_MESSAGES_URL, fields(Constant.DRIVER_ID, driverId, "trip_id", tripId));
	}

	public String update_audio_status_read(String driverId) {
		return post(Constant.UPDATE_AUDIO_READ_STATUS_URL, fields(Constant.DRIVER_ID, driverId));
	}

	/** The reverse geocoding reply (JSON) for the point; ParseInfo.getAddress reads it. */
	public String getAddress(double lat, double lng) {
		// A GET (null fields) with the coordinates in the query. The doubles are printed through
		// string concatenation, which uses a dot decimal separator whatever the device locale.
		return post(GOOGLE_URL + "geocode/json?latlng=" + lat + "," + lng + "&sensor=false", null);
	}

	/**
	 * [0] the distance text, [1] the duration text, [2] the distance in km with the unit (sent to
	 * the server); null when there is no answer.
	 */
	public ArrayList<String> getDistanceBetweenSourceandDestination(double lat1, double lng1,
			double lat2, double lng2) {
		// Asks for one origin and one destination by driving, so the reply holds a single row with
		// a single element.
		String res = post(GOOGLE_URL + "distancematrix/json?origins=" + lat1 + "," + lng1
				+ "&destinations=" + lat2 + "," + lng2 + "&mode=driving&sensor=false", null);
		if (res == null)
			return null;
		try {
			// Takes rows[0].elements[0], the only pair asked for; a missing key or an empty array
			// throws and ends in the catch with null.
			JSONObject element = new JSONObject(res).getJSONArray("rows").getJSONObject(0)
					.getJSONArray("elements").getJSONObject(0);
			// An element status other than OK, such as when no route is found, gives null rather
			// than a partial list.
			if (!element.getString("status").equals("OK"))
				return null;
			ArrayList<String> list = new ArrayList<String>();
			list.add(element.getJSONObject("distance").getString("text"));
			list.add(element.getJSONObject("duration").getString("text"));
			// The distance value is divided by Constant.DISTANCE_CONVERSION and formatted with two
			// decimals under Locale.US so the separator is always a dot; for example 12.3456
			// becomes "12.35" before DISTANCE_UNIT is appended.
			list.add(String.format(Locale.US, "%.2f", element.getJSONObject("distance").getDouble("value")
					/ Constant.DISTANCE_CONVERSION) + Constant.DISTANCE_UNIT);
			return list;
		} catch (Exception e) {
			Log.e("ServerConnection", "Distance: " + e.toString());
			return null;
		}
	}
}
