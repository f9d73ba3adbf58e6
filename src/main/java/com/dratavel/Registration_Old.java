/*
 * Collects the registration form and up to three photos, checks the required entries and posts
 * them on a background task. The photo paths live in the shared Constant.FILE_PATH_OF_* fields:
 * onActivityResult fills them, and they are cleared on open and after a successful registration.
 * post() is also used by MyProfile to save edits. The server's message comes back through
 * Constant.JSON_RESPONSE_OF_REGISTRATION_RESPONSE_STRING and is shown in a dialog.
 */
package com.dratavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Registers a new driver: the form of profile_fields, three photos, posted by
 * Registeration_Parsing_Old to Constant.REGISTRATION_OLD_URL.
 */
public class Registration_Old extends Activity implements View.OnClickListener {

	/** The fields of profile_fields in the order of values(); the first REQUIRED must be filled. */
	static final int[] FIELDS = {R.id.first_name, R.id.last_name, R.id.user_name, R.id.email,
			R.id.phone_number, R.id.license_number, R.id.taxi_number, R.id.city, R.id.state,
			R.id.taxi_license_number, R.id.no_of_seats, R.id.taxi_type, R.id.company_name,
			R.id.company_phone, R.id.company_state, R.id.company_city, R.id.chauffeur_lic_no,
			R.id.chauffeur_lic_city};
	/**
	 * Covers FIELDS[0] to FIELDS[6], first name through taxi number; the password is checked
	 * separately.
	 */
	static final int REQUIRED = 7;
	// request code = index: driver, taxi, licence
	private static final int[] PHOTOS = {R.id.btnDriverPhoto, R.id.btnTaxiPhoto, R.id.btnLicensePhoto};
	/**
	 * Local file names for copied pictures, indexed like PHOTOS; picking the same photo again
	 * overwrites its copy.
	 */
	private static final String[] PHOTO_FILES = {"driver.jpg", "taxi.jpg", "license.jpg"};

	private EditText[] fields = new EditText[FIELDS.length];
	private EditText password;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		for (int i = 0; i < FIELDS.length; i++) {
			fields[i] = (EditText) findViewById(FIELDS[i]);
		}
		password = (EditText) findViewById(R.id.reg_password);
		for (int id : PHOTOS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.btnRegister).setOnClickListener(this);
		// Paths left from an earlier visit are cleared so they are not sent with this
		// registration.
		clearPhotos();
	}

	/**
	 * Static so that both the form and a successful Register can reset the shared paths.
	 */
	static void clearPhotos() {
		Constant.FILE_PATH_OF_DRIVER = "";
		Constant.FILE_PATH_OF_TAXI = "";
		Constant.FILE_PATH_OF_LICENSE = "";
	}

	/** The trimmed texts of FIELDS. */
	static String[] values(EditText[] fields) {
		String[] v = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			v[i] = fields[i].getText().toString().trim();
		}
		return v;
	}

	/**
	 * Posts the fields (values() order), the password and the photos of Constant.FILE_PATH_OF_*;
	 * returns the server's success ("1") and leaves its message in
	 * Constant.JSON_RESPONSE_OF_REGISTRATION_RESPONSE_STRING.
	 */
	static String post(String url, String[] v, String pass, String driverId) {
		// Cleared first so that a message from an earlier request is not shown for this one.
		Constant.JSON_RESPONSE_OF_REGISTRATION_RESPONSE_STRING = "";
		// Arguments are positional. The indexes into v follow FIELDS order and empty strings fill
		// the slots this form does not collect, so reordering FIELDS means changing these indexes
		// too.
		return new Registeration_Parsing_Old().getJsonInfo(url, v[0], v[3], v[1], v[2], "", v[5],
				v[7], v[8], v[9], v[6], v[10], v[11], "", "", "", v[4], v[12], pass,
				Constant.FILE_PATH_OF_DRIVER, Constant.FILE_PATH_OF_TAXI, Constant.FILE_PATH_OF_LICENSE,
				"", "", v[16], v[17], driverId, v[13], v[14], v[15], "", "");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRegister) {
			String[] vals = values(fields);
			String pass = password.getText().toString().trim();
			// missing builds up with |=, so an empty password or any single empty required entry
			// blocks the request.
			boolean missing = pass.equals("");
			for (int i = 0; i < REQUIRED; i++) {
				missing |= vals[i].equals("");
			}
			if (missing) {
				Toast.makeText(this, R.string.reg_required_missing, Toast.LENGTH_SHORT).show();
			} else {
				new Register(pass).execute(vals);
			}
			return;
		}
		for (int i = 0; i < PHOTOS.length; i++) {
			if (v.getId() == PHOTOS[i]) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// The button's index becomes the request code, which onActivityResult uses to
				// choose both the path field and the file name.
				startActivityForResult(intent, i);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no Uri, leaves the earlier choice in place.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = uri.getPath();
		// A file Uri's path is used as it is; any other scheme is read through the ContentResolver
		// and copied, since its path is not a file on disk.
		if (!"file".equals(uri.getScheme())) {
			// a content Uri: copy the picture into the app's files
			File file = new File(getFilesDir(), PHOTO_FILES[requestCode]);
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
				path = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
				// On a failed copy the stored path and the button's look stay as they were.
				return;
			}
		}
		if (requestCode == 0) {
			Constant.FILE_PATH_OF_DRIVER = path;
		} else if (requestCode == 1) {
			Constant.FILE_PATH_OF_TAXI = path;
		} else {
			Constant.FILE_PATH_OF_LICENSE = path;
		}
		((Button) findViewById(PHOTOS[requestCode])).setCompoundDrawablesWithIntrinsicBounds(
				0, 0, android.R.drawable.checkbox_on_background, 0);
	}

	class Register extends AsyncTask<String, Void, String> {
		private final String pass;

		Register(String pass) {
			this.pass = pass;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Registration_Old.this, null, getString(R.string.loading_msg), false);
		}

		@Override
		protected String doInBackground(String... v) {
			// An empty driver id marks a new registration, while MyProfile passes the driver's id
			// with the edit URL.
			return post(Constant.REGISTRATION_OLD_URL, v, pass, "");
		}

		@Override
		protected void onPostExecute(final String success) {
			dialog.dismiss();
			String msg = Constant.JSON_RESPONSE_OF_REGISTRATION_RESPONSE_STRING;
			new AlertDialog.Builder(Registration_Old.this)
			.setTitle(R.string.taxi_title)
			.setMessage(msg.equals("") ? getString(R.string.check_network) : msg)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int id) {
					d.dismiss();
					// The dialog shows the reply in every case, but only success "1" clears the
					// photos and closes the form; otherwise the entries stay for a retry.
					if ("1".equals(success)) {
						// registered: back to the login screen
						clearPhotos();
						finish();
					}
				}
			})
			.show();
		}
	}
}
