/*
 * Signs a driver in to the backend. When a driver ID is stored and no logout is flagged, onCreate
 * forwards straight to SlidingMain; otherwise it shows the form, starts location updates and
 * fetches a push registration ID if none is saved. performLogin sends the credentials from a
 * worker thread along with the last known coordinates, the device ID, the app version and the
 * registration ID, then posts "ok" to myhandler, which checks
 * Constant.JSON_RESPONSE_OF_LOGIN_SUCCESS to pick success or failure. The progress dialog field is
 * shared by the UI thread, the worker threads and GetRegId. Login needs a registration ID first,
 * and GetRegId re-runs performLogin until count reaches 3.
 */
package com.dratavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.driver.bean.Login;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norbevik.ParseInfo;

import java.io.IOException;
import java.util.Locale;

public class LoginActivity extends Activity implements OnClickListener {

	/**
	 * Static coordinates sent with each login; the worker thread overwrites them from the last
	 * known fix, and they keep their earlier values (0.0 at first) when no fix exists.
	 */
	public static double latitu, longit;
	private Button login;
	private TextView forgotButton;
	private TextView registrationButton;
	private ProgressDialog dialog = null;
	private EditText user_name;
	private EditText password;
	private CheckBox checkBox;
	/**
	 * Editor on the default preferences; onCreate puts "login" true, and the handler commits it
	 * only on a successful login.
	 */
	public static SharedPreferences.Editor edit;
	private MyPreferences myPreferences;
	protected static String mAccount;
	private LocationManager locManager_first;
	private LocationListener locListener_first;
	/**
	 * True from onCreate until onDestroy resets it.
	 */
	public static boolean lat_long_check_for_first_class = false;

	GoogleCloudMessaging gcm;
	private Context context;

	/**
	 * Counts how often performLogin had to request a registration ID; a nonzero value makes
	 * GetRegId show a dialog and retry login, and 3 stops the retries.
	 */
	int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		myPreferences = new MyPreferences(this);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		edit = pref.edit();
		edit.putBoolean("login", true);

