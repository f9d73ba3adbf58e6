/*
 * Handles push messages that arrive as wakeful intents and turns each one into an in-app
 * broadcast, a posted notification, or both. IntentService hands intents to onHandleIntent one at
 * a time on a worker thread. onHandleIntent reads "alert" and "push_type" and picks one branch per
 * type. Most branches first pass a one-shot gate flag in MyPreferencesForCheck, then use
 * ForegroundCheckTask.isAppOnForeground and the ACTIVITYSTATE preference to choose between
 * broadcasting and calling displayNotification, and they record payloads and "notified" markers in
 * static Constant fields. Constant.mNotificationManager is set at the start of each intent and is
 * shared with displayNotification, and both the normal end and the catch block call
 * completeWakefulIntent.
 */
package com.welnoVan;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.driver.bean.ChatBean;
import com.driver.bean.FutureBean;
import com.driver.bean.HelperBean;
import com.google.android.gms.maps.model.LatLng;
import com.dratavel.AudioRecordings;
import com.dratavel.Constant;
import com.dratavel.GcmBroadcastReceiver;
import com.dratavel.MyChat;
import com.dratavel.MyPreferences;
import com.dratavel.MyPreferencesForCheck;
import com.dratavel.R;
import com.dratavel.SlidingMain;

import java.util.List;

/**
 * IntentService runs onHandleIntent serially on one worker thread, so the per-intent fields below
 * are only ever written by one push at a time and keep their values only until the next push is
 * handled.
 */
public class GcmMessageHandler extends IntentService {
	/**
	 * Both are reassigned at the start of every intent; alert_msg is the notification title in
	 * most branches and is null when the push carries no "alert" key, and push_type picks the
	 * branch.
	 */
	String push_type, alert_msg;
	String TAG = "GcmMessageHandler";

	/**
	 * The service itself, assigned in onCreate; it is used as the Context for intents, preference
	 * objects and the foreground check in every branch.
	 */
	Context context;
	/**
	 * Created once per service lifetime in onCreate; several branches replace
	 * myPreferencesForCheck with a fresh instance before reading its gate flags, while
	 * myPreferences is reused across all intents.
	 */
	MyPreferences myPreferences;
	MyPreferencesForCheck myPreferencesForCheck;

