/*
 * Shows one chat conversation between the driver and a single counterpart, identified by
 * receiver_id, receiver_type and trip_id from the launching intent. GetMessages fetches the
 * conversation in three cases: on resume, every 30 seconds while the screen is in the foreground,
 * and when a message broadcast arrives for this conversation. Each result replaces mChatBeans, and
 * updateView turns the new entries into row views that MyAdapter hands to the list as they are.
 * Sending posts on a worker thread, then appends a local ChatBean on the main thread. Other trip
 * broadcasts close the screen, and messages for other conversations pop up a dialog that can
 * reopen this activity for that sender.
 */
package com.dratavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.driver.bean.ChatBean;
import com.norbevik.ParseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChat extends Activity {
	private EditText msg;
private Context context; 
private Timer timer = null;

private MyPreferences myPreferences ;

private Receiver_Row_View receiverRowView;
private Sender_Row_View senderRowView;
// periodically polls the server for incoming messages
private Timer timerMsgCheck;

private MyBrodCastClass myBroadCast = new MyBrodCastClass();

 /**
  * Header text showing the counterpart's name, filled either at once or after GetDriverName
  * finishes.
  */
 TextView identity ;



     /**
      * Read from the launching intent in onCreate; only trip_id is turned back into "" when its
      * extra is missing.
      */
     String receiver_id = "";
	 String receiver_type = "";
	 String trip_id = "";

	/**
	 * Shared by the header lookup and the broadcast receiver, so a message from another
	 * conversation can overwrite it.
	 */
	String name = "";
	int oldSize = 0;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	 setContentView(R.layout.mychat);
	
	     // Clears all pending notifications, since the user is now looking at the chat; any
	     // failure is ignored so the screen still opens.
	     try{
	        	Constant.mNotificationManager.cancelAll();
	     }
	     catch(Exception ex){}
	 context = this;
	Button send = (Button) findViewById(R.id.send);
	 msg = (EditText) findViewById(R.id.textmsg);
	ListView listview = (ListView) findViewById(R.id.listView1);
	identity = (TextView) findViewById(R.id.chatIdentity);
	try{
	    	 receiver_id = getIntent().getStringExtra("receiver_id");
	    	 Log.e("","receiver: "+ receiver_id);
	    	 receiver_type = this.getIntent().getStringExtra("receiver_type");
	    	 Log.e("","receiver: "+ receiver_type);
	    	 trip_id = getIntent().getStringExtra("trip_id");
	    	 Log.e("","trip: "+ trip_id);
	    	 }catch(Exception ex){Log.e("Chat Class",ex.toString());}
	 
	 // Type "1" is shown as dispatcher and "2" triggers a background name lookup; any other value
	 // is shown as customer. If the receiver_type extra is missing, equals throws, the catch
	 // swallows it and the header stays empty.
	 try{
		 if(receiver_type.equals("1"))
		 {
			 name = "DISPATCHER";
			 identity.setText(name.toUpperCase());
		 }
		 else if(receiver_type.equals("2"))
		 {
			// The lookup runs in the background, so the log just below usually still prints the
			// old value of name.
			new GetDriverName().execute(new String[]{receiver_id});
		 }
		 else 
		 {
			 name = "CUSTOMER";
			 identity.setText(name.toUpperCase());
		 }
	 }
	 catch(Exception ex){ex.printStackTrace();}
	 
Log.v("name", "name: "+name);

	 if(trip_id==null)
		 trip_id = "";
	 
	 // One receiver instance is registered for seven actions and onReceive tells them apart by
	 // action.
	 registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTICANCEL));
	 registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTI_CALLBACK));
	 registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTI_DIS_MESSAGE));
	 registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTI_NOSHOW));
	 registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTI_REACHDESTI));
	 registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTI_ONBOARD));
	 registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_MESSAGE));
	 
	 // Static flag letting other code know a chat screen is open; onDestroy clears it.
	 ChatBean.setIn_chat_activity(true);
		myPreferences = new MyPreferences(MyChat.this);
		
		receiverRowView = new Receiver_Row_View(this);
		 senderRowView = new Sender_Row_View(this);
		
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input sends nothing.
				if(msg.getText().toString().trim().length()==0)
					return;
				
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// The text is captured before the thread starts, so edits typed while the request
				// runs do not change what is sent.
				final String messg = msg.getText().toString();
				Log.v("sent","sent:  "+ messg);
				
					Thread myThread = new Thread() {
				   	      public void run () {
				   	    	 final String s = new ServerConnection(context).doPost_Chatting_Send_Msg("https://driverapp.example/new_web/index.php/driver_con/driverSendChatMessage",receiver_id,receiver_type,
									messg,
									myPreferences.getDRIVERID(),
									trip_id );
				   	          try {
				   	        	// The response is handled on the main thread because it touches
				   	        	// the EditText, the list and Toasts.
				   	        	runOnUiThread(new Runnable()
								{
				   	            	 	public void run()
				   	            	 	{
				   	            	 		
				   	            		try{
				   	            		// A send counts as done only when the reply is JSON whose
				   	            		// "success" is "1". A null reply or any other value shows
				   	            		// the failure toast, and malformed JSON reaches the same
				   	            		// toast through JSONException.
				   	            		if(s!=null && new JSONObject(s).getString("success").equals("1"))
								    	 {
								    			 // Uses the same pattern convertTimeToLocal parses,
								    			 // so the locally added row gets a readable time.
								    			 SimpleDateFormat dateFormat = new SimpleDateFormat(
														"yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
												 String time = dateFormat.format(new Date());
												 
												 
												 msg.setText("");
												 oldSize = mChatBeans.size();
												 // Appended locally so the message shows at once; the
												 // next GetMessages result replaces the whole list.
												 ChatBean mChatBean = new ChatBean(time, receiver_id, myPreferences.getDRIVERID(), receiver_type, messg);
												 mChatBeans.add(mChatBean);
												 updateView();
								    	 }
								    	 else
								    	 {
								    			Toast.makeText(context, context.getResources().getString(R.string.sending_failed_try_again), Toast.LENGTH_SHORT).show();
								    	 }
				   	            		}
								    	 catch(JSONException e){e.printStackTrace();
								    			Toast.makeText(context, context.getResources().getString(R.string.sending_failed_try_again), Toast.LENGTH_SHORT).show();
								    	 }

				   	            	}
								});

				   	              
				   	          } catch (Exception e) {
								e.printStackTrace();
							}
							  }
	         
				   };
				   myThread.start();
				
			}
		});
		listview.setAdapter(myAdapter);
	ChatBean.setIn_chat_activity(true);
	
}
/**
 * Undoes what onCreate set up. Unregistering once is enough because the same receiver instance was
 * registered for every action.
 */
