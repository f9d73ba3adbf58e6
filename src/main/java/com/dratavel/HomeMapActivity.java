/*
 * Runs the driver's home map screen for a ride dispatch client. It shows the driver's position and
 * other online drivers on a Google map, polls the server for new ride requests, and takes an
 * accepted ride through arrival, pickup, trip and payment. Progress is kept in a persisted order
 * status string: "0" when idle, "1" after accept, "2" after arrival and "3" once the customer is
 * on board, while a restored "4" opens the payment screen. Worker threads and async tasks make the
 * HTTP calls and report back through two Handlers keyed on string message objects, and two
 * broadcast receivers turn push notifications into dialogs and state changes. Repeating timers
 * refresh the map every six seconds, poll for requests every ten seconds while idle and redraw the
 * route every two minutes during an order, and a non-null static countdownTimer marks a request on
 * offer and pauses most of those updates.
 */
package com.dratavel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.driver.bean.ChatBean;
import com.driver.bean.CustomerRequestBean;
import com.driver.bean.MapWrapperLayout;
import com.driver.bean.NewOtherDriver;
import com.driver.bean.OtherDriver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welnoVan.AudioPlayerSvc;
import com.welnoVan.AutoGpsStart;
import com.welnoVan.MyGPSService;
import com.norbevik.ParseInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * A Fragment rather than an Activity despite its name, which gets its map through the
 * OnMapReadyCallback contract. The map arrives later, in onMapReady, so code that runs before then
 * sees mMap as null; code that touches the map must allow for that or run only after setup.
 */