	public GcmMessageHandler() {
		// The name given to super is the name of the worker thread that runs onHandleIntent.
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Built here rather than in field initialisers because the service only has a usable
		// Context once the framework has attached it, which has happened by the time onCreate
		// runs.
		myPreferences = new MyPreferences(this);
		myPreferencesForCheck = new MyPreferencesForCheck(this);

		context = this;

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Read before the try block; if the intent carries no extras, extras is null and the first
		// getString below throws inside the try, which still ends in completeWakefulIntent through
		// the catch.
		Bundle extras = intent.getExtras();

		// Assigned fresh for every intent; displayNotification and all the direct notify calls
		// read this static field, so it has to be set before any branch posts anything.
		Constant.mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			alert_msg = extras.getString("alert");
			// A missing "push_type" leaves this null, so the first equals throws and the catch
			// completes the wakeful intent; a type that matches no branch falls through silently
			// to completeWakefulIntent.
			push_type = extras.getString("push_type");

			/** ***PUSH_TYPE_FOR_CUSTOMER_REQUEST ****** */

			if (push_type.equals(Constant.PUSH_TYPE_FOR_CUSTOMER_REQUEST)) {

				Log.e("", "PUSH_TYPE_FOR_CUSTOMER_REQUEST");

				// One-shot gate: when true, the push is accepted and the gate is closed just
				// below, so a repeated request push is dropped here until other code sets the flag
				// back to true.
				if (myPreferencesForCheck.getCheckForRequest()) {

					Log.e("", "getCheckForRequest 57");

					// REQUESTPUSHCOMES is also the second gate of the coming-out branch further
					// down, so that branch only acts once a request push has been accepted here or
					// the flag is set elsewhere.
					myPreferencesForCheck.setREQUESTPUSHCOMES(true);
					myPreferencesForCheck.setCheckForRequest_by_code_handle(false);

					myPreferencesForCheck.setCheckForRequest(false);

					myPreferencesForCheck.setOneTimeViewContacting(true);

					// The push id is stored in preferences and also kept locally, because the
					// broadcast and notification paths below pass it as an extra while the
					// other-activity broadcast path sends none.
					myPreferencesForCheck.setRequestPushId(extras
							.getString("push_id"));

					String push_id = extras.getString("push_id");

					// Called synchronously on this worker thread rather than through
					// AsyncTask.execute, so the result is available at once; see isAppOnForeground
					// for what counts as foreground.
					if (new ForegroundCheckTask().isAppOnForeground(context)) {
						// foreground

						Log.v("Activity state",
								"Request Push "
										+ String.valueOf(myPreferences
										.getACTIVITYSTATE()));

						// AudioPlayerSvc is started on both paths of this branch, with "fore" here
						// and "back" in the not-foreground path; what it does with the status is
						// decided by that service.
						Intent i = new Intent(context, AudioPlayerSvc.class);
						i.putExtra("status", "fore");
						startService(i);

						// App is in app
						if (myPreferences.getACTIVITYSTATE()) {

							// With the app reporting an active screen, the check-reset flag is
							// cleared and only a broadcast carrying push_id is sent; no notify
							// call is made on this path.
							myPreferencesForCheck.setCheckReset(false);

							Notification notification = new Notification();

							notification.defaults |= Notification.DEFAULT_SOUND;

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Constant.BROADCAST_FOR_REQUEST);

							broadcastIntent.putExtra("push_id", push_id);

							sendBroadcast(broadcastIntent);

						}

						// App is not in app
						else {
							// Notification path when none of the four screen flags is set.
							// Example: the driver is on the profile screen, so
							// isInMyProfileActivity is true and this test fails; if
							// isMyProfileStop and isChangePasswordStop are both false, control
							// reaches the final else and broadcasts instead.
							if (!HelperBean.isInTripInfoActivity()
									&& !HelperBean
									.isInChangePasswordActivity()
									&& !HelperBean.isInMyProfileActivity()
									&& !HelperBean.isInAppInfoActivity()) {

								Log.e("", "131");
								// Check reset is set true on both notification paths here, false
								// on the in-app broadcast path above, and left unchanged by the
								// other-activity broadcast path below.
								myPreferencesForCheck.setCheckReset(true);
								Notification notification = new Notification(
										R.drawable.driver_app, alert_msg,
										System.currentTimeMillis());
								notification.defaults |= Notification.DEFAULT_SOUND;

								String notificationTitle = alert_msg;
								String notificationText = "Go in app...";
								Intent notificationIntent = new Intent(context,
										SlidingMain.class);
								// NEW_TASK with CLEAR_TASK makes a tap start SlidingMain in a
								// cleared task, so any activities already in that task are removed
								// first.
								notificationIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								notificationIntent.putExtra("push_id", push_id);
								// Intents that differ only in extras match, so with request code 0
								// an existing PendingIntent is reused; FLAG_UPDATE_CURRENT gives it
								// this push's extras, push_id included.
								PendingIntent contentIntent = PendingIntent
										.getActivity(this, 0,
												notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								displayNotification(notificationTitle,
										notificationText, contentIntent,
										Constant.NOTIFICATION_ID_FOR_CUSTOMER_REQUEST);

							} else if (HelperBean
									.isChangePasswordStop()
									|| HelperBean
									.isMyProfileStop()) {
								Log.e("", "87");
								myPreferencesForCheck.setCheckReset(true);
								String notificationTitle = alert_msg;
								String notificationText = "Go in app...";

								Intent notificationIntent = new Intent(context,
										SlidingMain.class);
								// Unlike the CLEAR_TASK path above, SINGLE_TOP with CLEAR_TOP
								// reuses an existing SlidingMain and only drops the activities
								// above it in the task.
								notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								notificationIntent.putExtra("push_id", push_id);
								PendingIntent contentIntent = PendingIntent
										.getActivity(this, 0,
												notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								displayNotification(notificationTitle,
										notificationText, contentIntent,
										Constant.NOTIFICATION_ID_FOR_CUSTOMER_REQUEST);
							} else {
								// Remaining case: a sound-only notify plus a broadcast that
								// carries no push_id extra, so a receiver can only get the id from
								// the value saved by setRequestPushId.
								Log.e("", "118");

								Notification notification = new Notification();
								notification.defaults |= Notification.DEFAULT_SOUND;

								// A bare Notification whose only setting is the default-sound
								// request; posting under the same id replaces any notification
								// already shown with that id.
								Constant.mNotificationManager.notify(
										Constant.NOTIFICATION_ID_FOR_CUSTOMER_REQUEST,
										notification);

								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST);
								sendBroadcast(broadcastIntent);

							}

						}
					} else { // Not foreground
						// Background path: the app has no foreground process, so the driver is
						// always shown a tappable notification carrying push_id.
						Intent i = new Intent(context, AudioPlayerSvc.class);
						i.putExtra("status", "back");
						startService(i);

						myPreferencesForCheck.setCheckReset(true);

						Notification notification = new Notification(
								R.drawable.driver_app, alert_msg,
								System.currentTimeMillis());
						notification.defaults |= Notification.DEFAULT_SOUND;

						String notificationTitle = alert_msg;
						String notificationText = "Go in app...";
						Intent notificationIntent = new Intent(context,
								SlidingMain.class);
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						notificationIntent.putExtra("push_id", push_id);
						PendingIntent contentIntent = PendingIntent
								.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						displayNotification(notificationTitle, notificationText,
								contentIntent, Constant.NOTIFICATION_ID_FOR_CUSTOMER_REQUEST);

					}

				}

			}

			/** *****PUSH_TYPE_FOR_SCHEDULE_REQUEST******* */
			else if (push_type.equals(Constant.PUSH_TYPE_FOR_FUTURE_REQUEST)) {

				// Inner try: any failure in this branch is printed and swallowed, so control
				// leaves normally and still reaches completeWakefulIntent after the if chain.
				try {

					myPreferencesForCheck = new MyPreferencesForCheck(context);

					// The seven extras become one FutureBean in a static field before the
					// foreground check; the broadcast below carries no extras, so this field is
					// the only way the trip data is passed on.
					Constant.FUTURE_REQUEST = new FutureBean(extras
							.getString("pick_time"), extras.getString("pickup"),
							extras.getString("dest"), extras
							.getString("trip_id"),
							extras.getString("note"), extras
							.getString("latitude"), extras
							.getString("longitude"));

					// There is no gate in this branch; each future-request push rebuilds
					// FUTURE_REQUEST and either broadcasts or notifies.
					if (new ForegroundCheckTask().isAppOnForeground(context)) {
						// foreground

						Log.e("", "isAppOnForeground....future request");

						Notification notification = new Notification();
						notification.defaults |= Notification.DEFAULT_SOUND;

						Constant.mNotificationManager.notify(
								Constant.NOTIFICATION_ID_FOR_FUTURE_REQUEST,
								notification);

						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(Constant.BROADCAST_FOR_FUTURE_REQUEST);
						sendBroadcast(broadcastIntent);

					} else { // Not foreground

						Log.e("", "not in isAppOnForeground");

						Intent notificationIntent = new Intent(context,
								SlidingMain.class);
						// With flag 0 passed to getActivity, an existing PendingIntent for the
						// same class and request code 0 is returned unchanged, because extras and
						// launch flags are not part of the match.
						notificationIntent
								.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
						String notificationTitle = "Future Order Request";
						String notificationText = "Go in app...";

						PendingIntent contentIntent = PendingIntent
								.getActivity(this, 0, notificationIntent, 0);
						displayNotification(notificationTitle, notificationText,
								contentIntent,
								Constant.NOTIFICATION_ID_FOR_FUTURE_REQUEST);

						// Set only after a notification was posted; the foreground path broadcasts
						// instead and leaves this flag as it was.
						Constant.NOTIFY_FOR_FUTURE_REQUEST = true;

					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}

			/** **************** Cancel Request*************** */
			else if (push_type.equals(Constant.PUSH_TYPE_FOR_CUSTOMER_CANCEL_REQUEST)) {

				Log.e("", "Clicked on Cancel the request");
				// Stored before the gate check, so even a cancel push that the gate drops still
				// overwrites CANCEL_ALERT with its "cancel_from" value.
				Constant.CANCEL_ALERT = extras.getString("cancel_from");

				myPreferencesForCheck = new MyPreferencesForCheck(context);

				// This gate is shared with the dispatcher-cancel branch: both read and clear the
				// same flag, so after one cancel push of either kind the next one of either kind
				// is ignored until the flag is set true again.
				if (myPreferencesForCheck.getCheckCancelTripPushComes()) {

					System.out.println("getCheckCancelTripPushComes()");

					myPreferencesForCheck.setCheckCancelTripPushComes(false);
					myPreferencesForCheck.setCANCELTRIPPUSHCOMES(true);

					if (new ForegroundCheckTask().isAppOnForeground(context)) {// foreground

						Log.e("", "isAppOnForeground");

						Log.v("Activity state",
								"CusCncl Push "
										+ String.valueOf(myPreferences
										.getACTIVITYSTATE()) );

						if (myPreferences.getACTIVITYSTATE()) {

							// Fetches the same system service already stored at the start of
							// onHandleIntent, so the static field ends up holding the same kind of
							// manager.
							Constant.mNotificationManager = (NotificationManager) this
									.getSystemService(Context.NOTIFICATION_SERVICE);

							Notification notification = new Notification();
							notification.defaults |= Notification.DEFAULT_SOUND;
							Constant.mNotificationManager.notify(
									Constant.NOTIFICATION_ID_FOR_CUSTOMER_CANCEL_REQUEST,
									notification);

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Constant.BROADCAST_FOR_CUSTOMER_CANCEL);
							sendBroadcast(broadcastIntent);

						} else {
							Log.e("", "not in getACTIVITYSTATE");

							// When the chat or cancel screen is flagged, a sound-only notify plus
							// a broadcast is sent; the "source" extra "cus" here and "dis" in the
							// dispatcher branch let one receiver of this shared action tell the
							// two apart.
							if (ChatBean
									.isIn_chat_activity()
									|| HelperBean
									.isInCancelActivity()) {

								Log.e("",
										"ChatBean.isIn_chat_activity()|| HelperBean.isInCancelActivity");

								Notification notification = new Notification();
								notification.defaults |= Notification.DEFAULT_SOUND;

								Constant.mNotificationManager.notify(
										Constant.NOTIFICATION_ID_FOR_CUSTOMER_CANCEL_REQUEST,
										notification);

								Intent broadcastIntent = new Intent();
								broadcastIntent.putExtra("source", "cus");
								broadcastIntent
										.setAction(Constant.BROADCAST_FOR_OTHERACTICANCEL);
								sendBroadcast(broadcastIntent);
							} else {

								Log.e("", "context,SlidingMain.class");

								Intent notificationIntent = new Intent(context,
										SlidingMain.class);
								notificationIntent
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
								String notificationTitle = alert_msg;
								String notificationText = "Go in app...";

								PendingIntent contentIntent = PendingIntent
										.getActivity(this, 0, notificationIntent,
												0);
								displayNotification(notificationTitle,
										notificationText, contentIntent,
										Constant.NOTIFICATION_ID_FOR_CUSTOMER_CANCEL_REQUEST);

								// Set only on notification paths of this branch; the broadcast
								// paths leave NOTIFY_FOR_CANCEL unchanged.
								Constant.NOTIFY_FOR_CANCEL = true;

							}
						}
					} else { // Not foreground

						Log.e("", "not in isAppOnForeground");

						Intent notificationIntent = new Intent(context,
								SlidingMain.class);
						notificationIntent
								.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
						String notificationTitle = alert_msg;
						String notificationText = "Go in app...";

						PendingIntent contentIntent = PendingIntent
								.getActivity(this, 0, notificationIntent, 0);
						displayNotification(notificationTitle, notificationText,
								contentIntent,
								Constant.NOTIFICATION_ID_FOR_CUSTOMER_CANCEL_REQUEST);

						Constant.NOTIFY_FOR_CANCEL = true;

					}
				}

			}

			else if (push_type.equals(Constant.PUSH_TYPE_FOR_MESSAGE)) {

				Log.e("", "PUSH_TYPE_FOR_MESSAGE");

				// Any of these four extras may be absent and then null; putExtra accepts null, so
				// the notification and broadcast still go out with null values.
				String sid = extras.getString("sender_id");
				String stype = extras.getString("sender_type");
				String tripId = extras.getString("trip_id");
				String msg = extras.getString("message");

				// The statics are written before the foreground check, so they always hold the
				// latest message whichever path delivers it.
				Constant.MESSAGE = msg;
				Constant.SENDER_ID = sid;
				Constant.SENDER_TYPE = stype;

				Log.e("", "sender_id" + sid + "  sender_type " + stype
						+ "  message " + msg);

				// Set on every message push, including those delivered only by broadcast.
				Constant.COME_FROM_PUSH_MESSAGE = true;

				Intent notificationIntent = new Intent(context, MyChat.class);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra("receiver_id", sid);
				notificationIntent.putExtra("receiver_type", stype);
				notificationIntent.putExtra("trip_id", tripId);
				notificationIntent.putExtra("message", msg);

				String notificationTitle = "New Message...";

				// Built before the foreground check so both notification paths share it;
				// FLAG_UPDATE_CURRENT replaces the extras of any existing matching PendingIntent
				// with this message's sender, trip and text.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				if (new ForegroundCheckTask().isAppOnForeground(context)) {
					// foreground

					Log.v("Activity state",
							"Msg Push "
									+ String.valueOf(myPreferences
									.getACTIVITYSTATE()));

					// Broadcast when the chat screen is flagged and not paused, or when
					// ACTIVITYSTATE is true. Example: chat flagged but paused with ACTIVITYSTATE
					// false makes the test false, so a notification is posted instead.
					if ((ChatBean.isIn_chat_activity() && !ChatBean
							.isChat_activity_inpause())
							|| myPreferences.getACTIVITYSTATE()) {

						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(Constant.BROADCAST_FOR_MESSAGE);
						broadcastIntent.putExtra("receiver_id", sid);
						broadcastIntent.putExtra("receiver_type", stype);
						broadcastIntent.putExtra("trip_id", tripId);
						broadcastIntent.putExtra("message", msg);
						sendBroadcast(broadcastIntent);
					}

					else {
						displayNotification(notificationTitle, msg,
								contentIntent,
								Constant.NOTIFICATION_ID_FOR_CUSTOMER_SEND_MESSAGE);

						Constant.NOTIFY_FOR_MESSAGE = true;
					}
				} else { // Not foreground
					displayNotification(notificationTitle, msg, contentIntent,
							Constant.NOTIFICATION_ID_FOR_CUSTOMER_SEND_MESSAGE);

					Constant.NOTIFY_FOR_MESSAGE = true;

				}
			}

			/** **** PUSH_TYPE_FOR_AUDIO_MESSAGE ****** */
			else if (push_type.equals(Constant.PUSH_TYPE_FOR_AUDIO_MESSAGE)) {

				Log.e("", "PUSH_TYPE_FOR_AUDIO_MESSAGE");

				String sid = extras.getString("sender_id");
				String file = extras.getString("file");
				String loc = extras.getString("location");
				String time = extras.getString("time");
				// Defaults that remain when parsing fails below, giving a position of 0.0, 0.0 and
				// a sender of 0.
				Double lat = 0.0, lng = 0.0;
				int from = 0;

				// The three parses share one try, so the first failure skips the rest. Example:
				// "sent_to" of "abc" throws at parseInt, so from stays 0 and lat and lng stay 0.0
				// even if "lat" and "lng" were valid; a missing "lat" makes parseDouble throw,
				// which is also caught.
				try {
					from = Integer.parseInt(extras.getString("sent_to"));
					lat = Double.parseDouble(extras.getString("lat"));
					lng = Double.parseDouble(extras.getString("lng"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				LatLng position = new LatLng(lat, lng);

				// All six values are saved before the foreground check because the broadcast below
				// carries only sender_id and file; location, time, sender number and position
				// reach other code only through these preferences.
				myPreferences.setAudioSender(sid);
				myPreferences.setAudioFile(file);
				myPreferences.setAudioLoc(loc);
				myPreferences.setAudioTime(time);
				myPreferences.setAudioFrom(from);
				myPreferences.setAudioPosition(position);

				Log.e("Audio Received", "Details: sender_id=" + sid
						+ " &  file = " + file);

				if (new ForegroundCheckTask().isAppOnForeground(context)) {
					// foreground

					Log.v("Activity state",
							"Msg Push "
									+ String.valueOf(myPreferences
									.getACTIVITYSTATE()));

					if ((myPreferences.getACTIVITYSTATE())) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(Constant.BROADCAST_FOR_AUDIO_MESSAGE);
						broadcastIntent.putExtra("sender_id", sid);
						broadcastIntent.putExtra("file", file);
						sendBroadcast(broadcastIntent);
					} else {
						Intent notificationIntent = new Intent(context,
								AudioRecordings.class);
						// addFlags keeps any flags already on the intent; SINGLE_TOP with
						// CLEAR_TOP reuses an existing AudioRecordings instance and removes
						// activities above it.
						notificationIntent
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						notificationIntent.putExtra("sender_id", sid);
						notificationIntent.putExtra("file", file);

						String notificationTitle = "New Audio Message...";
						String notificationText = "Go in app...";

						PendingIntent contentIntent = PendingIntent
								.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						displayNotification(notificationTitle, notificationText,
								contentIntent,
								Constant.NOTIFICATION_ID_FOR_AUDIO_MESSAGE);

						// Marker set after the notification is posted on this path; the broadcast
						// path above does not set it.
						Constant.NOTIFY_FOR_AUDIO_MESSAGE = true;

					}

				} else {

					Intent notificationIntent = new Intent(context,
							AudioRecordings.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					notificationIntent.putExtra("sender_id", sid);
					notificationIntent.putExtra("file", file);
					String notificationTitle = "New Audio Message...";
					String notificationText = "Go in app...";

					PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					displayNotification(notificationTitle, notificationText,
							contentIntent,
							Constant.NOTIFICATION_ID_FOR_AUDIO_MESSAGE);
					Constant.NOTIFY_FOR_AUDIO_MESSAGE = true;

				}

			}

			/** ********** PUSH_TYPE_FOR_REACHED_TO_DESTINATION ********* */

			else if (push_type.equals(Constant.PUSH_TYPE_FOR_REACHED_TO_DESTINATION)) {

				Log.e("", "PUSH_TYPE_FOR_REACHED_TO_DESTINATION");

				myPreferencesForCheck = new MyPreferencesForCheck(context);

				// One-shot gate: it is cleared just below, so a repeated reached-destination push
				// is ignored until the flag is set true again.
				if (myPreferencesForCheck.getCheckTripComplete()) {

					Log.e("", "Trip Completed");
					myPreferencesForCheck.setCheckTripComplete(false);

					myPreferencesForCheck.setTripComplete(true);

					if (new ForegroundCheckTask().isAppOnForeground(context)) {
						// foreground

						Log.v("Activity state",
								"Cmplete Push "
										+ String.valueOf(myPreferences
										.getACTIVITYSTATE()));

						if (myPreferences.getACTIVITYSTATE()) {

							Notification notification = new Notification();
							notification.defaults |= Notification.DEFAULT_SOUND;
							// The sound-only notify here uses the literal id 2, the same id used
							// by the no-show and coming-out branches, so any of them replaces the
							// others' notification.
							Constant.mNotificationManager.notify(
									2,
									notification);

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Constant.BROADCAST_FOR_CUSTOMER_REACHED_DESTINATION);
							sendBroadcast(broadcastIntent);

						} else {

							// Mirror of the cancel branch test: a notification is posted only when
							// neither the chat nor the cancel screen is flagged; otherwise a sound
							// plus a broadcast to the other screen.
							if (!ChatBean.isIn_chat_activity()
									&& !HelperBean
									.isInCancelActivity()) {

								Intent notificationIntent = new Intent(context,
										SlidingMain.class);
								notificationIntent
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);

								String notificationTitle = alert_msg;
								String notificationText = "Go in app...";

								PendingIntent contentIntent = PendingIntent
										.getActivity(this, 0, notificationIntent,
												0);
								displayNotification(notificationTitle,
										notificationText, contentIntent,
										Constant.NOTIFICATION_ID_FOR_CUSTOMER_REACHED_DESTINATION);

								// Set only when a notification was posted, on this path or the
								// background path below.
								Constant.NOTIFY_CUSTOMER_REACHED_DESTINATION = true;

							} else {

								Notification notification = new Notification();
								notification.defaults |= Notification.DEFAULT_SOUND;

								Constant.mNotificationManager.notify(
										2,
										notification);

								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(Constant.BROADCAST_FOR_OTHERACTI_REACHDESTI);
								sendBroadcast(broadcastIntent);
							}
						}

					} else { // Not foreground

						Intent notificationIntent = new Intent(context,
								SlidingMain.class);
						notificationIntent
								.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
						String notificationTitle = alert_msg;
						String notificationText = "Go in app...";

						PendingIntent contentIntent = PendingIntent
								.getActivity(this, 0, notificationIntent, 0);
						displayNotification(notificationTitle, notificationText,
								contentIntent,
								Constant.NOTIFICATION_ID_FOR_CUSTOMER_REACHED_DESTINATION);

						Constant.NOTIFY_CUSTOMER_REACHED_DESTINATION = true;

					}
				}

			}

			/** *****PUSH_TYPE_FOR_CUSTOMER_NO_SHOW ****** */
			else if (push_type.equals(Constant.PUSH_TYPE_FOR_CUSTOMER_NO_SHOW)) {

				Log.e("", "PUSH_TYPE_FOR_CUSTOMER_NO_SHOW");

				myPreferencesForCheck = new MyPreferencesForCheck(context);

				// Unlike the other gates, this flag is read but not cleared here, so repeated
				// no-show pushes each pass while it stays true.
				if (myPreferencesForCheck.getCheckBroadCastNoShow()) {

					myPreferencesForCheck.setPushNoShowResponse(true);

					// The "noshow_response" value is stored in a static before the foreground
					// check; the broadcasts below carry no extras.
					Constant.CUSTOMER_NOSHOW_RESPONSE = extras.getString("noshow_response");

					if (new ForegroundCheckTask().isAppOnForeground(context)) {
						// foreground

						Log.v("Activity state",
								"NoShow Push "
										+ String.valueOf(myPreferences
										.getACTIVITYSTATE()));

						if (myPreferences.getACTIVITYSTATE()) {

							Notification notification = new Notification();
							notification.defaults |= Notification.DEFAULT_SOUND;
							Constant.mNotificationManager.notify(
									2,
									notification);

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Constant.BROADCAST_FOR_CUSTOMER_NO_SHOW);
							sendBroadcast(broadcastIntent);

						}

						else {

							// Same screen test as the reached-destination branch: notify when
							// neither chat nor cancel screen is flagged, otherwise play a sound
							// and broadcast.
							if (!ChatBean.isIn_chat_activity()
									&& !HelperBean
									.isInCancelActivity()) {
								Intent notificationIntent = new Intent(context,
										SlidingMain.class);
								notificationIntent
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);

								String notificationTitle = alert_msg;
								String notificationText = "Go in app...";

								PendingIntent contentIntent = PendingIntent
										.getActivity(this, 0, notificationIntent,
												0);
								displayNotification(notificationTitle,
										notificationText, contentIntent,
										Constant.NOTIFICATION_ID_FOR_CUSTOMER_NO_SHOW);

								Constant.NOTIFY_CUSTOMER_NO_SHOW = true;
							} else {
								Notification notification = new Notification();
								notification.defaults |= Notification.DEFAULT_SOUND;

								Constant.mNotificationManager.notify(
										2,
										notification);

								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(Constant.BROADCAST_FOR_OTHERACTI_NOSHOW);
								sendBroadcast(broadcastIntent);

							}

						}
					} else { // Not foreground
						Intent notificationIntent = new Intent(context,
								SlidingMain.class);
						notificationIntent
								.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
						String notificationTitle = alert_msg;
						String notificationText = "Go in app...";

						PendingIntent contentIntent = PendingIntent.getActivity(this,
								0, notificationIntent, 0);
						displayNotification(notificationTitle, notificationText,
								contentIntent,
								Constant.NOTIFICATION_ID_FOR_CUSTOMER_NO_SHOW);

						Constant.NOTIFY_CUSTOMER_NO_SHOW = true;

					}
				}
			}

