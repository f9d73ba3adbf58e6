/*
 * Drives the driver's trip history and commission screens against the test backend. Each screen
 * test logs in with options(), opens a screen from Options, waits with until for its list to fill,
 * and compares each row, flattened by rows() and texts(), with expected strings built from day().
 * Dates are computed in Data.ZONE, and the default time zone is switched to it before each test
 * and restored after, so the expected day strings and the app's "today" agree. Tests using driver1
 * first clear trip 501's driver_id under the Backend lock. Two parser checks call ParseInfo
 * directly with hand-built JSON.
 */
package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norbevik.ParseInfo;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Data;

/** Trip history and commissions, reached through MyProfile's Options. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends BackendCase {

	/**
	 * Captured when the test instance is constructed, before deviceInKarachi runs, so restoreZone
	 * can put back the JVM's own zone and later tests are not left in Data.ZONE.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** The device's clock in Karachi time, as the server's dates and the app's "today" assume. */
	@Before
	public void deviceInKarachi() {
		TimeZone.setDefault(TimeZone.getTimeZone(Data.ZONE));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * The date that many days before today in Data.ZONE, in ISO yyyy-MM-dd form from
	 * LocalDate.toString: day(0) is today and day(1) is yesterday. The assertions compare it
	 * directly with the date text the rows show.
	 */
	static String day(int before) {
		return LocalDate.now(Data.ZONE).minusDays(before).toString();
	}

	/**
	 * Flattens a view tree depth first: a TextView gives its text, a ViewGroup joins its
	 * children's results with "|", and any other view gives "" because the loop runs zero times.
	 * Empty texts still leave their separators, which is why the no-trips row reads "No Completed
	 * Trips||".
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		List<String> s = new ArrayList<String>();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.add(texts(((ViewGroup) v).getChildAt(i)));
		return String.join("|", s);
	}

	/** Each row's texts, "|" between them, of the list with id on screen (empty when it is not). */
	static List<String> rows(Activity a, int id) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) a.findViewById(id);
		// The null check skips the loop when the list is not on screen. getView is called with no
		// recycled view, so every adapter row is built, including rows that would be off screen.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** Logs in, opens My profile from the drawer and, once it has loaded, its Options. */
	static Activity options(String user, String pass) throws Exception {
		login(user, pass);
		Activity main = ProfileTest.drawer(1);
		// Waits until the profile shows a loaded first name, so Options is pressed on a filled
		// profile rather than while its request is still pending.
		until(() -> !ProfileTest.text(main, R.id.first_name).isEmpty());
		main.findViewById(R.id.btnOptions).performClick();
		// Runs the main-thread work the click posted, so the Options screen is in place when the
		// caller looks for its views.
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * Clicks, then drains the main looper so the handlers and fragment changes posted by the click
	 * have run before the next lookup.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tripHistoryShowsCompletedMissedAndCancelledTabsPerDate() throws Exception {
		// The backend's data is shared with its server thread, so changes are made under the
		// Backend class lock, as HomeCase.server does for reads.
		synchronized (Backend.class) {
			Backend.data.trip("501").driver_id = ""; // no pending request: its panel would lock the drawer
		}
		Activity main = options("driver1", "pass1");
		click(main, R.id.layoutTripHistory);
		// Rows arrive only after the server answers, so the test waits for the row count before
		// comparing. driver1 has three dates with completed trips.
		until(() -> rows(main, R.id.listViewCompleted).size() == 3);
		// Each completed row reads date|count|fare, with the fare printed as a double after "$",
		// for example $900.0.
		assertEquals(Arrays.asList(day(1) + "|2|$900.0", day(2) + "|1|$760.0", day(4) + "|3|$1360.0"),
				rows(main, R.id.listViewCompleted));
		click(main, R.id.missedComp);
		until(() -> rows(main, R.id.listViewMissed).size() == 2);
		// The missed tab has two columns, date|count.
		assertEquals(Arrays.asList(day(1) + "|1", day(3) + "|2"), rows(main, R.id.listViewMissed));
		click(main, R.id.cancelMissed);
		until(() -> rows(main, R.id.listViewCancelled).size() == 3);
		// Cancelled rows read date|time|who cancelled. The expected order is the most recent date
		// first: day(2), then day(3), then day(5).
		assertEquals(Arrays.asList(day(2) + "|18:20|Customer", day(3) + "|11:05|Dispatcher", day(5) + "|08:40|Driver"),
				rows(main, R.id.listViewCancelled));
	}

	/** A blank count or fare in the history answer crashes nothing; the days before it stay. */
	@Test
	public void blankCountOrFareKeepsTheDaysBefore() {
		String row = "{\"date\":\"%s\",\"count\":\"%s\",\"fare\":\"%s\"}";
		// The first record is complete and the second has a blank count and fare. The same answer
		// is fed to both the completed and the missed parser.
		String answer = "{\"records\":\"1\",\"result\":[" + String.format(row, day(1), "2", "900") + ","
				+ String.format(row, day(2), "", "") + "]}";
		// Each parser returns only the first record: the blank one stops parsing without an
		// exception, and the day before it is kept.
		assertEquals(1, new ParseInfo().getCompletedTrips(answer).size());
		assertEquals(1, new ParseInfo().getMissedTrips(answer).size());
	}

	/** Picks the date days before today in the commissions' date dialog. */
	static void pick(Activity main, int before) {
		click(main, R.id.btnCalndrCom);
		// The calendar button opens a DatePickerDialog, so the latest dialog shown is that picker.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate date = LocalDate.now(Data.ZONE).minusDays(before);
		// DatePicker months are zero based, hence getMonthValue() - 1.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		// The positive button fires the picker's date-set callback. Idling afterwards lets the
		// screen act on the new date.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Driver 1's commissions screen, opened from Options, once today's two rows (trip 501 left out) are listed. */
	static Activity todaysCommissions() throws Exception {
		synchronized (Backend.class) {
			Backend.data.trip("501").driver_id = "";
		}
		Activity main = options("driver1", "pass1");
		click(main, R.id.layoutCommOpt);
		// Once trip 501 has no driver, driver1's list for today holds two rows.
		until(() -> rows(main, R.id.listCommission).size() == 2);
		return main;
	}

	@Test
	public void commissionsShowTodaysThenEachPickedDatesOrNone() throws Exception {
		Activity main = todaysCommissions();
		TextView total = (TextView) main.findViewById(R.id.txtTotalCom);
		assertEquals(Arrays.asList("Driver|Naveed Akhtar|$150", "Customer|Sana Mirza|$40"), rows(main, R.id.listCommission));
		// The total is the sum of the rows, 150 + 40 = 190, shown with two decimals.
		assertEquals("Total: $190.00", total.getText().toString());
		pick(main, 1);
		until(() -> rows(main, R.id.listCommission).equals(Arrays.asList("Customer|Usman Tariq|$25")));
		assertEquals("Total: $25.00", total.getText().toString());
		pick(main, 2);
		// A date with no commissions shows one placeholder row, with an empty type and a bare "$"
		// as amount. The total then uses the "$ 0" form, not "$0.00".
		until(() -> rows(main, R.id.listCommission).equals(Arrays.asList("|No Records Found.|$")));
		assertEquals("Total: $ 0", total.getText().toString());
	}

	@Test
	public void pickedDateWithoutAnswerShowsNoneNotThePreviousCommissions() throws Exception {
		Activity main = todaysCommissions();
		// With the backend stopped, the request for the picked date gets no answer. The list must
		// still switch to the placeholder instead of keeping today's two rows.
		Backend.stop();
		pick(main, 1);
		until(() -> rows(main, R.id.listCommission).equals(Arrays.asList("|No Records Found.|$")));
		assertEquals("Total: $ 0", ((TextView) main.findViewById(R.id.txtTotalCom)).getText().toString());
	}

	/** A customer request once Options is left for trip history: the history's dialog alone, whose OK opens the main screen. */
	@Test
	public void customerRequestAfterLeavingOptionsForHistoryOpensMainScreen() throws Exception {
		synchronized (Backend.class) {
			Backend.data.trip("501").driver_id = "";
		}
		Activity main = options("driver1", "pass1");
		click(main, R.id.layoutTripHistory);
		// The request arrives while trip history is showing, after Options has been left.
		customerRequest();
		assertTrue(main.isFinishing());
		started(SlidingMain.class);
	}

	@Test
	public void driverWithoutTripsSeesTheNoTripsRowOnEachTab() throws Exception {
		// driver2 has no trips, so each tab shows a single placeholder row. Its trailing
		// separators come from the empty count, fare or time texts.
		Activity main = options("driver2", "pass2");
		click(main, R.id.layoutTripHistory);
		until(() -> rows(main, R.id.listViewCompleted).size() == 1);
		assertEquals("No Completed Trips||", rows(main, R.id.listViewCompleted).get(0));
		click(main, R.id.missedComp);
		until(() -> rows(main, R.id.listViewMissed).size() == 1);
		assertEquals("No Missed Trips|", rows(main, R.id.listViewMissed).get(0));
		click(main, R.id.cancelMissed);
		until(() -> rows(main, R.id.listViewCancelled).size() == 1);
		assertEquals("No Cancelled Trips||", rows(main, R.id.listViewCancelled).get(0));
	}
}