@Override
protected void onDestroy() {
	super.onDestroy();
	ChatBean.setIn_chat_activity(false);
	try{
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}
	}
	catch(Exception ex){}
	
	try{
		unregisterReceiver(myBroadCast);
		}catch(Exception r){}
}
/**
 * Stops polling while the screen is not in the foreground; onResume starts a fresh timer.
 */
@Override
protected void onPause() {
	super.onPause();
	ChatBean.setChat_activity_inpause(true);
	if(timerMsgCheck!=null)
	{
		timerMsgCheck.cancel();
		timerMsgCheck = null;
	}
	
	
}
@Override
protected void onStop() {
	
	super.onStop();
}

@Override
protected void onResume() {
	ChatBean.setChat_activity_inpause(false);
	
	
	super.onResume();
	 // Fetches at once; the timer below first fires after 30 seconds and then every 30 seconds.
	 new GetMessages().execute();


		timerMsgCheck = new Timer();
		timerMsgCheck.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the AsyncTask is started from the
				// main thread through runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						new GetMessages().execute();
					}
				});
			}
		}, 30 * 1000, 30 * 1000);

try
 {
	  Constant.mNotificationManager.cancel(Constant.NOTIFICATION_ID_FOR_CUSTOMER_SEND_MESSAGE);
 }catch(Exception ae){ ae.printStackTrace();}
}
/**
 * One prebuilt row view per chat entry, kept in the same order as mChatBeans, so index i in both
 * lists is the same message.
 */
private ArrayList<View>myView = new  ArrayList<View>();
private MyAdapter myAdapter = new MyAdapter();
/**
 * Serves the stored views directly and ignores convertView. getItem and getItemId return fixed
 * values because nothing here reads them.
 */
