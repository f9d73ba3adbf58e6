/*
 * Turns JSON response strings into plain values, bean lists and writes to shared state. Each
 * method builds a JSONObject from its input and reads keys by name. It then returns what it found,
 * or stores it in static Constant fields or in a MyPreferences store. Errors are caught inside the
 * methods. Depending on the method, the result falls back to an empty string, null, an empty or
 * partly filled list, or a fixed message. Some methods only report through Constant fields, so
 * callers must call them before reading those fields.
 */
package com.norbevik;

import android.content.Context;
import android.util.Log;

import com.driver.bean.AudioBean;
import com.driver.bean.ChatBean;
import com.driver.bean.CommissionBean;
import com.driver.bean.CustomerRequestBean;
import com.driver.bean.Login;
import com.driver.bean.NewOtherDriver;
import com.driver.bean.TripCancelledBean;
import com.driver.bean.TripCompleteBean;
import com.driver.bean.TripMissedBean;
import com.dratavel.Constant;
import com.dratavel.Driver;
import com.dratavel.MyPreferences;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseInfo {
	/**
	 * Returns the "success" value as text, or an empty string when the input is not valid JSON or
	 * has no such key. A caller cannot tell a missing key from an empty value.
	 */
	public String getSuccess(String json_str) {
		String success = "";
		try {
			JSONObject jobj = new JSONObject(json_str);
			success = jobj.getString("success");

		} catch (Exception e) {
		}

		return success;
	}

	/**
	 * Same pattern as getSuccess, applied to the "response_string" key, with an empty string on
	 * any failure.
	 */
	public String getResponseString(String json_str) {
		String string = "";
		try {
			JSONObject jobj = new JSONObject(json_str);
			string = jobj.getString("response_string");

		} catch (Exception e) {
		}
		return string;
	}

	/**
	 * Builds one ChatBean per element of the "message" array, in array order. An empty array gives
	 * an empty list. Any error gives null, even when it hits one late element and beans were
	 * already built. Date, receiver id and message are read with get().toString(), so non-string
	 * JSON values are kept in their text form.
	 */
	public ArrayList<ChatBean> getChatting_Data(String json_string, String id) {
		ArrayList<ChatBean> mChatBeanObjectArray;
		mChatBeanObjectArray = new ArrayList<ChatBean>();
		try {
			JSONObject jobj = new JSONObject(json_string);
			JSONArray messages = jobj.getJSONArray("message");
			Log.e("Msg", "" + jobj.toString());
			if (!(messages.length() == 0)) {
				for (int i = 0; i < messages.length(); i++) {
					JSONObject message = messages.getJSONObject(i);

					ChatBean mChatBean = new ChatBean(message.get("message_date")
							.toString(),
							message.get("receiver_id").toString(),
							message.getString("sender_id"),
							message.getString("receiver_type"), message.get(
									"message").toString());

					mChatBeanObjectArray.add(mChatBean);
				}

			}
		} catch (Exception e) {
			mChatBeanObjectArray = null;
		}
		return mChatBeanObjectArray;
	}

	/**
	 * Only reports through Constant.CUSTOMER_NOSHOW_RESPONSE; on any failure that field keeps
	 * whatever it held before.
	 */
	public void getNo_Show_rpl(String json_string) {
		try {
			JSONObject jobj = new JSONObject(json_string);
			Constant.CUSTOMER_NOSHOW_RESPONSE = jobj
					.getString("noshow_response");

		} catch (Exception e) {
		}
	}

	/**
	 * The response string is stored before "success" is read. So when "response_string" is
	 * missing, the Constant is left as it was and the result stays an empty string. When only
	 * "success" is missing, the Constant is updated and an empty string is still returned.
	 */
	public String getRegistrationInfo(String json_string) {
		String success_flag = "";
		try {
			JSONObject jobj = new JSONObject(json_string);
			Constant.JSON_RESPONSE_OF_REGISTRATION_RESPONSE_STRING = jobj
					.getString("response_string");
			success_flag = jobj.getString("success");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return success_flag;
	}

	/**
	 * Returns driver_id only when "success" is "1", and null otherwise. Keys are read in order:
	 * response_string, push_id, driver_session_id, then success. If one is missing, the keys after
	 * it are skipped and the method returns null. Preference values already written before that
	 * point stay written, and Constant.JSON_RESPONSE_OF_LOGIN_SUCCESS keeps its old value.
	 */
	public String getLogin_Info(String json_str, Context c) {
		String driver_id = null;
		MyPreferences myPreferences = new MyPreferences(c);
		try {
			Login mLogin = new Login();

			JSONObject jobj = new JSONObject(json_str);
			mLogin.setLogin_msg(jobj.getString("response_string"));

			myPreferences.setCURRENTTRIPPUSHID(jobj.getString("push_id"));
			myPreferences.setDRIVERSESSION(jobj.getString("driver_session_id"));

			Constant.JSON_RESPONSE_OF_LOGIN_SUCCESS = jobj
					.getString("success");
			if (jobj.getString("success").equals("1"))
				driver_id = jobj.getString("driver_id");
		} catch (Exception e) {
		}

		return driver_id;
	}

	/**
	 * Copies the "result" object into preferences one key at a time. The first missing key stops
	 * the copy, so earlier preferences hold new values and later ones keep old values. The success
	 * Constant is set before "result" is read, so it is updated even when "result" is absent.
	 */
	public void getProfile_Info(String json_str, Context c) {
		MyPreferences myPreferences = new MyPreferences(c);
		JSONObject jobj;
		try {
			jobj = new JSONObject(json_str);
			Constant.JSON_RESPONSE_OF_PROFILE_SUCCESS = jobj
					.getString("success");

			JSONObject result = jobj.getJSONObject("result");
			myPreferences.setFIRSTNAME(result.getString("first_name"));
			myPreferences.setPassword(result.getString("password"));
			myPreferences.setUserName(result.getString("user_name"));
			myPreferences.setEMAIL(result.getString("email"));
			myPreferences.setPHONE_NO(result.getString("phone_number"));
			myPreferences.setLASTNAME(result.getString("last_name"));
			myPreferences.setReferenceNo(result.getString("referred_by"));
			myPreferences.setReferenceName(result.getString("reference_name"));
			myPreferences.setLICENCENO(result.getString("license_number"));
			myPreferences.setCITY(result.getString("city"));
			myPreferences.setSTATE(result.getString("state"));
			myPreferences.setTAXILICENCENO(result
					.getString("taxi_license_number"));
			myPreferences.setTAXINO(result.getString("taxi_number"));
			myPreferences.setTAXITYPE(result.getString("taxi_type"));
			myPreferences.setNOOFSEATS(result.getString("no_of_seats"));
			myPreferences.setCOMPANYNAME(result.getString("company_name"));
			// The three photo paths have every backslash removed, for example "img\/a.jpg" becomes
			// "img/a.jpg".
			myPreferences.setTAXIIMAGE(result.getString("taxi_photo_small")
					.replace("\\", ""));
			myPreferences.setLICENSEIMAGE(result.getString("license_photo_small")
					.replace("\\", ""));
			myPreferences.setDRIVERIMAGE(result.getString("photo_small").replace(
					"\\", ""));
			myPreferences.setZIPCODE(result.getString("zip_code"));
			myPreferences.setSTREET(result.getString("street"));

			myPreferences.setCHAUFF_CITY_LIC(result
					.getString("chauffeur_lience_city"));
			myPreferences.setCHAUFF_LIC_NO(result
					.getString("chauffeur_lience_number"));
			myPreferences.setCOMPANYPH(result.getString("company_phone"));
			myPreferences.setCOMPANYCITY(result.getString("company_city"));
			myPreferences.setCOMPANYSTATE(result.getString("company_state"));

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Profile Parser", "Profile Parser Error ::::" + e.toString());
		}

	}

	/**
	 * When the trimmed "is_request" is "1", builds a CustomerRequestBean from "recent_request" and
	 * saves it as the current order. The fare settings under "prefs" are always read afterwards.
	 * It returns null when there is no request or when any key is missing. A missing "prefs"
	 * object also gives null, although the order was already saved to preferences.
	 */
	public CustomerRequestBean getCustomer_request_by_isRequest(
			String json_str, Context c) {
		CustomerRequestBean customerRequestBean = null;
		try {
			JSONObject jobj = new JSONObject(json_str);
			MyPreferences prefs = new MyPreferences(c);
			if (jobj.getString("is_request").trim().equals("1")) {
				JSONObject recentRequest = jobj
						.getJSONObject("recent_request");
				customerRequestBean = new CustomerRequestBean(recentRequest
						.getString("latitude"), recentRequest
						.getString("longitude"),
						recentRequest.getString("first_name"), recentRequest
								.getString("last_name"), recentRequest
								.getString("pickup_location"), recentRequest
								.getString("pickup_time"), recentRequest
								.getString("duration"), recentRequest
								.getString("dropup_location"), recentRequest
								.getString("phone_number"), recentRequest
								.getString("customer_id"), recentRequest
								.getString("id"), recentRequest
								.getString("request_id"), recentRequest
								.getString("distance"), recentRequest
								.getString("totalpickup"), recentRequest
								.getString("no_show"), recentRequest
								.getString("additional_note"), recentRequest
								.getString("request_time"), recentRequest
								.getString("estimated_fare"), recentRequest
								.getString("dest_latitude"), recentRequest
								.getString("dest_longitude"), recentRequest
								.getString("amount"), recentRequest
								.getString("payement_method"), recentRequest
								.getString("request_source"), recentRequest
								.getString("trip_id"), recentRequest
								.getString("is_future"), recentRequest
								.getString("baby_seat"), recentRequest
								.getString("stops"), recentRequest
								.getString("round_trip"), recentRequest
								.getString("order_rate"), recentRequest
								.getString("Tip"), recentRequest
								.getString("tip_percent"), recentRequest
								.getString("has_discount"));
				customerRequestBean.setPayMethod(recentRequest.getString("payement_method"));
				customerRequestBean.setLat(recentRequest.getString("latitude"));
				customerRequestBean.setLng(recentRequest.getString("longitude"));

				customerRequestBean.setRequestId(recentRequest.getString("request_id"));

				customerRequestBean.setDestLat(recentRequest
						.getString("dest_latitude"));

				customerRequestBean.setDestLong(recentRequest
						.getString("dest_longitude"));

				// The order is saved before the fare settings are read, so it stays saved even if
				// that later step fails.
				prefs.setOrderInfo(customerRequestBean);
			}
			JSONObject obj = jobj.getJSONObject("prefs");
			prefs.setPerKmAmount(obj.getString("per_km"));
			prefs.setPerMinAmount(obj.getString("per_min"));
			prefs.setMinFareAmount(obj.getString("min_fare"));
		} catch (Exception e) {
			Log.e("CustomerBeanReqExc", e.getMessage());
			customerRequestBean = null;
		}
		return customerRequestBean;

	}

	/**
	 * Reads the same three fare values into the supplied store. When a later key is missing, the
	 * values before it are still written. For example, when "min_fare" is absent, "per_km" and
	 * "per_min" are already updated.
	 */
	public void get_preferences(String json, MyPreferences prefs) {
		try {
			JSONObject jobj = new JSONObject(json);
			JSONObject obj = jobj.getJSONObject("prefs");

			prefs.setPerKmAmount(obj.getString("per_km"));
			prefs.setPerMinAmount(obj.getString("per_min"));
			prefs.setMinFareAmount(obj.getString("min_fare"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one NewOtherDriver per element of "drivers", parsing "rating" to a float. A JSON or
	 * number-format error stops the loop and returns the drivers added before it, so the result is
	 * never null.
	 */
	public ArrayList<NewOtherDriver> getDriversList(String response) {
		ArrayList<NewOtherDriver> mOtherDrivers = new ArrayList<NewOtherDriver>();
		try {
			JSONObject mJsonObject = new JSONObject(response);
			JSONArray mJsonArray = mJsonObject.getJSONArray("drivers");
			if (mJsonArray.length() != 0) {
				for (int i = 0; i < mJsonArray.length(); i++) {
					JSONObject mDriverObj = mJsonArray.getJSONObject(i);
					NewOtherDriver mOtherDriver = new NewOtherDriver(
							mDriverObj.getString("name"),
							mDriverObj.getString("driver_id"),
							Float.parseFloat(mDriverObj.getString("rating")),
							mDriverObj.getString("latitude"),
							mDriverObj.getString("longitude")

					);
					mOtherDrivers.add(mOtherDriver);

				}

			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		return mOtherDrivers;
	}


	/**
	 * Returns "success" and stores "status" as an int in Constant.ORDER_STATUS. For
	 * {"success":"1","status":"3"} it returns "1" and sets ORDER_STATUS to 3. A missing or
	 * non-numeric status returns null even though "success" was read, and ORDER_STATUS keeps its
	 * old value.
	 */
	public String getTripStatus(String resp) {
		String status = null;
		try {
			JSONObject jobj = new JSONObject(resp);
			status = jobj.getString("success");
			Constant.ORDER_STATUS = Integer.parseInt(jobj.getString("status"));
		} catch (Exception e) {
			e.printStackTrace();
			status = null;
		}
		return status;

	}

	/**
	 * Returns the raw "is_request" value, or null when it cannot be read.
	 */
	public String getRequestStatus(String resp) {
		String status = null;
		try {
			JSONObject jobj = new JSONObject(resp);
			status = jobj.getString("is_request");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Returns "driver_name", or null on any error.
	 */
	public String getDriverName(String res) {
		JSONObject jObj;
		try {
			jObj = new JSONObject(res);
			return jObj.getString("driver_name");
		} catch (Exception e) {
			Log.e("Exception : ", e.toString());
		}
		return null;
	}

	/**
	 * Unlike the missed and cancelled lists, this returns null unless "records" equals "1". Each
	 * result gives a TripCompleteBean with count parsed as int and fare as double; for example,
	 * count "2" and fare "15.5" give 2 and 15.5. A bad entry ends the loop, and the entries before
	 * it are returned.
	 */
	public ArrayList<TripCompleteBean> getCompletedTrips(String source) {
		ArrayList<TripCompleteBean> completeList = null;
		try {
			JSONObject jObj = new JSONObject(source);
			if (jObj.getString("records").equals("1")) {
				completeList = new ArrayList<>();
				JSONArray results = jObj.getJSONArray("result");

				for (int i = 0; i < results.length(); i++) {
					TripCompleteBean trip = new TripCompleteBean(results
							.getJSONObject(i).getString("date"),
							Integer.parseInt(results.getJSONObject(i)
									.getString("count")), Double.parseDouble(results.getJSONObject(
											i).getString("fare")));
					completeList.add(trip);
				}
			}


		} catch (JSONException | NumberFormatException e) {
			Log.e("Parse Info", "Trip Complete List:  " + e.toString());
			e.printStackTrace();
		}
		return completeList;
	}

	/**
	 * Starts with an empty list, so a "records" value other than "1", or an error before the loop,
	 * gives an empty list rather than null. A non-numeric count ends the loop with the entries
	 * parsed so far.
	 */
	public ArrayList<TripMissedBean> getMissedTrips(String source) {
		ArrayList<TripMissedBean> missedList = new ArrayList<TripMissedBean>();
		try {
			JSONObject jObj = new JSONObject(source);
			if (jObj.getString("records").equals("1")) {
				missedList = new ArrayList<TripMissedBean>();
				JSONArray results = jObj.getJSONArray("result");
				for (int i = 0; i < results.length(); i++) {
					TripMissedBean trip = new TripMissedBean(results
							.getJSONObject(i).getString("date"),
							Integer.parseInt(results.getJSONObject(i)
									.getString("count")));
					missedList.add(trip);
				}
			}
		} catch (JSONException | NumberFormatException e) {
			Log.e("Parse Info", "Trip Missed List:  " + e.toString());
			e.printStackTrace();
		}

		return missedList;
	}

	/**
	 * The "status" field of each entry is passed as the cancel_by value. Only JSONException is
	 * caught, and an error returns whatever was added before it.
	 */
	public ArrayList<TripCancelledBean> getCancelledTrips(String source) {
		ArrayList<TripCancelledBean> cancelList = new ArrayList<TripCancelledBean>();

		try {
			JSONObject jObj = new JSONObject(source);
			if (jObj.getString("records").equals("1")) {
				cancelList = new ArrayList<TripCancelledBean>();
				JSONArray results = jObj.getJSONArray("result");
				for (int i = 0; i < results.length(); i++) {
					String cancel_by = results.getJSONObject(i).getString(
							"status");
					TripCancelledBean trip = new TripCancelledBean(results
							.getJSONObject(i).getString("date"), results
							.getJSONObject(i).getString("time"), cancel_by);
					cancelList.add(trip);
				}
			}
		} catch (JSONException e) {
			Log.e("Parse Info", "Trip Cancelled List:  " + e.toString());
			e.printStackTrace();
		}
		return cancelList;
	}

	/**
	 * When "success" is "1", stores "total" in Constant.JSON_RESPONSE_OF_COMMISSIONS_TOTAL before
	 * reading the list. Otherwise it returns an empty list and leaves the total unchanged.
	 */
	public ArrayList<CommissionBean> getDriverCommission(String source) {
		ArrayList<CommissionBean> commList = new ArrayList<>();

		try {
			JSONObject jObj = new JSONObject(source);
			String success = jObj.getString("success");
			if (success.equals("1")) {
				Constant.JSON_RESPONSE_OF_COMMISSIONS_TOTAL = jObj
						.getString("total");
				commList = new ArrayList<CommissionBean>();
				JSONArray results = jObj.getJSONArray("result");
				for (int i = 0; i < results.length(); i++) {
					CommissionBean comm = new CommissionBean(results
							.getJSONObject(i).getString("type"), results
							.getJSONObject(i).getString("name"), results
							.getJSONObject(i).getString("amount"), results
							.getJSONObject(i).getString("id"));
					commList.add(comm);
				}
			}
		} catch (JSONException e) {
			Log.e("Parse Info", "Driver Commissions List:  " + e.toString());
			e.printStackTrace();
		}

		return commList;
	}

	/**
	 * Returns "success" and stores "response_string" in Constant.PAY_STATUS_RESP. It returns null
	 * on failure, including when "success" was read but "response_string" is missing.
	 */
	public String getUpdatePayStatusResp(String json) {
		String status;
		try {
			JSONObject jobj = new JSONObject(json);
			status = jobj.getString("success");
			Constant.PAY_STATUS_RESP = jobj.getString("response_string");
		} catch (Exception e) {
			status = null;
		}
		return status;
	}

	/**
	 * Returns "1" on success, otherwise the server's "response_string". If parsing fails or a key
	 * is missing, it returns the fixed text "Order Accept Failed!". A caller therefore tests for
	 * "1" and shows any other value as a message.
	 */
	public String getFutureAcceptResponse(String json) {
		String result = "Order Accept Failed!";
		try {
			JSONObject jobj = new JSONObject(json);
			result = jobj.getString("success");
			if (!result.equals("1"))
				result = jobj.getString("response_string");
		} catch (Exception e) {
			result = "Order Accept Failed!";
		}
		return result;
	}

	/**
	 * Same shape as getUpdatePayStatusResp: it returns "success" or null, and stores the message
	 * in Constant.COUPON_VERIFICATION_RESPONSE.
	 */
	public String getCouponVerificationResponce(String json) {
		String status;
		try {
			JSONObject jobj = new JSONObject(json);
			status = jobj.getString("success");

			Constant.COUPON_VERIFICATION_RESPONSE = jobj
					.getString("response_string");
		} catch (Exception e) {
			status = null;
		}
		return status;
	}

	/**
	 * Takes "formatted_address" from the first element of the "results" array. An empty or absent
	 * array throws inside the try, so the result is null.
	 */
	public String getAddress(String response) {
		String address = null;
		try {
			JSONObject jobj = new JSONObject(response);
			address = jobj.getJSONArray("results").getJSONObject(0)
					.getString("formatted_address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address;
	}

	/**
	 * Returns an empty list unless "success" is "1". "sent_to" is parsed as an int, and only
	 * JSONException is caught here. A non-numeric sent_to therefore throws NumberFormatException
	 * out to the caller.
	 */
	public List<AudioBean> getRecordingList(String source) {
		List<AudioBean> audios = new LinkedList<AudioBean>();
		try {
			JSONObject jObj = new JSONObject(source);
			String success = jObj.getString("success");
			if (success.equals("1")) {
				audios = new LinkedList<AudioBean>();
				JSONArray records = jObj.getJSONArray("records");
				for (int i = 0; i < records.length(); i++) {
					AudioBean audio = new AudioBean(records
							.getJSONObject(i).getString("message"), records
							.getJSONObject(i).getString("time"), records
							.getJSONObject(i).getString("location"), records
							.getJSONObject(i).getString("sender_id"),
							records.getJSONObject(i).getString("sender_name"),
							records.getJSONObject(i).getString("receiver_id"),
							records.getJSONObject(i).getString("receiver_name"),
							Integer.parseInt(records.getJSONObject(i).getString("sent_to")));
					audios.add(audio);
				}
			}
		} catch (JSONException e) {
			Log.e("Parse Info", "Driver Commissions List:  " + e.toString());
			e.printStackTrace();
		}
		return audios;
	}

	/**
	 * Uses the short CustomerRequestBean constructor that holds only the eight listed fields. A
	 * JSON error returns the orders parsed before it.
	 */
	public List<CustomerRequestBean> getPreOrdersList(String source) {
		List<CustomerRequestBean> orders = new LinkedList<CustomerRequestBean>();
		try {
			JSONObject jObj = new JSONObject(source);
			String success = jObj.getString("success");
			if (success.equals("1")) {
				orders = new LinkedList<CustomerRequestBean>();
				JSONArray records = jObj.getJSONArray("records");
				for (int i = 0; i < records.length(); i++) {
					JSONObject obj = records.getJSONObject(i);
					CustomerRequestBean order = new CustomerRequestBean(obj.getString("request_id"), obj.getString("pickup_location"),
							records.getJSONObject(i).getString("pickup_time"), obj.getString("dropup_location"),
							obj.getString("trip_id"), obj.getString("additional_note"), obj.getString("phone_number"),
							obj.getString("number_of_passengers"));

					orders.add(order);
				}
			}
		} catch (JSONException e) {
			Log.e("Parse Info", "PreOrders List:  " + e.toString());
			e.printStackTrace();
		}
		return orders;
	}

	/**
	 * Each Driver gets the id and the first and last names joined with one space; first "X" and
	 * last "Y" give "X Y". The result is empty unless "success" is "1".
	 */
	public List<Driver> getDrivers(String response_string) {
		List<Driver> drivers = new ArrayList<Driver>();
		try {
			JSONObject jObj = new JSONObject(response_string);
			String success = jObj.getString("success");
			if (success.equals("1")) {
				JSONArray records = jObj.getJSONArray("records");
				for (int i = 0; i < records.length(); i++) {
					Driver driver = new Driver(records.getJSONObject(i).getString("id"),
							records.getJSONObject(i).getString("first_name") + " " +
									records.getJSONObject(i).getString("last_name"));
					drivers.add(driver);
				}
			}
		} catch (JSONException e) {
			Log.e("Parse Info", "Driver Commissions List:  " + e.toString());
			e.printStackTrace();
		}
		return drivers;
	}

}
