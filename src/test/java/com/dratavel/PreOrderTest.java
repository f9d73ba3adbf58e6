/*
 * Covers pre-orders from the push to My pre-orders. preOrder() sends a type "01" push carrying a
 * trip's fields and returns the alert dialog it raises, and row() reads a text from a My
 * pre-orders list row. One test accepts a pre-order, checks the list, cancels one and dials the
 * customer. A second stops the backend and checks the empty list and the customer request that
 * follows. The third expects a pre-order held by another driver to be refused.
 */
package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Data;

/** Pre-orders: push "01", accepting on the server, My pre-orders. */
@RunWith(RobolectricTestRunner.class)
public class PreOrderTest extends PushCase {
	static AlertDialog preOrder(Data.Trip t) throws Exception {
		push("push_type", "01", "alert", "New pre-order", "pick_time", t.pickup_time, "pickup", t.pickup_location, "dest", t.dropup_location,
				"trip_id", t.trip_id, "note", t.additional_note, "latitude", t.latitude, "longitude", t.longitude);
		// The dialog may appear after the push call returns, so the helper waits for it before
		// returning it.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String row(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Push "01", OK accepts on the server and opens My pre-orders; delete cancels one, call dials. */
	@Test
	public void preOrderPushAcceptedOpensMyPreOrdersWhereOneIsCancelledAndTheCustomerCalled() throws Exception {
		open("driver3", "pass3");
		// 9101 is the pre-order offered here. 9103 is one already held by driver3, and it is
		// listed first.
		Data.Trip t = Backend.data.trip("9101"), own = Backend.data.trip("9103");
		AlertDialog d = preOrder(t);
		assertEquals("New Pre-Order", shadowOf(d).getTitle().toString());
		assertEquals(t.pickup_location, ((TextView) d.findViewById(R.id.tvPickLocationFR)).getText().toString());
		// OK accepts on the server, which assigns driver 3, and switches the main screen to
		// MyPreOrders under the tag "other". The wait also needs its adapter, which is set only
		// once the list has loaded.
		ok(d);
		until(() -> main.get().getFragmentManager().findFragmentByTag("other") instanceof MyPreOrders
				&& ((MyPreOrders) main.get().getFragmentManager().findFragmentByTag("other")).getListAdapter() != null);
		assertEquals("3", t.driver_id);
		ListView list = ((MyPreOrders) main.get().getFragmentManager().findFragmentByTag("other")).getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Idling lays out the list so that getChildAt returns row views.
		ShadowLooper.idleMainLooper();
		View first = list.getChildAt(0), second = list.getChildAt(1);
		// The server's pickup time is in Data.ZONE. The row shows it converted to the device's
		// default zone, in the same format.
		assertEquals(LocalDateTime.parse(own.pickup_time, Data.FMT).atZone(Data.ZONE).withZoneSameInstant(ZoneId.systemDefault())
				.format(Data.FMT), row(first, R.id.txtTimeMO));
		assertEquals(own.pickup_location, row(first, R.id.txtPickLocMO));
		assertEquals(own.dropup_location, row(first, R.id.txtDestLocMO));
		// Time left starts with hours, and the held pre-order is a little over four hours ahead.
		assertTrue(row(first, R.id.txtTimeLeftMO).startsWith("4h "));
		assertEquals(t.pickup_location, row(second, R.id.txtPickLocMO));
		// Deleting the second row and confirming cancels that pre-order on the server. Its
		// driver_id goes back to empty and the list drops to one row.
		second.findViewById(R.id.btnDeleteMO).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("", t.driver_id);
		ShadowLooper.idleMainLooper();
		// Calling asks for confirmation first, then starts the dial intent.
		list.getChildAt(0).findViewById(R.id.btnCallMO).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Intent dial = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:03451230101", dial.getDataString());
	}

	/** My pre-orders with no answer lists nothing; once left for app info, a customer request gets app info's dialog alone, whose OK opens the main screen. */
	@Test
	public void myPreOrdersWithoutAnswerListsNothingAndOnceLeftAnswersNoRequest() throws Exception {
		open("driver3", "pass3");
		// Stopping the backend leaves My pre-orders without an answer.
		Backend.stop();
		main.get().getFragmentManager().beginTransaction().replace(R.id.frame_container, new MyPreOrders(), "other").commit();
		// The wait needs transactions settled, MyPreOrders shown and its adapter set, which here
		// is an empty one.
		until(() -> settled() && ProfileTest.shown(main.get()) instanceof MyPreOrders
				&& ((MyPreOrders) ProfileTest.shown(main.get())).getListAdapter() != null);
		assertEquals(0, ((MyPreOrders) ProfileTest.shown(main.get())).getListAdapter().getCount());
		((ListView) main.get().findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 0);
		ShadowLooper.idleMainLooper();
		customerRequest();
		assertTrue(main.get().isFinishing());
		started(SlidingMain.class);
	}

	/** A pre-order another driver holds is refused; the home stays. */
	@Test
	public void preOrderTakenByAnotherDriverIsRefusedAndHomeStays() throws Exception {
		open("driver3", "pass3");
		// 9102 is held by driver 1. Accepting it shows the failure toast, opens no other fragment
		// and leaves its driver_id at "1".
		ok(preOrder(Backend.data.trip("9102")));
		until(() -> text(R.string.request_accept_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(main.get().getFragmentManager().findFragmentByTag("other"));
		assertEquals("1", Backend.data.trip("9102").driver_id);
	}
}