class MyAdapter extends BaseAdapter
{
	@Override
	public int getCount() {
		return myView.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return myView.get(position);
	}
	
}

private ArrayList<ChatBean> mChatBeans = new ArrayList<ChatBean>();
/**
 * Builds rows only for entries at indices from myView.size() upward. For example, with 5 rows
 * built and 7 entries it builds rows 5 and 6, and rows already built are left as they are.
 */
void updateView()
 { 
	try{
	for (int i = myView.size(); i < mChatBeans.size(); i++) {
		String time_local = convertTimeToLocal(mChatBeans.get(i)
				.getMsg_date());
		
		// A row uses the receiver style when the message was received by this driver and its
		// receiver type is "2"; every other message uses the sender style.
		if(mChatBeans.get(i).getReceived_by().equals(myPreferences.getDRIVERID()) && mChatBeans.get(i).getReceier_type().equals("2"))
			{
			myView.add(receiverRowView.getRowView(mChatBeans.get(i).getMsg(), time_local));
			
		} else
		{
			
			myView.add(senderRowView.getRowView(mChatBeans.get(i)
					.getMsg(), time_local));
		}
	}}catch(Exception je){je.printStackTrace();}
	// Runs even if the loop threw, so the rows built before the failure still appear.
	myAdapter.notifyDataSetChanged();
 }

/**
 * Looks up the name for a message from another driver and shows the pop-up. It keeps the name in
 * its own field, so the header name is not touched.
 */
class GetDriverName1 extends AsyncTask<String, Void, Void>
{
	 String driverName = "";
	 String message ="";
	 Bundle extras;
	public GetDriverName1(Bundle extras)
	{
		this.extras = extras;
	}
	@Override
	protected Void doInBackground(String... params) {
		String resp = new ServerConnection(context).getDriverNameForChat("https://driverapp.example/new_web/index.php/driver_con/driverGetDriverName", params[0]);
		// Falls back to "Driver" when the server gives no response.
		driverName = "Driver";
		if(resp!=null)
		{
			driverName = new ParseInfo().getDriverName(resp);
			
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyChat.this);
			builder.setTitle("Driver's Message");
			message = "From: "+driverName+"\n\n"+extras.getString("message");
			builder.setMessage(message).setCancelable( false)
					.setPositiveButton("Open Chat",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									// NEW_TASK with CLEAR_TASK starts a fresh chat task, and the
									// message extras become the new screen's receiver_id,
									// receiver_type and trip_id.
									Intent notificationIntent = new Intent(
											context, MyChat.class);
									notificationIntent
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									notificationIntent.putExtras(extras);

									startActivity(notificationIntent);
								}
							})
					.setNegativeButton("Hide",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		
	}
	
	
}
class MyBrodCastClass extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
	
		// For cancel, source "dis" forwards a dispatcher cancel, while "cus" or a missing source
		// forwards a customer cancel. Any other source value does nothing.
		if (intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTICANCEL)) 
    	{
    		
    		
    		if(intent.getStringExtra("source")!=null)
    		{
    			if(intent.getStringExtra("source").equals("dis"))
    			{
    				// finish only schedules the close, so the forwarding broadcast below is still
    				// sent.
    				finish();
    				Intent broadcastIntent = new Intent();
    				broadcastIntent.setAction(Constant.BROADCAST_FOR_DISPATCHER_CANCEL);
    				sendBroadcast(broadcastIntent);
    				
    				}
    			else if(intent.getStringExtra("source").equals("cus"))  
    			{
    				
    				finish();
    				
    				Intent broadcastIntent = new Intent();
    				broadcastIntent.setAction(Constant.BROADCAST_FOR_CUSTOMER_CANCEL);
    				sendBroadcast(broadcastIntent);
    			}
    		}
    		
    		else
    		{
    				finish();
					
    				Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(Constant.BROADCAST_FOR_CUSTOMER_CANCEL);
					sendBroadcast(broadcastIntent);

    			}
    		
    		}
    	else if (intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTI_REACHDESTI)) 
    	{
   			finish();
			

			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(Constant.BROADCAST_FOR_CUSTOMER_REACHED_DESTINATION);
			sendBroadcast(broadcastIntent);
    		    		}
    	
    	else if (intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTI_NOSHOW)) 
    	{
    		finish();
    	}
    	else if(intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTI_ONBOARD))
    	{ 	finish();
    	}
    	

		else if (intent.getAction().equals(Constant.BROADCAST_FOR_MESSAGE)) 
    	{
			// A message is refetched here only when both its id and its type match this
			// conversation; otherwise a pop-up is shown.
			if(intent.getStringExtra("receiver_id")!=null)
    		{
				    if(receiver_id.equals(intent.getStringExtra("receiver_id")) && receiver_type.equals(intent.getStringExtra("receiver_type")))
				    {
				    	
				    	new GetMessages().execute();
				    	
				    	}
				    else
				    {// message from another conversation
				    	final String receiver_id_local = intent.getStringExtra("receiver_id");
				    	final String receiver_type_local = intent.getStringExtra("receiver_type");
				    	String msg_local = intent.getStringExtra("message");
				    	
				    	// Type "2" hands off to GetDriverName1, which shows its own dialog after
				    	// the lookup, hence the early return.
				    	if(receiver_type_local.equals("1"))
				    	{
				    		name = "Dispatcher";
					    	}
				    	else if(receiver_type_local.equals("2"))
				    	{
				    		new GetDriverName1(intent.getExtras()).execute(new String[]{receiver_id_local});
				    		return;
					    	}
				    	else 
				    	{name = "Customer";}
				    	AlertDialog.Builder builder = new AlertDialog.Builder(MyChat.this);
						builder.setTitle(name+" Message");
						builder.setMessage(msg_local).setCancelable( false)
								.setPositiveButton("Open Chat",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int id) {
												dialog.dismiss();
												Intent notificationIntent = new Intent(
														MyChat.this, MyChat.class);
												notificationIntent
														.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
																| Intent.FLAG_ACTIVITY_CLEAR_TASK);
												notificationIntent.putExtras(intent.getExtras());
												
												startActivity(notificationIntent);
												}
										})
								.setNegativeButton("Hide",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
				    	
				    	
				    	}
    			}
    	}
	}
	
}
/**
 * Sets the shared name in the background and copies it to the header on the main thread.
 */