		// This check runs before super.onCreate; finish() does not return, so the rest of onCreate
		// still runs after the redirect is started.
		if (!myPreferences.getLoggedOut() && !myPreferences.getDRIVERID().equals("")) {
			Intent i = new Intent(LoginActivity.this, SlidingMain.class);
			finish();
			myPreferences.setLoggedOut(false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		locManager_first = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		locListener_first = new MyLocationListener(this);
		Criteria criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		// With enabledOnly true this returns null when no enabled provider matches, which leads to
		// the toast below.
		String provider = locManager_first.getBestProvider(criteria, true);

		if (provider != null) {

			// Updates every 10000 ms with no minimum distance go to MyLocationListener until
			// onDestroy removes them.
			locManager_first.requestLocationUpdates(provider, 10000, 0,
					locListener_first);
		} else {
			Toast.makeText(
					LoginActivity.this,
					"Sorry, location is not determined. Please enable location providers",
					Toast.LENGTH_LONG).show();
		}
		lat_long_check_for_first_class = true;
		user_name = (EditText) findViewById(R.id.usrnm);
		password = (EditText) findViewById(R.id.pswd);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		// Saved credentials are prefilled only when no logout is flagged, and the box is ticked
		// only when a password was saved too.
		if (!myPreferences.getLoggedOut()) {
			if (!myPreferences.getUserName().equalsIgnoreCase("")) {
				user_name.setText(myPreferences.getUserName());
				if (!myPreferences.getPassword().equals("")) {
					password.setText(myPreferences.getPassword());
					checkBox.setChecked(true);
					hideSoftKeyboard();
				}
			}
		} else {
			// The logout message is read into the dialog before clearPreferences runs, so clearing
			// afterwards does not lose its text.
			myPreferences.setLoggedOut(false);
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(
					LoginActivity.this);
			mBuilder.setTitle(R.string.taxi_title);
			mBuilder.setMessage(myPreferences.getLogoutMessage())
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = mBuilder.create();
			alert.show();
			myPreferences.clearPreferences();
		}

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// GO on the password keyboard runs the same login as the button; returning true
				// consumes the action.
				if (actionId == EditorInfo.IME_ACTION_GO) {

					performLogin();

					return true;

				} else {

					return false;

				}
			}

		});
		myPreferences.setIsFirstTime(true);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		forgotButton = (TextView) findViewById(R.id.textView_forgot);
		forgotButton.setOnClickListener(this);
		registrationButton = (TextView) findViewById(R.id.tvRegister);
		registrationButton.setOnClickListener(this);

		// Reset so that a success flag left from an earlier attempt cannot send the handler down
		// the success path.
		Constant.JSON_RESPONSE_OF_LOGIN_SUCCESS = "0";
		// count is 0 here, so GetRegId shows no dialog and does not start a login when it
		// finishes.
		if (myPreferences.getRegId().equals(""))
			new GetRegId().execute();
	}

	@Override
	protected void onDestroy() {
		// Stops the listener registered in onCreate.
		locManager_first.removeUpdates(locListener_first);
		lat_long_check_for_first_class = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Created on the UI thread, so it runs there: "ok" comes from the login thread, and "error",
	 * "success" and "unsuccess" come from the forgot-password thread.
	 */
	Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs at most once because dialog is set to null inside.
			while (dialog != null) {

				dialog.dismiss();
				dialog = null;
			}

			// "ok" only means the login thread finished; the success constant decides which path
			// is shown.
			if (msg.obj.toString().equals("ok")) {

				if (Constant.JSON_RESPONSE_OF_LOGIN_SUCCESS.equals("1")) {

					try {

						edit.commit();
						// Remember-me: blank values make onCreate skip the prefill next time.
						if (checkBox.isChecked()) {
							myPreferences.setUserName(user_name.getText()
									.toString());
							myPreferences.setPassword(password.getText()
									.toString());
						} else {
							myPreferences.setUserName("");
							myPreferences.setPassword("");
						}

						MyPreferencesForCheck check = new MyPreferencesForCheck(
								LoginActivity.this);
						check.setCheckForLogout(true);
						check.setCheckForRequest(true);
						check.setOneTimeViewContacting(true);

						Intent i = new Intent(LoginActivity.this,
								SlidingMain.class);
						finish();
						myPreferences.setLoggedOut(false);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startActivity(i);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					// A blank or literal "null" message falls back to the generic network-check
					// text.
					Login mLogin = new Login();
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setTitle(R.string.taxi_title);
					if(mLogin.getLogin_msg().equals("") || mLogin.getLogin_msg().equals("null")){
						builder.setMessage(R.string.check_network);
					}else{
						builder.setMessage(mLogin.getLogin_msg());
					}
					
					builder.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();

										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}

			} else if (msg.obj.equals("error")) {
				Toast.makeText(LoginActivity.this, R.string.check_network,
						Toast.LENGTH_SHORT).show();

			} else if (msg.obj.equals("success")) {
				// nothing to show on success
			} else if (msg.obj.equals("unsuccess")) {
				Toast.makeText(LoginActivity.this, R.string.try_again,
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Hides the keyboard, rejects empty fields, makes sure a registration ID exists, then runs the
	 * request off the UI thread.
	 */
	private void performLogin() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
		final String username = user_name.getText().toString();
		final String passwrd = password.getText().toString();

		// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
		if (user_name.getText().toString().trim().equals("")
				|| password.getText().toString().trim().equals("")) {
			Toast.makeText(this, R.string.login_check, Toast.LENGTH_SHORT)
					.show();
		} else if (myPreferences.getRegId().equals("")) {
			// no push registration yet: register first, GetRegId retries the login
			count++;
			// Trace: count 1 starts GetRegId, which calls performLogin when done; if the ID is
			// still empty, count becomes 2 and then 3, and at 3 GetRegId shows a toast instead of
			// retrying.
			new GetRegId().execute();
		} else {

			// Reuses the dialog GetRegId may already have opened.
			if (dialog == null) {
				dialog = ProgressDialog.show(LoginActivity.this, null,
						getResources().getString(R.string.loading_msg), false);
			}

			Thread mThread = new Thread() {

				@Override
				public void run() {

					final TelephonyManager tele = (TelephonyManager) getSystemService(LoginActivity.this.TELEPHONY_SERVICE);
					String app_version = "";
					// Yields versionName + "---" + versionCode, for example "2.1---14"; a
					// NameNotFoundException leaves what was built so far.
					try {
						app_version = getPackageManager()
								.getPackageInfo(getPackageName(), 0).versionName
								+ "---";
						app_version += getPackageManager().getPackageInfo(
								getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					String deviceId;
					// Falls back to ANDROID_ID when the telephony device ID is null.
					if (tele.getDeviceId() != null) {
						deviceId = tele.getDeviceId();
					} else {
						deviceId = Settings.Secure
								.getString(
										LoginActivity.this.getContentResolver(),
										Settings.Secure.ANDROID_ID);
					}
					LocationManager locManager_first = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					Criteria c = new Criteria();
					// Any provider counts here, enabled or not; a null provider or fix keeps the
					// previous coordinates.
					String locationProvider = locManager_first.getBestProvider(
							c, false);
					if (locationProvider != null) {
						Location lastKnownLocation = locManager_first
								.getLastKnownLocation(locationProvider);
						if (lastKnownLocation != null) {
							latitu = lastKnownLocation.getLatitude();
							longit = lastKnownLocation.getLongitude();
						}
					}

					// Blocking network call, which is why this runs on its own thread.
					final String response = new ServerConnection(context)
							.doPost_login(
									"https://backend.example/new_web/index.php/driver_con/login",
									username, passwrd, latitu + "", longit
											+ "", deviceId, Constant.ANDROID,
									myPreferences.getRegId(), app_version);
					if (response != null) {

						Log.v("doPost_login", response);

						// A non-null driver ID is stored; a stored trip push ID other than "0"
						// also marks a trip as current.
						String driverId = new ParseInfo().getLogin_Info(
								response, LoginActivity.this);

						if (driverId != null) {

							myPreferences.setDRIVERID(driverId);
							if (!myPreferences.getCURRENTTRIPPUSHID()
									.equals("0")) {
								myPreferences.setCURRENTTRIP(true);
							}

						}

					}

					// Sent whether or not a response arrived; the handler decides the outcome.
					Message message = new Message();
					message.obj = "ok";
					myhandler.sendMessage(message);

				}
			};
			mThread.start();
		}
	}

	@Override
	public void onClick(View v) {

		// Routes clicks from the three views this activity registered as its listener.
		if (v.equals(login)) {
			performLogin();
		} else if (v.equals(forgotButton)) {

			forgotpassword();

		} else if (v.equals(registrationButton)) {

			Intent i = new Intent(LoginActivity.this, Registration_Old.class);
			startActivity(i);

		}
	}

	/**
	 * Shows a dialog asking for the user name, then posts it on a worker thread and reports
	 * through myhandler: a parsed value of "1" gives "success", any other value gives "unsuccess",
	 * and a null response or null parse gives "error".
	 */
	private void forgotpassword() {

		final Dialog forgotDialog = new Dialog(this);
		forgotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgotDialog.setCancelable(true);
		forgotDialog.setContentView(R.layout.forgetpass);

		final EditText editText = (EditText) forgotDialog
				.findViewById(R.id.editText1_forget);
		Button submit = (Button) forgotDialog.findViewById(R.id.button_submit);
		Button skip = (Button) forgotDialog.findViewById(R.id.button_skip);

		skip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				forgotDialog.dismiss();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final String username = editText.getText().toString();

				// Only the exact empty string is rejected; spaces pass.
				if (username.equals("")) {
					Toast.makeText(LoginActivity.this,
							"Please enter correct user name.", Toast.LENGTH_SHORT)
							.show();
				} else {

					// Closes any progress dialog still open before showing a new one.
					while (dialog != null) {

						dialog.dismiss();
						dialog = null;
					}

					dialog = ProgressDialog.show(LoginActivity.this, null,
							getResources().getString(R.string.loading_msg),
							false);

					Thread mThread = new Thread() {

						@Override
						public void run() {

							final String response = new ServerConnection(
									context)
									.doPost_ForgetPass(
											"https://backend.example/new_web/index.php/driver_con/driverForgotPassword",
											username);
							Message message = Message.obtain();

							if (response != null) {
								forgotDialog.dismiss();

								String responce_forget = new ParseInfo()
										.getSuccess(response);

								if (responce_forget != null) {

									dialog.dismiss();

									if (responce_forget.trim().equals("1")) {

										message.obj = "success";
										myhandler.sendMessage(message);
									} else {

										message.obj = "unsuccess";
										myhandler.sendMessage(message);
									}

								} else {
									dialog.dismiss();
									message.obj = "error";
									myhandler.sendMessage(message);
								}
							} else {
								dialog.dismiss();
								message.obj = "error";
								myhandler.sendMessage(message);
							}

						}
					};
					mThread.start();
				}
			}
		});

		forgotDialog.show();
	}

	/**
	 * Does nothing when no view has focus; used after the prefill so the forced keyboard does not
	 * cover the form.
	 */
	void hideSoftKeyboard() {
		if (getCurrentFocus() != null)
			((InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Applies the saved language to the resources only when it differs; for example, a saved "de"
	 * while the current locale is "en" updates the configuration, and "en" leaves it unchanged.
	 */
	static void changeLanguage(Context c) {
		String lang = new MyPreferences(c).getDefaultLanguage();
		Locale myLocale = new Locale(lang);

		Resources res = c.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();

		if (!conf.locale.getLanguage().equals(lang)) {
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}
	}

	/**
	 * Registers with GCM under Constant.APP_ID and stores the ID; the returned text is for logging
	 * only and onPostExecute does not read it.
	 */
	class GetRegId extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only for registrations started by performLogin.
			if (count != 0 && dialog == null) {
				dialog = ProgressDialog.show(LoginActivity.this, null,
						getResources().getString(R.string.loading_msg), false);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String msg = "";
			try {
				// Created once and reused by later runs.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
				}
				String regId = gcm.register(Constant.APP_ID);
				myPreferences.setRegId(regId);
				msg = "Device registered, registration ID="
						+ myPreferences.getRegId();
				Log.i("GCM", "Device registered");
			} catch (IOException ex) {
				// On failure the stored ID stays as it was, so a retried performLogin still sees
				// it empty and counts again.
				msg = "Error :" + ex.getMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			// A count of 0 means onCreate started this task, so nothing follows.
			if (count != 0) {
				if (count < 3) {
					performLogin();
				} else {
					// Third failed attempt: show guidance and close the progress dialog.
					String txt = "Make sure you have a working internet connection and Google Play Services is not restricted to use background data if using mobile network.";
					Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
					if (dialog != null) {
						dialog.cancel();
						dialog = null;
					}
				}
			}
		}
	}
}
