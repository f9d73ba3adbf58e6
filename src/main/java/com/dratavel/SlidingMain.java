/*
 * The driver's main screen. It hosts a navigation drawer whose positions either swap fragments
 * into frame_container or run actions: going available, going booked, or logging out. On creation
 * it checks the stored driver id and starts checkLoginStatus, which can force the user back to
 * LoginActivity. Server calls run on background threads. Their results reach myhandler as string
 * tokens, and the handler updates the stored hire flag and the drawer highlight. Static fields
 * such as mDrawerLayout, actionBar, in_home and myPreferences let other classes drive this screen,
 * so they are valid only after onCreate has run.
 */
package com.dratavel;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.driver.bean.NavDrawerItem;
import com.welnoVan.AudioPlayerSvc;
import com.welnoVan.AutoGpsStart;
import com.welnoVan.MyGPSService;
import com.norbevik.ParseInfo;

import java.util.ArrayList;
import java.util.List;

public class SlidingMain extends Activity {

	/**
	 * Set to true only by the back-press confirmation. When it is true, logout_thread finishes the
	 * activity without reading the server reply.
	 */
	private boolean exit;
	private ProgressDialog dialog;
	// nav drawer title
	private CharSequence mTitle;

	// slide menu items
	private String[] navMenuTitles;

	/**
	 * Set to true in onDestroy. Nothing shown here sets it back to false.
	 */
	public static boolean mDestroyed = false;
	/**
	 * Static and reassigned on every onCreate. The handler, the logout and availability threads,
	 * and checkLoginStatus all read this shared instance.
	 */
	public static MyPreferences myPreferences;  
	private MyPreferencesForCheck myPreferencesForCheck;