class GetDriverName extends AsyncTask<String, Void, Void>
{
	@Override
	protected Void doInBackground(String... params) {
		String resp = new ServerConnection(context).getDriverNameForChat("https://driverapp.example/new_web/index.php/driver_con/driverGetDriverName", params[0]);
		
		name = "Driver";
		if(resp!=null)
		{
			name = new ParseInfo().getDriverName(resp);
			
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	identity.setText(name.toUpperCase());	
	}
	
}
/**
 * Rewrites a "yyyy-MM-dd HH:mm:ss" string as day, short month and 12-hour time with AM/PM, and
 * returns null when parsing fails. Both formats use the device's default time zone, so the time is
 * reformatted rather than shifted.
 */
String convertTimeToLocal(String myTime)
{
	String msg_time = null;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date parsedDate;
	try {
		parsedDate = format.parse(myTime);
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, hh:mm a");
		msg_time = formatter.format(parsedDate);
	} catch (ParseException e) {
		e.printStackTrace();
	}
	return msg_time;

	
}

/**
 * Fetches the whole conversation for this receiver, driver and trip.
 */
class GetMessages extends AsyncTask<Void, Void, ArrayList<ChatBean>>
{

	@Override
	protected ArrayList<ChatBean> doInBackground(Void... params) {
		String responce = new ServerConnection(context)
				.doPost_Chatting_Get_Info("https://driverapp.example/new_web/index.php/driver_con/driverGetChatMessages",
						receiver_id,
						myPreferences.getDRIVERID(),
						 trip_id);

		if (responce != null) {
			return new ParseInfo().getChatting_Data(responce,receiver_type);

		}

		// A null response yields null, so onPostExecute keeps the current list but still calls
		// updateView.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<ChatBean> list) {
		super.onPostExecute(list);
		// the list is replaced here on the main thread, where sending and updateView use it
		if (list != null) {
			oldSize = mChatBeans.size();
			mChatBeans = list;
		}
		updateView();
	}
}


}
