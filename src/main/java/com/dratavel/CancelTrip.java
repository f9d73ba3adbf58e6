/*
 * Lets the driver cancel a trip by picking one of three mutually exclusive preset reasons and
 * adding an optional message. The yes button, after a confirmation dialog, posts them to the
 * server on a worker thread. The worker reports back through mHandler, which finishes the activity
 * with a result that depends on the stored request source, or shows a network toast on failure.
 * While the screen is open, one receiver handles six trip broadcasts, each of which either closes
 * the screen or shows an alert. The HelperBean in-cancel flag is set in onCreate and cleared on
 * every exit path shown here except onDestroy.
 */
package com.dratavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.driver.bean.HelperBean;
import com.norbevik.ParseInfo;

public class CancelTrip extends Activity implements View.OnClickListener {

	private Context context;
	private ImageView reason1,reason2,reason3,reason_noshow;
	/**
	 * Shared across instances; onCreate cancels any running timer and resets this field to null.
	 */
	public static CountDownTimer timer_not_show =null;
	private Button yes,no;
	/**
	 * Text of the selected preset reason, or "" when none is selected; the yes button refuses to
	 * proceed while it is blank.
	 */
	private String added_Reason = "";
	private EditText msg;
	private MyPreferences myPreferences; 
	private MyPreferencesForCheck myPreferencesForCheck;
	private MyBrodCastClass myBroadCast=new MyBrodCastClass();
	private static String reqId ="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_trip);
		
