/*
 * Loads the driver's profile from the server when opened, shows it in disabled fields, and lets
 * the driver edit and save it. GetProfile fetches it with ServerConnection.getDriverProfile and
 * has ParseInfo store it in MyPreferences before refilling the fields. SaveProfile posts the field
 * values through Registration_Old.post and reloads on success. The HelperBean flags and a
 * broadcast receiver let an incoming customer request interrupt the screen.
 */
package com.dratavel;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.driver.bean.HelperBean;
import com.norbevik.ParseInfo;

/**
 * The driver's profile: loaded from the server into MyPreferences, shown, edited and saved with
 * Registeration_Parsing_Old. ChangePassword hands the new password back in pass, which is then
 * saved with the profile.
 */
public class MyProfile extends Fragment {

	/**
	 * Shared with ChangePassword. It is seeded from MyPreferences here and after each load, and
	 * SaveProfile reads it as the password to send, so a changed password shows up as a difference
	 * from the stored one.
	 */
	public static String pass = "";
	private static final int CHANGE_PASSWORD = 1;

	Context context;
	View view;
	private MyPreferences myPreferences;
	private ProgressDialog dialog;
	/**
	 * One EditText per Registration_Old.FIELDS entry, in the same order, so values() and
	 * showProfile line up by index.
	 */
	private EditText[] fields = new EditText[Registration_Old.FIELDS.length];
	private Button edit;
	/**
	 * True while the fields are enabled; the edit button saves when this is set and only enables
	 * editing when it is clear.
	 */
	private boolean editing;
	private MyBrodCastClass myBroadCast = new MyBrodCastClass();
	private AlertDialog alert = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_profile, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		view = getView();
		myPreferences = new MyPreferences(context);
		HelperBean.setInMyProfileActivity(true);
		// Registered here and unregistered in onDestroy; a customer request broadcast opens the
		// dialog in MyBrodCastClass.
		context.registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST));
		pass = myPreferences.getPassword();

		for (int i = 0; i < fields.length; i++) {
			fields[i] = (EditText) view.findViewById(Registration_Old.FIELDS[i]);
		}
		// the password is changed only through ChangePassword
		view.findViewById(R.id.row_password).setVisibility(View.GONE);
		edit = (Button) view.findViewById(R.id.btnEditProfile);
		setEditing(false);
		showProfile();

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editing) {
					// Sends the trimmed texts in FIELDS order; the fields stay enabled until a
					// save succeeds.
					new SaveProfile().execute(Registration_Old.values(fields));
				} else {
					setEditing(true);
				}
			}
		});
		view.findViewById(R.id.btnChangePassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, ChangePassword.class), CHANGE_PASSWORD);
			}
		});
		view.findViewById(R.id.btnOptions).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction().replace(R.id.frame_container, new Options()).commit();
			}
		});

		// The fields first show the values already in MyPreferences, then are refilled when this
		// fetch finishes.
		new GetProfile().execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChangePassword finishes without a result; a new password shows in pass
		if (requestCode == CHANGE_PASSWORD && !pass.equals(myPreferences.getPassword())) {
			// Saves the current form so the new password held in pass is sent along with it.
			new SaveProfile().execute(Registration_Old.values(fields));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the screen as shown and in front; onStop sets only the stop flag, while the
		// in-profile flag stays true until onDestroy.
		HelperBean.setInMyProfileActivity(true);
		HelperBean.setMyProfileStop(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		HelperBean.setMyProfileStop(true);
	}

	@Override
	public void onDestroy() {
		HelperBean.setInMyProfileActivity(false);
		HelperBean.setMyProfileStop(false);
		try {
			// Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver
			// is not registered.
			context.unregisterReceiver(myBroadCast);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private void setEditing(boolean on) {
		editing = on;
		for (EditText e : fields) {
			e.setEnabled(on);
		}
		edit.setText(on ? R.string.profile_save : R.string.profile_edit);
	}

	/** Fills the fields from MyPreferences, in Registration_Old.FIELDS order. */
	private void showProfile() {
		MyPreferences p = myPreferences;
		// This order must match Registration_Old.FIELDS, or a value lands in the wrong field; the
		// array also needs at least as many entries as fields.
		String[] v = {p.getFIRSTNAME(), p.getLASTNAME(), p.getUserName(), p.getEMAIL(), p.getPHONE_NO(),
				p.getLICENCENO(), p.getTAXINO(), p.getCITY(), p.getSTATE(), p.getTAXILICENCENO(),
				p.getNOOFSEATS(), p.getTAXITYPE(), p.getCOMPANYNAME(), p.getCOMPANYPH(), p.getCOMPANYSTATE(),
				p.getCOMPANYCITY(), p.getCHAUFF_LIC_NO(), p.getCHAUFF_CITY_LIC()};
		for (int i = 0; i < fields.length; i++) {
			fields[i].setText(v[i]);
		}
	}

	class GetProfile extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, null, getString(R.string.loading_msg), false);
		}

		@Override
		protected String doInBackground(Void... params) {
			// ParseInfo stores the parsed profile in MyPreferences on this background thread,
			// before onPostExecute reads it back.
			String resp = new ServerConnection(context).getDriverProfile(myPreferences.getDRIVERID());
			if (resp != null) {
				new ParseInfo().getProfile_Info(resp, context);
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String resp) {
			dialog.dismiss();
			if (resp == null) {
				Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
			} else {
				// pass is refreshed from the newly stored password, so a later save sends the
				// current one.
				pass = myPreferences.getPassword();
				showProfile();
			}
		}
	}

	class SaveProfile extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, null, getString(R.string.loading_msg), false);
		}

		@Override
		protected String doInBackground(String... v) {
			// Uses the edit URL and the driver's id, where registration passes an empty id
			// instead.
			return Registration_Old.post(Constant.REGISTRATION_EDIT_URL, v, pass, myPreferences.getDRIVERID());
		}

		@Override
		protected void onPostExecute(String success) {
			dialog.dismiss();
			// The message is whatever Registration_Old.post left in the shared Constant field; an
			// empty message is shown as the network error.
			String msg = Constant.JSON_RESPONSE_OF_REGISTRATION_RESPONSE_STRING;
			Toast.makeText(context, msg.equals("") ? getString(R.string.check_network) : msg, Toast.LENGTH_LONG).show();
			// success is compared as text, so null or any value other than "1" leaves the fields
			// editable for another try.
			if ("1".equals(success)) {
				setEditing(false);
				// reload what the server now holds, the new password included
				new GetProfile().execute();
			}
		}
	}

	class MyBrodCastClass extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any earlier dialog is dismissed first, so repeated broadcasts leave only one on
			// screen.
			if (alert != null) {
				alert.dismiss();
			}
			alert = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.taxi_title)
			.setMessage(R.string.profile_customer_request)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					HelperBean.setInMyProfileActivity(false);
					dialog.cancel();
					// Finishes the hosting activity and starts SlidingMain, which takes over the
					// request.
					getActivity().finish();
					startActivity(new Intent(getActivity(), SlidingMain.class));
				}
			})
			.show();
		}
	}
}