			/**
			 * **** PUSH_TYPE_FOR_CUSTOMER_COMING_OUT ****
			 */
			else if (push_type.equals(Constant.PUSH_TYPE_FOR_CUSTOMER_COMING_OUT)) {

				Log.e("", "PUSH_TYPE_FOR_CUSTOMER_COMING_OUT");

				myPreferencesForCheck = new MyPreferencesForCheck(context);

				// Two gates must both pass: the on-board gate, which is cleared just below, and
				// REQUESTPUSHCOMES, which the customer-request branch sets when it accepts a
				// request.
				if (myPreferencesForCheck.getCheckForOnBoard()) {

					if (myPreferencesForCheck.getREQUESTPUSHCOMES()) {

						myPreferencesForCheck.setCheckForOnBoard(false);
						myPreferencesForCheck.setONBOARDC2DM(true);

						myPreferencesForCheck.setOnBoard(true);

						if (new ForegroundCheckTask()
								.isAppOnForeground(context)) {
							// foreground

							if (myPreferences.getACTIVITYSTATE()) {

								Notification notification = new Notification();
								notification.defaults |= Notification.DEFAULT_SOUND;
								Constant.mNotificationManager.notify(
										2,
										notification);

								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(Constant.BROADCAST_FOR_CUSTOMER_ON_BOARD);
								sendBroadcast(broadcastIntent);

							} else {

								if (!ChatBean.isIn_chat_activity()
										&& !HelperBean
										.isInCancelActivity()) {

									Intent notificationIntent = new Intent(
											context, SlidingMain.class);
									notificationIntent
											.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
													| Intent.FLAG_ACTIVITY_NEW_TASK);
									String notificationTitle = alert_msg;
									String notificationText = "Go in app...";

									PendingIntent contentIntent = PendingIntent
											.getActivity(this, 0,
													notificationIntent, 0);
									displayNotification(notificationTitle,
											notificationText, contentIntent,
											Constant.NOTIFICATION_ID_FOR_CUSTOMER_ON_BOARD);

									Constant.NOTIFY_FOR_CUSTOMER_ONBOARD = true;

								} else {

									// Re-fetches the notification service just before the
									// sound-only notify; it is the same service stored at the
									// start of onHandleIntent.
									Constant.mNotificationManager =
											(NotificationManager) this
													.getSystemService(
															Context.NOTIFICATION_SERVICE);

									Notification notification = new Notification();
									notification.defaults |= Notification.DEFAULT_SOUND;
									Constant.mNotificationManager.notify(
											2,
											notification);

									Intent broadcastIntent = new Intent();
									broadcastIntent
											.setAction(Constant.BROADCAST_FOR_OTHERACTI_ONBOARD);
									sendBroadcast(broadcastIntent);

								}

							}
						} else { // Not foreground

							Intent notificationIntent = new Intent(context,
									SlidingMain.class);
							notificationIntent
									.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
											| Intent.FLAG_ACTIVITY_NEW_TASK);
							String notificationTitle = alert_msg;
							String notificationText = "Go in app...";

							PendingIntent contentIntent = PendingIntent
									.getActivity(this, 0, notificationIntent, 0);
							displayNotification(notificationTitle,
									notificationText, contentIntent,
									Constant.NOTIFICATION_ID_FOR_CUSTOMER_ON_BOARD);

							Constant.NOTIFY_FOR_CUSTOMER_ONBOARD = true;

						}

					}

				}
			}

			/**
			 * ** PUSH_TYPE_FOR_DRIVER_LOGOUT ****
			 */
			else if (push_type.equals(Constant.PUSH_TYPE_FOR_DRIVER_LOGOUT)) {

				Log.e("", "PUSH_TYPE_FOR_DRIVER_LOGOUT");

				myPreferencesForCheck = new MyPreferencesForCheck(context);

				// Done before the gate check, so even a repeated logout push clears check reset
				// and overwrites the stored logout message.
				myPreferencesForCheck.setCheckReset(false);

				String msg = extras.getString("alert");
				myPreferences.setLogoutMessage(msg);

				// One-shot gate: closed just below, after which logout pushes only update the
				// stored message until the flag is set true again.
				if (myPreferencesForCheck.getCheckForLogout()) {

					myPreferencesForCheck.setCheckForLogout(false);

					myPreferencesForCheck.setLogout(true);

					// The logged-out state is recorded before any broadcast or notification, so it
					// is set whichever path runs.
					myPreferences.setLoggedOut(true);

					if (new ForegroundCheckTask().isAppOnForeground(context)) {
						// foreground

						Log.v("Activity state",
								"Logout Push "
										+ String.valueOf(myPreferences
										.getACTIVITYSTATE()));

						if (myPreferences.getACTIVITYSTATE()) {

							// App is in app

							Notification notification = new Notification();
							notification.defaults |= Notification.DEFAULT_SOUND;
							Constant.mNotificationManager.notify(
									Constant.NOTIFICATION_ID_FOR_DRIVER_LOGOUT,
									notification);

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Constant.BROADCAST_FOR_DRIVER_LOGOUT);
							// On the in-app path the notify marker is set before the broadcast is
							// sent, just as on the notification paths.
							Constant.NOTIFY_FOR_DRIVER_LOGOUT = true;

							broadcastIntent.putExtra("logout_msg", msg);
							sendBroadcast(broadcastIntent);

						} else {
							// App is not in app
							Intent notificationIntent = new Intent(context,
									SlidingMain.class);
							// CLEAR_TASK with NEW_TASK makes a tap start SlidingMain in a cleared
							// task; CLEAR_TOP and SINGLE_TOP are also set.
							notificationIntent
									.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
											| Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							String notificationTitle = alert_msg;
							String notificationText = "Go in app...";

							PendingIntent contentIntent = PendingIntent.getActivity(
									this, 0, notificationIntent, 0);
							displayNotification(notificationTitle, notificationText,
									contentIntent,
									Constant.NOTIFICATION_ID_FOR_DRIVER_LOGOUT);

							Constant.NOTIFY_FOR_DRIVER_LOGOUT = true;
						}
					} else { // Not foreground

						Intent notificationIntent = new Intent(context,
								SlidingMain.class);
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						String notificationTitle = alert_msg;
						String notificationText = "Go in app...";

						PendingIntent contentIntent = PendingIntent.getActivity(this,
								0, notificationIntent, 0);
						displayNotification(notificationTitle, notificationText,
								contentIntent,
								Constant.NOTIFICATION_ID_FOR_DRIVER_LOGOUT);

						Constant.NOTIFY_FOR_DRIVER_LOGOUT = true;

					}
				}

			}

			/** **** PUSH_TYPE_FOR_DISPATCHER_CANCEL_THE_REQUEST ***** */
			else if (push_type.equals(Constant.PUSH_TYPE_FOR_DISPATCHER_CANCEL_REQUEST)) {

				Log.e("", "Clicked on Cancel the request");

				myPreferencesForCheck = new MyPreferencesForCheck(context);

				// Same shared cancel gate as the customer-cancel branch; clearing it here also
				// blocks the next customer cancel push until the flag is set true again.
				if (myPreferencesForCheck.getCheckCancelTripPushComes()) {

					System.out.println("getCheckCancelTripPushComes()");

					myPreferencesForCheck.setCheckCancelTripPushComes(false);
					myPreferencesForCheck.setCANCELTRIPPUSHCOMES(true);

					if (new ForegroundCheckTask().isAppOnForeground(context)) {
						// foreground

						if (myPreferences.getACTIVITYSTATE()) {

							Notification notification = new Notification();
							notification.defaults |= Notification.DEFAULT_SOUND;
							Constant.mNotificationManager.notify(
									Constant.NOTIFICATION_ID_FOR_DISPATCHER_CANCEL_REQUEST,
									notification);

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Constant.BROADCAST_FOR_DISPATCHER_CANCEL);
							sendBroadcast(broadcastIntent);

						} else {
							if (ChatBean
									.isIn_chat_activity()
									|| HelperBean
									.isInCancelActivity()) {
								Constant.mNotificationManager = (NotificationManager) this
										.getSystemService(Context.NOTIFICATION_SERVICE);

								Notification notification = new Notification();
								notification.defaults |= Notification.DEFAULT_SOUND;
								Constant.mNotificationManager.notify(
										Constant.NOTIFICATION_ID_FOR_DISPATCHER_CANCEL_REQUEST,
										notification);

								Intent broadcastIntent = new Intent();

								// Marks the sender as the dispatcher on the shared
								// BROADCAST_FOR_OTHERACTICANCEL action; the customer branch sends
								// "cus".
								broadcastIntent.putExtra("source", "dis");

								broadcastIntent.setAction(Constant.BROADCAST_FOR_OTHERACTICANCEL);
								sendBroadcast(broadcastIntent);
							} else {

								Log.e("", "context,SlidingMain.class");

								Intent notificationIntent = new Intent(context,
										SlidingMain.class);
								notificationIntent
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
								String notificationTitle = alert_msg;
								String notificationText = "Go in app...";

								PendingIntent contentIntent = PendingIntent
										.getActivity(this, 0, notificationIntent,
												0);
								displayNotification(notificationTitle,
										notificationText, contentIntent,
										Constant.NOTIFICATION_ID_FOR_DISPATCHER_CANCEL_REQUEST);

								// Set only on notification paths of this branch; the broadcast
								// paths leave it unchanged.
								Constant.NOTIFY_FOR_DISPATCHER_CANCEL_REQUEST = true;

							}
						}
					} else { // Not foreground

						Intent notificationIntent = new Intent(context,
								SlidingMain.class);
						notificationIntent
								.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
						String notificationTitle = alert_msg;
						String notificationText = "Go in app...";

						PendingIntent contentIntent = PendingIntent
								.getActivity(this, 0, notificationIntent, 0);
						displayNotification(notificationTitle, notificationText,
								contentIntent,
								Constant.NOTIFICATION_ID_FOR_DISPATCHER_CANCEL_REQUEST);

						Constant.NOTIFY_FOR_DISPATCHER_CANCEL_REQUEST = true;

					}
				}

			}

			/** ***** PUSH_TYPE_FOR_CREDIT_PAYMENT_STATUS ****** */
			else if (push_type.equals("8")) {

				// No gate here. Example: "success" of "1" stores 1 and "0" or "true" store 0; a
				// missing "success" makes getString return null, equals throws, and the outer
				// catch runs, so nothing is broadcast or shown.
				Log.e("", "PUSH_TYPE_FOR_CREDIT_PAYMENT_STATUS");

				// The customer's card payment answer: "1" paid, anything else refused.
				myPreferences.setCreditPayResponse(extras.getString("success").equals("1") ? 1 : 0);

				// Unlike the other branches, the foreground path broadcasts whatever ACTIVITYSTATE
				// says and posts no sound.
				if (new ForegroundCheckTask().isAppOnForeground(context)) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(Constant.BROADCAST_FOR_CREDIT_PAYMENT_STATUS);
					sendBroadcast(broadcastIntent);
				} else { // Not foreground
					Intent notificationIntent = new Intent(context,
							SlidingMain.class);
					notificationIntent
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);

					PendingIntent contentIntent = PendingIntent.getActivity(this,
							0, notificationIntent, 0);
					displayNotification(alert_msg, "Go in app...", contentIntent,
							Constant.NOTIFICATION_ID_FOR_CREDIT_PAYMENT_STATUS);

					Constant.NOTIFY_FOR_CREDIT_PAYMENT_STATUS = true;
				}
			}

			// Releases the wake lock taken when the broadcast receiver started this service; it
			// runs once per intent here or in the catch below.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		} catch (Exception e) {
			// Any exception escaping a branch lands here and the rest of that branch is skipped,
			// but the wakeful intent is still completed so the wake lock is released.
			e.printStackTrace();

			Log.e(TAG, "Exc: " + e.toString());
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Builds a notification with the given title, text and tap action, then overwrites its flags
	 * and posts it through the shared static manager under notificationId, replacing any
	 * notification already shown with that id. It relies on onHandleIntent having set
	 * Constant.mNotificationManager first.
	 */
	@SuppressWarnings("deprecation")
	void displayNotification(String title, String text,
							 PendingIntent contentIntent, int notificationId) {

		// @formatter:off
		Notification n = new NotificationCompat.Builder(context)
				.setContentTitle(title).setContentText(text)
				.setSmallIcon(R.drawable.driver_app)
				.setContentIntent(contentIntent)
				.build();
		// @formatter:on

		n.flags = Notification.FLAG_SHOW_LIGHTS;
		// The plain assignment on the line before discards whatever flags build() set, leaving
		// only show-lights; auto-cancel is then added so a tap dismisses the notification.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;
		// A fixed count attached to the notification on every post, whatever the number of pending
		// pushes.
		n.number = 3;

		Constant.mNotificationManager.notify(notificationId, n);

	}

	/**
	 * Foreground test wrapped in an AsyncTask; doInBackground would run it with the application
	 * context of the first argument, while onHandleIntent calls isAppOnForeground directly on its
	 * own thread.
	 */
	private class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Context... params) {
			final Context context = params[0].getApplicationContext();
			return isAppOnForeground(context);
		}

		/**
		 * Returns true only if some running process is named exactly as this package and has
		 * importance exactly IMPORTANCE_FOREGROUND. Example: a process "pkg:remote" does not match
		 * the name, and the main process at visible or service importance counts as not
		 * foreground.
		 */
		boolean isAppOnForeground(Context context) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
					.getRunningAppProcesses();
			// The platform may return null when there are no running processes to report; that
			// case counts as not foreground.
			if (appProcesses == null) {
				return false;
			}
			final String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Both tests must hold for the same process; the loop stops at the first match and
				// otherwise returns false after checking every entry.
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					return true;
				}
			}
			return false;
		}

	}

}
