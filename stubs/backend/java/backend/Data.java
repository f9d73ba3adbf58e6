/*
 * Stand-in for the app's backend: the state the stand-in server keeps in memory (drivers,
 * customers, trips, chats, recordings, commissions, coupons, places, fare prefs), loaded from
 * stubs/backend/data.json. Times in the file may be written relative to the start, "now",
 * "now-2d", "now+3h", "now-2d+1h-30m", "now-1d@09:15", and are resolved at load (Asia/Karachi time).
 */
package backend;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Data {

	public static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	public static final ZoneId ZONE = ZoneId.of("Asia/Karachi");

	/** Trip statuses: the app's order statuses 0-4, then the server's final ones. */
	public static final int PENDING = 0, ACCEPTED = 1, ARRIVED = 2, ON_BOARD = 3, PAYMENT = 4,
			CUSTOMER_CANCELLED = 5, DISPATCHER_CANCELLED = 11, COMPLETED = 15, CANCEL_APPROVED = 17,
			MISSED = 20, NO_SHOW = 21;

	public Map<String, String> prefs = new LinkedHashMap<String, String>();
	public List<Driver> drivers = new ArrayList<Driver>();
	public List<Customer> customers = new ArrayList<Customer>();
	public List<Trip> trips = new ArrayList<Trip>();
	public List<Commission> commissions = new ArrayList<Commission>();
	public List<Chat> chats = new ArrayList<Chat>();
	public List<Recording> recordings = new ArrayList<Recording>();
	public List<Coupon> coupons = new ArrayList<Coupon>();
	public List<Place> places = new ArrayList<Place>();
	/** Uploaded and stored files by path under /new_web/uploads/ ("recordings/a.mp3"). */
	public transient Map<String, byte[]> files = new HashMap<String, byte[]>();

	public static class Driver {
		public String id;
		/** The profile's 26 keys (user_name, password, first_name, ...); missing ones read as "". */
		public Map<String, String> profile = new LinkedHashMap<String, String>();
		public double latitude, longitude;
		public String rating = "0";
		/** "1" available for hire, "0" busy. */
		public String available = "0";
		/** Set at login, cleared at logout; null when logged out. */
		public String session;
		public String device_id;
		public String device_token = "";
		public List<String> friends = new ArrayList<String>();

		public String get(String key) {
			String v = profile.get(key);
			return v == null ? "" : v;
		}

		public String name() {
			return (get("first_name") + " " + get("last_name")).trim();
		}
	}

	public static class Customer {
		public String id, first_name = "", last_name = "", phone_number = "";
		public String totalpickup = "0", no_show = "0";
	}

	/** A request and its trip; the String fields carry the JSON keys the app reads. */
	public static class Trip {
		public String trip_id, request_id, driver_id = "", customer_id = "";
		public String latitude = "0.0", longitude = "0.0", pickup_location = "", dropup_location = "";
		public String dest_latitude = "0.0", dest_longitude = "0.0";
		public String request_time = "now", pickup_time = "", additional_note = "";
		public String estimated_fare = "", amount = "0", payement_method = "3", request_source = "1";
		public String is_future = "0", baby_seat = "0", stops = "0", round_trip = "0", order_rate = "";
		public String Tip = "0", tip_percent = "0", has_discount = "0", number_of_passengers = "1";
		/** The customer's answer to a no-show: "1" coming out, "0" cancels. */
		public String noshow_response = "1";
		public int status;
		public double fare;
		public String cancelled_by = "", reason = "", distance = "", duration = "", coupon = "";
	}

	public static class Commission {
		public String driver_id, date, type, name, amount, id;
	}

	public static class Chat {
		public String sender_id, sender_type = "2", receiver_id, receiver_type, trip_id = "", message, message_date;
	}

	/** One recording as one receiver gets it; sent_to 0 admin, 1 customer, 2 friends, 3 nearby, 4 one driver. */
	public static class Recording {
		public String file, time, location = "", sender_id, receiver_id, sent_to, trip_id = "";
		public boolean read;
	}

	public static class Coupon {
		public String code, customer_id = "";
		public double balance;
	}

	public static class Place {
		public String name;
		public double lat, lng;
	}

	public static Data load(Path file) throws Exception {
		Data d;
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			d = new Gson().fromJson(r, Data.class);
		}
		d.files = new HashMap<String, byte[]>();
		for (Trip t : d.trips) {
			t.request_time = resolve(t.request_time);
			t.pickup_time = resolve(t.pickup_time);
		}
		for (Chat c : d.chats)
			c.message_date = resolve(c.message_date);
		for (Commission c : d.commissions)
			c.date = resolve(c.date).substring(0, 10);
		for (Recording r : d.recordings) {
			r.time = resolve(r.time);
			if (!d.files.containsKey("recordings/" + r.file))
				d.files.put("recordings/" + r.file, ("stand-in audio " + r.file).getBytes(StandardCharsets.UTF_8));
		}
		return d;
	}

	public static String now() {
		return LocalDateTime.now(ZONE).format(FMT);
	}

	/** "now" with optional offsets such as "-2d+3h-15m" and "@HH:mm" for the time of day; other text is kept. */
	static String resolve(String s) {
		if (s == null || !s.startsWith("now"))
			return s;
		LocalDateTime t = LocalDateTime.now(ZONE).withNano(0);
		Matcher m = Pattern.compile("([+-]\\d+)([dhm])").matcher(s);
		while (m.find()) {
			long n = Long.parseLong(m.group(1));
			t = m.group(2).equals("d") ? t.plusDays(n) : m.group(2).equals("h") ? t.plusHours(n) : t.plusMinutes(n);
		}
		int at = s.indexOf('@');
		if (at >= 0)
			t = t.with(LocalTime.parse(s.substring(at + 1)));
		return t.format(FMT);
	}

	public Driver driver(String id) {
		for (Driver d : drivers)
			if (d.id.equals(id))
				return d;
		return null;
	}

	public Customer customer(String id) {
		for (Customer c : customers)
			if (c.id.equals(id))
				return c;
		return null;
	}

	/** By request id, or by trip id. */
	public Trip trip(String id) {
		for (Trip t : trips)
			if (t.request_id.equals(id) || t.trip_id.equals(id))
				return t;
		return null;
	}

	/** "Dispatcher" for "0", else the driver's or the customer's name. */
	public String nameOf(String id) {
		if ("0".equals(id))
			return "Dispatcher";
		Driver d = driver(id);
		if (d != null)
			return d.name();
		Customer c = customer(id);
		return c == null ? "" : (c.first_name + " " + c.last_name).trim();
	}
}
