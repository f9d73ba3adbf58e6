/*
 * Stand-in for the app's backend: the driver web service's actions (.../driver_con/<action>) and
 * the payment scripts (ng_driver_payment.php, ng_driver_payment_coupon.php,
 * verify_driver_coupon.php), worked out on the in-memory state (Data). Replies are JSON maps with
 * string values where the app reads strings; "success" "1" means success, and failures carry a
 * "response_string". Calls that send driver_session_id need the session issued at login.
 */
package backend;

import static backend.Data.*;

import backend.Backend.Request;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Api {

	static final List<String> PROFILE_KEYS = Arrays.asList("first_name", "last_name", "user_name", "password",
			"email", "phone_number", "referred_by", "reference_name", "license_number", "city", "state",
			"zip_code", "street", "taxi_license_number", "taxi_number", "taxi_type", "no_of_seats",
			"company_name", "company_phone", "company_city", "company_state", "chauffeur_lience_city",
			"chauffeur_lience_number", "taxi_photo_small", "license_photo_small", "photo_small");
	/** Upload field -> profile key of the stored photo. */
	static final String[][] PHOTOS = { { "taxi_pic", "taxi_photo_small" }, { "driver_pic", "photo_small" },
			{ "license_pic", "license_photo_small" } };
	static final String BAD_SESSION = "Your session has expired. Please log in again.";
	static int sessions = 0;

	static Data d() {
		return Backend.data;
	}

	static Object call(String action, Request r) {
		switch (action) {
		case "login": return login(r);
		case "checkLoginStatus": return checkLogin(r);
		case "driverLogout": return logout(r);
		case "driverForgotPassword": return forgot(r);
		case "updateDriverStatus":
		case "updateDriverAvailableStatus": return availability(r);
		case "updateDriverLocation": return location(r);
		case "driverPickupResponce": return pickupResponse(r);
		case "driverArrived": return step(r, ACCEPTED, ARRIVED, "Arrival sent to the customer.");
		case "driverOnBorad": return step(r, ARRIVED, ON_BOARD, "Trip started.");
		case "driverJourneyComplete": return complete(r);
		case "driverPickupNoShow": return noShow(r);
		case "driverNoShowResponse": return noShowResponse(r);
		case "driverPickupCancel": return cancel(r);
		case "driverCheckTripStatus": return tripStatus(r);
		case "driverExecuteTripPayment":
		case "driverNotifyCustomerForCreditPayment": return mobilePayment(r, action.equals("driverExecuteTripPayment"));
		case "driverTripUpdateStatusToPayment": return toPayment(r);
		case "ng_driver_payment.php": return cashPayment(r);
		case "verify_driver_coupon.php": return verifyCoupon(r);
		case "ng_driver_payment_coupon.php": return couponPayment(r);
		case "driverSendChatMessage": return sendChat(r);
		case "driverGetChatMessages": return getChats(r);
		case "driverGetDriverName": return driverName(r);
		case "driverGetOnlineDrivers": return onlineDrivers(r);
		case "driverGetFriendDrivers": return friends(r, true);
		case "driverGetAllDrivers": return friends(r, false);
		case "driverUpdateFriendDrivers": return updateFriends(r);
		case "driverGetAudioMessages": return recordings(r);
		case "driverSendAudioMessage": return sendAudio(r);
		case "driverUpdateAudioReadStatus": return audioRead(r);
		case "driverPickupHistory": return history(r);
		case "driverGetCommissions": return commissions(r);
		case "driverAcceptFutureRequest": return acceptFuture(r);
		case "driverCancelFutureRequest": return cancelFuture(r);
		case "driverGetMyFutureOrders": return myFutureOrders(r);
		case "getDriverProfileById": return profile(r);
		case "registerNewDriver": return saveDriver(r, true);
		case "updateDriverProfile": return saveDriver(r, false);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> reply(String success, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", success);
		m.put("response_string", message);
		return m;
	}

	/** A reply row from name, value pairs. */
	static Map<String, String> row(String... nameValue) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < nameValue.length; i += 2)
			m.put(nameValue[i], nameValue[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String message) {
		return reply("1", message);
	}

	static Map<String, Object> fail(String message) {
		return reply("0", message);
	}

	/** The driver whose session the request sends (and whose driver_id, when it sends one). */
	static Driver session(Request r) {
		String s = r.get("driver_session_id"), id = r.get("driver_id");
		for (Driver d : d().drivers)
			if (d.session != null && d.session.equals(s) && (id.isEmpty() || d.id.equals(id)))
				return d;
		return null;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.replace("$", "").replace("Rs.", "").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** The trip (by request_id) when it is assigned to the driver, else null. */
	static Trip ownTrip(Request r, Driver d) {
		Trip t = d().trip(r.get("request_id"));
		return t != null && d != null && t.driver_id.equals(d.id) ? t : null;
	}

	/** The driver's trip between accept and payment, or null. */
	static Trip activeTrip(Driver d) {
		for (Trip t : d().trips)
			if (t.driver_id.equals(d.id) && t.status >= ACCEPTED && t.status <= PAYMENT)
				return t;
		return null;
	}

	/** The request as updateDriverLocation and driverCheckTripStatus send it (recent_request). */
	static JsonObject recent(Trip t, Driver d) {
		JsonObject o = Backend.GSON.toJsonTree(t).getAsJsonObject();
		Customer c = d().customer(t.customer_id);
		o.addProperty("id", t.request_id);
		o.addProperty("first_name", c == null ? "" : c.first_name);
		o.addProperty("last_name", c == null ? "" : c.last_name);
		o.addProperty("phone_number", c == null ? "" : c.phone_number);
		o.addProperty("totalpickup", c == null ? "0" : c.totalpickup);
		o.addProperty("no_show", c == null ? "0" : c.no_show);
		double m = Backend.distance(d.latitude, d.longitude, num(t.latitude), num(t.longitude));
		o.addProperty("distance", Backend.distanceText(m));
		o.addProperty("duration", Backend.durationText(Backend.seconds(m)));
		return o;
	}

	static Driver byUserName(String user) {
		for (Driver d : d().drivers)
			if (d.get("user_name").equalsIgnoreCase(user) && !user.isEmpty())
				return d;
		return null;
	}

	// ---------------------------------------------------------------- login and status

	static Object login(Request r) {
		Driver d = byUserName(r.get("user_name"));
		Map<String, Object> m;
		if (d == null || !d.get("password").equals(r.get("password"))) {
			m = fail("Invalid user name or password.");
			m.put("push_id", "0");
			m.put("driver_session_id", "");
			m.put("driver_id", "");
			return m;
		}
		d.session = "sess-" + d.id + "-" + (++sessions);
		d.device_id = r.get("device_id");
		d.device_token = r.get("device_token");
		double lat = num(r.get("latitude")), lng = num(r.get("longitude"));
		if (lat != 0 || lng != 0) {
			d.latitude = lat;
			d.longitude = lng;
		}
		Trip t = activeTrip(d);
		m = ok("Welcome, " + d.name() + ".");
		m.put("push_id", t == null ? "0" : t.request_id);
		m.put("driver_session_id", d.session);
		m.put("driver_id", d.id);
		return m;
	}

	static Object checkLogin(Request r) {
		Driver d = d().driver(r.get("driver_id"));
		if (d == null)
			return fail("Unknown driver.");
		if (d.session == null)
			return fail("You have been logged out. Please log in again.");
		if (d.device_id != null && !d.device_id.equals(r.get("device_id")))
			return fail("You have been logged out because you logged in on another device.");
		return ok("Logged in.");
	}

	static Object logout(Request r) {
		Driver d = session(r);
		if (d == null)
			return fail(BAD_SESSION);
		d.session = null;
		d.available = "0";
		return ok("You have logged out.");
	}

	static Object forgot(Request r) {
		String user = r.get("user_name");
		for (Driver d : d().drivers)
			if (!user.isEmpty() && (d.get("user_name").equalsIgnoreCase(user) || d.get("email").equalsIgnoreCase(user)))
				return ok("Your password has been sent to " + d.get("email") + ".");
		return fail("No driver is registered with this user name.");
	}

	static Object availability(Request r) {
		Driver d = session(r);
		if (d == null)
			return fail(BAD_SESSION);
		String st = r.get("status");
		if (!st.equals("0") && !st.equals("1"))
			return fail("Unknown status.");
		d.available = st;
		return ok(st.equals("1") ? "You are available." : "You are busy.");
	}

	static Object location(Request r) {
		Driver d = session(r);
		Map<String, Object> m = d == null ? fail(BAD_SESSION) : ok("Location updated.");
		m.put("is_request", "0");
		if (d != null) {
			double lat = num(r.get("latitude")), lng = num(r.get("longitude"));
			if (lat != 0 || lng != 0) {
				d.latitude = lat;
				d.longitude = lng;
			}
			Trip own = ownTrip(r, d);
			if (own != null) {
				own.distance = r.get("distance");
				own.duration = r.get("time");
			}
			if (d.available.equals("1") && activeTrip(d) == null)
				for (Trip t : d().trips)
					if (t.status == PENDING && t.is_future.equals("0") && t.driver_id.equals(d.id)) {
						m.put("is_request", "1");
						m.put("recent_request", recent(t, d));
						break;
					}
		}
		m.put("prefs", d().prefs);
		return m;
	}

	// ---------------------------------------------------------------- the trip

	static Object pickupResponse(Request r) {
		Driver d = session(r);
		if (d == null)
			return fail(BAD_SESSION);
		Trip t = ownTrip(r, d);
		if (t == null || t.status != PENDING)
			return fail("This request is no longer available.");
		if (r.get("responce").equals("1")) {
			t.status = ACCEPTED;
			t.distance = r.get("distance");
			t.duration = r.get("time");
			return ok("Request accepted.");
		}
		t.status = MISSED;
		return ok("Request rejected.");
	}

	static Object step(Request r, int from, int to, String message) {
		Driver d = session(r);
		if (d == null)
			return fail(BAD_SESSION);
		Trip t = ownTrip(r, d);
		if (t == null || (t.status != from && t.status != to))
			return fail("The trip is not in a state for this step.");
		t.status = to;
		return ok(message);
	}

	static Object complete(Request r) {
		Driver d = session(r);
		if (d == null)
			return fail(BAD_SESSION);
		Trip t = ownTrip(r, d);
		if (t == null || (t.status != ON_BOARD && t.status != PAYMENT && t.status != COMPLETED))
			return fail("The trip is not in a state for this step.");
		if (t.status != COMPLETED) {
			Customer c = d().customer(t.customer_id);
			if (c != null)
				c.totalpickup = String.valueOf((int) num(c.totalpickup) + 1);
			if (t.fare == 0)
				t.fare = num(t.amount) != 0 ? num(t.amount) : num(t.estimated_fare);
		}
		t.status = COMPLETED;
		return ok("Trip completed.");
	}

	static Object noShow(Request r) {
		Driver d = d().driver(r.get("driver_id"));
		Trip t = ownTrip(r, d);
		if (t == null || t.status != ARRIVED)
			return fail("No-show can be reported only after arriving.");
		if (r.get("request_source").equals("1")) {
			t.reason = "no show";
			return ok("The customer has been asked.");
		}
		t.status = NO_SHOW;
		t.cancelled_by = "No Show";
		Customer c = d().customer(t.customer_id);
		if (c != null)
			c.no_show = String.valueOf((int) num(c.no_show) + 1);
		return ok("No-show recorded.");
	}

	static Object noShowResponse(Request r) {
		Driver d = session(r);
		if (d == null)
			return fail(BAD_SESSION);
		Trip t = ownTrip(r, d);
		if (t == null || !t.reason.equals("no show"))
			return fail("No no-show was reported for this trip.");
		Map<String, Object> m = ok(t.noshow_response.equals("1") ? "The customer is coming out." : "The customer cancelled the trip.");
		m.put("noshow_response", t.noshow_response);
		if (t.noshow_response.equals("0") && t.status == ARRIVED) {
			t.status = CUSTOMER_CANCELLED;
			t.cancelled_by = "Customer";
		}
		return m;
	}

	static Object cancel(Request r) {
		Driver d = session(r);
		if (d == null)
			return fail(BAD_SESSION);
		Trip t = ownTrip(r, d);
		if (t == null || t.status < ACCEPTED || t.status > ON_BOARD)
			return fail("This trip cannot be cancelled.");
		t.status = CANCEL_APPROVED;
		t.cancelled_by = "Driver";
		t.reason = r.get("reason");
		return ok("Cancellation approved.");
	}

	static Object tripStatus(Request r) {
		Driver d = d().driver(r.get("driver_id"));
		Trip t = d().trip(r.get("request_id"));
		if (t == null && d != null)
			t = activeTrip(d);
		boolean active = t != null && d != null && t.driver_id.equals(d.id) && t.status >= ACCEPTED && t.status <= PAYMENT;
		int st = t == null ? 0 : t.status;
		Map<String, Object> m = active ? ok("Trip in progress.") : fail(st == COMPLETED ? "The trip has been completed."
				: st == 0 ? "No such trip." : "The trip has been cancelled.");
		m.put("status", st);
		m.put("is_request", active ? "1" : "0");
		if (active)
			m.put("recent_request", recent(t, d));
		m.put("prefs", d().prefs);
		return m;
	}

	// ---------------------------------------------------------------- payment

	static Trip payable(Trip t) {
		return t != null && (t.status == ON_BOARD || t.status == PAYMENT) ? t : null;
	}

	/** driverExecuteTripPayment (paid now) and driverNotifyCustomerForCreditPayment (customer asked to pay). */
	static Object mobilePayment(Request r, boolean execute) {
		Trip t = d().trip(r.get("request_id"));
		if (t == null)
			t = d().trip(r.get("trip_id"));
		if (payable(t) == null)
			return fail("The trip is not ready for payment.");
		t.fare = num(r.get("total"));
		t.status = PAYMENT;
		return ok(execute ? "Payment of Rs. " + money(t.fare) + " received." : "The customer has been asked to pay by card.");
	}

	static Object toPayment(Request r) {
		Trip t = payable(ownTrip(r, d().driver(r.get("driver_id"))));
		if (t == null)
			return fail("The trip is not ready for payment.");
		t.status = PAYMENT;
		return ok("Trip status updated to payment.");
	}

	static Object cashPayment(Request r) {
		Trip t = payable(ownTrip(r, d().driver(r.get("driver_id"))));
		if (t == null)
			return fail("The trip is not ready for payment.");
		t.fare = num(r.get("amount")) + num(r.get("tip"));
		t.status = PAYMENT;
		return ok("Payment of Rs. " + money(t.fare) + " saved.");
	}

	static Coupon coupon(String code) {
		for (Coupon c : d().coupons)
			if (c.code.equalsIgnoreCase(code))
				return c;
		return null;
	}

	static Object verifyCoupon(Request r) {
		Coupon c = coupon(r.get("coupon"));
		if (c == null)
			return fail("Invalid coupon.");
		if (!c.customer_id.isEmpty() && !c.customer_id.equals(r.get("customer_id")))
			return fail("This coupon belongs to another customer.");
		if (c.balance < num(r.get("total")))
			return fail("Insufficient coupon balance: Rs. " + money(c.balance));
		return ok("Coupon verified. Balance: Rs. " + money(c.balance));
	}

	/** The coupon by code, else the customer's own coupon. */
	static Object couponPayment(Request r) {
		Trip t = payable(ownTrip(r, d().driver(r.get("driver_id"))));
		if (t == null)
			return fail("The trip is not ready for payment.");
		Coupon c = coupon(r.get("coupon"));
		if (c == null)
			for (Coupon k : d().coupons)
				if (k.customer_id.equals(r.get("customer_id")) && !k.customer_id.isEmpty())
					c = k;
		double total = num(r.get("total"));
		if (c == null)
			return fail("Invalid coupon.");
		if (c.balance < total)
			return fail("Insufficient coupon balance: Rs. " + money(c.balance));
		c.balance -= total;
		t.fare = total;
		t.coupon = c.code;
		t.status = PAYMENT;
		return ok("Rs. " + money(total) + " paid by coupon.");
	}

	// ---------------------------------------------------------------- chat, drivers, friends

	static Object sendChat(Request r) {
		if (d().driver(r.get("driver_id")) == null || r.get("message").isEmpty() || r.get("receiver_id").isEmpty())
			return fail("Message not sent.");
		Chat c = new Chat();
		c.sender_id = r.get("driver_id");
		c.receiver_id = r.get("receiver_id");
		c.receiver_type = r.get("receiver_type");
		c.trip_id = r.get("trip_id");
		c.message = r.f.get("message");
		c.message_date = now();
		d().chats.add(c);
		return ok("Message sent.");
	}

	/** The messages between the driver and receiver_id (of the trip, when one is sent), oldest first. */
	static Object getChats(Request r) {
		String me = r.get("driver_id"), other = r.get("receiver_id"), trip = r.get("trip_id");
		List<Chat> list = new ArrayList<Chat>();
		for (Chat c : d().chats) {
			boolean mine = c.sender_id.equals(me) && c.sender_type.equals("2") && c.receiver_id.equals(other);
			boolean theirs = c.receiver_id.equals(me) && c.receiver_type.equals("2") && c.sender_id.equals(other);
			if ((mine || theirs) && (trip.isEmpty() || trip.equals(c.trip_id)))
				list.add(c);
		}
		list.sort(Comparator.comparing((Chat c) -> c.message_date));
		Map<String, Object> m = ok(list.size() + " messages.");
		m.put("message", list);
		return m;
	}

	static Object driverName(Request r) {
		Driver d = d().driver(r.get("driver_id"));
		if (d == null)
			return fail("Unknown driver.");
		Map<String, Object> m = ok("");
		m.put("driver_name", d.name());
		return m;
	}

	/** Logged-in drivers with a known position, other than the asking one. */
	static Object onlineDrivers(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (Driver d : d().drivers)
			if (d.session != null && !d.id.equals(r.get("driver_id")) && (d.latitude != 0 || d.longitude != 0))
				list.add(row("name", d.name(), "driver_id", d.id, "rating", d.rating,
						"latitude", String.valueOf(d.latitude), "longitude", String.valueOf(d.longitude)));
		Map<String, Object> m = ok(list.size() + " drivers online.");
		m.put("drivers", list);
		return m;
	}

	/** The driver's friends, or all other drivers: records[] of {id, first_name, last_name}. */
	static Object friends(Request r, boolean onlyFriends) {
		Driver me = d().driver(r.get("driver_id"));
		if (me == null)
			return fail("Unknown driver.");
		List<Object> list = new ArrayList<Object>();
		for (Driver d : d().drivers)
			if (!d.id.equals(me.id) && (!onlyFriends || me.friends.contains(d.id)))
				list.add(row("id", d.id, "first_name", d.get("first_name"), "last_name", d.get("last_name")));
		Map<String, Object> m = ok(list.size() + " drivers.");
		m.put("records", list);
		return m;
	}

	static Object updateFriends(Request r) {
		Driver me = d().driver(r.get("driver_id"));
		if (me == null)
			return fail("Unknown driver.");
		List<String> ids = new ArrayList<String>();
		for (String id : r.get("friend_ids").split(","))
			if (d().driver(id.trim()) != null && !id.trim().equals(me.id) && !ids.contains(id.trim()))
				ids.add(id.trim());
		me.friends = ids;
		return ok("Friends list updated.");
	}

	// ---------------------------------------------------------------- recordings

	static Object recordings(Request r) {
		String me = r.get("driver_id");
		List<Recording> mine = new ArrayList<Recording>();
		for (Recording x : d().recordings)
			if (x.sender_id.equals(me) || x.receiver_id.equals(me))
				mine.add(x);
		mine.sort(Comparator.comparing((Recording x) -> x.time).reversed());
		List<Object> list = new ArrayList<Object>();
		for (Recording x : mine)
			list.add(row("message", x.file, "time", x.time, "location", x.location, "sender_id", x.sender_id,
					"sender_name", d().nameOf(x.sender_id), "receiver_id", x.receiver_id,
					"receiver_name", d().nameOf(x.receiver_id), "sent_to", x.sent_to, "read", x.read ? "1" : "0"));
		Map<String, Object> m = ok(list.size() + " recordings.");
		m.put("records", list);
		return m;
	}

	/** Multipart: audio file, driver_id, customer_id, trip_id, latitude, longitude, location, send_to, recent_id. */
	static Object sendAudio(Request r) {
		Driver me = d().driver(r.get("driver_id"));
		byte[] audio = r.files.get("audio");
		if (me == null || audio == null)
			return fail("The audio message could not be sent.");
		String to = r.get("send_to");
		List<String> receivers = new ArrayList<String>();
		if (to.equals("0"))
			receivers.add("0");
		else if (to.equals("1") && !r.get("customer_id").isEmpty())
			receivers.add(r.get("customer_id"));
		else if (to.equals("2"))
			receivers.addAll(me.friends);
		else if (to.equals("3")) {
			double lat = num(r.get("latitude")), lng = num(r.get("longitude"));
			for (Driver d : d().drivers)
				if (d != me && d.session != null && Backend.distance(lat, lng, d.latitude, d.longitude) < 10000)
					receivers.add(d.id);
		} else if (to.equals("8") && d().driver(r.get("recent_id")) != null)
			receivers.add(r.get("recent_id"));
		if (receivers.isEmpty())
			return fail("There is no one to send this message to.");
		String name = r.get("audio").replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.isEmpty() || d().files.containsKey("recordings/" + name))
			name = "rec" + d().files.size() + "_" + name;
		d().files.put("recordings/" + name, audio);
		for (String id : receivers) {
			Recording x = new Recording();
			x.file = name;
			x.time = now();
			x.location = r.get("location");
			x.sender_id = me.id;
			x.receiver_id = id;
			x.sent_to = to.equals("8") ? "4" : to;
			x.trip_id = r.get("trip_id");
			d().recordings.add(x);
		}
		return ok("Audio message sent to " + receivers.size() + (receivers.size() == 1 ? " receiver." : " receivers."));
	}

	static Object audioRead(Request r) {
		for (Recording x : d().recordings)
			if (x.receiver_id.equals(r.get("driver_id")))
				x.read = true;
		return ok("Marked as read.");
	}

	// ---------------------------------------------------------------- history, commissions, pre-orders

	/** type 1 completed {date,count,fare}, 2 missed {date,count}, 3 cancelled {date,time,status}; newest first. */
	static Object history(Request r) {
		String me = r.get("driver_id"), type = r.get("type");
		TreeMap<String, double[]> perDate = new TreeMap<String, double[]>(Comparator.reverseOrder());
		List<Trip> cancelled = new ArrayList<Trip>();
		for (Trip t : d().trips) {
			if (!t.driver_id.equals(me))
				continue;
			String date = t.request_time.substring(0, 10);
			if ((type.equals("1") && t.status == COMPLETED) || (type.equals("2") && t.status == MISSED)) {
				double[] v = perDate.computeIfAbsent(date, k -> new double[2]);
				v[0]++;
				v[1] += t.fare;
			} else if (type.equals("3") && (t.status == CUSTOMER_CANCELLED || t.status == DISPATCHER_CANCELLED
					|| t.status == CANCEL_APPROVED || t.status == NO_SHOW))
				cancelled.add(t);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, double[]> e : perDate.entrySet()) {
			Map<String, String> o = row("date", e.getKey(), "count", String.valueOf((int) e.getValue()[0]));
			if (type.equals("1"))
				o.put("fare", money(e.getValue()[1]));
			list.add(o);
		}
		cancelled.sort(Comparator.comparing((Trip t) -> t.request_time).reversed());
		for (Trip t : cancelled)
			list.add(row("date", t.request_time.substring(0, 10), "time", t.request_time.substring(11, 16),
					"status", t.cancelled_by));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("records", list.isEmpty() ? "0" : "1");
		m.put("result", list);
		return m;
	}

	/** The driver's commissions on a date sent as y-M-d ("2024-5-7"). */
	static Object commissions(Request r) {
		String date;
		try {
			date = LocalDate.parse(r.get("date"), DateTimeFormatter.ofPattern("y-M-d")).toString();
		} catch (Exception e) {
			return fail("Invalid date.");
		}
		List<Object> list = new ArrayList<Object>();
		double total = 0;
		for (Commission c : d().commissions)
			if (c.driver_id.equals(r.get("driver_id")) && c.date.equals(date)) {
				list.add(row("type", c.type, "name", c.name, "amount", c.amount, "id", c.id));
				total += num(c.amount);
			}
		Map<String, Object> m = list.isEmpty() ? fail("No commissions on " + date + ".") : ok(list.size() + " commissions.");
		m.put("total", money(total));
		m.put("result", list);
		return m;
	}

	static Object acceptFuture(Request r) {
		Driver me = d().driver(r.get("driver_id"));
		Trip t = d().trip(r.get("trip_id"));
		if (me == null || t == null || !t.is_future.equals("1") || t.status != PENDING)
			return fail("This pre-order is no longer available.");
		if (t.driver_id.equals(me.id))
			return fail("You have already accepted this pre-order.");
		if (!t.driver_id.isEmpty())
			return fail("Another driver has taken this pre-order.");
		t.driver_id = me.id;
		return ok("Pre-order accepted.");
	}

	static Object cancelFuture(Request r) {
		Trip t = d().trip(r.get("trip_id"));
		if (t == null || !t.is_future.equals("1") || t.status != PENDING || !t.driver_id.equals(r.get("driver_id")))
			return fail("This pre-order is not yours.");
		t.driver_id = "";
		return ok("Pre-order cancelled.");
	}

	static Object myFutureOrders(Request r) {
		List<Trip> mine = new ArrayList<Trip>();
		for (Trip t : d().trips)
			if (t.is_future.equals("1") && t.status == PENDING && t.driver_id.equals(r.get("driver_id")))
				mine.add(t);
		mine.sort(Comparator.comparing((Trip t) -> t.pickup_time));
		List<Object> list = new ArrayList<Object>();
		for (Trip t : mine) {
			Customer c = d().customer(t.customer_id);
			list.add(row("request_id", t.request_id, "trip_id", t.trip_id, "pickup_location", t.pickup_location,
					"pickup_time", t.pickup_time, "dropup_location", t.dropup_location,
					"additional_note", t.additional_note, "phone_number", c == null ? "" : c.phone_number,
					"number_of_passengers", t.number_of_passengers));
		}
		Map<String, Object> m = ok(list.size() + " pre-orders.");
		m.put("records", list);
		return m;
	}

	// ---------------------------------------------------------------- profile and registration

	static Object profile(Request r) {
		Driver d = d().driver(r.get("driver_id"));
		if (d == null)
			return fail("Unknown driver.");
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String k : PROFILE_KEYS)
			p.put(k, d.get(k));
		Map<String, Object> m = ok("");
		m.put("result", p);
		return m;
	}

	/** registerNewDriver and updateDriverProfile (multipart: profile fields and taxi/driver/license photos). */
	static Object saveDriver(Request r, boolean register) {
		Driver d;
		String user = r.get("user_name");
		Driver holder = byUserName(user);
		if (register) {
			if (user.isEmpty() || r.get("password").isEmpty())
				return fail("User name and password are required.");
			if (holder != null)
				return fail("This user name is already taken.");
			int max = 0;
			for (Driver x : d().drivers)
				max = Math.max(max, (int) num(x.id));
			d = new Driver();
			d.id = String.valueOf(max + 1);
			d().drivers.add(d);
		} else {
			d = d().driver(r.get("driver_id"));
			if (d == null)
				return fail("Unknown driver.");
			if (holder != null && holder != d)
				return fail("This user name is already taken.");
		}
		for (String k : PROFILE_KEYS)
			if (r.f.containsKey(k) && !(k.equals("password") && r.get(k).isEmpty()))
				d.profile.put(k, r.get(k));
		for (String[] photo : PHOTOS) {
			byte[] bytes = r.files.get(photo[0]);
			if (bytes != null) {
				String path = "drivers/" + d.id + "_" + photo[0] + ".jpg";
				d().files.put(path, bytes);
				d.profile.put(photo[1], "/uploads/" + path);
			}
		}
		return ok(register ? "Registration successful. You can log in now." : "Profile updated successfully.");
	}
}