public class HomeMapActivity extends Fragment implements
        OnMapReadyCallback {
    /**
     * Static, so every instance shares one preferences wrapper. It is replaced each time
     * onActivityCreated runs, and it holds the persisted order status, the order bean, the driver
     * id and session, the fare settings and the audio message details.
     */
    public static MyPreferences myPreferences;
    /**
     * Works as a flag: a non-null value means a ride request is on screen. UpdateCustReqAsync
     * creates it and never starts it, and acceptOrder, rejectOrder, goToFirstScreen and onDestroy
     * cancel it and set it back to null. While it is set, position updates, order polling and the
     * message and audio pop-ups are skipped, and GetRouteTask fits the camera to both route ends.
     */
    static CountDownTimer countdownTimer;
    /**
     * Set true once a request is shown (UpdateCustReqAsync) or accepted (acceptOrder), and false
     * again by resetChecks_onCANCEL or by choosing "available" in updateAvailability. It decides
     * whether polling runs, whether other drivers are drawn, and which order menu items are
     * visible.
     */
    static boolean inAcceptedRequest = false;
    /**
     * Controls whether the cancel item appears in the options menu. It turns true once the server
     * confirms an accept, and false three minutes later through timerHideCancel, on arrival, at
     * trip start, on an on-board push and in goToFirstScreen.
     */
    static boolean cancel_available = false;
    /**
     * Static so the timer and receiver callbacks can show or hide the start/end trip bar and the
     * zoom controls without going through the fragment instance.
     */
    public static LinearLayout layoutStartEndTrip, layoutZoomMap;
    /**
     * When true, each UpdatePosition call moves the camera back to the driver. The
     * current-location button sets it true again.
     */
    public static boolean updatePosition = true;
    /**
     * Static map handle. onActivityCreated sets it to null so setUpMapIfNeeded asks for a fresh
     * map for the new view, and onMapReady fills it.
     */
    private static GoogleMap mMap;
    /**
     * Replaced wholesale by the server list in UpdateOtherDrivers and GetDriversList, so it can
     * become null when a fetch returns null; readers check for null and for size before use.
     */
    private static ArrayList<NewOtherDriver> mNewDriversList;
    private static ArrayList<OtherDriver> mOtherDriversList;
    private Button current_location, navigate_route, start_trip, end_trip,
            no_show;
    private Button accept_req, reject_req;
    private RelativeLayout layout_with_map;
    private RelativeLayout layout_pick_details;
    private RelativeLayout layout_driver_arrived;
    private ImageView reason1, reason2, reason3, reason_noshow;
    /**
     * Kept as fields so goToFirstScreen can dismiss them when it resets the screen, and so the
     * five-second success timer in MakeCreditCardPayment can dismiss myAlert.
     */
    private AlertDialog orderDetailsAlert, myAlert;
    ImageView btnZoomInMap, btnZoomOutMap;

    /////////////////////Draw Route Method Variables////////////////////////////
    GMapV2GetRouteDirection v2GetRouteDirection;
    /**
     * Holds the directions document fetched in GetRouteTask's background step, which onPostExecute
     * then turns into a polyline. It is shared, so overlapping route tasks overwrite one another's
     * result.
     */
    Document document;
    /**
     * At most one driver marker and one customer marker are kept. Each redraw removes the old
     * marker before it adds a new one, so that moving the driver does not leave a trail of
     * markers.
     */
    Marker driverMarker = null;
    Marker customerMarker = null;
    MarkerOptions markerOptions;
    /**
     * Route endpoints read by GetRouteTask. Callers set them just before executing the task, and
     * the two-minute route timer reuses whatever they last held.
     */
    LatLng fromPosition;
    LatLng toPosition;
    /**
     * checkCurrentOrderStatus posts a success message only while this is true; goToFirstScreen
     * sets it back to true.
     */
    boolean onStart = true;
    private MyPreferencesForCheck myPreferencesForCheck;
    /**
     * timerCurrentPosition is created in onResume and cancelled in onPause, so map refreshes stop
     * while the screen is hidden. timerRoute drives the periodic route redraw while an order is
     * active.
     */
    private Timer timerCurrentPosition, timerRoute;
    /**
     * One progress-dialog slot shared by the accept flow, UpdateCustReqAsync and the payment
     * tasks. Each user cancels or dismisses it and sets it back to null, so a new dialog does not
     * leave an old one stranded on screen.
     */
    private Dialog dialog = null;
    /**
     * response is the reply code sent with driverPickupResponce, "1" for accept and "3" for
     * reject. distance and time are filled from getDistanceAndTime (list indexes 2 and 1) and sent
     * with the accept reply and with the location updates; they stay "0" until that task succeeds.
     */
    private String response = "0", distance = "0", time = "0";
    private CustomerRequestBean customerRequestBean;
    View view;
    /**
     * Raw body of the latest location-update poll. It is cleared before each poll and again after
     * a request is shown or the order is reset.
     */
    private String requestResponse = "";
    /**
     * unload_activate allows the end-trip confirmation and shows the end-trip menu item.
     * noshow_activated records that the three-minute no-show wait has finished, so a later
     * "contacting" pass shows the button at once. endtrip_activated does the same for the
     * five-minute end-trip wait.
     */
    private boolean unload_activate = false, noshow_activated = false,
            endtrip_activated = false;
    /**
     * The first receiver handles requests, cancellations, route drawing and payment status; the
     * second handles chat and audio messages, logout and the no-show reply. Both are registered in
     * onActivityCreated and unregistered in onDestroy.
     */
    private MyBrodCastClass myBroadCast = new MyBrodCastClass();
    private MyBrodCastClass1 myBroadCast1 = new MyBrodCastClass1();
    /**
     * Each timer is cancelled and set to null wherever the order state changes, and a null check
     * comes first, so cancelling one that never started does nothing.
     */
    private Timer timer1 = null, timer2 = null, timerOrderCheck = null;
    /**
     * One-shot countdowns for the no-show and end-trip waits. Each is cancelled and set to null
     * when the order moves on or is reset.
     */
    private CountDownTimer timer_contacting = null,
            timer_contacting_no_show = null,
            mCountDownTimerUnloadNoShow = null, mCountDownTimer_unload = null,
            noshow_btn_timer = null;
    private AlertDialog alert_timeOver = null, alert_noShowOrContinue = null;

    // Audio Chat Codes
    final Intent serviceIntentAudio = new Intent(), serviceIntent = new Intent(), serviceIntentAutoGps = new Intent();
    /**
     * Refers to the same Timer as timerOrderCheck (checkForOrderTimer assigns both together), so
     * onStop and rejectOrder can stop request polling through this name.
     */
    Timer timerUpdateRequest;
    /**
     * Three-minute timer that hides the cancel menu item again. onActivityResult and
     * goToFirstScreen cancel it.
     */
    CountDownTimer cancelBtnCountdown;
    /**
     * Count label in the audio-message dialog header. When more audio arrives while that dialog is
     * open, the receiver only raises this number instead of opening a second dialog.
     */
    TextView txtAudioCountInDialog;
    Context context = null;
    /**
     * Tells GetDriversList which screen to open with the fetched drivers: AudioRecordings when
     * true, OnlineDrivers when false.
     */
    boolean isAudioChat = false;
    /**
     * Local path of the audio message to play. It is set when openFile finds the file or when
     * DownloadFile finishes writing it, and playAudio reads it.
     */
    private String audioFilePath;
    /**
     * At most one MediaPlayer lives at a time; playAudio releases the old one before creating
     * another, and the completion listener and onDestroy release it and set it to null.
     */
    private MediaPlayer mediaPlayer = null;
    private AlertDialog audioDialog = null;
    /**
     * Number of audio messages received while the current audio dialog is open. It goes back to 0
     * when a new dialog is built or when the count label is tapped.
     */
    int audioCount = 0;
    /**
     * Sender labels indexed by the receiver_type extra of a chat broadcast: 1 Admin, 2 Driver, 3
     * Customer. Index 0 is the empty label used when the type does not parse as a number.
     */
    String[] sender = {"", "Admin", "Driver", "Customer"};

    // Custom Marker Code
    int switch_ext_info;
    /**
     * Created once in onMapReady (or in UpdatePosition, if it is still null) and reused for every
     * marker, so the bitmap is not decoded again on each refresh.
     */
    BitmapDescriptor taxiIcon = null, passengerIcon = null, otherDriverIcon = null;
    /**
     * Set by the request push receiver so that UpdateCustReqAsync shows a loading dialog; periodic
     * polls leave it false and stay silent. The task resets it when it finishes.
     */
    private boolean fromRequest = false;
    /**
     * Set when CancelTrip returns OK, so goToFirstScreen restarts the host activity with restart()
     * instead of recreating it.
     */
    boolean from_cancel = false;
    /****************************************************************************************************************************
     * ****************************************** Handler Definition **************************************************************
     * ****************************************************************************************************************************
     **/
    Handler myhandler = new Handler() {
        // Main-thread message sink for worker threads: a no-argument Handler binds to the Looper
        // of the thread that builds the fragment. Workers post a String as msg.obj and this method
        // branches on its text. It covers availability results, network errors, the post-payment
        // "unload" reset, and the server's answer to an accept.
        @Override
        public void handleMessage(Message msg) {
            // Keeps the stored hire flag in line with the availability the server just confirmed
            // in updateAvailability.
            if (msg.obj.equals("success_booked")) {
                myPreferences.setISHIREME(false);
            } else if (msg.obj.equals("success_hire")) {
                myPreferences.setISHIREME(true);
            } else if (msg.obj.equals("tryagain")) {
                // A rejected availability change: the loading dialog is closed (guarded, as it may
                // already be gone) and a retry hint is shown.
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                } catch (Exception e) {
                    Log.e("Exception3", e.toString());
                }
                Toast.makeText(context, R.string.try_again, Toast.LENGTH_SHORT)
                        .show();

            } else if (msg.obj.toString().equals("error")) {
                // A null or unparseable server reply; the pending dialog is cancelled so the
                // screen is not left blocked.
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }

                Toast.makeText(context, R.string.check_network,
                        Toast.LENGTH_SHORT).show();

            } else if (msg.obj.toString().equals("unload")) {

                // Posted after the journey-complete call, once payment succeeds; it clears the
                // order and returns to the idle screen.
                goToFirstScreen();

            } else if (msg.obj.toString().equals(
                    "server_resp_accept_after_acc_req")) {
                // The server confirmed the accept, or a restore for status 1 to 3 routed through
                // here. The rest of the branch opens the cancel window, starts live location
                // reporting, puts the map in route mode and starts periodic route drawing, and for
                // status 2 or 3 replays the arrived/on-board layout.
                Log.e("Exc", "In accept 2");
                try {
                    if (dialog != null) {
                        dialog.cancel();
                        dialog = null;
                    }
                } catch (Exception e) {
                    Log.e("Exception2", e.toString());
                }

                // Opens a three-minute window in which the cancel menu item is offered.
                timerHideCancel();
                cancel_available = true;
                // A fresh accept moves status "0" to "1"; a restored order already at "2" or "3"
                // keeps its stage.
                if (myPreferences.getOrderStatus().equals("0"))
                    myPreferences.setOrderStatus("1");

                // ///Updating server for customer location on start of updates
                Thread thread = new Thread() {
                    // Network work runs off the main thread. It fetches the road distance and time
                    // to the pickup point, then sends the driver's location with those values
                    // tagged to this request.
                    @Override
                    public void run() {

                        // The returned list carries time at index 1 and distance at index 2, the
                        // same indexes getDistanceAndTime reads.
                        ArrayList<String> mListOfGoogleDisTime = new ServerConnection(
                                context)
                                .getDistanceBetweenSourceandDestination(
                                        Constant.LATITUDE_VALUE_IE6,
                                        Constant.LONGITUDE_VALUE_IE6,
                                        Double.parseDouble(customerRequestBean
                                                .getLat()), Double
                                                .parseDouble(customerRequestBean
                                                        .getLng()));
                        // Only the failure path below sends this message; success sends no message
                        // back.
                        Message message = Message.obtain();
                        if (mListOfGoogleDisTime != null) {
                            String distance = mListOfGoogleDisTime.get(2);
                            String time = mListOfGoogleDisTime.get(1);

                            new ServerConnection(context)
                                    .doPost_Location_Update(
                                            "https://dispatch.example/new_web/index.php/driver_con/updateDriverLocation",
                                            "" + Constant.LONGITUDE_VALUE_IE6, ""
                                                    + Constant.LATITUDE_VALUE_IE6,
                                            myPreferences.getDRIVERID(),
                                            customerRequestBean.getRequestId(),
                                            myPreferences.getDRIVERSESSION(),
                                            distance, time);
                        } else {

                            // No distance data came back, so no location post is made and the
                            // handler shows the network toast.
                            message.obj = "error";
                            myhandler.sendMessage(message);
                        }
                    }
                };
                // Runs in parallel with the map changes below; nothing here waits for it.
                thread.start();
                ///////////////////////////////////////////////////////////////////////

                myPreferencesForCheck.setAcceptCustomerRequest(true);
                // Puts the map in route mode: compass, all gestures, traffic layer and
                // street-level zoom 15.
                mMap.getUiSettings().setCompassEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
                mMap.setTrafficEnabled(true);
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

                // The route runs from the driver's last stored fix to the customer's pickup point;
                // toPosition is parsed from the bean's latitude and longitude strings.
                fromPosition = new LatLng(Constant.LATITUDE_VALUE_IE6,
                        Constant.LONGITUDE_VALUE_IE6);

                toPosition = new LatLng(Double.parseDouble(customerRequestBean
                        .getLat()), Double.parseDouble(customerRequestBean
                        .getLng()));

                // First route draw after two seconds, then every two minutes until the order
                // status returns to "0".
                timerDrawRoute();

                // Stretches the map container to fill its parent, with 6 px side margins.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.rightMargin = 6;
                params.leftMargin = 6;
                layout_with_map.setLayoutParams(params);

                // ////Updating the people handler////////////////////////
                if (myPreferences.getOrderStatus().equals("2")
                        || myPreferences.getOrderStatus().equals("3")) {

                    // Status 2 or 3 means the driver had already arrived or started the trip, so
                    // the "contacting" step is replayed to show the matching buttons.
                    Message message = Message.obtain();
                    message.obj = "contacting";
                    myhandlerAcceptReplyCheck.sendMessage(message);
                }
                ///////////////////////////////////////////////////////////////////
                getActivity().invalidateOptionsMenu();
            } else if (msg.obj.toString().equals(
                    "server_resp_reject_after_acc_req")) {
                // The server did not return "1" for the accept: the loading dialog closes and a
                // modal alert offers only OK, which resets to the idle screen.
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
                // Not cancelable, so the driver must press OK, and the reset in its listener
                // always runs.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                mBuilder.setTitle(R.string.taxi_title);
                // set dialog message
                mBuilder.setMessage(R.string.error_in_accept)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                        goToFirstScreen();
                                    }
                                });
                AlertDialog alert = mBuilder.create();
                alert.show();
            } else if (msg.obj.toString().equals("logout_error")) {
                // Shown for a failed logout request; nothing else is reset here.
                Toast.makeText(context, R.string.logout_error,
                        Toast.LENGTH_SHORT).show();

            } else if (msg.obj.toString().equals("check_ntwk")) {

                // Shown when a caller found no network before trying a request.
                Toast.makeText(context, R.string.check_network,
                        Toast.LENGTH_SHORT).show();

            }
        }
    };
    /**
     * Second main-thread sink, for trip progress. It handles "contacting" (driver at pickup), the
     * restore results "success_order_status" and "failure_order_status", the no-show time-out, and
     * the no-show post result.
     */
    private Handler myhandlerAcceptReplyCheck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failed no-show post arrives here as "error"; only a toast is shown.
            if (msg.obj.equals("error")) {
                Toast.makeText(context, R.string.check_network,
                        Toast.LENGTH_SHORT).show();
            } else if (msg.obj.equals("contacting")) {
                // Arrival moves status to "2", but a trip already started ("3") is not moved back.
                // The on-board check flag is set and the cancel option is withdrawn, because
                // cancelling is offered only before arrival.
                if (!myPreferences.getOrderStatus().equals("3"))
                    myPreferences.setOrderStatus("2");
                myPreferencesForCheck.setONBOARDC2DM(true);
                cancel_available = false;
                // The start/end bar is shown with everything in it hidden, and the branches below
                // reveal the buttons that fit the current stage.
                no_show.setVisibility(View.GONE);
                end_trip.setVisibility(View.GONE);
                layout_driver_arrived.setVisibility(View.GONE);
                layoutStartEndTrip.setVisibility(View.VISIBLE);
                // At the pickup point: start trip is offered at once, and the no-show button after
                // a three-minute wait. For example, an arrival at 10:00 shows no-show at 10:03;
                // noshow_activated then stays true, so a later pass shows the button at once.
                if (myPreferences.getOrderStatus().equals("2")) {
                    start_trip.setVisibility(View.VISIBLE);
                    if (noshow_activated)
                        no_show.setVisibility(View.VISIBLE);
                    else {
                        // 180000 ms total with 30000 ms ticks; the ticks do nothing, and only
                        // onFinish matters.
                        noshow_btn_timer = new CountDownTimer(180000, 30000) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {

                                noshow_activated = true;
                                no_show.setVisibility(View.VISIBLE);
                                noshow_btn_timer = null;

                            }
                        };
                        noshow_btn_timer.start();
                    }
                }
                try {
                    // Cancelled before drawing the destination route.
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }
                    // ////////////Draw route to destination///////////////

                    if (!(customerRequestBean.getDestLat().equals("0.0"))
                            && !(customerRequestBean.getDestLong().equals("0.0"))) {
                        // The destination latitude and longitude arrive as strings, and "0.0" in
                        // either one means there is no destination, so route drawing is skipped.
                        // Any other value, including one that does not parse, goes on to
                        // parseDouble inside this try block.
                        mMap.getUiSettings().setCompassEnabled(true);
                        mMap.getUiSettings().setAllGesturesEnabled(true);
                        mMap.setTrafficEnabled(true);
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

                        fromPosition = new LatLng(Constant.LATITUDE_VALUE_IE6,
                                Constant.LONGITUDE_VALUE_IE6);

                        // From here on the route runs from the driver to the drop-off point
                        // instead of the pickup point.
                        toPosition = new LatLng(
                                Double.parseDouble(customerRequestBean
                                        .getDestLat()),
                                Double.parseDouble(customerRequestBean
                                        .getDestLong()));
                        // A one-off draw; the two-minute timer started at accept keeps redrawing
                        // with these same endpoints.
                        GetRouteTask getRoute = new GetRouteTask();
                        getRoute.execute();
                        // A restored order that was already on board goes straight on to the
                        // trip-started controls.
                        if (myPreferences.getOrderStatus().equals("3")) {

                            Log.v("Order status ", "start trip");
                            startTrip();
                        }
                    }
                } catch (Exception e) {
                    // Any parse or map error in this block is only logged, so the buttons set
                    // above stay visible.
                    Log.e("", e.toString());
                }
                // ///////////////////////////////////////////////////////
                getActivity().invalidateOptionsMenu();
            } else if (msg.obj.equals("cntcting_no_show_time_over")) {

                // Clears both sets of push-check flags before resetting, so the next request is
                // accepted.
                resetChecks(myPreferencesForCheck);
                resetChecks_onCANCEL(myPreferencesForCheck);
                goToFirstScreen();

            } else if (msg.obj.equals("success_order_status")) {
                // Lock the sliding drawer
                SlidingMain.lockDrawer(1);
                // /////////////////////////////////
                if (myPreferences.getOrderStatus().equals("1")) {
                    // Restoring after a restart. Status 1, 2 and 3 each rebuild the accepted state
                    // with acceptOrder and then reuse the accept message, which restores the
                    // stage-specific layout. The drawer is locked first so the driver cannot leave
                    // mid-order.
                    Log.i("Status", "In accept st 1");
                    acceptOrder();
                    Message message = Message.obtain();
                    message.obj = "server_resp_accept_after_acc_req";
                    myhandler.sendMessage(message);
                } else if (myPreferences.getOrderStatus().equals("2")) {
                    Log.i("Status", "In accept st 2");
                    acceptOrder();

                    Message message = Message.obtain();
                    message.obj = "server_resp_accept_after_acc_req";
                    myhandler.sendMessage(message);
                } else if (myPreferences.getOrderStatus().equals("3")) {
                    // Same steps as status 1 and 2; myhandler's accept branch checks the status
                    // again and calls startTrip through "contacting".
                    acceptOrder();
                    Log.i("Status", "In accept st 3");

                    Message message = Message.obtain();
                    message.obj = "server_resp_accept_after_acc_req";
                    myhandler.sendMessage(message);
                } else if (myPreferences.getOrderStatus().equals("4")) {
                    // A trip that reached payment: the Payment screen is opened with the order
                    // bean serialized under "key".
                    Log.i("Status", "In accept st 4");
                    Intent i1 = new Intent(context, Payment.class);
                    Bundle bundleObject = new Bundle();
                    bundleObject.putSerializable("key", customerRequestBean);
                    i1.putExtras(bundleObject);
                    startActivity(i1);
                }

            } else if (msg.obj.equals("failure_order_status")) {
                // The server no longer treats the trip as active. The alert text is picked from
                // the code stored in Constant.ORDER_STATUS: 11, 5, 17 and 15 each have their own
                // string resource, and any other code gets the generic trip-cancelled text.
                String alertMessage;
                if (Constant.ORDER_STATUS == 11)
                    alertMessage = getResources().getString(R.string.order_cancelled_disp);
                else if (Constant.ORDER_STATUS == 5)
                    alertMessage = getResources().getString(R.string.order_cancelled_cust);
                else if (Constant.ORDER_STATUS == 17)
                    alertMessage = getResources().getString(R.string.order_cancel_approved);
                else if (Constant.ORDER_STATUS == 15)
                    alertMessage = getResources().getString(R.string.trip_has_completed);
                else
                    alertMessage = getResources().getString(R.string.trip_cancelled);

                // OK is the only way out, and it resets to the idle screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.taxi_title);
                builder.setMessage(alertMessage)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                        goToFirstScreen();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (msg.obj.equals("noshow_success")) {
                // Only requests whose source is not "1" reset here. Source "1" instead waits for
                // the customer's reply, which the 30-second timer in the no-show listener fetches.
                if (!myPreferences.getRequestSource().equals("1"))
                    goToFirstScreen();
            }
        }
    };
    /**
     * Frees the player as soon as playback ends and sets it to null, so the next playAudio builds
     * a new one. It also closes the audio dialog if it is still showing.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mediaPlayer.release();
            mediaPlayer = null;

            Toast.makeText(context, getResources().getString(R.string.audio_completed_text),
                    Toast.LENGTH_SHORT).show();
            if (audioDialog != null && audioDialog.isShowing())
                audioDialog.dismiss();
        }
    };

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////Activity Stats Overriding Methods////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout once and caches it in view, so a second onCreateView returns the
        // same tree. If inflation fails, the host activity is recreated and the drawer closed to
        // recover.
        try {
            if (view == null) {
                view = inflater.inflate(R.layout.activity_home_map, container,
                        false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().recreate();
            SlidingMain.closeDrawer();
        }

        try {
            // Resets the action bar title; the exception is caught for hosts without an action
            // bar.
            getActivity().getActionBar().setTitle(getString(R.string.app_name));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Main setup, which runs once the host activity exists. In order, it builds the helpers,
        // resets request-check state, registers the receivers, requests the map, and wires every
        // button.
        super.onActivityCreated(savedInstanceState);

        // getActivity() is kept as context for dialogs, services and broadcasts; the rest of the
        // fragment uses this field rather than calling getActivity() again.
        context = getActivity();
        view = getView();
        // Forces setUpMapIfNeeded below to request a map for this view instead of reusing the
        // static one from an earlier view.
        mMap = null;
        v2GetRouteDirection = new GMapV2GetRouteDirection();
        myPreferences = new MyPreferences(context);
        myPreferences.setACTIVITYSTATE(true);

        // Prepares the maps library so that BitmapDescriptorFactory and CameraUpdateFactory can be
        // used before the map is ready.
        MapsInitializer.initialize(context);
        // Clears the crash-restart counter once more than 30 seconds have passed since the last
        // recorded restart. For example, a restart 45 s ago resets the count to 0, while one 10 s
        // ago keeps it.
        if (System.currentTimeMillis() - myPreferences.getCrashRestartTime() > 30 * 1000)
            myPreferences.setCrashRestartCount(0);

        // Read by checkForOrderTimer, which schedules polling only while this is true; onDestroy
        // clears it.
        Constant.PRESENT_IN_APPLICATION_CHANGE_MYPOSITION = true;
        myPreferencesForCheck = new MyPreferencesForCheck(context);
        mOtherDriversList = new ArrayList<OtherDriver>();
        mNewDriversList = new ArrayList<NewOtherDriver>();

        SharedPreferences mSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(context);
        mSharedPreference.edit();

        // Looks up the views of the cached layout. These lookups must come after view has been set
        // from getView() above.
        layout_with_map = (RelativeLayout) view.findViewById(R.id.mapLay);
        layout_pick_details = (RelativeLayout) view
                .findViewById(R.id.layoutForPickupDetails);
        layoutStartEndTrip = (LinearLayout) view
                .findViewById(R.id.LayoutStartEndTrip);
        layout_driver_arrived = (RelativeLayout) view
                .findViewById(R.id.LayoutDriverArrived);
        layoutZoomMap = (LinearLayout) view.findViewById(R.id.layZoomMap);
        accept_req = (Button) view.findViewById(R.id.btnAcceptOrder);
        reject_req = (Button) view.findViewById(R.id.btnRejectOrder);
        current_location = (Button) view
                .findViewById(R.id.currentLocation);
        navigate_route = (Button) view.findViewById(R.id.navigateButton);
        start_trip = (Button) view.findViewById(R.id.btnStartTrip);
        end_trip = (Button) view.findViewById(R.id.btnEndTrip);
        no_show = (Button) view.findViewById(R.id.btnNoShow);
        Button btnDriverArrived = (Button) view
                .findViewById(R.id.btnDriverArrived);
        btnZoomInMap = (ImageView) view.findViewById(R.id.imgZoonInMap);
        btnZoomOutMap = (ImageView) view.findViewById(R.id.imgZoonOutMap);

        // ////Code for initial view/////////////////
        layoutStartEndTrip.setVisibility(View.GONE);
        // Idle layout: only the current-location button shows, and the order panels stay hidden
        // until a request arrives.
        current_location.setVisibility(View.VISIBLE);
        navigate_route.setVisibility(View.GONE);
        layout_driver_arrived.setVisibility(View.GONE);
        layout_pick_details.setVisibility(View.GONE);
        switch_ext_info = 0;
        // Opens the request channel: a new request can be shown and no request counts as accepted.
        myPreferencesForCheck.setAcceptCustomerRequest(false);
        myPreferencesForCheck.setCheckForRequest(true);
        HomeMapActivity.inAcceptedRequest = false;
        myPreferencesForCheck.setCheckCancelTripPushComes(false);
        // Stops a request alert sound still playing from a request shown before the screen was
        // rebuilt.
        serviceIntentAudio.setClassName(context.getPackageName(),
                AudioPlayerSvc.class.getName());
        if (isServiceRunning("com.welnoVan.AudioPlayerSvc"))
            context.stopService(serviceIntentAudio);

        // Initialization of receivers
        context.registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_REQUEST));
        // The same receiver object is registered once per action; each call adds another action to
        // it, and the single unregisterReceiver per receiver in onDestroy removes them all.
        context.registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_FUTURE_REQUEST));
        context.registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_CUSTOMER_CANCEL));
        context.registerReceiver(myBroadCast, new IntentFilter(
                Constant.BROADCAST_FOR_DISPATCHER_CANCEL));
        context.registerReceiver(myBroadCast, new IntentFilter(
                Constant.BROADCAST_FOR_ACCEPTED_REJECTED_DRIVER_CANCEL));
        context.registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_CUSTOMER_NO_SHOW));
        context.registerReceiver(myBroadCast1, new IntentFilter(
                Constant.BROADCAST_FOR_REQUEST_BY_CODE));
        context.registerReceiver(myBroadCast1, new IntentFilter(Constant.BROADCAST_FOR_NO_SHOW));
        context.registerReceiver(myBroadCast1, new IntentFilter(Constant.BROADCAST_FOR_DRIVER_LOGOUT));
        context.registerReceiver(myBroadCast, new IntentFilter(
                Constant.BROADCAST_FOR_CUSTOMER_REACHED_DESTINATION));
        context.registerReceiver(myBroadCast, new IntentFilter(
                Constant.BROADCAST_FOR_CUSTOMER_ON_BOARD));
        context.registerReceiver(myBroadCast, new IntentFilter(
                Constant.BROADCAST_FOR_CALLBACK));
        context.registerReceiver(myBroadCast, new IntentFilter("drawMap"));
        context.registerReceiver(myBroadCast1, new IntentFilter(
                Constant.BROADCAST_FOR_MESSAGE));
        context.registerReceiver(myBroadCast1, new IntentFilter(
                Constant.BROADCAST_FOR_AUDIO_MESSAGE));
        context.registerReceiver(myBroadCast1, new IntentFilter(
                Constant.BROADCAST_FOR_DISPATCHER_MESSAGE));
        context.registerReceiver(myBroadCast, new IntentFilter(
                Constant.BROADCAST_FOR_CREDIT_PAYMENT_STATUS));
        // Two more actions for the second receiver; its onReceive in this class has no branch for
        // them, so their broadcasts do nothing here.
        context.registerReceiver(myBroadCast1, new IntentFilter(Constant.BROADCAST_FOR_SYMBOL));//dynamic info symbol
        context.registerReceiver(myBroadCast1, new IntentFilter(Constant.BROADCAST_FOR_WORKSTATE)); //dynamic info work state of driver

        Constant.START_MAIN_ACTIVITY = true;
        // Reset financial parameters
        resetFinancialParameters();

        // Requests the map asynchronously; onMapReady then finishes map setup.
        setUpMapIfNeeded();

        // Accept: the button flow shows the accepted layout with a loading dialog, shows the order
        // details, then sends the accept reply on a worker thread. The server's success field
        // decides between the accept and reject branches of myhandler.
        accept_req.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the stored trip distance so the coming trip starts counting from zero.
                myPreferences.setDistance(0.0);
                Log.e("Exc", "In accept");
                // Reply code "1" means accept; rejectOrder sends "3" in the same field.
                response = "1";
                // Must run before the reply thread so the loading dialog exists for the handler
                // branches to close.
                acceptOrder();

                try {
                    orderDialogViewer();
                    // ////**SERVER REPLY MESSAGE**
                    // thread/////////////////////////////////////////////
                    Thread mThread2 = new Thread() {
                        @Override
                        public void run() {

                            // distance and time are whatever getDistanceAndTime last stored, or
                            // "0" if it has not finished.
                            String resp = new ServerConnection(context)
                                    .doPost_DriverReply(
                                            "https://dispatch.example/new_web/index.php/driver_con/driverPickupResponce",
                                            myPreferences.getDRIVERID(),
                                            customerRequestBean
                                                    .getCustomerId(), response,
                                            customerRequestBean.getId(),
                                            customerRequestBean.getRequestId(),
                                            myPreferences.getDRIVERSESSION(),
                                            distance, time);
                            // A null reply posts no message.
                            if (resp != null) {
                                Log.v("Accept Response", resp);

                                // Only the parsed success field matters here: "1" means accepted
                                // and any other value means rejected.
                                String rp = new ParseInfo().getSuccess(resp);
                                if (rp != null) {

                                    Message message = Message.obtain();
                                    if (rp.equals("1")) {
                                        Log.e("Exc", "In accept 1");
                                        message.obj = "server_resp_accept_after_acc_req";
                                        myhandler.sendMessage(message);
                                    } else {
                                        message.obj = "server_resp_reject_after_acc_req";
                                        myhandler.sendMessage(message);
                                    }
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }
                    };
                    mThread2.start();

                } catch (Exception e) {
                    Log.e("", e.toString());
                }
            }
        });

        // Rejects the offered request and returns to the idle screen.
        reject_req.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rejectOrder();
            }
        });

        current_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns camera following back on, then pans to the last stored fix.
                updatePosition = true;
                mMap.animateCamera(CameraUpdateFactory
                        .newLatLng(new LatLng(Constant.LATITUDE_VALUE_IE6,
                                Constant.LONGITUDE_VALUE_IE6)));
            }
        });

        navigate_route.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands turn-by-turn guidance to the external maps app through a google.navigation
                // URI.
                Uri gmmIntentUri = null;
                // Status "1" means the driver is still heading to the pickup point; any other
                // status targets the drop-off coordinates.
                if (myPreferences.getOrderStatus().equals("1")) // if driver is
                // going towards
                // customer
                // currently
                {

                    gmmIntentUri = Uri
                            .parse("google.navigation:q="
                                    + customerRequestBean.getLat() + ","
                                    + customerRequestBean.getLng());
                } else // if customer is in his car and driver is going towards
                // destiantion
                {
                    // If the order has no destination, the coordinates are the "0.0" strings
                    // stored in the bean.
                    gmmIntentUri = Uri.parse("google.navigation:q="
                            + customerRequestBean.getDestLat() + ","
                            + customerRequestBean.getDestLong());
                }

                // Create an Intent from gmmIntentUri. Set the action to
                // ACTION_VIEW
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");
                // Attempt to start an activity that can handle the Intent
                startActivity(mapIntent);

            }
        });

        // Zoom buttons step the camera one level and restart the map wrapper's timer.
        btnZoomInMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
                MapWrapperLayout.startTimer();
            }
        });
        btnZoomOutMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mMap.animateCamera(CameraUpdateFactory.zoomOut());
                MapWrapperLayout.startTimer();
            }
        });

        // Marks arrival at the pickup point.
        btnDriverArrived.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                driverArrived();

            }
        });

        // Start trip: status "3", zero distance and the current fix stored as both the old and
        // first location, then the on-board time is stamped for the per-minute fare. The server is
        // told on a worker thread, and the on-board controls are shown at once.
        start_trip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                myPreferences.setOrderStatus("3");
                myPreferences.setDistance(0.0);
                // Built from the last stored coordinates rather than a fresh GPS fix; the provider
                // name is only a label.
                Location loc = new Location("myloc");
                loc.setLatitude(Constant.LATITUDE_VALUE_IE6);
                loc.setLongitude(Constant.LONGITUDE_VALUE_IE6);
                myPreferences.setOldLocation(loc);
                myPreferences.setFirstLocation(loc);
                // Stamped here before startTrip, which keeps an existing non-zero time, so the
                // fare clock starts at this tap.
                myPreferences.setOnBoardTime(System.currentTimeMillis());
                Thread mThread = new Thread() {
                    public void run() {

                        super.run();
                        String res = new ServerConnection(context)
                                .doPost_OnBoard(
                                        "https://dispatch.example/new_web/index.php/driver_con/driverOnBorad",
                                        myPreferences.getDRIVERID(),
                                        customerRequestBean.getRequestId(),
                                        myPreferences.getDRIVERSESSION());
                        // Only a non-null server reply enables ending the trip here, although
                        // startTrip below also sets unload_activate.
                        if (res != null) {
                            new ParseInfo().getSuccess(res);
                            unload_activate = true;
                        }

                    }
                };
                mThread.start();
                startTrip();

            }
        });

        // End trip only works after unload_activate has been set; before that a tap does nothing.
        // Confirming opens the payment dialog.
        end_trip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (unload_activate) {
                    AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(
                            context);
                    mBuilder1.setTitle(R.string.taxi_title);
                    // set dialog message
                    mBuilder1
                            .setMessage(R.string.unload_msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                            // Fare calculation and the payment choice happen in
                                            // paymentDialogViewer.
                                            paymentDialogViewer();

                                        }
                                    })
                            .setNegativeButton(R.string.no_text,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                            arg0.dismiss();

                                        }
                                    });

                    AlertDialog alert1 = mBuilder1.create();
                    alert1.show();

                }
            }
        });

        // No-show: after confirmation, the no-show is posted on a worker thread. For requests of
        // source "1", a 30-second wait follows before asking the server for the customer's reply.
        no_show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder4 = new AlertDialog.Builder(context);
                mBuilder4.setTitle(R.string.taxi_title);
                // set dialog message
                mBuilder4
                        .setMessage(R.string.unload_noshow_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        Thread mThread = new Thread() {
                                            public void run() {
                                                // The request source is sent along, and the same
                                                // value decides below whether the follow-up wait
                                                // runs.
                                                String res = new ServerConnection(
                                                        context).doPost_NoShow(
                                                        "https://dispatch.example/new_web/index.php/driver_con/driverPickupNoShow",
                                                        customerRequestBean
                                                                .getRequestId(),
                                                        myPreferences
                                                                .getDRIVERID(),
                                                        myPreferences
                                                                .getRequestSource());
                                                // An empty reply counts as a network error and is
                                                // reported through the second handler.
                                                if (res.equals(""))
                                                {
                                                    Message message = Message
                                                            .obtain();
                                                    message.obj = "error";
                                                    myhandlerAcceptReplyCheck
                                                            .sendMessage(message);
                                                }
                                                else
                                                {
                                                    Message message = Message
                                                            .obtain();
                                                    message.obj = "noshow_success";
                                                    myhandlerAcceptReplyCheck
                                                            .sendMessage(message);
                                                }
                                            }
                                        };
                                        mThread.start();

                                        // The follow-up applies only to source "1" requests;
                                        // myhandlerAcceptReplyCheck's "noshow_success" branch
                                        // resets the other sources straight away.
                                        if (myPreferences.getRequestSource()
                                                .equals("1")) {
                                            // Any earlier pending wait is cancelled so that only
                                            // one reply check is outstanding.
                                            if (mCountDownTimerUnloadNoShow != null) {
                                                mCountDownTimerUnloadNoShow
                                                        .cancel();
                                                mCountDownTimerUnloadNoShow = null;
                                            }

                                            // 30000 ms total with a single tick interval of the
                                            // same length, so it simply fires once after 30 s.
                                            mCountDownTimerUnloadNoShow = new CountDownTimer(
                                                    30000, 30000) {

                                                @Override
                                                public void onTick(
                                                        long millisUntilFinished) {
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // The reply fetch is network work, so it runs on its
                                                    // own thread when the countdown ends.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // This flag is cleared before the reply is fetched.
                                                            myPreferencesForCheck
                                                                    .setCheckBroadCastNoShow(false);

                                                            // The parsed result of the reply call is not read
                                                            // here; the no-show receiver reads
                                                            // Constant.CUSTOMER_NOSHOW_RESPONSE when the
                                                            // broadcast below arrives.
                                                            new ParseInfo().getNo_Show_rpl(new ServerConnection(
                                                                    context)
                                                                    .doPost_Get_NOSHOW_Reply(
                                                                            "https://dispatch.example/new_web/index.php/driver_con/driverNoShowResponse",
                                                                            customerRequestBean
                                                                                    .getRequestId(),
                                                                            myPreferences
                                                                                    .getDRIVERID(),
                                                                            myPreferences
                                                                                    .getDRIVERSESSION()));

                                                            // sendBroadcast can be called from this worker
                                                            // thread; the receiver then runs on the main thread.
                                                            Intent broadcastIntent = new Intent();
                                                            broadcastIntent
                                                                    .setAction(Constant.BROADCAST_FOR_NO_SHOW);
                                                            context.sendBroadcast(broadcastIntent);

                                                        }
                                                    }).start();

                                                }
                                            };
                                            mCountDownTimerUnloadNoShow
                                                    .start();
                                        }

                                    }
                                })
                        .setNegativeButton(R.string.no_text,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int arg1) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert4 = mBuilder4.create();
                alert4.show();

            }
        });

        // Force Crash :)
        Button crash = (Button) view.findViewById(R.id.forcecrash);
        // Throws an unchecked exception on the main thread when tapped.
        crash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                throw new RuntimeException("This is a crash");
            }
        });

    }

    /**
     * Runs again after each invalidateOptionsMenu, so item visibility follows the current state
     * flags.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        // Cleared before inflating so that items are not duplicated when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.home, menu);

        // Order info and the call option need an accepted or offered request, and the end-trip
        // item needs unload_activate.
        menu.findItem(R.id.home_info_order).setVisible(inAcceptedRequest);
        menu.findItem(R.id.home_cancel_order).setVisible(cancel_available);
        menu.findItem(R.id.home_end_trip).setVisible(unload_activate);
        menu.findItem(R.id.home_call_customer).setVisible(inAcceptedRequest);
        try {
            // Chat is offered only for requests of source "1". The try catches a null bean when
            // there is no order.
            menu.findItem(R.id.home_chat_driver).setVisible(inAcceptedRequest && customerRequestBean.getRequestSource().equals("1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass, which returns the value reported to the
        // system.
        switch (item.getItemId()) {
            case R.id.home_info_order:
                orderDialogViewer();
                break;
            case R.id.home_call_customer:
                makeCall();
                break;
            case R.id.home_chat_driver:
                isAudioChat = false;
                driverChat();
                break;
            case R.id.home_cancel_order:
                cancelOrder();
                break;
            case R.id.home_end_trip:
                // Shows the start/end bar again if it has been hidden.
                layoutStartEndTrip.setVisibility(View.VISIBLE);
                break;
            case R.id.action_dispatcher_chat:
                dispatcherChat();
                break;
            case R.id.action_online_drivers:
                isAudioChat = false;
                // Online drivers are fetched in the background and opened in OnlineDrivers because
                // isAudioChat was just cleared.
                new GetDriversList().execute();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the dialer with the customer's number filled in. ACTION_DIAL needs no call permission
     * and does not place the call by itself; an empty number opens a bare dialer.
     */
    private void makeCall() {
        String number = "";

        // Both branches end with the bean's number, so the check changes nothing for an empty
        // value.
        if (customerRequestBean.getPhNo().equalsIgnoreCase(""))
            number = "";
        else
            number = customerRequestBean.getPhNo();

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));

        startActivity(intent);
    }

    /**
     * Replays pushes that arrived while the screen was in the background. For each one, a static
     * NOTIFY flag was set; here it becomes the matching broadcast and is cleared, so each pending
     * event is shown once when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("In On Resume", "On Resume");
        myPreferences.setACTIVITYSTATE(true);
        // Clears the status-bar notifications these broadcasts would duplicate; a null manager
        // throws and is ignored.
        try {
            Constant.mNotificationManager.cancelAll();
        } catch (Exception e) {

        }

        // The sender id, type and text stored with the chat push are copied into the extras that
        // the message receiver reads.
        if (Constant.NOTIFY_FOR_MESSAGE) // Checking an available message from
        // dispatcher
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("receiver_id", Constant.SENDER_ID);
            broadcastIntent.putExtra("receiver_type", Constant.SENDER_TYPE);
            broadcastIntent.putExtra("message", Constant.MESSAGE);
            broadcastIntent.setAction(Constant.BROADCAST_FOR_MESSAGE);
            context.sendBroadcast(broadcastIntent);
            Constant.NOTIFY_FOR_MESSAGE = false;
        }

        // The future-request receiver reads its details from Constant.FUTURE_REQUEST, so only the
        // action is needed.
        if (Constant.NOTIFY_FOR_FUTURE_REQUEST) // checking if future request is
        // available
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Constant.BROADCAST_FOR_FUTURE_REQUEST);
            context.sendBroadcast(broadcastIntent);
            Constant.NOTIFY_FOR_FUTURE_REQUEST = false;
        }

        // The result of the driver's own cancel request (approved or rejected), read from Constant
        // by the receiver.
        if (Constant.NOTIFY_FOR_ACCEPTED_REJECTED_DRIVER_CANCEL) // checking if
        // request
        // accepted/rejected
        // by dispatcher
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Constant.BROADCAST_FOR_ACCEPTED_REJECTED_DRIVER_CANCEL);
            context.sendBroadcast(broadcastIntent);
            Constant.NOTIFY_FOR_ACCEPTED_REJECTED_DRIVER_CANCEL = false;

        }
        // The audio receiver reads the sender and file details from preferences, so the broadcast
        // carries no extras.
        if (Constant.NOTIFY_FOR_AUDIO_MESSAGE) // checking an available audio
        // message
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Constant.BROADCAST_FOR_AUDIO_MESSAGE);
            context.sendBroadcast(broadcastIntent);
            Constant.NOTIFY_FOR_AUDIO_MESSAGE = false;
        }
        // Customer cancellation; the receiver reads Constant.CANCEL_ALERT to decide whether to
        // show an alert.
        if (Constant.NOTIFY_FOR_CANCEL) // checking for cancel status
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Constant.BROADCAST_FOR_CUSTOMER_CANCEL);
            context.sendBroadcast(broadcastIntent);
            Constant.NOTIFY_FOR_CANCEL = false;
        }
        // The customer boarded while the screen was hidden.
        if (Constant.NOTIFY_FOR_CUSTOMER_ONBOARD) // checking for onBoard
        // customer
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Constant.BROADCAST_FOR_CUSTOMER_ON_BOARD);
            context.sendBroadcast(broadcastIntent);
            Constant.NOTIFY_FOR_CUSTOMER_ONBOARD = false;
        }
        // The dispatcher cancelled the trip while the screen was hidden.
        if (Constant.NOTIFY_FOR_DISPATCHER_CANCEL_REQUEST) // checking for
        // dispatcher
        // cancel
        // request
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Constant.BROADCAST_FOR_DISPATCHER_CANCEL);
            context.sendBroadcast(broadcastIntent);
            Constant.NOTIFY_FOR_DISPATCHER_CANCEL_REQUEST = false;
        }
        // A logout pushed while hidden is handled as soon as the screen returns.
        if (Constant.NOTIFY_FOR_DRIVER_LOGOUT) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Constant.BROADCAST_FOR_DRIVER_LOGOUT);
            context.sendBroadcast(broadcastIntent);
            Constant.NOTIFY_FOR_DRIVER_LOGOUT = false;
        }
        // Trip completion pushed while hidden.
        if (Constant.NOTIFY_CUSTOMER_REACHED_DESTINATION) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Constant.BROADCAST_FOR_CUSTOMER_REACHED_DESTINATION);
            context.sendBroadcast(broadcastIntent);
            Constant.NOTIFY_CUSTOMER_REACHED_DESTINATION = false;
        }
        // The customer's card payment result, handled by creditPaymentFailedActions.
        if (Constant.NOTIFY_FOR_CREDIT_PAYMENT_STATUS) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Constant.BROADCAST_FOR_CREDIT_PAYMENT_STATUS);
            context.sendBroadcast(broadcastIntent);
            Constant.NOTIFY_FOR_CREDIT_PAYMENT_STATUS = false;
        }

        // Silences the request alert sound on return.
        serviceIntentAudio.setClassName(context.getPackageName(),
                AudioPlayerSvc.class.getName());
        if (isServiceRunning("com.welnoVan.AudioPlayerSvc")) {
            context.stopService(serviceIntentAudio);
        }

        // Polling restarts only when nothing is offered or accepted, updates are allowed and the
        // stored status is idle, so returning mid-order does not poll for new requests.
        if (!inAcceptedRequest
                && !myPreferencesForCheck.getAcceptCustomerRequest()
                && Constant.doUpdate
                && myPreferences.getOrderStatus().equals("0"))
            checkForOrderTimer();

        // A new position timer starts on each resume; onPause cancels it, so only one runs at a
        // time.
        UpdateCurrentPositionTimer();

    }

    /**
     * Marks the screen inactive and stops map refreshes while it is hidden. Request polling is
     * left to onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        myPreferences.setACTIVITYSTATE(false);
        Log.v("Activity State",
                "Pause  " + String.valueOf(myPreferences.getACTIVITYSTATE()));

        // purge() drops the cancelled tasks from the timer queue before the reference is cleared.
        try {
            if (timerCurrentPosition != null) {
                timerCurrentPosition.cancel();
                timerCurrentPosition.purge();
                timerCurrentPosition = null;
            }
        } catch (Exception e) {
            Log.e("Exception", "onPause...." + e.toString());
        }

    }

    /**
     * On each start, an idle driver reports the stored availability and gets coarse GPS updates,
     * while a driver with an order in progress has it checked against the server and restored.
     */
    @Override
    public void onStart() {
        super.onStart();
        myPreferences.setACTIVITYSTATE(true);
        serviceIntentAudio.setClassName(context.getPackageName(),
                AudioPlayerSvc.class.getName());
        if (isServiceRunning("com.welnoVan.AudioPlayerSvc")) {
            context.stopService(serviceIntentAudio);
        }

        if (myPreferences.getOrderStatus().equals("0")
                || myPreferences.getOrderStatus().equals("")) {
            // Type "2" sends the stored hire flag, so a start with no order does not change
            // availability.
            updateAvailability(2 + "");
            Log.v("Activity State", "On Start.....No Order");
            // Idle GPS rate: an update after 50 m or 5 s, by these constant names.
            Constant.minDistanceForGpsUpdates = 50;
            Constant.minTimeForGpsUpdates = 5 * 1000;
        } else {
            // An order status other than "0" or empty means the app stopped mid-order.
            Log.v("Restore Order", "On start....restoreOrderToPreviousState");
            checkCurrentOrderStatus();

        }
    }

    /**
     * Stops request polling while the screen is fully hidden; onResume starts it again when the
     * conditions hold.
     */
    @Override
    public void onStop() {
        if (timerUpdateRequest != null) {
            timerUpdateRequest.cancel();
            timerUpdateRequest = null;
        }
        Log.v("Activity State", "Stop  " + myPreferences.getACTIVITYSTATE());
        super.onStop();

    }

    /**
     * Tears down everything the fragment started. In order, it releases the player, cancels timers
     * and dialogs, unregisters both receivers, and stops the audio and both GPS services. Each
     * step is guarded so that one failure does not skip the rest.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            myPreferences.setACTIVITYSTATE(false);
            // Playback is stopped before release only when it is still playing.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();

                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Stops checkForOrderTimer from scheduling polling after the fragment is gone.
            Constant.PRESENT_IN_APPLICATION_CHANGE_MYPOSITION = false;

            try {
                if (timerOrderCheck != null) {
                    timerOrderCheck.cancel();
                    timerOrderCheck.purge();
                    timerOrderCheck = null;
                }
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                if (mCountDownTimer_unload != null) {
                    mCountDownTimer_unload.cancel();
                    mCountDownTimer_unload = null;
                }

                if (alert_timeOver != null) {
                    alert_timeOver.dismiss();
                    alert_timeOver = null;
                }
            } catch (Exception e) {
            }

            // Nullify Images
            try {
                // Drops the image references so they are not kept after the fragment is destroyed.
                if (reason1 != null)
                    reason1 = null;
                if (reason2 != null)
                    reason2 = null;
                if (reason3 != null)
                    reason3 = null;
                if (reason_noshow != null)
                    reason_noshow = null;

            } catch (Exception e) {
            }

            // This static timer belongs to the cancel screen and is stopped here too, so it does
            // not outlive the order.
            if (CancelTrip.timer_not_show != null) {
                CancelTrip.timer_not_show.cancel();
                CancelTrip.timer_not_show = null;
            }

            if (mCountDownTimerUnloadNoShow != null) {
                mCountDownTimerUnloadNoShow.cancel();
                mCountDownTimerUnloadNoShow = null;
            }

            if (timer1 != null) {
                timer1.cancel();
                timer1 = null;
            }

            if (timerRoute != null) {
                timerRoute.cancel();
                timerRoute = null;
            }

            // context is set only in onActivityCreated, so the receivers and services are released
            // only if setup ran.
            if (context != null) {
                try {
                    context.unregisterReceiver(myBroadCast);
                    context.unregisterReceiver(myBroadCast1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Stop Audio Chat Service
                serviceIntentAudio.setClassName(context.getPackageName(),
                        AudioPlayerSvc.class.getName());
                // Each service is stopped only if it is found running, by fully qualified class
                // name.
                if (isServiceRunning("com.welnoVan.AudioPlayerSvc")) {
                    context.stopService(serviceIntentAudio);
                }

                // Stop GPS Service
                serviceIntent.setClassName(context.getPackageName(),
                        MyGPSService.class.getName());
                if (isServiceRunning("com.welnoVan.MyGPSService")) {
                    context.stopService(serviceIntent);
                }

                // Stop Second GPS Service
                serviceIntentAutoGps.setClassName(context.getPackageName(),
                        AutoGpsStart.class.getName());
                if (isServiceRunning("com.welnoVan.AutoGpsStart")) {
                    context.stopService(serviceIntentAutoGps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the map fragment from the host's fragment manager so the next view can add its own.
     * The commit is skipped while the activity is finishing or destroyed, when the commit would
     * fail.
     */
    @Override
    public void onDestroyView() {
        try {
            FragmentManager fm = getActivity().getFragmentManager();
            MapFragment f = (MapFragment) fm.findFragmentById(R.id.mapMain);
            // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices use
            // SlidingMain's own destroyed flag instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (f != null && !getActivity().isFinishing()
                        && !getActivity().isDestroyed()) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(f);
                    ft.commit();
                }
            } else {
                if (f != null && getActivity() != null
                        && !getActivity().isFinishing()
                        && !SlidingMain.mDestroyed) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(f);
                    ft.commit();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after the removal so the view is torn down after its map fragment is gone.
        super.onDestroyView();
    }


    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////Activity For Result Overriding Methods////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is CancelTrip: RESULT_OK means the cancel went through, so the pending timers
        // stop and the screen resets through restart(). Request 1231 returns from the location
        // settings and retries map setup, which checks GPS again.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (timer2 != null) {
                    timer2.cancel();
                    timer2 = null;
                }
                if (cancelBtnCountdown != null) {
                    cancelBtnCountdown.cancel();
                    cancelBtnCountdown = null;
                }
                myPreferences.setACTIVITYSTATE(true);
                from_cancel = true;
                goToFirstScreen();

            }
        } else if (requestCode == 1231) {
            setUpMap();
        }
    }

    /**
     * Stores the map, hides the built-in my-location layer (a custom taxi marker is drawn
     * instead), and hands the map to the wrapper layout with a 59 dp offset. The icons are created
     * once here, then setUpMap places the driver.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        mMap = map;

        // Turn off the My Location layer.
        mMap.setMyLocationEnabled(false);
        // The offset passed to the wrapper is converted from dp to pixels for this screen density.
        MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) view.findViewById(R.id.map_relative_layout);
        mapWrapperLayout.init(mMap, getPixelsFromDp(context, 59));

        // BitmapDescriptorFactory can be used only after the maps library is initialized, which is
        // why the icons are made here and not in field initializers.
        taxiIcon = taxiIcon == null ? BitmapDescriptorFactory.fromResource(R.drawable.icon_taxi) : taxiIcon;
        passengerIcon = passengerIcon == null ? BitmapDescriptorFactory.fromResource(R.drawable.icon_passenger) : passengerIcon;
        otherDriverIcon = otherDriverIcon == null ? BitmapDescriptorFactory.fromResource(R.drawable.icon_taxi) : otherDriverIcon;
        if (mMap != null)
            setUpMap();
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 59 dp at density 2.0
     * gives (int)(118 + 0.5) = 118, and at density 1.5 gives (int)(88.5 + 0.5) = 89.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // ********************************************************************************************************
    // **************************************Setup map if missing for first
    // time************************************
    // *********************************************************************************************************
    private void setUpMapIfNeeded() {
        // Requests the map only if none is held; onActivityCreated clears mMap first, so a new
        // view always asks.
        if (mMap == null) {

            // Before Lollipop the map fragment is found through the fragment manager returned by
            // getFragmentManager(); from Lollipop on, it is looked up as a child fragment.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                MapFragment map = (MapFragment) getFragmentManager().findFragmentById(R.id.mapMain);

                if (map != null)
                    map.getMapAsync(HomeMapActivity.this);
                else {
                    // No map fragment on the older path: the drawer closes and the activity is
                    // recreated to rebuild the layout.
                    Log.e("Home", "Map null-Recreating...");
                    SlidingMain.closeDrawer();
                    getActivity().recreate();
                }
            } else {
                MapFragment map = (MapFragment) getChildFragmentManager().findFragmentById(R.id.mapMain);

                map.getMapAsync(HomeMapActivity.this);
            }
        }
    }

    // **********************************************************************************************************************
    // ************************************************map setup
    // here***************************************************************
    // **********************************************************************************************************************
    @SuppressWarnings("deprecation")
    private void setUpMap() {


        // Getting LocationManager object
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // GPS must be enabled. If it is not, the location settings open with request code 1231,
        // and onActivityResult retries setUpMap when the driver comes back.
        boolean enabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Check if enabled and if not send user to the GSP settings
        if (!enabled) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1231);

        } else {

            // Search for all available location services
            List<String> providers = locationManager.getProviders(false);

            // Create intially a null location
            Location myLocation = null;

            // Picks the most accurate last-known fix among all providers, enabled or not
            // (getProviders(false)). Lower accuracy values are better, so a 8 m fix replaces a 30
            // m one; providers with no fix are skipped.
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (myLocation == null
                        || l.getAccuracy() < myLocation.getAccuracy()) {
                    myLocation = l; // Found best last known location
                }
            }

            // The chosen fix is stored in Constant both as degrees and as integer micro-degrees
            // for other readers.
            if (myLocation != null) {
                Constant.LATITUDE_VALUE_IE6 = myLocation.getLatitude();
                Constant.LONGITUDE_VALUE_IE6 = myLocation.getLongitude();
                // The int cast truncates toward zero: 12.3456789 * 1E6 = 12345678.9 becomes
                // 12345678.
                Constant.LATITUDE_VALUE = (int) (myLocation.getLatitude() * 1E6);
                Constant.LONGITUDE_VALUE = (int) (myLocation.getLongitude() * 1E6);

                double latitude = myLocation.getLatitude();
                double longitude = myLocation.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                // Showing the current location in Google Map
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                // Zoom in the Google Map
                mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                // Any earlier driver marker is removed so that only one is shown.
                if (driverMarker != null) {
                    driverMarker.remove();
                    driverMarker = null;
                }
                driverMarker = mMap
                        .addMarker(new MarkerOptions()
                                .position(
                                        new LatLng(Constant.LATITUDE_VALUE_IE6,
                                                Constant.LONGITUDE_VALUE_IE6))
                                .icon(taxiIcon).title(
                                        "You are here!"));

            } else {
                // No fix from any provider: the camera only zooms, and a marker without the taxi
                // icon is placed at fixed default coordinates.
                mMap.moveCamera(CameraUpdateFactory
                        .zoomTo(15));
                if (driverMarker != null) {
                    driverMarker.remove();
                    driverMarker = null;
                }
                driverMarker = mMap.addMarker((new MarkerOptions()).position(
                        new LatLng(41.0D, -87.0D))
                        .title("You are here!"));
            }

            // Starts the GPS service if it is not running yet, so live fixes begin to update the
            // stored coordinates.
            serviceIntent.setClassName(context.getPackageName(),
                    MyGPSService.class.getName());
            if (!isServiceRunning("com.welnoVan.MyGPSService")) {
                context.startService(serviceIntent);
            }

            // Idle: only the logged-out flag is checked. With a request in progress, the route is
            // redrawn through the drawMap broadcast.
            if (!inAcceptedRequest) {
                // /************************************************************************************************/
                // code for handle when driver if you is logged out by
                // dispatcher or form some other
                // Device
                // **************************************************************************************************#/
                if (myPreferences.getLoggedOut()) {
                    // Logged out elsewhere: pending logout pushes and notifications are cleared,
                    // auto-login is turned off, GPS is stopped, the check flags are reset, and the
                    // driver is sent to login.
                    Constant.NOTIFY_FOR_DRIVER_LOGOUT = false;
                    try {
                        Constant.mNotificationManager.cancelAll();
                    } catch (Exception e) {
                        Log.e("Notif Cancel Exc", e.toString());
                    }
                    myPreferences.setLoggedOut(true);
                    // Update preference for auto login uncheck
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    // commit() writes synchronously, so auto-login is off before the login screen
                    // opens.
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean(Constant.LOGIN, false);
                    edit.commit();

                    try {
                        // Stop GPS Service
                        context.stopService(serviceIntent);
                        // Stop Second GPS Service
                        context.stopService(serviceIntentAutoGps);
                        MyGPSService.removeUpdates();
                    } catch (Exception e) {
                        Log.e("Exc", "Logout in map...." + e.toString());
                    }
                    // Setting channels to accept all requests
                    resetChecks(myPreferencesForCheck);
                    resetChecks_onCANCEL(myPreferencesForCheck);

                    // Marked inactive so timers still running skip their work while the app moves
                    // to login.
                    myPreferences.setACTIVITYSTATE(false);
                    // FLAG_ACTIVITY_CLEAR_TOP, with the current activity finished, leaves login as
                    // the screen the driver returns to.
                    Intent i = new Intent(context, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().finish();
                    startActivity(i);
                }
            } else // if customer is onBoard and he switch on this activity
            // again, then it will detect that we are on
            // boarded and will show customer destination
            // location on map
            {

                // Once the customer is on board the route goes to the destination in green; before
                // that it goes to the pickup point in blue.
                if (myPreferencesForCheck.getONBOARDC2DM()) {
                    // //**************Start the process for showing the route
                    // between pickup and destiantion
                    // ******************
                    if (!(customerRequestBean.getDestLat().equals("0.0"))
                            || !(customerRequestBean.getDestLong()
                            .equals("0.0"))) {
                        // The drawMap receiver reads the lat and long extras as strings and uses
                        // them as the route end.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("drawMap");
                        broadcastIntent.putExtra("lat",
                                customerRequestBean.getDestLat());
                        broadcastIntent.putExtra("long",
                                customerRequestBean.getDestLong());
                        broadcastIntent.putExtra("color", Color.GREEN);
                        context.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("drawMap");
                    broadcastIntent.putExtra("lat",
                            customerRequestBean.getLat());
                    broadcastIntent
                            .putExtra("long", customerRequestBean.getLng());
                    broadcastIntent.putExtra("color", Color.BLUE);
                    context.sendBroadcast(broadcastIntent);
                }

            }// Checking for state of accepted request to draw route accordingly

        }

    }

    // **********************************************************************
    // ********************Open chat dialog
    // here************************************
    // **********************************************************************
    void dispatcherChat() {
        // Marked inactive so background refreshes pause while the chat screen is in front.
        myPreferences.setACTIVITYSTATE(false);
        Intent i = new Intent(context, MyChat.class);
        // Set before opening chat, because the message receiver shows no pop-up while this flag is
        // true.
        ChatBean.setIn_chat_activity(true);
        // set code for dispatcher
        String receiverId = "0";
        // Receiver id "0" with type "1" addresses the dispatcher; there is no trip id for
        // dispatcher chat.
        String receiverType = "1";
        i.putExtra("receiver_id", receiverId);
        i.putExtra("receiver_type", receiverType);
        i.putExtra("trip_id", "");

        Log.e("Receiver Type", receiverType);
        Log.e("Receiver Id", receiverId);

        startActivity(i);

    }

    /**
     * Opens chat with the customer of the current order, only for requests of source "1"; the same
     * condition decides the menu item. Receiver type "3" matches the Customer entry in sender.
     */
    void driverChat() {
        if (HomeMapActivity.inAcceptedRequest
                && customerRequestBean.getRequestSource().equals("1")) {
            myPreferences.setACTIVITYSTATE(false);
            Intent i = new Intent(context, MyChat.class);
            try {
                // A bean with missing fields throws inside this try and is only logged, so chat
                // does not open.
                String receiverId = customerRequestBean.getCustomerId();
                String receiverType = "3";
                i.putExtra("receiver_id", receiverId);
                i.putExtra("receiver_type", receiverType);
                i.putExtra("trip_id", customerRequestBean.getTripId());

                Log.e("Receiver Type", receiverType);
                Log.e("Receiver Id", receiverId);
                ChatBean.setIn_chat_activity(true);
                startActivity(i);
            } catch (Exception e) {
                Log.e("Chatting", e.toString());
            }
        }
    }

    // ///////////////////////Declaring minor functions
    // start///////////////////////////////////////////////////////////
    private boolean isServiceRunning(String serviceClassName) {
        // Checks whether a service of the given fully qualified class name is running, by an exact
        // name match.
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list rather than a capped number of entries.
        final List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(
                    serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The common reset to the idle screen. It clears the stored order, dismisses order dialogs,
     * cancels request and trip timers, and reopens the request channel, then rebuilds the screen.
     * After a cancel, or with no host activity, the host is restarted with restart(); otherwise
     * the activity is recreated, which builds a new fragment. Any failure falls back to restart().
     */
    public void goToFirstScreen() {
        try {

            // Clears the persisted order first, so that a recreate which runs onStart sees no
            // order and does not restore it.
            myPreferences.resetOrderPreferences();

            if (orderDetailsAlert != null && orderDetailsAlert.isShowing())
                orderDetailsAlert.dismiss();

            if (myAlert != null && myAlert.isShowing())
                myAlert.dismiss();

            // These fields all return to their starting values.
            requestResponse = "";

            onStart = true;
            cancel_available = false;
            customerRequestBean = null;
            unload_activate = false;
            // The poll timer is cancelled here, and onResume of the recreated fragment starts a
            // new one if the state is idle.
            if (timerOrderCheck != null) {
                timerOrderCheck.cancel();
                timerOrderCheck.purge();
                timerOrderCheck = null;
            }
            if (cancelBtnCountdown != null) {
                cancelBtnCountdown.cancel();
                cancelBtnCountdown = null;
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }

            if (timer2 != null) {
                timer2.cancel();
                timer2 = null;
            }
            if (timer1 != null) {
                timer1.cancel();
                timer1 = null;
            }
            if (mCountDownTimer_unload != null) {
                mCountDownTimer_unload.cancel();
                mCountDownTimer_unload = null;
            }

            if (mCountDownTimerUnloadNoShow != null) {
                mCountDownTimerUnloadNoShow.cancel();
                mCountDownTimerUnloadNoShow = null;
            }
            // Opens the channel for a new request again.
            myPreferencesForCheck.setREQUESTPUSHCOMES(false);
            myPreferencesForCheck.setAcceptCustomerRequest(false);
            myPreferences.setACTIVITYSTATE(true);
            Log.v("Activity State", "On First Screen "
                    + String.valueOf(myPreferences.getACTIVITYSTATE()));

            myPreferencesForCheck.setCheckForRequest(true);

            // from_cancel is set by onActivityResult after CancelTrip, and is cleared only by the
            // fragment being rebuilt.
            if (from_cancel)
                restart();
            else if (getActivity() != null)
                getActivity().recreate();
            else
                restart();

        } catch (Exception e) {
            e.printStackTrace();
            // Last resort when the reset itself failed.
            try {
                restart();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // **********************************************************************************
    // For restarting app if fragment is not working
    // *************************************************
    void restart() {
        // CLEAR_TOP brings an existing SlidingMain to the front and closes the screens above it;
        // NEW_TASK allows the start when context is not in an activity task.
        Intent i = new Intent(context, SlidingMain.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Puts the trip-stage push checks back to their idle values. It leaves the request-acceptance
     * flags alone (resetChecks_onCANCEL covers those), so callers that end an order call both,
     * while acceptOrder calls only this one.
     */
    public void resetChecks(MyPreferencesForCheck myPreferencesForCheck) {
        myPreferencesForCheck.setCheckForOnBoard(true);
        myPreferencesForCheck.setCANCELTRIPPUSHCOMES(false);
        myPreferencesForCheck.setCheckBroadCastNoShow(true);
        myPreferencesForCheck.setCheckCancelTripPushComes(true);
        myPreferencesForCheck.setONBOARDC2DM(false);
        myPreferencesForCheck
                .setCheckForRequest_for_not_parse_bcs_erlyparse(true);
    }

    /**
     * Reopens request handling after a cancel or an end of order. It also clears the static
     * inAcceptedRequest, which lets polling and other-driver drawing resume.
     */
    public void resetChecks_onCANCEL(MyPreferencesForCheck myPreferencesForCheck) {
        myPreferencesForCheck.setCheckReset(true);
        myPreferencesForCheck.setREQUESTPUSHCOMES(false);
        myPreferencesForCheck.setCheckForRequest(true);
        myPreferencesForCheck.setONBOARDC2DM(false);
        myPreferencesForCheck
                .setCheckForRequest_for_not_parse_bcs_erlyparse(true);
        // Cleared through the class name because the field is static.
        HomeMapActivity.inAcceptedRequest = false;
    }

    /**
     * Starts the cancel window: 3 * 60 * 1000 = 180000 ms. Using the same value as the tick
     * interval makes the timer fire once at the end.
     */
    private void timerHideCancel() {
        long time = 3 * 60 * 1000;
        cancelBtnCountdown = new CountDownTimer(time, time) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // After three minutes the cancel item disappears; getActivity() can be null if the
                // fragment was detached by then.
                cancel_available = false;
                if (getActivity() != null)
                    getActivity().invalidateOptionsMenu();
            }
        }.start();
    }

    /**
     * Builds the order details dialog from the current bean. Optional rows (baby seats, stops,
     * notes, round trip) are hidden when the bean holds "0" or an empty value. An exception, such
     * as a null bean when no order exists, is logged and no dialog opens.
     */
    void orderDialogViewer() {
        AlertDialog.Builder orderDetailsDialog = new AlertDialog.Builder(
                context);
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.order_details, null);

            orderDetailsDialog.setView(view);
            orderDetailsDialog.setTitle("Current Order Details");

            TextView tvPickLoc = (TextView) view
                    .findViewById(R.id.txtPickLocValue);
            TextView tvDropLoc = (TextView) view
                    .findViewById(R.id.txtDropLocValue);
            TextView tvDueTime = (TextView) view.findViewById(R.id.txtDueTimeVal);
            TextView tvNotes = (TextView) view.findViewById(R.id.txtNotes);
            TextView tvPayMethod = (TextView) view.findViewById(R.id.txtPayMethod);
            TextView tvTripId = (TextView) view.findViewById(R.id.txtTripId);
            TextView tvAccountNo = (TextView) view.findViewById(R.id.txtAccountNumber);
            TextView tvBabySeats = (TextView) view.findViewById(R.id.txtBabySeats);
            TextView tvStops = (TextView) view.findViewById(R.id.txtStops);
            TextView tvRoundTrip = (TextView) view.findViewById(R.id.txtRoundTrip);


            // The view here is the dialog's own layout; it hides the fragment's view field inside
            // this method.
            tvPickLoc.setText(customerRequestBean.getPickUpLocation());
            tvDropLoc.setText(customerRequestBean.getDropOffLocation());

            TextView estimated_top = (TextView) view.findViewById(R.id.txtFareVal);
            estimated_top.setVisibility(View.VISIBLE);
            // Shown as the estimate label followed by the bean's estimated cost, with no
            // formatting applied.
            estimated_top.setText(getResources().getString(R.string.estimate_text) + customerRequestBean.getEstimatedCost());

            // A future booking ("1") shows its pickup time; a booking for now shows when it was
            // requested.
            if (customerRequestBean.getIsFuture().equals("1"))
                tvDueTime.setText(customerRequestBean.getPickUpTime());
            else
                tvDueTime.setText(customerRequestBean.getRequestTime());

            if (customerRequestBean.getBabySeats().equals("0"))
                tvBabySeats.setVisibility(View.GONE);
            else
                tvBabySeats.setText(getResources().getString(R.string.baby_seat_text) + " : " + customerRequestBean.getBabySeats());

            // Stops is shown only as a yes flag; the count itself is not displayed.
            if (customerRequestBean.getStops().equals("0"))
                tvStops.setVisibility(View.GONE);
            else
                tvStops.setText(getResources().getString(R.string.stops_text) + " : " + getResources().getString(R.string.yes_text));

            if (customerRequestBean.getComment().equalsIgnoreCase(""))
                tvNotes.setVisibility(View.GONE);
            else
                tvNotes.setText(getResources().getString(R.string.comments_text) + ": " + customerRequestBean.getComment());

            if (customerRequestBean.getRoundTrip().equals("0"))
                tvRoundTrip.setVisibility(View.GONE);
            else
                tvRoundTrip.setText(getResources().getString(R.string.round_trip_text) + ": " + getResources().getString(R.string.yes_text));

            tvPayMethod.setText(getResources().getString(R.string.pay_method_text) + ": " + customerRequestBean.getPayMethod());
            tvTripId.setText(getResources().getString(R.string.trip_id_text) + " : " + customerRequestBean.getTripId());

            // The account number row appears only when the pay method text equals the localized
            // account string.
            if (customerRequestBean.getPayMethod().equals(getResources().getString(R.string.account_text))) {
                tvAccountNo.setVisibility(View.VISIBLE);
                tvAccountNo.setText(getResources().getString(R.string.account_text) + " # : " + customerRequestBean.getAccountNo());
            }

            orderDetailsDialog
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });

            // Kept in a field so goToFirstScreen can close it if the order ends while it is open.
            orderDetailsAlert = orderDetailsDialog.create();
            orderDetailsAlert.show();

        } catch (Exception e1) {
            Log.e("Order Dialog", e1.toString());
        }

    }

    /**
     * Dials a given number without placing the call.
     */
    private void makeCall(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));

        startActivity(intent);
    }

    /**
     * Changes or reports driver availability. "0" sets booked, "1" sets available and clears
     * request state, and "2" resends the stored flag. Each posts on its own thread and sends
     * myhandler "success_booked" or "success_hire" on success, "tryagain" when success is not "1",
     * and "error" for a null reply or a null parse.
     */
    void updateAvailability(String type) {
        switch (type) {
            // 0 + "" is a constant expression equal to "0", so it is a valid string case label.
            case 0 + "": // go booked
                // The local flag changes before the server answers; "tryagain" does not set it
                // back.
                myPreferences.setISHIREME(false);
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = Message.obtain();
                            String responce = new ServerConnection(context)
                                    .doPost_Update_Availability(
                                            "https://dispatch.example/new_web/index.php/driver_con/updateDriverAvailableStatus",
                                            myPreferences.getDRIVERID(), "0",
                                            myPreferences.getDRIVERSESSION());

                            if (responce != null) {
                                String resp = new ParseInfo()
                                        .getSuccess(responce);
                                if (resp != null) {
                                    if (resp.equals("1")) {
                                        message.obj = "success_booked";
                                    } else {

                                        message.obj = "tryagain";

                                    }
                                } else {
                                    message.obj = "error";
                                }
                            } else {
                                message.obj = "error";
                            }
                            myhandler.sendMessage(message);

                        }
                    }).start();
                } catch (Exception e) {
                    Log.e("Exception6", e.toString());
                }
                break;
            case 1 + "": // go available for hire

                // Going available also reopens the request channel and drops any accepted-request
                // marker.
                myPreferences.setISHIREME(true);
                myPreferencesForCheck.setCheckForRequest(true);
                HomeMapActivity.inAcceptedRequest = false;
                myPreferencesForCheck.setAcceptCustomerRequest(false);
                myPreferencesForCheck.setREQUESTPUSHCOMES(false);
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = Message.obtain();
                            String responce = new ServerConnection(context)
                                    .doPost_Update_Availability(
                                            "https://dispatch.example/new_web/index.php/driver_con/updateDriverAvailableStatus",
                                            myPreferences.getDRIVERID(), "1",
                                            myPreferences.getDRIVERSESSION());

                            if (responce != null) {
                                String resp = new ParseInfo()
                                        .getSuccess(responce);
                                if (resp != null) {
                                    if (resp.equals("1")) {

                                        message.obj = "success_hire";

                                    } else {

                                        message.obj = "tryagain";

                                    }
                                } else {
                                    message.obj = "error";
                                }
                            } else {
                                message.obj = "error";
                            }
                            myhandler.sendMessage(message);

                        }
                    }).start();
                } catch (Exception e) {
                    Log.e("Exception7", e.toString());
                }
                break;

            case 2 + "": // get current availability

                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = Message.obtain();
                            // Sends the stored flag: "1" when marked for hire, "0" when booked.
                            String st = "0";
                            if (myPreferences.getISHIREME())
                                st = "1";
                            else
                                st = "0";

                            // Posts to the status endpoint rather than the availability endpoint
                            // used by cases "0" and "1", using the same call shape.
                            String responce = new ServerConnection(context)
                                    .doPost_Update_Availability(
                                            "https://dispatch.example/new_web/index.php/driver_con/updateDriverStatus",
                                            myPreferences.getDRIVERID(), st,
                                            myPreferences.getDRIVERSESSION());

                            if (responce != null) {
                                String resp = new ParseInfo()
                                        .getSuccess(responce);
                                if (resp != null) {
                                    // The success message matches the stored flag, so the handler
                                    // writes back the same value.
                                    if (resp.equals("1")) {
                                        if (myPreferences.getISHIREME())
                                            message.obj = "success_hire";
                                        else
                                            message.obj = "success_booked";
                                    } else {

                                        message.obj = "tryagain";

                                    }
                                } else {
                                    message.obj = "error";
                                }
                            } else {
                                message.obj = "error";
                            }
                            myhandler.sendMessage(message);

                        }
                    }).start();
                } catch (Exception e) {
                    Log.e("Exception6", e.toString());
                }
                break;
        }

    }

    // Resetting financial parameters to receive new ones
    public static void resetFinancialParameters() {
        // Empties the Constant fields that carry the order's customer, request, source, pay method
        // and amounts, so values from an earlier order do not carry over.
        Constant.ORDER_CUSTOMER_ID = "";
        Constant.ORDER_REQUEST_ID = "";
        Constant.ORDER_REQUEST_SRC = "";
        Constant.PAYMENT_METHOD = "";
        Constant.ESTIMATED_AMOUNT = "";
        Constant.FLAT_AMOUNT = "";
        Constant.COUPON_BALANCE = "";
        Constant.COUPON_VERIFICATION_RESPONSE = "";
    }

    // code to check for the current order after stopping the application////////
    //////////////////////////////
    void checkCurrentOrderStatus() {
        // Restores an order after a restart. It loads the saved bean (or an empty one), asks the
        // server whether the trip is still live for the stored status, and posts the result to
        // myhandlerAcceptReplyCheck.
        try {
            customerRequestBean = myPreferences.getOrderInfo();

            // An empty bean keeps the getters below usable when nothing was saved.
            if (customerRequestBean == null)
                customerRequestBean = new CustomerRequestBean();
            Log.v("Restore Order",
                    "Order Status:: " + myPreferences.getOrderStatus());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = Message.obtain();

                    try {
                        // Runs on a worker thread; the driver id, request id and stored status are
                        // sent.
                        String resp = new ServerConnection(context)
                                .checkTripStatus(
                                        "https://dispatch.example/new_web/index.php/driver_con/driverCheckTripStatus",
                                        myPreferences.getDRIVERID(),
                                        customerRequestBean.getRequestId(),
                                        myPreferences.getOrderStatus());

                        if (resp != null) {
                            // "1" means the trip is still live; the server's copy of the request
                            // replaces the saved bean before the UI is rebuilt.
                            if (new ParseInfo().getTripStatus(resp).equals("1")) {
                                customerRequestBean = new ParseInfo()
                                        .getCustomer_request_by_isRequest(resp,
                                                context);
                                // Success is posted only while onStart is true.
                                if (onStart) {
                                    msg.obj = "success_order_status";
                                    myhandlerAcceptReplyCheck.sendMessage(msg);
                                }
                            } else {
                                // Any other trip status leads to the failure branch, which
                                // explains the reason and resets. A null reply posts nothing.
                                msg.obj = "failure_order_status";
                                myhandlerAcceptReplyCheck.sendMessage(msg);
                            }

                        }
                    } catch (Exception e) {
                        Log.e("Order Status1", e.toString());
                    }
                }
            }).start();

        } catch (Exception ex) {
            Log.e("RestoringOrderExc",
                    "Restoring Order....." + ex.toString());
        }

    }

    // ///******Accept request
    // function////////////////////////////////////////*****************
    void acceptOrder() {

        // Builds the accepted state, used both by the accept button and by restore. It silences
        // the alert, stops request polling and the offer flag, marks the request accepted, moves
        // status "0" to "1" with faster GPS, blocks new requests, and shows a loading dialog. That
        // dialog stays up until a handler branch closes it.
        try {
            // Navigation is offered once the order is accepted.
            navigate_route.setVisibility(View.VISIBLE);
            serviceIntentAudio.setClassName(context.getPackageName(),
                    AudioPlayerSvc.class.getName());
            if (isServiceRunning("com.welnoVan.AudioPlayerSvc")) {
                context.stopService(serviceIntentAudio);
            }
            // Polling stops for the length of the order.
            if (timerOrderCheck != null) {
                timerOrderCheck.cancel();
                timerOrderCheck.purge();
                timerOrderCheck = null;
            }

            if (timer1 != null) {
                timer1.cancel();
                timer1 = null;
            }
            // Clearing countdownTimer ends the offered state, so position updates and the route
            // camera behave as for an accepted order.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }

            // Cleared here because the request it held is now being accepted.
            requestResponse = "";
            HomeMapActivity.inAcceptedRequest = true;
            // Only a fresh order changes status and GPS rate; a restored status of 2 or 3 is left
            // alone.
            if (myPreferences.getOrderStatus().equals("0")) {
                myPreferences.setOrderStatus("1");
                // Heading to the customer uses the densest update setting in
                // changeFrequencyOfLocationUpdates.
                changeFrequencyOfLocationUpdates(Constant.TowardsCustomer);
            }
            myPreferencesForCheck.setAcceptCustomerRequest(true);
            // Until Destination resets all and does not check for any request
            myPreferencesForCheck.setCheckForRequest(false);
            // Only the trip-stage checks are reset; the request channel stays closed, as set just
            // above.
            resetChecks(myPreferencesForCheck);
            // *******************************************************************************************************************************
            // Accept waiting for trip complete activity from dispatcher!!!!
            // *****************************************************************************************************************************
            myPreferencesForCheck.setCheckTripComplete(true);
            // Adding handler on accept to check whether sent by dispatcher for
            // rejection after acceptance/*******************************
            myPreferencesForCheck.setCheckCancelTripPushComes(true);
            // ***********************************************************************************************************************************
            if (dialog != null) {
                // Replaces any earlier dialog instead of stacking a second one.
                dialog.cancel();
                dialog = null;
            }
            dialog = ProgressDialog
                    .show(context, null, getResources().getString(R.string.loading_msg), false);
            // Status 1 means the driver has not arrived yet, so the arrived button is shown; the
            // pickup details panel is hidden in any case.
            if (Integer.parseInt(myPreferences.getOrderStatus()) == 1)
                layout_driver_arrived.setVisibility(View.VISIBLE);
            layout_pick_details.setVisibility(View.GONE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends reply code "3" with zero distance and time, on a worker thread with no result read. It
     * then silences the alert, stops the offer and poll timers, and resets to idle.
     */
    void rejectOrder() {//***************************************************** REJECT ORDER FUNCTION ***************************************************************************

        try {
            // Set before the thread starts so it reads "3".
            response = "3";
            // **SERVER REPLY MESSAGE** thread //
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        new ServerConnection(context)
                                .doPost_DriverReply(
                                        "https://dispatch.example/new_web/index.php/driver_con/driverPickupResponce",
                                        myPreferences.getDRIVERID(),
                                        customerRequestBean.getCustomerId(),
                                        response, customerRequestBean.getId(),
                                        customerRequestBean.getRequestId(),
                                        myPreferences.getDRIVERSESSION(), "0",
                                        "0");
                    } catch (Exception e) {
                        Log.e("Reject Response", e.toString());
                    }

                }
            }).start();

            serviceIntentAudio.setClassName(context.getPackageName(),
                    AudioPlayerSvc.class.getName());
            if (isServiceRunning("com.welnoVan.AudioPlayerSvc")) {
                context.stopService(serviceIntentAudio);
            }

            // To cancel the timer set for controlling request
            if (timer1 != null) {
                timer1.cancel();
                timer1 = null;
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }

            // Stops polling through the alias of timerOrderCheck.
            if (timerUpdateRequest != null) {
                timerUpdateRequest.cancel();
                timerUpdateRequest = null;
            }
            // Restores the current-location button before the reset.
            current_location.setVisibility(View.VISIBLE);

            // Setting channels to accept other requests
            resetChecks_onCANCEL(myPreferencesForCheck);
            // Reopens the request channel through resetChecks_onCANCEL just before this reset.
            goToFirstScreen();

        } catch (Exception e1) {
            Log.e("Reject", e1.toString());
        }
    }

    /**
     * Marks arrival: status "2", the server is notified without waiting for a reply, a
     * confirmation dialog is shown, and "contacting" is posted to reveal the start-trip and
     * no-show controls.
     */
    void driverArrived() {

        try {
            // Clears the one-time contacting flag so its view can be shown again for this arrival.
            myPreferencesForCheck.setOneTimeViewContacting(false);
            if (timer2 != null) {
                timer2.cancel();
                timer2 = null;
            }
            // Set before the "contacting" message below, which checks the status to choose its
            // buttons.
            myPreferences.setOrderStatus("2");
            Thread mThread = new Thread() {
                public void run() {
                    super.run();
                    new ServerConnection(context)
                            .doPost_Driver_Arrived_Status(
                                    "https://dispatch.example/new_web/index.php/driver_con/driverArrived",
                                    myPreferences.getDRIVERID(),
                                    customerRequestBean.getRequestId(),
                                    myPreferences.getDRIVERSESSION());
                }
            };
            mThread.start();

            // **********************************************************************************************************************************************
            // ********Showing the dilaog for pickup location Reached
            // ********************************************
            // **********************************************************************************************************************************************
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.taxi_title);
            // set dialog message
            builder.setMessage(R.string.pickup_location_reached)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();

                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();

            // The handler message runs after this method returns, on the main thread.
            Message message = Message.obtain();
            message.obj = "contacting";
            myhandlerAcceptReplyCheck.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen to the on-board stage. It hides start trip and no-show, shows end trip,
     * stops the no-show timers, and offers the end-trip bar, at once if the five-minute wait
     * already passed or else after it. It also withdraws cancel and sets the on-board GPS rate.
     */
    void startTrip() {//Called when driver confirms the pickup
        try {
            // Restore also calls this, so the status is set here as well as in the start button.
            myPreferences.setOrderStatus("3");
            // A restored trip keeps its original on-board time, so the per-minute fare is not
            // restarted.
            if (myPreferences.getOnBoardTime() == 0) {
                myPreferences.setOnBoardTime(System.currentTimeMillis());
            }

            start_trip.setVisibility(View.GONE);
            no_show.setVisibility(View.GONE);
            // Cleared so a later order starts with the full no-show wait.
            noshow_activated = false;
            end_trip.setVisibility(View.VISIBLE);
            unload_activate = true;
            // Tells setUpMap to draw the route to the destination on a later rebuild.
            myPreferencesForCheck.setONBOARDC2DM(true);
            if (timer_contacting_no_show != null) {
                timer_contacting_no_show.cancel();
                timer_contacting_no_show = null;
            }
            if (noshow_btn_timer != null) {
                noshow_btn_timer.cancel();
                noshow_btn_timer = null;
            }

            // If the five-minute wait already finished for this order, the bar is shown straight
            // away.
            if (endtrip_activated)
                layoutStartEndTrip.setVisibility(View.VISIBLE);
            else {
                // 300000 ms = five minutes; the one-second ticks do nothing.
                mCountDownTimer_unload = new CountDownTimer(300000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The bar appears only if the order is still active when the wait ends.
                        if (inAcceptedRequest) {
                            endtrip_activated = true;
                            unload_activate = true;
                            layoutStartEndTrip.setVisibility(View.VISIBLE);
                        }

                    }
                };
                mCountDownTimer_unload.start();
            }
            // Do Not Cancel!!!!
            cancel_available = false;
            // On board: updates after 20 m or 10 s in changeFrequencyOfLocationUpdates.
            changeFrequencyOfLocationUpdates(Constant.OnBoard);
            // Rebuilds the menu so the cancel item disappears and the end-trip item follows
            // unload_activate.
            getActivity().invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the cancel screen for the current order; onActivityResult handles its result under
     * request code 1.
     */
    void cancelOrder() {
        try {
            // Stops this static timer before the cancel screen opens.
            if (CancelTrip.timer_not_show != null) {
                CancelTrip.timer_not_show.cancel();
                CancelTrip.timer_not_show = null;
            }

        } catch (Exception e) {
            Log.e("Cancel Trip Exc", e.toString());
        }
        // Background refreshes pause while the cancel screen is in front.
        myPreferences.setACTIVITYSTATE(false);
        Intent in = new Intent(context, CancelTrip.class);
        in.putExtra("id", customerRequestBean.getId());
        in.putExtra("req_id", customerRequestBean.getRequestId());
        startActivityForResult(in, 1);
    }

    /**
     * Computes the fare, shows it, and on submit branches on the payment method. Cash ("3") and
     * mobile swipe ("5") ask for a confirmation, then execute the payment. Card ("4") asks the
     * customer to pay in their app. Any other method executes the payment directly.
     */
    void paymentDialogViewer() {
        try {
            // A custom-styled Dialog rather than an AlertDialog, so the layout supplies its own
            // buttons.
            final Dialog paymentDialog = new Dialog(context, R.style.cust_dialog);
            paymentDialog.setTitle(R.string.payment_details);

            // setting new layout
            paymentDialog.setContentView(R.layout.payment_confirmation);

            // reference id's
            Button submit = (Button) paymentDialog
                    .findViewById(R.id.submitAmountPC);
            TextView taxAmt = (TextView) paymentDialog
                    .findViewById(R.id.valTipPC);
            TextView fareAmt = (TextView) paymentDialog
                    .findViewById(R.id.valFarePC);
            TextView payMethod = (TextView) paymentDialog
                    .findViewById(R.id.valPayMethodPC);
            TextView distanceVal = (TextView) paymentDialog
                    .findViewById(R.id.valDistancePC);
            TextView timeVal = (TextView) paymentDialog
                    .findViewById(R.id.valTimePC);
            TextView totalAmt = (TextView) paymentDialog
                    .findViewById(R.id.valTotalPC);

            // calculating Bill amount
            final double km_distance = myPreferences.getDistance() / Constant.DISTANCE_CONVERSION;
            // Distance is converted by Constant.DISTANCE_CONVERSION. The minutes come from long
            // division, so partial minutes are dropped before widening to double: 754000 ms on
            // board gives 12, not 12.57.
            double total_time = (System.currentTimeMillis() - myPreferences
                    .getOnBoardTime()) / (60 * 1000);
            // fare = ceil(perKm * km + perMin * minutes). For example, 10 per km * 7.5 km + 2 per
            // min * 12 min = 99.
            long fare = (long) Math.ceil(myPreferences.getPerKmAmount()
                    * km_distance + myPreferences.getPerMinAmount()
                    * total_time);

            // Raised to the minimum fare when below it: with a minimum of 100, 99 becomes 100. A
            // discount, if any, is subtracted after this, so the result can end below the minimum.
            if (fare < myPreferences.getMinFareAmount())
                fare = (long) myPreferences.getMinFareAmount();

            // -- Customer Discount, if given.
            if (customerRequestBean.getDiscount() != 0)
                fare -= customerRequestBean.getDiscount();

            // Tax is 18% rounded up: 100 gives 18, and 99 gives ceil(17.82) = 18.
            final long tax = (long) Math.ceil(fare * 0.18); // 18% tax on fare
            // With the numbers above, 100 + 18 = 118 is what gets charged.
            final long total = fare + tax; // Fare + Tax

            // inserting values into TextViews
            distanceVal.setText(getString(
                    R.string.distance_val, (int) Math.round(km_distance), Constant.DISTANCE_UNIT));

            // Displayed minutes are already whole, so the rounding changes nothing.
            timeVal.setText(getString(R.string.time_val, (int) Math.round(total_time)));
            // Kept as strings because the payment tasks and the retry path take string amounts.
            final String totals = String.format("%d", total);
            final String taxes = String.format("%d", tax);

            fareAmt.setText(String.format("Rs. %d", fare));
            taxAmt.setText(String.format("Rs. %s", taxes));
            totalAmt.setText(String.format("Rs. %s", totals));
            // Saved on the bean so that a retry after a failed payment reuses the same amounts.
            customerRequestBean.setFlatRate(totals);
            customerRequestBean.setTaxAmount(taxes);
            payMethod.setText(customerRequestBean.getPayMethod());

            // showing the dialog in screen
            paymentDialog.show();
            // Unlike the alert dialogs, this one can be dismissed with back without paying.
            paymentDialog.setCancelable(true);

            // submit button listener
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The fare dialog closes before the method-specific step opens.
                    paymentDialog.dismiss();

                    // Branches on the bean's pay method code string.
                    switch (customerRequestBean.getPayMethodVal()) {
                        // Cash: after confirmation, the payment call records the amounts for the
                        // trip.
                        case "3"://Take Cash
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    context);
                            builder.setTitle(R.string.taxi_title);
                            // set dialog message
                            builder.setMessage(R.string.take_cash_text)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.submit_text,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    dialog.cancel();
                                                    // An empty first argument is sent as the card or
                                                    // payment identifier.
                                                    new MakeCreditCardPayment(totals, taxes)
                                                            .execute("");
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            break;
                        // Mobile card swipe follows the same confirm-then-execute path as cash.
                        case "5": // Credit Card Swipe on mobile
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(
                                    context);
                            builder2.setTitle(R.string.taxi_title);
                            // set dialog message
                            builder2.setMessage(R.string.swipe_card_msg)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.submit_text,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    dialog.cancel();
                                                    new MakeCreditCardPayment(totals, taxes)
                                                            .execute("");

                                                }
                                            });
                            AlertDialog alert2 = builder2.create();
                            alert2.show();
                            break;
                        // Card payment by the customer: the server is asked to notify them, and
                        // the outcome arrives later as the payment status broadcast.
                        case "4": //Credit/Debit Card
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(
                                    context);
                            builder3.setTitle(R.string.taxi_title);
                            // set dialog message
                            builder3.setMessage(
                                    R.string.request_customer_to_pay_by_card)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.submit_text,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    dialog.cancel();
                                                    new RequestCustomerForCardPayment(totals, taxes)
                                                            .execute();

                                                }
                                            });
                            AlertDialog alert3 = builder3.create();
                            alert3.show();
                            break;
                        // Any other method code goes straight to executing the payment without a
                        // confirmation.
                        default:
                            new MakeCreditCardPayment(totals, taxes).execute("");
                            break;
                    }

                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e("Order Dialog", e1.toString());
        }

    }

    /**
     * Plays the file at audioFilePath when nothing else is playing. The old player is released, a
     * new one prepared synchronously and started, and completionListener frees it afterwards.
     * Errors are printed and never reach callers, so the throws clause is never used.
     */
    public void playAudio() throws IOException {
        try {
            // A null path means no message has been found or downloaded yet.
            if (audioFilePath != null) {

                // A playback already running is left alone and the driver is told the file cannot
                // play.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();

                    mediaPlayer.setDataSource(audioFilePath);
                    mediaPlayer.setOnCompletionListener(completionListener);
                    // prepare() blocks until the file is ready, which is brief for local files on
                    // the main thread.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    Toast.makeText(context,R.string.playing_audio_text,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,
                            getResources().getString(R.string.cant_play_file),
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context,
                        getResources().getString(R.string.no_audio_file),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e1) {
            e1.printStackTrace();

        }
    }

    // Function to open or download a File

    private void openFile(boolean open) {
        // Finds the current audio message in the recordings folder on external storage, playing it
        // if asked, or downloads it when it is missing. A new folder means the file is missing, so
        // it is downloaded directly. Errors, including a name rejected by resolveAudioFile, are
        // printed and nothing plays.
        try {
            // The file name comes from the stored audio details, as the push data recorded it.
            String received = myPreferences.getAudioFile();
            File file = new File(Environment.getExternalStorageDirectory(),
                    Constant.AUDIO_RECORDER_FOLDER);
            if (!file.exists()) {
                file.mkdirs();
                File file1 = resolveAudioFile(file, received);
                DownloadFile mDownloadFileTask = new DownloadFile(open);
                mDownloadFileTask.execute(file1);

            } else {
                File file1 = resolveAudioFile(file, received);
                // A file already on disk is reused; download happens only when it is missing.
                if (file1.exists()) {
                    if (open) {
                        audioFilePath = file1.getAbsolutePath();
                        try {
                            playAudio();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // DownloadFile plays the file after writing it when open is true.
                    DownloadFile mDownloadFileTask = new DownloadFile(open);
                    mDownloadFileTask.execute(file1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins a file name to the folder and rejects names whose canonical path falls outside it.
     * With folder /x/rec, "a.3gp" gives /x/rec/a.3gp, while "../b" resolves to /x/b and throws
     * IOException.
     */
    private static File resolveAudioFile(File folder, String name) throws IOException {
        File target = new File(folder, name);
        // The trailing separator stops a sibling such as /x/recX from passing the prefix test for
        // /x/rec.
        String base = folder.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid audio file name: " + name);
        }
        return target;
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" time from a fixed source zone to the device zone, by
     * shifting the parsed clock values by the raw offsets and DST. Example: with the source at +5
     * h and the device at +1 h and no DST, 12:00 becomes 07:00, then 08:00. It returns null when
     * the text does not parse.
     */
    String convertTimeToLocal(String dateStr) {
        String time = null;
        try {
            String fromTZ = "Asia/Karachi";
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // Parsed in the device zone; only the wall-clock digits matter, because the offsets
            // below move them.
            Date convertedDate = formatter.parse(dateStr);
            TimeZone fromTimeZone = TimeZone.getTimeZone(fromTZ);
            TimeZone toTimeZone = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(); // creates calendar
            calendar.setTimeZone(fromTimeZone);
            calendar.setTime(convertedDate); // sets calendar time/date
            // Subtracts the source zone's standard offset to get the UTC clock reading.
            calendar.add(Calendar.MILLISECOND,
                    fromTimeZone.getRawOffset() * -1);
            // Also removes the source DST shift when that zone was in daylight time.
            if (fromTimeZone.inDaylightTime(calendar.getTime())) {
                calendar.add(Calendar.MILLISECOND, calendar.getTimeZone()
                        .getDSTSavings() * -1);
            }
            // Adds the device zone's offset, plus its DST when it applies, to give the local wall
            // clock.
            calendar.add(Calendar.MILLISECOND, toTimeZone.getRawOffset());
            if (toTimeZone.inDaylightTime(calendar.getTime())) {
                calendar.add(Calendar.MILLISECOND,
                        toTimeZone.getDSTSavings());
            }
            Date currentTimeToReturn = calendar.getTime();
            // Formatted in the device zone, matching the parse above, so the shifted digits come
            // out unchanged.
            time = formatter.format(currentTimeToReturn);

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return time;

    }

    /**
     * Time remaining until startDate, as days, hours and minutes. For example, 26 h 5 min ahead
     * gives "1d 2h 5m ". Zero days or hours are left out, minutes always appear, and a time
     * already past gives negative parts.
     */
    public String twoDatesBetweenTime(String startDate) {
        int day = 0, hh = 0, mm = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date fDate = sdf.parse(startDate);
            Date cDate = new Date();
            // Target minus now, so a future time is positive.
            Long timeDiff = fDate.getTime() - cDate.getTime();

            day = (int) TimeUnit.MILLISECONDS.toDays(timeDiff);
            // Whole hours left after removing whole days: 26 h gives 26 - 24 = 2.
            hh = (int) (TimeUnit.MILLISECONDS.toHours(timeDiff) - TimeUnit.DAYS
                    .toHours(day));
            // Whole minutes left after removing the whole hours: 1565 min - 26 * 60 = 5.
            mm = (int) (TimeUnit.MILLISECONDS.toMinutes(timeDiff) - TimeUnit.HOURS
                    .toMinutes(TimeUnit.MILLISECONDS.toHours(timeDiff)));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A parse failure leaves every part at 0, giving "0m ".
        String disp = "";
        if (day != 0)
            disp = disp + day + "d ";
        if (hh != 0)
            disp = disp + hh + "h ";
        disp = disp + mm + "m ";
        return disp;
    }

    // looking for location update request method
    private void changeFrequencyOfLocationUpdates(String newCase) {
        // Makes sure the GPS service runs, then sets the update thresholds in Constant and
        // re-registers its updates so they take effect.
        try {
            serviceIntent.setClassName(context.getPackageName(),
                    MyGPSService.class.getName());
            if (!isServiceRunning("com.welnoVan.MyGPSService")) {
                context.startService(serviceIntent);
            }
            // On board: 20 m or 10 s.
            if (newCase.equalsIgnoreCase(Constant.OnBoard)) {
                MyGPSService.removeUpdates();
                Constant.minDistanceForGpsUpdates = 20;
                Constant.minTimeForGpsUpdates = 10 * 1000;
                MyGPSService.updateRequests();

            } else if (newCase.equalsIgnoreCase(Constant.TowardsCustomer)) {
                // Heading to the pickup point: distance threshold 0 and 5 s, so updates come on
                // time even without movement.
                Constant.minDistanceForGpsUpdates = 0;
                Constant.minTimeForGpsUpdates = 5 * 1000;
                MyGPSService.removeUpdates();
                MyGPSService.updateRequests();
            } else {
                // Any other case: 50 m or 10 s.
                Constant.minDistanceForGpsUpdates = 50;
                Constant.minTimeForGpsUpdates = 10 * 1000;
                MyGPSService.removeUpdates();
                MyGPSService.updateRequests();

            }

        } catch (Exception ex) {
            Log.e("Exception 1",
                    "changeFrequencyOfLocationUpdates::: " + ex.toString());
            ex.printStackTrace();
        }

    }

    // ////********UPDATE POSITION METHOD*****///////////////////////////

    public void UpdatePosition() {
        // Redraws the driver marker at the stored fix and, while updatePosition is true, moves the
        // camera there at zoom 15. It does nothing while a request is on offer, when Play Services
        // are missing, or when the map or active state is absent.
        if (countdownTimer == null) {

            // Checked against the application context, so it works even while the fragment is
            // detaching.
            int status = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(MyApplication.getInstance()
                            .getApplicationContext());

            // Showing status
            if (status != ConnectionResult.SUCCESS) { // Google Play Services
                // are not available

                GooglePlayServicesUtil.getErrorDialog(status,
                        getActivity(), status);
            } else { // Google Play Services are available
                try {

                    // Nothing is drawn while the screen is marked inactive or the map is not
                    // ready.
                    if (mMap != null && myPreferences.getACTIVITYSTATE()) {

                        LatLng latLng = new LatLng(Constant.LATITUDE_VALUE_IE6,
                                Constant.LONGITUDE_VALUE_IE6);
                        try {
                            // Created here too in case this runs before onMapReady has set the
                            // icon.
                            taxiIcon = taxiIcon == null ? BitmapDescriptorFactory.fromResource(R.drawable.icon_taxi) : taxiIcon;
                            if (updatePosition)
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                            // Only one driver marker stays on the map.
                            if (driverMarker != null) {
                                driverMarker.remove();
                                driverMarker = null;
                            }

                            driverMarker = mMap
                                    .addMarker(new MarkerOptions()
                                            .position(latLng)
                                            .icon(taxiIcon)
                                            .title("You are here!"));

                        } catch (NullPointerException ex) {
                            Log.e("Marker", "Marker Exception Occurred");
                            ex.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes other online drivers while idle. The fetch runs in the background, then the map is
     * cleared and redrawn with the driver and one marker per other driver, each labelled by name
     * and id.
     */
    public class UpdateOtherDrivers extends AsyncTask<Void, MarkerOptions, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The server is asked only when no request is offered or accepted; otherwise the
                // last list is reused.
                if (!inAcceptedRequest
                        && !myPreferencesForCheck.getAcceptCustomerRequest()) {
                    mNewDriversList = new ServerConnection(context)
                            .getOnlineDrivers(
                                    "https://dispatch.example/new_web/index.php/driver_con/driverGetOnlineDrivers",
                                    myPreferences.getDRIVERID());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (mMap != null) {

                    // clear() removes every marker and line, so the driver marker is added again.
                    mMap.clear();
                    UpdatePosition();
                    // A null or empty list draws nothing but the driver.
                    if (mNewDriversList != null && mNewDriversList.size() > 0)
                        for (int i = 0; i < mNewDriversList.size(); i++) {
                            mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(mNewDriversList.get(i).getLatitude(), mNewDriversList.get(i).getLongitude()))
                                    .icon(otherDriverIcon)
                                    .title(mNewDriversList.get(i).getName())
                                    .snippet("Id: "
                                            + mNewDriversList.get(i)
                                            .getDriverId()));
                        }

                    // Redrawn after the other drivers are added.
                    UpdatePosition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Polls for a new request every 10 s, starting at once, by running UpdateCustReqAsync from the
     * timer thread. Polling is skipped while a request is offered or accepted. It is scheduled
     * only while the fragment is marked present.
     */
    public void checkForOrderTimer() {
        try {
            if (Constant.PRESENT_IN_APPLICATION_CHANGE_MYPOSITION) {
                // An earlier poll timer is cancelled so that only one polls.
                if (timerOrderCheck != null)
                    timerOrderCheck.cancel();
                // The same Timer is kept under both names; onStop and rejectOrder cancel it as
                // timerUpdateRequest.
                timerUpdateRequest = timerOrderCheck = new Timer();
                timerOrderCheck.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (countdownTimer == null) {
                            // Both branches do the same, so polling continues whether the screen
                            // is marked active or not.
                            if (myPreferences.getACTIVITYSTATE()) {
                                if (!inAcceptedRequest) {
                                    UpdateCustReqAsync updateReqAsync = new UpdateCustReqAsync();
                                    updateReqAsync.execute();
                                }
                            } else {
                                if (!inAcceptedRequest) {
                                    UpdateCustReqAsync updateReqAsync = new UpdateCustReqAsync();
                                    updateReqAsync.execute();
                                }
                            }
                        }
                    }

                }, 0, 10 * 1000);
            }
        } catch (Exception e) {
            Log.e("Exception", "checkForOrder...." + e.toString());
        }
    }

    /**
     * Every 6 s after a 1.5 s delay, the map is refreshed on the main thread. While idle the other
     * drivers are reloaded, which also redraws the driver; during an order only the driver marker
     * moves.
     */
    public void UpdateCurrentPositionTimer() {
        try {
            timerCurrentPosition = new Timer();
            timerCurrentPosition.schedule(new TimerTask() {

                @Override
                public void run() {

                    // Skipped while a request is offered or the screen is marked inactive.
                    if (countdownTimer == null
                            && myPreferences.getACTIVITYSTATE()) {
                        // Map calls must run on the main thread, so the work is posted there from
                        // the timer thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!inAcceptedRequest)
                                    new UpdateOtherDrivers().execute();
                                else
                                    UpdatePosition();
                            }
                        });

                    }
                }

            }, 1500, 6 * 1000);
        } catch (Exception e) {
            Log.e("Exception", "checkForOrder...." + e.toString());
        }
    }

    /**
     * Redraws the route 2 s after the call, then every two minutes, from the current fromPosition
     * and toPosition. The timer stops itself once the order status is back to "0".
     */
    void timerDrawRoute() {
        try {
            // Replaces an earlier route timer so that only one runs.
            if (timerRoute != null) {
                timerRoute.cancel();
                timerRoute = null;
            }
            timerRoute = new Timer();
            timerRoute.schedule(new TimerTask() {

                @Override
                public void run() {
                    // An order is in progress, so the route task runs on the main thread.
                    if (!myPreferences.getOrderStatus().equals("0")) {
                        try {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GetRouteTask getRoute = new GetRouteTask();
                                    getRoute.execute();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The order ended, so the timer cancels itself from its own thread.
                        timerRoute.cancel();
                        timerRoute = null;
                    }

                }

            }, 2000, 2 * 60 * 1000);

        } catch (Exception e) {
            Log.e("Exception", "checkForOrder...." + e.toString());
        }

    }

    /**
     * Shows a pre-order from Constant.FUTURE_REQUEST with date, time, time left, notes, places and
     * distance. The dialog closes itself after 15 s. OK posts an accept; on success, an idle
     * driver is taken to the pre-orders list.
     */
    void futureRequestViewer() {

        AlertDialog.Builder preOrderDialog = new AlertDialog.Builder(context);
        try {
            // A one-element array lets the button listeners, built before the timer exists, see
            // and cancel it later.
            final CountDownTimer dismissTimer[] = {null};

            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customInfo = layoutInflater.inflate(R.layout.future_request_dialog, null);

            // convertTimeToLocal returns null on a bad time; the split below then throws and the
            // catch logs it.
            String dateTime = convertTimeToLocal(Constant.FUTURE_REQUEST.getPickupTime());
            // The converted text is "date time", so splitting on the space gives the two parts.
            String date = dateTime.split(" ")[0];
            String time = dateTime.split(" ")[1];
            String ago = twoDatesBetweenTime(dateTime);

            TextView tvDateMI = (TextView) customInfo.findViewById(R.id.tvDateFR);
            TextView tvTimeMI = (TextView) customInfo.findViewById(R.id.tvTimeFR);
            TextView tvDistance = (TextView) customInfo.findViewById(R.id.tvDistanceFR);
            TextView tvAgoTimeMI = (TextView) customInfo.findViewById(R.id.tvAgoTimeFR);
            TextView tvCommentsMI = (TextView) customInfo.findViewById(R.id.tvCommentsFR);
            TextView tvPickLocationMI = (TextView) customInfo.findViewById(R.id.tvPickLocationFR);
            TextView tvDestLocationMI = (TextView) customInfo.findViewById(R.id.tvDestLocationFR);

            tvDateMI.setText(date);
            tvTimeMI.setText(time);
            tvAgoTimeMI.setText(String.format("Time Left: %s", ago));
            tvCommentsMI.setText(Constant.FUTURE_REQUEST.getAddNote());
            tvPickLocationMI.setText(Constant.FUTURE_REQUEST.getPickupLocation());
            tvDestLocationMI.setText(Constant.FUTURE_REQUEST.getDestLocation());
            // Filled in later, when the distance lookup returns.
            setDistance(Constant.FUTURE_REQUEST.getLatLng(), tvDistance);

            preOrderDialog.setView(customInfo);
            preOrderDialog.setTitle("New Pre-Order");

            preOrderDialog
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                    // Stops the auto-dismiss once the driver answers.
                                    if (dismissTimer[0] != null) {
                                        dismissTimer[0].cancel();
                                        dismissTimer[0] = null;
                                    }

                                    // The accept call runs off the main thread, and its result is
                                    // shown back on it.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                final String res = new ServerConnection(context)
                                                        .accept_future_request(Constant.FUTURE_REQUEST.getTripId(), myPreferences.getDRIVERID());
                                                // The outcome is read from the response's success
                                                // field.
                                                final String success = new ParseInfo().getSuccess(res);
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (success.equals("1")) {
                                                            Toast.makeText(context, R.string.request_accept_success, Toast.LENGTH_SHORT).show();
                                                            // The pre-orders list opens only if no other request
                                                            // is on screen, replacing this fragment in the
                                                            // frame.
                                                            if (!inAcceptedRequest) {
                                                                SlidingMain.in_home = false;
                                                                getFragmentManager().beginTransaction().replace(R.id.frame_container, new MyPreOrders(), "other").commit();
                                                            }
                                                        } else {
                                                            Toast.makeText(context, R.string.request_accept_failure, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }


                                    }).start();
                                }
                            });
            preOrderDialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (dismissTimer[0] != null) {
                        dismissTimer[0].cancel();
                        dismissTimer[0] = null;
                    }
                }
            });

            // Kept final so the dismiss timer can close it.
            final AlertDialog preOrderAlert = preOrderDialog.create();
            preOrderAlert.show();
            // 15000 ms with ticks that do nothing: the dialog closes after 15 s if unanswered.
            dismissTimer[0] = new CountDownTimer(15000, 1000) {

                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    dismissTimer[0] = null;
                    preOrderAlert.dismiss();
                }
            };
            dismissTimer[0].start();


        } catch (Exception e1) {
            Log.e("Order Dialog", e1.toString());
        }

    }

    /**
     * Looks up the road distance from the stored fix to ll in the background and writes element 0
     * of the result into view. A null ll or a null result leaves the text unchanged.
     */
    void setDistance(final LatLng ll, final TextView view) {
        if (ll != null) {
            new AsyncTask<Void, Void, Void>() {
                ArrayList<String> resp;

                @Override
                protected Void doInBackground(Void... voids) {
                    resp = new ServerConnection(context).getDistanceBetweenSourceandDestination(Constant.LATITUDE_VALUE_IE6, Constant.LONGITUDE_VALUE_IE6, ll.latitude, ll.longitude);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (resp != null)
                        view.setText("Distance: " + resp.get(0));
                }
            }.execute();
        }


    }

    /**
     * Shows the outcome of a payment from the stored pay response. A stored 1 gives a success
     * dialog whose OK sends journey complete and posts "unload" to reset. Any other value gives a
     * failure dialog with the reason and a retry that reuses the amounts saved on the bean. Either
     * way the end-trip button is enabled again.
     */
    void creditPaymentFailedActions(String reason) {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
            mBuilder.setTitle(R.string.app_name).setCancelable(false);

            // Reads the value MakeCreditCardPayment or the payment status push left stored.
            if (myPreferences.getCreditPayResponse() == 1) {
                mBuilder.setMessage(R.string.payment_success_text);
                mBuilder.setPositiveButton(R.string.ok_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // Journey complete goes over the network, so it runs on a thread
                                // and reports back through myhandler.
                                Thread mThread = new Thread() {
                                    public void run() {

                                        super.run();
                                        new ServerConnection(
                                                context)
                                                .doPost_UnLoad(
                                                        "https://dispatch.example/new_web/index.php/driver_con/driverJourneyComplete",
                                                        myPreferences
                                                                .getDRIVERID(),
                                                        customerRequestBean
                                                                .getRequestId(),
                                                        myPreferences
                                                                .getDRIVERSESSION());

                                        Message message = Message.obtain();
                                        message.obj = "unload";
                                        myhandler.sendMessage(message);
                                    }
                                };
                                mThread.start();
                            }
                        });
            } else {
                mBuilder.setMessage(getString(R.string.payment_failed_text) + "\n" + reason);
                mBuilder.setPositiveButton(R.string.retry_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // The retry uses the saved total and tax rather than recomputing
                                // the fare.
                                new MakeCreditCardPayment(customerRequestBean.getFlatRate(),
                                        customerRequestBean.getTaxAmount()).execute("");
                            }
                        });
            }

            // Kept in myAlert so goToFirstScreen can dismiss it.
            myAlert = mBuilder.create();
            myAlert.show();
            // RequestCustomerForCardPayment disables this button while waiting, and it is enabled
            // again here.
            end_trip.setEnabled(true);
        } catch (Exception e1) {
            Log.e("Exc BROADCALLBACK", e1.toString());
        }


    }
    // ///////////////////////////////////////////////////BROAD CAST
    // RECEIVERS////////////////////////////////////////////////////////
    // Receiving push notifications

    class MyBrodCastClass1 extends BroadcastReceiver {

        /**
         * Handles chat and audio messages, logout and the no-show reply. Each arrives as a
         * broadcast on the main thread.
         */
        @Override
        public void onReceive(final Context context1, Intent intent) {

            // Chat message: shown only when no request is on offer and chat is not already open.
            // OK resets the check flags and opens chat with the sender.
            if (intent.getAction().equals(Constant.BROADCAST_FOR_MESSAGE)) { // checking for message from admin

                if (countdownTimer == null && !ChatBean.isIn_chat_activity()) {
                    final String sid = intent.getExtras().getString("receiver_id");
                    final String stype = intent.getExtras().getString("receiver_type");

                    // An unparseable type stays 0 and maps to the empty sender label.
                    int sender_t = 0;
                    try {
                        sender_t = Integer.parseInt(stype);
                    } catch (NumberFormatException e2) {
                        e2.printStackTrace();
                    }
                    // Formats the message with the sender's label and text.
                    String msg = getString(R.string.from_text, HomeMapActivity.this.sender[sender_t], intent.getExtras()
                            .getString("message"));

                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                            context);
                    mBuilder.setTitle(R.string.new_message_text);
                    // set dialog message
                    mBuilder.setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // Stoping all the timers and
                                            // applicatio
                                            // state equals inactive
                                            resetChecks(myPreferencesForCheck);
                                            // Opening chat from here resets both check sets and
                                            // clears inAcceptedRequest before leaving the screen.
                                            resetChecks_onCANCEL(myPreferencesForCheck);
                                            myPreferences.setACTIVITYSTATE(false);
                                            Intent i = new Intent(context1,
                                                    MyChat.class);
                                            // The current trip id goes along when there is an
                                            // order; otherwise an empty id is sent.
                                            if (customerRequestBean != null && !customerRequestBean.getTripId().equals(""))
                                                i.putExtra("trip_id", customerRequestBean.getTripId());
                                            else
                                                i.putExtra("trip_id", "");

                                            ChatBean.setIn_chat_activity(true);
                                            i.putExtra("receiver_id", sid);
                                            i.putExtra("receiver_type", stype);

                                            // Reuses an open chat screen instead of stacking
                                            // another.
                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel_text,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {
                                            arg0.dismiss();

                                        }
                                    });

                    AlertDialog alert = mBuilder.create();
                    alert.show();
                }

                Log.v("BROADCASTMESSAGE ", "response");

            }// Ending Broadcast for Message
            else if (intent.getAction().equals(Constant.BROADCAST_FOR_AUDIO_MESSAGE)) {
                // Audio message: skipped while a request is on offer. If the audio dialog is
                // already open, only its count goes up.
                if (countdownTimer == null) {
                    if (audioDialog != null && audioDialog.isShowing()) {
                        txtAudioCountInDialog.setText(String.format("%d", (++audioCount)));
                    } else {
                        // A new dialog starts counting from this message.
                        audioCount = 0;

                        // Labels indexed by the stored audio origin code; the empty entries are
                        // unlabelled codes.
                        String[] from = {"Unknown", "", "Group", "NearBy", "Customer", "Admin", "", "", "Recent Driver"};

                        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View customTitle = inflater.inflate(
                                R.layout.title_new_recording, null);
                        CheckBox ckb = (CheckBox) customTitle.findViewById(R.id.chkPlayAtonceNR);
                        // The checkbox saves auto-play at once, so it applies to the next message.
                        ckb.setChecked(myPreferences.getAudioPlayAtOnce());
                        ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                myPreferences.setAudioPlayAtOnce(isChecked);
                                Log.i("Test", "Testing checkbox::: " + isChecked);
                            }
                        });
                        // Tapping the count closes the dialog and opens the recordings list under
                        // request code 12121.
                        txtAudioCountInDialog = (TextView) customTitle.findViewById(R.id.txtMsgCountNR);
                        txtAudioCountInDialog.setText(String.format("%d", (++audioCount)));
                        txtAudioCountInDialog.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                audioCount = 0;
                                isAudioChat = true;
                                audioDialog.dismiss();
                                myPreferences.setACTIVITYSTATE(false);
                                Intent i = new Intent(context, AudioRecordings.class);
                                startActivityForResult(i, 12121);

                            }
                        });

                        // The sender position stored with the audio; a null value disables the tap
                        // and the distance lookup.
                        final LatLng ll = myPreferences.getAudioPosition();

                        TextView txtDistance = (TextView) customTitle.findViewById(R.id.txtDistanceNR);
                        LinearLayout llPosition = (LinearLayout) customTitle.findViewById(R.id.llPositionNR);

                        // Tapping the position row pans the map to where the message was sent.
                        llPosition.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (ll != null) {
                                    audioDialog.dismiss();
                                    mMap.animateCamera(CameraUpdateFactory.newLatLng(ll));
                                }
                            }
                        });

                        setDistance(ll, txtDistance);

                        // Sender id "0" is shown with a fixed admin panel location instead of the
                        // stored place.
                        String sid = myPreferences.getAudioSender(), loc = myPreferences.getAudioLoc();
                        String time = convertTimeToLocal(myPreferences.getAudioTime());

                        if (sid.equals("0"))
                            loc = " Admin Control Panel";

                        // Place, local time and sender with origin label, separated by blank
                        // lines.
                        String msg = loc + "\n\n" + time + "\n\n" + getResources().getString(R.string.from_text, sid, "("
                                + from[myPreferences.getAudioFrom()] + ")");

                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                        mBuilder.setCustomTitle(customTitle);
                        // set dialog message
                        mBuilder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton(myPreferences.getAudioPlayAtOnce() ? R.string.playing_audio_text
                                                : R.string.play_text,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // Plays the file, downloading it first if it is
                                                // missing.
                                                openFile(true);

                                            }
                                        })
                                .setNegativeButton(R.string.cancel_text,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int arg1) {
                                                dialog.dismiss();
                                            }
                                        });

                        audioDialog = mBuilder.create();
                        audioDialog.show();
                        // getButton returns a button only after show(), so this must follow it.
                        // With auto-play on, the play button is disabled because openFile below
                        // already plays.
                        audioDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!myPreferences.getAudioPlayAtOnce());
                        // With auto-play off, this only downloads the file for later.
                        openFile(myPreferences.getAudioPlayAtOnce());
                        Log.v("BROADCASTAUDIOMESSAGE ", "NEW AUDIO MESSAGE FROM " + sid);
                    }
                }


            }// Ending broad cast for audio message indicator
            else if (intent.getAction().equals(Constant.BROADCAST_FOR_DRIVER_LOGOUT)) {
                // Logout pushed from outside: clears notifications, marks logged out, turns off
                // auto-login, stops the GPS and audio services, blanks the stored credentials,
                // resets the checks, and opens login as a fresh task.
                Log.e("Logout", "IN BROADCAST ....");
                Constant.NOTIFY_FOR_DRIVER_LOGOUT = false;
                Constant.mNotificationManager.cancelAll();

                myPreferences.setLoggedOut(true);
                // Update preference for auto login uncheck
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // commit() writes synchronously, so auto-login is off before login opens.
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(Constant.LOGIN, false);
                edit.commit();

                try {
                    // Stop GPS Service
                    context.stopService(serviceIntent);
                    // Stop Second GPS Service
                    context.stopService(serviceIntentAutoGps);
                    context.stopService(serviceIntentAudio);
                    MyGPSService.removeUpdates();
                } catch (Exception e) {
                    Log.e("Logout Broadcast", e.toString());
                    e.printStackTrace();

                }
                // Clear stored credentials
                myPreferences.setUserName("");
                // Username and password are stored as empty strings, so login cannot reuse them.
                myPreferences.setPassword("");

                // Setting channels to accept all requests
                resetChecks(myPreferencesForCheck);
                resetChecks_onCANCEL(myPreferencesForCheck);

                myPreferences.setACTIVITYSTATE(false);
                Intent i = new Intent(context, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing task, so back does not return to
                // the map.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().finish();
                startActivity(i);
            } else if (intent.getAction().equals(Constant.BROADCAST_FOR_NO_SHOW)) {
                // No-show reply after the 30-second wait: "1" means the customer is coming out, so
                // the cancel screen's static timer stops. "0" means the customer cancelled, so the
                // timers stop, the checks reset and the screen goes idle. Any other value shows
                // nothing.
                try {
                    Constant.mNotificationManager.cancelAll();
                    if (Constant.CUSTOMER_NOSHOW_RESPONSE.equals("1")) {//customer is comming
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                context);
                        builder.setTitle(R.string.taxi_title);
                        builder.setMessage(
                                R.string.customer_coming_out)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok_text,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.dismiss();

                                                try {
                                                    // Stopped after the driver acknowledges, since the
                                                    // wait for the customer continues.
                                                    if (CancelTrip.timer_not_show != null) {
                                                        CancelTrip.timer_not_show
                                                                .cancel();
                                                        CancelTrip.timer_not_show = null;
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                        final AlertDialog alert = builder.create();

                        alert.show();

                    } else if (Constant.CUSTOMER_NOSHOW_RESPONSE.equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                context);
                        builder.setTitle(R.string.taxi_title);
                        builder.setMessage(R.string.customer_cancel_trip)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok_text,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                // Timers are stopped before the reset so none fires
                                                // on the idle screen.
                                                try {
                                                    if (mCountDownTimer_unload != null) {
                                                        mCountDownTimer_unload
                                                                .cancel();
                                                        mCountDownTimer_unload = null;
                                                    }
                                                    if (timer2 != null) {
                                                        timer2.cancel();
                                                        timer2 = null;
                                                    }

                                                    if (CancelTrip.timer_not_show != null) {
                                                        CancelTrip.timer_not_show
                                                                .cancel();
                                                        CancelTrip.timer_not_show = null;
                                                    }
                                                } catch (Exception e) {
                                                }
                                                // Both check sets are reset, which clears
                                                // inAcceptedRequest before goToFirstScreen.
                                                resetChecks(myPreferencesForCheck);
                                                resetChecks_onCANCEL(myPreferencesForCheck);

                                                dialog.dismiss();
                                                goToFirstScreen();
                                            }
                                        });
                        final AlertDialog alert = builder.create();

                        alert.show();

                    }
                } catch (Exception e2) {
                    Log.v("ExceptionBroastCast1:", e2.getMessage());
                }

            }
        }

    }

    class MyBrodCastClass extends BroadcastReceiver {

        /**
         * Handles route drawing, new requests, cancellations, arrival and boarding, completion and
         * payment status pushes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // drawMap only sets the route endpoints and puts the map in route mode; the route is
            // drawn by the next GetRouteTask that reads them.
            if (intent.getAction().equals("drawMap")) {
                try {
                    Log.v("BrodCast drwaMap ", "");
                    String lat = intent.getExtras().getString("lat");
                    String lng = intent.getExtras().getString("long");
                    // The color extra is read but its value is not stored.
                    intent.getExtras().getInt("color");

                    mMap.getUiSettings().setCompassEnabled(true);
                    mMap.getUiSettings().setAllGesturesEnabled(true);
                    mMap.setTrafficEnabled(true);
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

                    // Moves the driver marker to the latest fix before the endpoints are set.
                    UpdatePosition();
                    System.out.println("fromPosition: "
                            + Constant.LATITUDE_VALUE_IE6 + ", "
                            + Constant.LONGITUDE_VALUE_IE6);
                    System.out.println("toPosition: " + Double.parseDouble(lat)
                            + ", " + Double.parseDouble(lng));

                    fromPosition = new LatLng(Constant.LATITUDE_VALUE_IE6,
                            Constant.LONGITUDE_VALUE_IE6);

                    toPosition = new LatLng(Double.parseDouble(lat),
                            Double.parseDouble(lng));

                } catch (Exception e) {
                    Log.e("DrawMapBroad", e.toString());
                }

            } else if (intent.getAction().equals(Constant.BROADCAST_FOR_REQUEST)) // request receiving broadcast
            {

                // New request push: a leftover time-over alert is closed, and if nothing is
                // accepted or offered, the server is polled at once with a loading dialog.
                Log.v("In MyBrodCastClass", " BROADCAST_FOR_REQUEST ");
                if (alert_timeOver != null) {
                    alert_timeOver.dismiss();
                    alert_timeOver = null;
                }
                // Records that a request push came in.
                myPreferencesForCheck.setREQUESTPUSHCOMES(true);

                if (!HomeMapActivity.inAcceptedRequest) {
                    // fromRequest tells the task to show its loading dialog.
                    fromRequest = true;
                    UpdateCustReqAsync updateReqAsync = new UpdateCustReqAsync();
                    updateReqAsync.execute();
                }

            } else if (intent.getAction().equals(Constant.BROADCAST_FOR_CUSTOMER_NO_SHOW)) {
                // Customer's no-show answer pushed directly: the no-show timers and the cancel
                // screen timer stop. "0" shows a cancellation that resets on OK, and "1" shows
                // that the customer is coming out.
                Log.v("In MyBrodCastClass",
                        " BROADCAST_FOR_CUSTOMER_NO_SHOW ");

                // Cleared so that the same answer is not handled again.
                myPreferencesForCheck.setPushNoShowResponse(false);
                if (timer_contacting_no_show != null) {
                    timer_contacting_no_show.cancel();
                    timer_contacting_no_show = null;
                }

                if (mCountDownTimerUnloadNoShow != null) {
                    mCountDownTimerUnloadNoShow.cancel();
                    mCountDownTimerUnloadNoShow = null;
                }

                if (CancelTrip.timer_not_show != null) {
                    CancelTrip.timer_not_show.cancel();
                    CancelTrip.timer_not_show = null;
                }

                // Clears the notification that carried this push.
                Constant.mNotificationManager.cancelAll();
                if (Constant.CUSTOMER_NOSHOW_RESPONSE.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setTitle(R.string.taxi_title);
                    builder.setMessage(R.string.customer_cancel_trip)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();
                                            goToFirstScreen();
                                        }
                                    });
                    AlertDialog alert = builder.create();

                    alert.show();

                } else if (Constant.CUSTOMER_NOSHOW_RESPONSE.equals("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setTitle(R.string.taxi_title);
                    builder.setMessage(R.string.customer_coming_out)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();

                    alert.show();

                }

            } else if (intent.getAction().equals(Constant.BROADCAST_FOR_FUTURE_REQUEST))//checking for a future request
            {
                // Details come from Constant.FUTURE_REQUEST, which the push sets.
                futureRequestViewer();
            } else if (intent.getAction().equals(Constant.BROADCAST_FOR_CUSTOMER_CANCEL)) {
                // Customer cancelled: the contacting, end-trip and timer2 timers stop. With
                // CANCEL_ALERT "1" an alert is shown first; otherwise the screen resets at once.
                Log.v("In MyBrodCastClass",
                        " BROADCAST_FOR_CUSTOMER_CANCEL ");
                try {

                    if (timer_contacting != null) {
                        timer_contacting.cancel();
                        timer_contacting = null;
                    }

                    if (mCountDownTimer_unload != null) {
                        mCountDownTimer_unload.cancel();
                        mCountDownTimer_unload = null;
                    }

                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }

                    // Cleared so the cancel push is not handled twice.
                    myPreferencesForCheck.setCANCELTRIPPUSHCOMES(false);
                    Constant.mNotificationManager.cancel(Constant.NOTIFICATION_ID_FOR_CUSTOMER_CANCEL_REQUEST);
                    // "1" asks for the alert; any other value resets silently.
                    if (Constant.CANCEL_ALERT.equals("1")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                context);
                        builder.setTitle(R.string.taxi_title);
                        builder.setMessage(R.string.customer_cancel_trip);
                        builder.setCancelable(false)
                                .setPositiveButton(R.string.ok_text,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();

                                                resetChecks_onCANCEL(myPreferencesForCheck);
                                                requestResponse = "";
                                                goToFirstScreen();
                                            }
                                        });
                        AlertDialog alert = builder.create();

                        alert.show();

                    } else {
                        // Silent path: the same reset the alert's OK runs.
                        resetChecks_onCANCEL(myPreferencesForCheck);
                        requestResponse = "";
                        goToFirstScreen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals(
                    Constant.BROADCAST_FOR_DISPATCHER_CANCEL)) {
                // Dispatcher cancelled: timers stop and an alert that resets on OK is always
                // shown.
                Log.v("In MyBrodCastClass",
                        " BROADCAST_FOR_DISPATCHER_CANCEL ");
                try {

                    if (timer_contacting != null) {
                        timer_contacting.cancel();
                        timer_contacting = null;
                    }
                    if (mCountDownTimer_unload != null) {
                        mCountDownTimer_unload.cancel();
                        mCountDownTimer_unload = null;
                    }
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clears the cancel-push flag and that push's notification.
                myPreferencesForCheck.setCANCELTRIPPUSHCOMES(false);
                Constant.mNotificationManager.cancel(Constant.NOTIFICATION_ID_FOR_DISPATCHER_CANCEL_REQUEST);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle(R.string.taxi_title);
                builder.setMessage(R.string.dispatcher_cancel_trip)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();
                                        resetChecks_onCANCEL(myPreferencesForCheck);

                                        requestResponse = "";
                                        goToFirstScreen();
                                    }
                                });
                AlertDialog alert = builder.create();

                alert.show();

            } else if (intent.getAction().equals(Constant.BROADCAST_FOR_CUSTOMER_REACHED_DESTINATION)) {
                // Trip completed by the server: the end-trip timer and timer2 stop, and a dialog
                // that resets to idle on OK is shown.
                Log.v("In MyBrodCastClass",
                        " BROADCAST_FOR_CUSTOMER_REACHED_DESTINATION ");
                // Cleared so the completion push is handled once.
                myPreferencesForCheck.setTripComplete(false);
                Constant.mNotificationManager.cancelAll();

                try {
                    if (mCountDownTimer_unload != null) {
                        mCountDownTimer_unload.cancel();
                        mCountDownTimer_unload = null;
                    }
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }

                } catch (Exception e) {
                }

                // ///////********************Working for trip completed
                // dialog*****************************//////////////////////
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle(R.string.taxi_title);
                builder.setMessage(R.string.trip_completed)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                        // Clears the on-board flag before the reset.
                                        myPreferencesForCheck
                                                .setONBOARDC2DM(false);
                                        goToFirstScreen();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
                // //////////////////////Ending unloading
                // codes///////////////////////
            } else if (intent
                    .getAction()
                    .equals(Constant.BROADCAST_FOR_ACCEPTED_REJECTED_DRIVER_CANCEL)) {
                // Result of the driver's own cancel request. Approved ("1") stops the timers and
                // resets on OK; rejected leaves the order running and re-arms the cancel-push
                // check.
                Log.v("In MyBrodCastClass",
                        " BROADCAST_FOR_ACCEPTED_DRIVER_CANCEL ");

                if (Constant.CANCEL_APPROVED_STATUS.equals("1")) {

                    try {

                        if (timer_contacting != null) {
                            timer_contacting.cancel();
                            timer_contacting = null;
                        }

                        if (mCountDownTimer_unload != null) {
                            mCountDownTimer_unload.cancel();
                            mCountDownTimer_unload = null;
                        }
                        if (timer2 != null) {
                            timer2.cancel();
                            timer2 = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // No further cancel pushes are expected for this order.
                    myPreferencesForCheck.setCheckCancelTripPushComes(false);
                    // Clears the notification posted for this push under id 9.
                    Constant.mNotificationManager.cancel(9);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setTitle(R.string.taxi_title);
                    builder.setMessage(R.string.accepted_cancel_trip)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();

                                            resetChecks_onCANCEL(myPreferencesForCheck);
                                            requestResponse = "";
                                            goToFirstScreen();
                                        }
                                    });
                    AlertDialog alert = builder.create();

                    alert.show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setTitle(R.string.taxi_title);
                    builder.setMessage(R.string.rejected_cancel_trip)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            // Rejected: the cancel-push check is turned back on so
                                            // that a later cancel request can be answered.
                                            myPreferencesForCheck
                                                    .setCheckCancelTripPushComes(true);
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }

            } else if (intent.getAction().equals(Constant.BROADCAST_FOR_CUSTOMER_ON_BOARD)) {

                // Customer boarded, reported by push: cancel is withdrawn, ending the trip is
                // allowed after five minutes, and the contacting timers and alerts are cleared. A
                // dialog then draws the route to the destination on OK when one exists.
                Log.v("In MyBrodCastClass",
                        " BROADCAST_FOR_CUSTOMER_ON_BOARD ");
                // Cancel is not offered once the customer is on board.
                cancel_available = false;
                myPreferencesForCheck.setOnBoard(false);

                // 300000 ms = five minutes. Unlike startTrip, this only enables ending the trip
                // and does not reveal the bar.
                mCountDownTimer_unload = new CountDownTimer(300000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        unload_activate = true;
                    }
                };

                mCountDownTimer_unload.start();

                // ////***ending code for unload checking***///////////////////////////////////////

                if (alert_noShowOrContinue != null) {
                    // Closes the no-show-or-continue choice, since the customer has arrived.
                    alert_noShowOrContinue.dismiss();
                    alert_noShowOrContinue = null;
                }

                if (timer_contacting_no_show != null) {
                    timer_contacting_no_show.cancel();
                    timer_contacting_no_show = null;
                }

                if (timer_contacting != null) {
                    timer_contacting.cancel();
                    timer_contacting = null;
                }

                // Clears the notifications for this order stage.
                Constant.mNotificationManager.cancelAll();

                // ///////////////////////////////////////////////////////////
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle(R.string.taxi_title);
                builder.setMessage(R.string.customer_coming_out).setCancelable(false)
                        .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // //**Start the process for showing the
                                // route between pickup and
                                // destiantion****************
                                if (!(customerRequestBean.getDestLat().equals("0.0"))
                                        && !(customerRequestBean.getDestLong().equals("0.0"))) {
                                    // Runs only when both destination strings differ from "0.0".
                                    System.out.println("HomeMapActivity 2055"
                                            + mOtherDriversList.size());
                                    mMap.getUiSettings().setCompassEnabled(true);
                                    mMap.getUiSettings().setAllGesturesEnabled(true);
                                    mMap.setTrafficEnabled(true);
                                    mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

                                    fromPosition = new LatLng(Constant.LATITUDE_VALUE_IE6,
                                            Constant.LONGITUDE_VALUE_IE6);

                                    toPosition = new LatLng(Double.parseDouble(customerRequestBean.getDestLat()),
                                            Double.parseDouble(customerRequestBean.getDestLong()));
                                    // A one-off route draw from the driver to the destination.
                                    GetRouteTask getRoute = new GetRouteTask();
                                    getRoute.execute();

                                }
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

                // Rebuilds the menu so the cancel item disappears.
                getActivity().invalidateOptionsMenu();
            } else if (intent.getAction().equals(Constant.BROADCAST_FOR_CREDIT_PAYMENT_STATUS)) { //Credit Card Payment Action performed by the customer.
                // The stored pay response decides success or failure; no reason text comes with
                // the push.
                creditPaymentFailedActions("");
            }

        }

    }

    /**
     * Downloads the stored audio file to the given path in the background. When play is true it
     * marks the message read on the server, then plays it afterwards.
     */
    private class DownloadFile extends AsyncTask<File, Integer, String> {
        /**
         * This dialog shadows the fragment's shared dialog field.
         */
        ProgressDialog dialog;
        boolean play;

        DownloadFile(boolean shouldPlay) {
            play = shouldPlay;

        }

        @Override
        protected void onPreExecute() {
            // The dialog is prepared only for downloads that play afterwards.
            if (play) {
                super.onPreExecute();
                dialog = new ProgressDialog(context);

                dialog.setTitle(R.string.please_wait);
                dialog.setMessage(getResources().getString(R.string.downloading_files_msg) + "...");

            }
        }


        @Override
        protected String doInBackground(File... Filepath) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // The download name comes from the stored audio file name, the same one openFile
                // used for the path.
                URL url = new URL(
                        "https://dispatch.example/new_web/uploads/recordings/"
                                + myPreferences.getAudioFile());

                URLConnection conexion = url.openConnection();
                conexion.connect();

                // The body is copied in 1 KB chunks until read returns -1.
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(Filepath[0]);

                byte data[] = new byte[1024];
                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // Set only after a full copy, so a failed download leaves the path unchanged.
                audioFilePath = Filepath[0].getAbsolutePath();

                // The message is marked read only when it is about to be played.
                if (play) {
                    new ServerConnection(context).update_audio_status_read(myPreferences.getDRIVERID());

                }

            } catch (Exception e) {
                e.printStackTrace();
                try { if (output != null) output.close(); } catch (Exception ignore) { }
                try { if (input != null) input.close(); } catch (Exception ignore) { }
                Filepath[0].delete(); // a part-written file would be played as the whole message next time
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // playAudio uses whatever audioFilePath holds and shows a toast when it is null.
            if (play) {
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
                try {

                    playAudio();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the final fare to the server to execute the payment. The server's success value is
     * stored as the pay response: "1" shows success and resets, and anything else goes to
     * creditPaymentFailedActions with the server's reason text.
     */
    class MakeCreditCardPayment extends AsyncTask<String, Void, String> {

        /**
         * total and tax arrive as whole-number strings from paymentDialogViewer or from the retry
         * values saved on the bean.
         */
        String total = "0", tax = "0", resp = "";

        MakeCreditCardPayment(String totalAmount, String taxAmount) {
            total = totalAmount;
            tax = taxAmount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before the call so an old success is not read if this one fails.
            myPreferences.setCreditPayResponse(0);
            // Uses the shared dialog field, which onPostExecute closes.
            dialog = ProgressDialog.show(context, getResources().getString(R.string.please_wait),
                    getResources().getString(R.string.executing_pay_text) + "...", false);
        }

        @Override
        protected String doInBackground(String... ids) {
            // ids[0] is sent as the payment identifier; callers pass "".
            String res = new ServerConnection(context)
                    .doPost_Payment_Mobile("https://dispatch.example/new_web/index.php/driver_con/driverExecuteTripPayment", customerRequestBean.getTripId(),
                            customerRequestBean.getRequestId(), ids[0], total, tax);
            if (res != null) {
                Log.e("resp", "resp" + res);

                try {
                    // The reply is JSON with a "success" field and an optional "response_string"
                    // reason.
                    JSONObject jobj = new JSONObject(res);
                    String success = jobj.getString("success");
                    resp = jobj.optString("response_string");

                    // A non-numeric success throws, the catch swallows it, and "" is returned.
                    myPreferences.setCreditPayResponse(Integer.parseInt(success));
                    return success;
                } catch (Exception e) {
                }
            }
            // A null reply or a parse failure returns "", which counts as failure.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Runs once: the dialog is dismissed and set to null.
                while (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (result.equals("1")) {
                    // 5000 ms with a single tick interval: it fires once. If OK is not pressed in
                    // time, it closes the dialog and resets to idle itself.
                    final CountDownTimer cd = new CountDownTimer(5000, 5000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // myAlert is the success dialog assigned just below, before the timer
                            // starts.
                            myAlert.dismiss();
                            goToFirstScreen();
                        }
                    };

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(R.string.app_name);
                    alert.setMessage(String.format("%s.\n%s !!!!", getString(R.string.payment_success_text), getString(R.string.trip_completed_text)));
                    alert.setCancelable(false);
                    alert.setPositiveButton(R.string.ok_text,
                            new DialogInterface.OnClickListener() {
                                // OK stops the auto-close, then sends journey complete on a
                                // thread, and "unload" resets the screen.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (cd != null)
                                        cd.cancel();
                                    Thread mThread = new Thread() {
                                        public void run() {
                                            super.run();
                                            new ServerConnection(context).doPost_UnLoad("https://dispatch.example/new_web/index.php/driver_con/driverJourneyComplete",
                                                    myPreferences.getDRIVERID(),
                                                    customerRequestBean.getRequestId(),
                                                    myPreferences.getDRIVERSESSION());

                                            Message message = Message.obtain();
                                            message.obj = "unload";
                                            myhandler.sendMessage(message);
                                        }
                                    };
                                    mThread.start();
                                }
                            });
                    // Stored in myAlert so the timer and goToFirstScreen can dismiss it.
                    myAlert = alert.create();
                    myAlert.show();
                    cd.start();

                } else {
                    // resp holds the server's reason text, or is empty.
                    creditPaymentFailedActions(resp);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Payment", e.toString());
            }
        }
    }

    /**
     * Asks the server to notify the customer to pay by card with the given amounts. The result of
     * the customer's payment comes later through the payment status broadcast.
     */
    class RequestCustomerForCardPayment extends AsyncTask<Void, Void, String> {

        String total = "", tax = "";

        RequestCustomerForCardPayment(String totalAmount, String taxAmount) {
            total = totalAmount;
            tax = taxAmount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, null, getResources().getString(R.string.please_wait) + "...", false);
            dialog.show();
            // End trip stays disabled until creditPaymentFailedActions enables it again.
            end_trip.setEnabled(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The same payment call shape as MakeCreditCardPayment, with an empty payment
            // identifier.
            String res = new ServerConnection(context)
                    .doPost_Payment_Mobile("https://dispatch.example/new_web/index.php/driver_con/driverNotifyCustomerForCreditPayment", customerRequestBean.getTripId(),
                            customerRequestBean.getRequestId(), "", total, tax);
            String success = "";
            if (res != null) {
                Log.e("resp", "resp" + res);
                // success stays "" for a null reply, which counts as failure.
                success = new ParseInfo().getSuccess(res);
            }
            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Closes the progress dialog from onPreExecute.
                dialog.dismiss();

                // "1" means the customer was notified; the driver waits for the payment status
                // push.
                if (result.equals("1")) {
                    Toast.makeText(context, getResources().getString(R.string.wait_customer_response), Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(context, getResources().getString(R.string.something_wrong_text) + " \n" + getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Payment", e.toString());
            }
        }
    }

    // ////////////////////****//////////////////Code for getting the distance in
    // kilometers and approximate time between cab
    // and the address///////////

    class getDistanceAndTime extends AsyncTask<Void, Void, Void> {

        /**
         * Fetches the road distance and time from the driver to the pickup point into the distance
         * and time fields, then shows them in the pickup panel. Those fields are also sent with
         * the accept reply and the location posts.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {

                // A bad coordinate string throws here; the catch keeps the earlier values.
                ArrayList<String> mListOfGoogleDistTime = new ServerConnection(
                        context)
                        .getDistanceBetweenSourceandDestination(
                                Constant.LATITUDE_VALUE_IE6,
                                Constant.LONGITUDE_VALUE_IE6,
                                Double.parseDouble(customerRequestBean
                                        .getLat()), Double
                                        .parseDouble(customerRequestBean
                                                .getLng()));
                if (mListOfGoogleDistTime != null) {
                    // Index 2 is the distance and index 1 the time, the same indexes myhandler
                    // uses.
                    distance = mListOfGoogleDistTime.get(2);
                    time = mListOfGoogleDistTime.get(1);

                }
            } catch (Exception e) {
                Log.e("GetDistanceTime", e.toString());
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reads from the fragment's cached view.
            TextView txtDistance = (TextView) view
                    .findViewById(R.id.txtDistanceOrder);
            txtDistance.setText(distance);
            TextView txtTime = (TextView) view
                    .findViewById(R.id.txtTimeOrder);
            txtTime.setText(time);
        }

    }

    /**
     * One request poll. Posting the driver's location with an empty request id also returns any
     * pending request. A found request is parsed into the bean and the alert sound starts. If the
     * driver is still idle when it finishes, the request is shown with its details and route.
     */
    public class UpdateCustReqAsync extends AsyncTask<Object, Object, Boolean> {
        /**
         * cost is taken from the flat rate when that is not "0", otherwise from the estimate.
         */
        String totalPick = "", totalNoShow = "", cost = "";

        @Override
        protected void onPreExecute() {
            try {
                // The dialog is shown only for polls started by a request push.
                if (fromRequest)
                    dialog = ProgressDialog.show(context, null,
                            getResources().getString(R.string.loading_msg), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {

                // Cleared so that a failed call is not read as the previous answer.
                requestResponse = "";
                // No poll while a request is already on offer.
                if (countdownTimer == null) {
                    // The empty request id marks this as an idle location update.
                    requestResponse = new ServerConnection(context)
                            .doPost_Location_Update(
                                    "https://dispatch.example/new_web/index.php/driver_con/updateDriverLocation",
                                    "" + Constant.LONGITUDE_VALUE_IE6, ""
                                            + Constant.LATITUDE_VALUE_IE6,
                                    myPreferences.getDRIVERID(), "",
                                    myPreferences.getDRIVERSESSION(), distance,
                                    time);

                    // Stop Audio Chat Service
                    serviceIntentAudio.setClassName(context
                                    .getPackageName(),
                            AudioPlayerSvc.class.getName());
                    // The earlier alert sound is stopped before checking for a new request.
                    if (isServiceRunning("com.welnoVan.AudioPlayerSvc")) {
                        context.stopService(serviceIntentAudio);
                    }

                    // A null or empty reply returns false and nothing is shown.
                    if (requestResponse != null && !requestResponse.equals("")) {
                        // Request status "1" means a request is waiting for this driver.
                        if (new ParseInfo().getRequestStatus(requestResponse)
                                .equals("1")) {
                            customerRequestBean = new ParseInfo()
                                    .getCustomer_request_by_isRequest(
                                            requestResponse, context);

                        }
                        // No bean means nothing to show.
                        if (customerRequestBean == null) {
                            return false;
                        }
                        // Start the request alert audio service
                        serviceIntentAudio.putExtra("status", "fore");
                        // The alert sound plays in the foreground mode set by the status extra.
                        context.startService(serviceIntentAudio);

                        // Stored so the no-show and chat paths can check it later.
                        myPreferences.setRequestSource(customerRequestBean
                                .getRequestSource());

                        // Counts shown in the pickup panel when the request appears.
                        totalPick = customerRequestBean.getTotalPickUp();
                        totalNoShow = customerRequestBean.getNoShow();

                        if (!customerRequestBean.getFlatRate().equals("0"))
                            cost = customerRequestBean.getFlatRate();
                        else
                            cost = customerRequestBean.getEstimatedCost();

                        // ///////////////////////////////////////////////////////////////////////////
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.e("Loc listen Avail", e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Shown only if nothing was accepted while the poll ran.
            if (result && !inAcceptedRequest
                    && !myPreferencesForCheck.getAcceptCustomerRequest()) {
                try {
                    // Never started; its non-null value is the offered-request flag that pauses
                    // polling and position updates.
                    countdownTimer = new CountDownTimer(0, 0) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    };

                    // Looked up again from the cached view before it is shown.
                    layout_pick_details = (RelativeLayout) view
                            .findViewById(R.id.layoutForPickupDetails);
                    layout_pick_details.setVisibility(View.VISIBLE);
                    // Close Lock for Sliding drawer
                    SlidingMain.lockDrawer(1);
                    // //////////////////////////////
                    inAcceptedRequest = true;
                    // Fills the distance and time labels when the lookup returns.
                    new getDistanceAndTime().execute();

                    TextView pickLoc = (TextView) view
                            .findViewById(R.id.txtPickupLocOrder);
                    pickLoc.setText(customerRequestBean
                            .getPickUpLocation());

                    TextView successOrders = (TextView) view
                            .findViewById(R.id.txtSuccessValOrder);
                    successOrders.setText(customerRequestBean
                            .getTotalPickUp());

                    TextView cancelOrders = (TextView) view
                            .findViewById(R.id.txtFailureValOrder);
                    cancelOrders.setText(customerRequestBean
                            .getNoShow());

                    // The poll answer has been used, so it is cleared.
                    requestResponse = "";

                    // ////////////Draw route to pick up location///////////////
                    fromPosition = new LatLng(Constant.LATITUDE_VALUE_IE6,
                            Constant.LONGITUDE_VALUE_IE6);

                    // The route runs from the driver to the pickup point.
                    toPosition = new LatLng(Double.parseDouble(customerRequestBean
                            .getLat()), Double.parseDouble(customerRequestBean
                            .getLng()));

                    // Because countdownTimer is now set, the route task fits the camera around
                    // both points.
                    GetRouteTask getRoute = new GetRouteTask();
                    getRoute.execute();
                    // ///////////////////////////////////////////////////////////////////////

                    // * Until Customer reaches his destination do not allow
                    // any new request at HandleRequest
                    // * Until Customer reaches his destination Driver is in
                    // accept mode thats why still we are
                    // * checking for CancelTrip
                    myPreferencesForCheck
                            .setCheckCancelTripPushComes(true);

                } catch (Exception ex) {
                    // An IllegalStateException, for example from resources after detach, resets
                    // the screen; other errors are only logged.
                    Log.e("Layouts ", ex.toString());
                    if (ex instanceof IllegalStateException)
                        goToFirstScreen();
                }
            }
            // Reset so the next poll stays silent unless another push sets it.
            fromRequest = false;

            try {
                // Closes the loading dialog from onPreExecute, or any dialog left in the shared
                // field.
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Fetches driving directions between fromPosition and toPosition, then redraws the map with a
     * passenger marker, a taxi marker and the route line.
     */
    private class GetRouteTask extends AsyncTask<String, Void, String> {
        /**
         * Prepared here but never shown.
         */
        private ProgressDialog Dialog;
        /**
         * Empty unless the fetch succeeds; it hides the fragment's response field inside this
         * task.
         */
        String response = "";

        @Override
        protected void onPreExecute() {
            Dialog = new ProgressDialog(context);
            Dialog.setMessage(getResources().getString(R.string.loading_route));
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // No network means no request, and the result stays empty.
                if (ServerConnection.isConnectingToInternet(context)) {
                    // The parsed document is stored in the shared field for onPostExecute.
                    document = v2GetRouteDirection.getDocument(fromPosition,
                            toPosition, "driving");
                    // Marks the document as usable for this run.
                    response = "Success";
                }
            } catch (Exception e) {
                Log.e("Route Exception1", e.toString());

            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            // clear() removes every marker and line, so both markers are added again below.
            mMap.clear();
            if (customerMarker != null) {
                customerMarker.remove();
                customerMarker = null;
            }
            // One MarkerOptions is reused: first for the draggable passenger marker, then changed
            // for the fixed taxi marker.
            markerOptions = new MarkerOptions();
            markerOptions.icon(passengerIcon);
            markerOptions.position(toPosition);
            markerOptions.draggable(true);
            customerMarker = mMap.addMarker(markerOptions);

            if (driverMarker != null) {
                driverMarker.remove();
                driverMarker = null;
            }
            // Icon, position and draggable are overwritten, so the second marker takes nothing
            // from the first.
            markerOptions.icon(taxiIcon);
            markerOptions.position(fromPosition);
            markerOptions.draggable(false);
            driverMarker = mMap.addMarker(markerOptions);

            // The line is drawn only after a successful fetch; otherwise a network toast appears
            // and only the markers remain.
            if (response.equalsIgnoreCase("Success")) {
                try {
                    ArrayList<LatLng> directionPoint = v2GetRouteDirection
                            .getDirection(document);
                    // An empty point list draws no line.
                    if (directionPoint.size() != 0) {
                        // Width and color come from resources, so they can be styled without code
                        // changes.
                        PolylineOptions rectLine = new PolylineOptions()
                                .width(getResources().getDimension(R.dimen.width_route_line))
                                .color(getResources().getColor(R.color.polyline));

                        for (int i = 0; i < directionPoint.size(); i++) {
                            rectLine.add(directionPoint.get(i));
                        }
                        mMap.addPolyline(rectLine);
                    }
                } catch (Exception e) {
                    Log.e("Route Exception", e.toString());
                }

            } else {
                Toast.makeText(HomeMapActivity.this.context,
                        "Problem in network connection...", Toast.LENGTH_SHORT)
                        .show();
            }
            // While a request is on offer, the camera fits both ends with 200 px padding so the
            // driver sees the whole approach.
            if (countdownTimer != null) {
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                b.include(fromPosition);
                b.include(toPosition);
                LatLngBounds bounds = b.build();
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        200));
            }
        }
    }

    /**
     * Fetches online drivers for the menu action. A non-empty list opens AudioRecordings or
     * OnlineDrivers, chosen by isAudioChat, and passes the list and the driver id. A null or empty
     * list shows an alert.
     */
    class GetDriversList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs whatever the order state; the result replaces the shared list.
            mNewDriversList = new ServerConnection(context).getOnlineDrivers("https://dispatch.example/new_web/index.php/driver_con/driverGetOnlineDrivers", myPreferences.getDRIVERID());


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (mNewDriversList != null && mNewDriversList.size() != 0) {
                // Background refreshes pause while the next screen is in front.
                myPreferences.setACTIVITYSTATE(false);
                Intent i;

                if (isAudioChat)
                    i = new Intent(context, AudioRecordings.class);
                else
                    i = new Intent(context, OnlineDrivers.class);

                // The list is passed serialized under "key" and the driver id under "driver_id".
                Bundle bundleObject = new Bundle();
                bundleObject.putSerializable("key", mNewDriversList);
                bundleObject.putString("driver_id", myPreferences.getDRIVERID());
                i.putExtras(bundleObject);
                startActivity(i);
            } else {
                // Shown when the fetch failed or no other driver is online.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.taxi_title);
                builder.setMessage(getString(R.string.no_online_drivers_text) + " !!!!")
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }
    }


}