	/**
	 * Static so that lockDrawer and closeDrawer can be called without an instance. Both need
	 * onCreate to have assigned this field first.
	 */
	public static DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * True while the home map fragment is showing. It decides whether back asks to close the app
	 * and whether position 0 reloads the map.
	 */
	public static boolean in_home = false;
	static  ActionBar actionBar;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_main);

		context = this;
		myPreferences = new MyPreferences(context);
		//IF USER IS NOT LOGGED IN THIS WILL SEND TO LOGIN PAGE
		if(myPreferences.getDRIVERID().equals("")) { 
			finish();
			startActivity(new Intent(this, LoginActivity.class));
		}
		new checkLoginStatus().execute();
		myPreferencesForCheck = new MyPreferencesForCheck(context);

		mTitle = getTitle();

		// load slide menu items
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

		// nav drawer icons from resources
		TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);


		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();

		// adding nav drawer items to array
		for (String s : navMenuTitles) {
			navDrawerItems.add(new NavDrawerItem(s));
		}
		// Recycle the typed array
		navMenuIcons.recycle();

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// setting the nav drawer list adapter
		NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);

		// enabling action bar app icon and behaving it as toggle button
		actionBar=getActionBar();
		if (actionBar!=null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);	
		}

		// Rebuilding the options menu on every open and close keeps the action bar in step with
		// the drawer state.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, 
				R.string.app_name,
				R.string.app_name 
				) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// On recreation the fragment manager restores the last fragment itself, so the home view
		// is forced only on a first start.
		if (savedInstanceState == null) {
			in_home = false;
			displayView(0);
		}
		updateSelected();
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// toggle nav drawer on selecting action bar app icon/title
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	private void displayView(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getFragmentManager(); // For AppCompat use getSupportFragmentManager
		// A new array is built on each call, and its index matches the drawer position. Positions
		// 2, 3 and 5 are null and are handled as actions rather than as screens.
		Fragment fragments[] = new Fragment[]{
				new HomeMapActivity(),
				new MyProfile(),
				null,
				null,
				new AppInfo(),
				null,
				new Language(),
		};
		if (fragments[position] == null) {
			switch(position) {
			// Position 2 asks the server to mark the driver available ("1"). On success the
			// handler stores the hire flag as true.
			case 2: 
				updateAvailability("1");
				//Also close the drawer
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			// Position 3 sends "0". On success the handler stores the hire flag as false, meaning
			// booked.
			case 3: 
				updateAvailability("0");
				//Also close the drawer
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			// Only index 5 reaches this branch, and it opens the logout confirmation.
			default:
				//In Case of Logout Update Preference and Start Login Activity.
				in_home = false;
				mDrawerLayout.closeDrawer(mDrawerList);
				logout();
				break;
			}
		} else {
			// update the main content by replacing fragments
			if (position == 0) {
				// If the map is already showing, this avoids replacing it with a fresh instance
				// and only closes the drawer.
				if (in_home) {
					closeDrawer();
				} else {
					fragmentManager.beginTransaction().replace(R.id.frame_container, fragments[position], "home").commit();
				}
				in_home = true;
			} else {
				in_home = false;
				try {
					fragmentManager.beginTransaction().replace(R.id.frame_container, fragments[position], "other").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			setTitle(navMenuTitles[position]);
			// update selected item and title, then close the drawer
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		// The highlight is reset from the stored hire flag after every selection. The checked item
		// therefore always shows 2 or 3, not the entry the user tapped.
		updateSelected();
	}


	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		try {
			// getActionBar() can return null, for example under a theme with no action bar. The
			// resulting NullPointerException is caught so the title change is skipped.
			getActionBar().setTitle(mTitle);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Any audio or GPS services still running are stopped before teardown. The presence flag
		// in Constant is cleared afterward.
		stopServicesRunning();
		Log.i("Sliding Main", "On Destroy called!");
		mDestroyed = true;
		super.onDestroy();
		Constant.PRESENT_IN_APPLICATION_CHANGE_MYPOSITION = false;
	}

	@Override
	public void onBackPressed() {
		// On the home screen, back asks for confirmation. A yes sets exit and posts the logout,
		// then the activity finishes whatever the server returns. Anywhere else, back returns to a
		// fresh home map.
		if (in_home) {
			new AlertDialog.Builder(context)
			.setTitle(R.string.confirm_text)
			.setMessage(R.string.confirm_close_app)
			.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exit = true;
					new Thread(logout_thread).start();
					dialog.dismiss();
				}
			})
			.show();
		} else {
			try {
				in_home = true;
				getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeMapActivity(), "home").commit();
				setTitle(navMenuTitles[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// While a request has been accepted on the map, drawer taps are ignored and the drawer
			// only closes.
			if(!HomeMapActivity.inAcceptedRequest) {
				displayView(position);
			} else {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}


	public void logout() {
		in_home = false;
		// exit is reset so that logout_thread inspects the server reply and only leaves the screen
		// on success.
		exit = false;
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		mBuilder.setTitle(R.string.app_name);
		mBuilder.setMessage(R.string.logout_msg)
		.setCancelable(false)
		.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				new Thread(logout_thread).start();
			}
		})
		.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = mBuilder.create();
		alert.show();
	}


	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread. The tokens "tryagain" and "error" match no branch and only refresh the
	 * highlight.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj.toString().equals("logout_error")) {
				Toast.makeText(context, R.string.logout_error,Toast.LENGTH_SHORT).show();
			} else if(msg.obj.toString().equals("check_ntwk")){
				Toast.makeText(context, R.string.check_network,Toast.LENGTH_SHORT).show();
			} else if(msg.obj.equals("success_booked")) {
				myPreferences.setISHIREME(false);
			} else if(msg.obj.equals("success_hire")) {
				myPreferences.setISHIREME(true);
			}
			updateSelected();
		}
	};

	/**
	 * A lock value of 1 locks the drawer closed, and any other value unlocks it. In both cases the
	 * home toggle is disabled and the title is cleared.
	 */
	public static void lockDrawer(int lock) {

		//Hide App icon
		if (lock == 1) {
			mDrawerLayout.setDrawerLockMode (DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			mDrawerLayout.setDrawerLockMode (DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);    
		actionBar.setTitle("");
	}
	public static void closeDrawer() {
		mDrawerLayout.closeDrawers();
	}


	/**
	 * Used only as a Runnable passed to new Thread(...). The same object is reused for every
	 * logout and is never started itself.
	 */
	Thread logout_thread = new Thread() {
		public void run() {
			Log.i("Sliding Main", "Logging Out from exit: " + exit);
			String resp = new ServerConnection(context).doPost_LogOut("https://taxi-service.example/new_web/index.php/driver_con/driverLogout",myPreferences.getDRIVERID(),myPreferences.getDRIVERSESSION());
			// In the app-exit path the reply is not parsed and no message is posted.
			if(exit) {
				finish();
			} else {
				String logout_success;
				Message msg = Message.obtain();
				// A null reply or a null success value posts "check_ntwk". A success value other
				// than "1" posts "logout_error". "1" clears the stored session and opens the login
				// screen.
				if(resp != null) {
					logout_success = new ParseInfo().getSuccess(resp);
					if(logout_success != null) {
						if(logout_success.equals("1")) {
							myPreferencesForCheck.setCheckForRequest(false);
							
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor edit = sp.edit();
							edit.putBoolean("login", false);
							edit.commit();
							
							myPreferences.clearPreferences();
							Constant.JSON_RESPONSE_OF_LOGIN_SUCCESS = "0";
							myPreferences.setACTIVITYSTATE(false);
							finish();
							Intent i1 = new Intent(context, LoginActivity.class);
							// CLEAR_TOP removes any LoginActivity instances above an existing one
							// in the back stack instead of stacking a new copy.
							i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i1);
						} else {
							msg.obj = "logout_error";
							myhandler.sendMessage(msg);
						}
					} else {
						msg.obj = "check_ntwk";
						myhandler.sendMessage(msg);
					}
				} else {
					msg.obj = "check_ntwk";
					myhandler.sendMessage(msg);
				}
			}
		}
	};

	void updateSelected() {
		// Position 2 is highlighted when the driver is marked for hire, and position 3 otherwise.
		if(myPreferences.getISHIREME()) {
			mDrawerList.setItemChecked(2, true);    
			mDrawerList.setSelection(2);
		} else {
			mDrawerList.setItemChecked(3, true);    
			mDrawerList.setSelection(3);
		}
	}


	/**
	 * The avail argument should be "1" or "0". A success reply maps "1" to "success_hire" and any
	 * other value to "success_booked". A failure value maps to "tryagain", and a null reply or
	 * null success maps to "error".
	 */
	void updateAvailability(final String avail) {
		try {
			Thread th = new Thread(new Runnable() {
				public void run() {
					Message message = Message.obtain();
					String responce = new ServerConnection(context).doPost_Update_Availability(
							"https://taxi-service.example/new_web/index.php/driver_con/updateDriverAvailableStatus",myPreferences.getDRIVERID(),avail,myPreferences.getDRIVERSESSION());
					if (responce != null) {
						Log.v("RESPONCE", responce);
						String success = new ParseInfo().getSuccess(responce);
						if(success != null) {
							if(success.equals("1")) {
								if (avail.equals("1")) {
									message.obj = "success_hire";
								} else {
									message.obj = "success_booked";
								}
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
			});  
			th.start();
		} catch (Exception e1) {
			Log.e("Exception7", e1.toString());
		}

	}
	private boolean isServiceRunning(String className)
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system reports. A match on the
		// fully qualified class name counts as running.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services) {
			if (service.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}


	void stopServicesRunning() { 
		//Stop audio and GPS services if running

		Intent i = new Intent();
		i.setClassName(context.getPackageName(), AudioPlayerSvc.class.getName());
		if (isServiceRunning("com.welnoVan.AudioPlayerSvc")) {
			context.stopService(i);
		}
		
		i.setClassName(context.getPackageName(), MyGPSService.class.getName());
		if (isServiceRunning("com.welnoVan.MyGPSService")) {
			context.stopService(i);
		}

		i.setClassName(context.getPackageName(), AutoGpsStart.class.getName());
		if (isServiceRunning("com.welnoVan.AutoGpsStart")) {
			context.stopService(i);
		}
	}

	public String getUniqueID() {
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		String myAndroidDeviceId = "";
		// The telephony device id is used when it is present. Otherwise the id falls back to
		// Settings.Secure.ANDROID_ID.
		if (mTelephony.getDeviceId() != null) {
			myAndroidDeviceId = mTelephony.getDeviceId();
		} else {
			myAndroidDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		return myAndroidDeviceId;
	}

	
	/**
	 * doInBackground returns null when the driver id is empty, when the reply is null or when an
	 * exception occurs. It keeps the raw reply in resp so that onPostExecute can read the logout
	 * message from it.
	 */
	class checkLoginStatus extends AsyncTask<Void, Void, String> {
		String resp = "";
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				if(myPreferences.getDRIVERID().equals("")) {
					resp = "0";
				} else {
					String uniqueID = getUniqueID();
					String appVersion = "";
					try {
						// The version string joins the name and the code, so name 2.1 with code 14
						// gives "2.1---14". If the package lookup fails, it stays empty.
						appVersion = SlidingMain.this.getPackageManager().getPackageInfo(SlidingMain.this.getPackageName(), 0).versionName+"---";
						appVersion += SlidingMain.this.getPackageManager().getPackageInfo(SlidingMain.this.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
					ServerConnection conn = new ServerConnection();
					resp = conn.checkLoginStatus(myPreferences.getDRIVERID(),uniqueID,myPreferences.getRegId(),appVersion);
					
					if(resp != null) {
						result = new ParseInfo().getSuccess(resp);
					}
				}
			} catch(Exception e){
				e.printStackTrace();
				resp = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String success) {
			super.onPostExecute(success);
			// Only a non-null value other than "1" forces a logout. A null value, such as from a
			// network failure, leaves the driver signed in.
			if(success != null && !success.equals("1")) {
				myPreferences.setLoggedOut(true);
				myPreferences.setLogoutMessage(new ParseInfo().getResponseString(resp));
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("login", false);
				edit.commit();
				stopServicesRunning();
				myPreferences.setUserName("");
				myPreferences.setPassword("");
				myPreferences.setACTIVITYSTATE(false);
				final Intent i = new Intent(context, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK empties the whole task, so back cannot return
				// to this screen after a forced logout.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finish();
				startActivity(i);
			}	
		}
	}
}
