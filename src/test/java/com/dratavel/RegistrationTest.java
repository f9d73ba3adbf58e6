/*
 * Drives driver registration from the login screen against the backend that BackendCase.Runner
 * provides, checking both the form and what the server stores. The first test opens the form
 * through the login's register link and submits it with the phone empty, which is refused with a
 * toast and no dialog. It then picks three photos through the system picker and submits again,
 * waits for the result dialog and confirms it, and logs in as the new driver to check the stored
 * fields and uploaded bytes. The second test reuses a taken user name and expects the server's
 * message while the form stays open.
 */
package com.dratavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Data;

/** Registering a new driver from the login screen. */
@RunWith(BackendCase.Runner.class)
public class RegistrationTest extends BackendCase {

	/**
	 * Written into the picked photo file and compared byte for byte with each upload the backend
	 * keeps, so any change in how the app reads or sends a picked file shows up as a mismatch.
	 */
	static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};

	/** The message of the latest dialog once it is no longer the progress dialog, else null. */
	static String shownMessage() {
		// While the request runs, the latest dialog is the ProgressDialog, which is itself an
		// AlertDialog, so it has to be excluded explicitly.
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog) || d instanceof ProgressDialog || !d.isShowing())
			return null;
		// The dialog is held only as a Dialog here, so its message is read through the platform's
		// message view id.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** Clicks a photo button and answers the system picker it starts with uri. */
	static void pick(Registration_Old reg, int button, Uri uri) {
		reg.findViewById(button).performClick();
		// getNextStartedActivityForResult consumes the started intent, so each pick expects a
		// fresh one.
		Intent picker = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Delivers RESULT_OK with the uri as data, as the system picker would, so the activity's
		// result handler stores the photo.
		shadowOf(reg).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Fills the form as a new driver with user name user and phone number phone. */
	static void fill(Registration_Old reg, String user, String phone) {
		// Matched to Registration_Old.FIELDS by index: index 2 is the user name and index 4 the
		// phone; FIELDS needs at least these 18 entries or the loop throws.
		String[] values = {"Asad", "Malik", user, "asad@mail.example", phone, "LIC-77", "KHI-1234", "Karachi",
				"Sindh", "TL-9", "4", "Sedan", "City Cabs", "021-555", "Sindh", "Karachi", "CH-1", "Karachi"};
		for (int i = 0; i < values.length; i++)
			((EditText) reg.findViewById(Registration_Old.FIELDS[i])).setText(values[i]);
		((EditText) reg.findViewById(R.id.reg_password)).setText("pass5");
	}

	@Test
	public void registerLinkFormRefusesMissingFieldThenRegistersWithPhotosAndNewDriverLogsIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tvRegister).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(Registration_Old.class.getName(), intent.getComponent().getClassName());
		Registration_Old reg = Robolectric.buildActivity(Registration_Old.class, intent).setup().get();

		fill(reg, "asad", "");
		EditText taxiType = reg.findViewById(R.id.taxi_type); // a word such as Sedan: a text keyboard
		// The mask keeps only the class bits, so a text field that also sets variation or flag
		// bits still matches TYPE_CLASS_TEXT.
		assertEquals(InputType.TYPE_CLASS_TEXT, taxiType.getInputType() & InputType.TYPE_MASK_CLASS);
		reg.findViewById(R.id.btnRegister).performClick();
		assertEquals(reg.getString(R.string.reg_required_missing), ShadowToast.getTextOfLatestToast());
		// A null latest dialog shows that no progress dialog came up for the refused submit.
		assertEquals(null, ShadowDialog.getLatestDialog());

		((EditText) reg.findViewById(R.id.phone_number)).setText("03001234567");
		File photo = new File(reg.getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), JPEG);
		pick(reg, R.id.btnDriverPhoto, Uri.fromFile(photo));
		pick(reg, R.id.btnTaxiPhoto, Uri.fromFile(photo));
		Uri gallery = Uri.parse("content://media/external/images/media/7");
		// Two picks use file uris, and the third uses a content uri that the shadow
		// ContentResolver serves from the same file, so both ways of opening a pick are covered.
		shadowOf(reg.getContentResolver()).registerInputStream(gallery, new FileInputStream(photo));
		pick(reg, R.id.btnLicensePhoto, gallery);
		reg.findViewById(R.id.btnRegister).performClick();
		until(() -> shownMessage() != null);
		assertEquals("Registration successful. You can log in now.", shownMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(reg.isFinishing());

		// login returns the id the backend assigned; "5" is the id the new driver gets here.
		assertEquals("5", login("asad", "pass5"));
		Data.Driver d = Backend.data.driver("5");
		assertEquals("03001234567", d.get("phone_number"));
		assertEquals("City Cabs", d.get("company_name"));
		for (String p : new String[] {"photo_small", "taxi_photo_small", "license_photo_small"})
			assertArrayEquals(JPEG, Backend.data.files.get(d.get(p).substring("/uploads/".length())));
	}

	@Test
	public void takenUserNameShowsServerMessageAndKeepsTheForm() throws Exception {
		Registration_Old reg = Robolectric.setupActivity(Registration_Old.class);
		fill(reg, "driver3", "03001234567");
		reg.findViewById(R.id.btnRegister).performClick();
		until(() -> shownMessage() != null);
		assertEquals("This user name is already taken.", shownMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(reg.isFinishing());
		// Four drivers means the refused registration added none.
		assertEquals(4, Backend.data.drivers.size());
	}
}