		context=this;
		// The same receiver is registered once per action; the single unregisterReceiver call in
		// onDestroy drops all six registrations.
		registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTICANCEL));
		registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTI_REACHDESTI));
		registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTI_NOSHOW));
		registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTI_ONBOARD));
		registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTI_CALLBACK));
		registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTI_DIS_MESSAGE));
		
		myPreferences = new MyPreferences(getApplicationContext());
		myPreferencesForCheck = new MyPreferencesForCheck(getApplicationContext());
		HelperBean.setInCancelActivity(true);
		// The launching intent must carry extras; without them getExtras returns null and onCreate
		// throws.
		reqId =getIntent().getExtras().getString("req_id");
		try {
			if(timer_not_show!=null)
			{
				timer_not_show.cancel();
				timer_not_show=null;
			}
		}
		catch (Exception e) {
		}
		
		reason1 = (ImageView)findViewById(R.id.reason1);
		reason2 = (ImageView)findViewById(R.id.reason2);
		reason3=(ImageView)findViewById(R.id.reason3);
		
		reason1.setBackgroundResource(R.drawable.uncheck);
		reason2.setBackgroundResource(R.drawable.uncheck);
		reason3.setBackgroundResource(R.drawable.uncheck);
		
		msg = (EditText) findViewById(R.id.cancel_msg);
		InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msg.getWindowToken(), 0);
		
		
		reason1.setOnClickListener(this);
		reason2.setOnClickListener(this);
		reason3.setOnClickListener(this);
		
		no=(Button)findViewById(R.id.no);
		no.setOnClickListener(this);
		yes=(Button)findViewById(R.id.yes);
		yes.setOnClickListener(this);
	}
	
	/**
	 * Every preset selection and deselection goes through this setter; the yes handler reads
	 * added_Reason directly.
	 */
	public void setAddedReason(String str)
	{
		added_Reason = str;
	}
	
	/** Sends the cancellation and returns the server's answer, or null; runs on the caller's thread. */
	public String cancel_Trip(final String reason, final String cancel_type)
	{
		 // Reads the request id from the launching intent and the session from MyPreferences, and
		 // blocks until the POST returns, so it is called only from the worker thread in onClick.
		 return
		    	  new ServerConnection(context).doPost_Cancel_Trip("https://taxi-service.example/new_web/index.php/driver_con/driverPickupCancel",
		    			  getIntent().getExtras().getString("req_id"),reason,cancel_type,myPreferences.getDRIVERSESSION());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is cleared after super.onBackPressed, which finishes the activity.
		HelperBean.setInCancelActivity(false);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Removes all registrations made in onCreate and ignores any exception; the in-cancel
			// flag is not touched here.
			unregisterReceiver(myBroadCast);
		}catch(Exception Ex){
		
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each preset image toggles within a radio group. A tap zeroes the other counters; if its
		// own counter was 0, the counter becomes 1, its text becomes added_Reason, and only this
		// image shows the check. If the counter was already 1, it resets and the reason is
		// cleared. For example, tapping reason1 and then reason2 leaves reason1Checked at 0 and
		// added_Reason holding the customer-far text.
		if(v.equals(reason1))
		{
			reason2Checked=0;
			reason3Checked=0;
			reasonNoShowChecked=0;
			if(reason1Checked==0)
			{
				reason1Checked++;
				setAddedReason(getResources().getString(R.string.cab_broke_msg));
				reason1.setBackgroundResource(R.drawable.check);
				reason2.setBackgroundResource(R.drawable.uncheck);
				reason3.setBackgroundResource(R.drawable.uncheck);
			}
			else{
				reason1Checked=0;
				setAddedReason("");
				reason1.setBackgroundResource(R.drawable.uncheck);
				reason2.setBackgroundResource(R.drawable.uncheck);
				reason3.setBackgroundResource(R.drawable.uncheck);
			}
		}

		else if(v.equals(reason2))
		{
			reason1Checked=0;
			reason3Checked=0;
			reasonNoShowChecked=0;
			if(reason2Checked==0)
			{
				reason2Checked++;
				setAddedReason(getResources().getString(R.string.customer_far_msg));
				reason1.setBackgroundResource(R.drawable.uncheck);
				reason2.setBackgroundResource(R.drawable.check);
				reason3.setBackgroundResource(R.drawable.uncheck);
			}
			else{
				reason2Checked=0;
				setAddedReason("");
				reason1.setBackgroundResource(R.drawable.uncheck);
				reason2.setBackgroundResource(R.drawable.uncheck);
				reason3.setBackgroundResource(R.drawable.uncheck);

			}
		}

		else if(v.equals(reason3))
		{
			reason1Checked=0;
			reason2Checked=0;
			reasonNoShowChecked=0;
			
			if(reason3Checked==0)
			{
				reason3Checked++;
				setAddedReason(getResources().getString(R.string.have_emergency_msg));
				reason1.setBackgroundResource(R.drawable.uncheck);
				reason2.setBackgroundResource(R.drawable.uncheck);
				reason3.setBackgroundResource(R.drawable.check);
			}
			else{
				reason3Checked=0;
				setAddedReason("");
				reason1.setBackgroundResource(R.drawable.uncheck);
				reason2.setBackgroundResource(R.drawable.uncheck);
				reason3.setBackgroundResource(R.drawable.uncheck);
			}
			
		}
		
		else if(v.equals(no))
		{
			// Leaves without contacting the server and returns RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED);
			HelperBean.setInCancelActivity(false);
			finish();
		}
		else if(v.equals(yes))
		{
			// Only the preset reason is required; the free-text message may be empty.
			if(added_Reason.trim().length()==0)
			{
				Toast.makeText(this, getResources().getString(R.string.cancel_reason), 
						Toast.LENGTH_SHORT).show();
			}
			else
			{

				// Preset text "A" with the message "late" gives "A,late"; an empty message gives
				// "A,", so the comma is always present.
				final String reason = added_Reason+","+msg.getText().toString();
		
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
				mBuilder.setTitle(R.string.taxi_title);
				mBuilder.setMessage(R.string.cancel_without_noshow)
				.setCancelable(false)
				.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
						// The network call runs off the main thread, so the worker touches no
						// views and posts both outcomes to mHandler.
						Thread mThread = new Thread(){
							@Override
							public void run() {
								// Any answer whose parsed success field is not "1" counts as
								// failure; for example, "0" posts "error" and leaves the
								// preferences unchanged.
								if(!new ParseInfo().getSuccess(cancel_Trip(reason, "0")).equals("1")) {
									mHandler.sendMessage(Message.obtain(mHandler, 0, "error"));
									return;
								}
								
								// These preference flags are written only after the server
								// confirms the cancellation, and before the screen closes.
								MyPreferencesForCheck myPreferencesForCheck = new MyPreferencesForCheck(CancelTrip.this); 
								myPreferencesForCheck.setCheckForRequest(true);
								myPreferencesForCheck.setREQUESTPUSHCOMES(false);
								myPreferencesForCheck.setAcceptCustomerRequest(false);	
		    					
								
		    					// handleMessage dispatches on msg.obj, so the strings
		    					// "cancle_trip" and "error" must match it exactly.
		    					Message msg = Message.obtain();
		    					msg.obj = "cancle_trip";
		    					mHandler.sendMessage(msg);
							}
						};
						mThread.start();
					}
				}).setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = mBuilder.create();
				alert.show();
			}
		}

	}

	/**
	 * Created during construction on the main thread, so its messages run where finish and Toast
	 * are allowed. A request source of "1" (case-insensitive) returns RESULT_OK; any other source
	 * returns RESULT_CANCELED, and both paths clear the flag.
	 */
	Handler mHandler = new Handler(){
	    public void handleMessage(Message msg) {
	    	if(msg.obj.equals("cancle_trip")){
	    		if(myPreferences.getRequestSource().equalsIgnoreCase("1")){ 
					setResult(RESULT_OK);
		    		HelperBean.setInCancelActivity(false);
					finish();
				}
	    		else{
	    			setResult(RESULT_CANCELED);
	    			HelperBean.setInCancelActivity(false);
					finish();
				}
	    	}
	    	else if(msg.obj.equals("error")) { 
	    		Toast.makeText(CancelTrip.this, R.string.check_network, Toast.LENGTH_SHORT).show();
	    	}
	    }
	};
	
	/**
	 * Shared exit for the broadcast dialogs: it reports RESULT_OK, clears the flag and finishes.
	 */
	private void end()
	{
		setResult(RESULT_OK);
		HelperBean.setInCancelActivity(false);
		finish();
	}
	/**
	 * Toggle state for the presets: 0 means unselected and 1 means selected; after any click, at
	 * most one of the three is 1.
	 */
	int reason1Checked=0,reason2Checked=0,reason3Checked=0,reasonNoShowChecked=0;
	/**
	 * Each branch compares the broadcast action; the alerts are non-cancelable, so the driver must
	 * press their button.
	 */
	class MyBrodCastClass extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTICANCEL)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CancelTrip.this);
				builder.setTitle(R.string.taxi_title);
				// A missing source extra falls through to the dispatcher text; "dis" and "cus"
				// select their own messages.
				if(intent.getStringExtra("source") != null){
					
				if(intent.getStringExtra("source").equals("dis")){
					
					builder.setMessage(R.string.dispatcher_cancel_trip).setCancelable(false)
					.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();
							end();
								
						}
					});

				}
				else if(intent.getStringExtra("source").equals("cus")){
					builder.setMessage(R.string.customer_cancel_trip).setCancelable(false)
					.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();
							end();
								
						}
					});

				}
				
				}
				else{
						builder.setMessage(R.string.dispatcher_cancel_trip).setCancelable(false)
						.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
								end();
									
							}
						});
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
			else if(intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTI_REACHDESTI)){
				AlertDialog.Builder builder = new AlertDialog.Builder(CancelTrip.this);
				builder.setTitle(R.string.taxi_title);
				builder.setMessage(R.string.trip_completed).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Trip completion also clears the onboard flag before the screen reports
						// RESULT_OK.
						myPreferencesForCheck.setONBOARDC2DM(false);	
						end();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
			else if(intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTI_CALLBACK)){
				// A callback notice only informs the driver; its button dismisses the alert and
				// the screen stays open.
				AlertDialog.Builder builder = new AlertDialog.Builder(CancelTrip.this);
				builder.setTitle(R.string.taxi_title);
				builder.setMessage(R.string.call_back_text).setCancelable(false)
				.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
			else if(intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTI_NOSHOW)){
			    	// No-show and onboard close the screen at once without setting a result, so
			    	// the caller receives the default RESULT_CANCELED.
			    	HelperBean.setInCancelActivity(false);
					finish();
			    }
			else if(intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTI_ONBOARD)){
				HelperBean.setInCancelActivity(false);
				finish();
			}
			
			else if(intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTI_DIS_MESSAGE)){ 
				AlertDialog.Builder builder = new AlertDialog.Builder(CancelTrip.this);
				builder.setTitle(R.string.taxi_title);
				// The message is read from the static Constant.DISPATCHER_MESSGAE at the moment
				// the broadcast arrives.
				builder.setMessage(Constant.DISPATCHER_MESSGAE).setCancelable(false)
				.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
}
