/*
 * Shows the driver's audio messages from the server in a list, records new messages and sends them
 * to a chosen audience, and downloads and plays messages on demand. onCreate starts GetFileList,
 * which replaces audios and installs MyRecordingsAdapter; when an "id" extra was given it then
 * opens the record dialog with that speaker preselected. In the record dialog the record button
 * toggles recordAudio and stopClicked, and OK maps the checked radio button to a send code for
 * UploadFile, whose result dialog starts a fresh GetFileList. A list button or a notification sets
 * received_file, and openFile either plays the cached copy or has DownloadFile fetch it first.
 * Recording, download, playback and upload all share the static audioFilePath, so each reads
 * whatever file was written there last.
 */
package com.dratavel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.driver.bean.AudioBean;
import com.norbevik.ParseInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AudioRecordings extends ListActivity {

	private Button recordButton;
	/**
	 * Static, so every instance shares one recorder; onDestroy and onBackPressed release it and
	 * set it to null.
	 */
	private static MediaRecorder mediaRecorder;
	/**
	 * Written by recordAudio, openFile and DownloadFile; read by playAudio and by UploadFile as
	 * the file to send.
	 */
	private static String audioFilePath; // Complete path of recorded file
	private static MediaPlayer mediaPlayer;

	/**
	 * Set by recordAudio and cleared by stopClicked; the dialog buttons check it to stop an open
	 * recording before sending or cancelling.
	 */
	private boolean isRecording = false;
	private boolean isPlaying = false;

	Context context;
	MyPreferences myPreferences;
	MyRecordingsAdapter adapter;

	String driverid = "";
	String sender_id = "";
	/**
	 * A bare file name, resolved both inside the cache recordings folder and on the server's
	 * recordings path.
	 */
	String received_file = "";

	/**
	 * GetFileList replaces this whole list from a background thread; each adapter keeps the list
	 * it was built with.
	 */
	List<AudioBean> audios = new LinkedList<>();
	List<Driver> friends = new ArrayList<>();

	/**
	 * Speaker to preselect in the record dialog, taken from the "id" extra or the spinner choice,
	 * and sent as recent_id.
	 */
	String recentId = "";

	/**
	 * Play button of the row now playing, or null when no row is playing; used to reset its icon
	 * on completion or on another tap.
	 */
	View playingView = null;

	/**
	 * Runs when playback ends and puts the row's button back to the play icon.
	 */
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			recordButton.setEnabled(true);
			// Playback may have been started without a list button (e.g. from a notification)
			if (playingView != null) {
				playingView.setBackgroundResource(R.drawable.play_btn);
			}
			playingView = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_recorder);

		context = this;
		myPreferences = new MyPreferences(context);
		driverid = myPreferences.getDRIVERID();
		friends = myPreferences.getFriendsList();
		// playAudio replaces this player with a new one on every play, so this instance only
		// matters if playback never starts.
		mediaPlayer = new MediaPlayer(); // Initialize media player

		recordButton = (Button) findViewById(R.id.btnStartStopRecRA);

		Button loadMoreButton = (Button) findViewById(R.id.btnLoadRecsRA);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		if (getIntent().hasExtra("id")) {
			recentId = getIntent().getStringExtra("id");
		}

		// The fetch is asynchronous, so the list stays empty until GetFileList.onPostExecute sets
		// the adapter.
		audios.clear();
		new GetFileList().execute();

		recordButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openDialogRecord();
			}
		});

		// Checks for a microphone feature only; a refused permission shows up later as a failure
		// inside recordAudio.
		if (!hasMicrophone()) {
			recordButton.setEnabled(false);
		}

		if (Constant.NOTIFY_FOR_AUDIO_MESSAGE) {
			// The flag is static, so it is reset at once so that the prompt appears only once for
			// each notification.
			Constant.NOTIFY_FOR_AUDIO_MESSAGE = false;
			// The notification intent is expected to carry extras whenever the flag is set.
			sender_id = getIntent().getExtras().getString("sender_id");
			received_file = getIntent().getExtras().getString("file");
			AlertDialog alert = new AlertDialog.Builder(context).setTitle(R.string.app_name)
					.setMessage(R.string.play_audio_message).setCancelable(false)
					.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							openFile(true);
						}
					}).setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes false so that a download triggered here is not followed by
							// playback.
							openFile(false);
						}
					}).create();

			alert.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Releases the shared player and recorder before leaving, then reports RESULT_OK to the
		// caller.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
		finish();
	}

	// get menu to show on action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.audio_recs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit_friends:
			// Opens the screen for editing the friend list, which fills the group option in the
			// record dialog.
			Intent i = new Intent(this, FriendDrivers.class);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected boolean hasMicrophone() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	// Filename of the recorded file
	private String getFilename() {
		// Recordings go in a subfolder of the app cache, created on first use.
		File dir = new File(getCacheDir(), Constant.AUDIO_RECORDER_FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name carries the current time in milliseconds, so recordings made at different
		// milliseconds never overwrite each other.
		File finFile = new File(dir.getAbsolutePath() + "/driver_audio_" + System.currentTimeMillis() + ".mp3");
		return (finFile.getAbsolutePath());
	}

	/**
	 * Compares canonical paths, with a trailing separator added to the folder. For example, with
	 * folder /c/rec, the name "../x" resolves to /c/x and is rejected, and a sibling such as
	 * /c/recX/a also fails because "/c/rec/" is not its prefix. An IOException counts as outside.
	 */
	private boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Plays the named file from the cache when it is already there; otherwise DownloadFile saves
	 * it under the same name. A null name or one that resolves outside the folder only shows a
	 * toast.
	 */
	private void openFile(boolean open) {
		File dir = new File(getCacheDir(), Constant.AUDIO_RECORDER_FOLDER);
		if (received_file == null || !isInDirectory(dir, new File(dir, received_file))) {
			Toast.makeText(context, R.string.no_audio_file, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
			File outputFile = new File(dir, received_file);
			new DownloadFile(open).execute(outputFile);
		} else {
			File outputFile = new File(dir, received_file);
			if (outputFile.exists()) {
				audioFilePath = outputFile.getAbsolutePath();
				try {
					playAudio(null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				new DownloadFile(open).execute(outputFile);
			}
		}
	}

	/**
	 * Sets the button to the stop icon first, then sets up the recorder in the order MediaRecorder
	 * requires: source, output format, output file, then encoder, all before prepare and start.
	 * The file path is chosen here, so a later upload sends this recording.
	 */
	public void recordAudio(View v) throws IOException {
		Toast.makeText(context, R.string.recording_started, Toast.LENGTH_LONG).show();
		isRecording = true;
		v.setBackground(getResources().getDrawable(R.drawable.stop_button));
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			audioFilePath = getFilename();
			mediaRecorder.setOutputFile(audioFilePath);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOnErrorListener(errorListener);
			mediaRecorder.setOnInfoListener(infoListener);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// microphone busy or not allowed: nothing is recorded, so nothing is left to stop or send
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			audioFilePath = null;
			isRecording = false;
			v.setBackground(getResources().getDrawable(R.drawable.record_btn));
			Toast.makeText(context, R.string.try_again, Toast.LENGTH_LONG).show();
		}
	}

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {

		@Override
		public void onError(MediaRecorder mr, int what, int extra) {

		}
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {

		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {

		}
	};

	/**
	 * Called with null from the dialog buttons, which leaves the button icon unchanged. The
	 * recorder is released after every stop attempt, so the next recording always builds a new
	 * one.
	 */
	public void stopClicked(View v) {
		Toast.makeText(context, R.string.recording_stopped, Toast.LENGTH_LONG).show();
		isRecording = false;
		if (v != null) {
			v.setBackground(getResources().getDrawable(R.drawable.record_btn));
		}
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// stopped before any sound came in: the file holds no recording
				new File(audioFilePath).delete();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * Each call stops and releases the current player and builds a new one for audioFilePath;
	 * prepare is synchronous. The view argument is not used, and errors are only logged.
	 */
	public void playAudio(View view) throws IOException {
		try {
			if (audioFilePath != null) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(audioFilePath);
				mediaPlayer.setOnCompletionListener(completionListener);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_audio_file), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the send dialog. The recent-speaker spinner lists recentId first, then each distinct
	 * sender of messages to or from this driver that have send code 2 or 3 and a sender other than
	 * "0". When none are found, the recent option is disabled and a placeholder is listed instead.
	 */
	void openDialogRecord() {
		List<String> recentIds = new ArrayList<>();
		AlertDialog.Builder recordDialogBuilder = new AlertDialog.Builder(context);

		try {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.dialog_new_recording, null);

			RadioGroup radGrp = (RadioGroup) view.findViewById(R.id.radGrpRecordRA);
			if (recentId.length() > 0) {
				recentIds.add(recentId);
			}

			final Button record = (Button) view.findViewById(R.id.btnRecordRA);
			final Spinner spRecentSpeakers = (Spinner) view.findViewById(R.id.spRecentRA);

			// With order status "0", the customer option is disabled; UploadFile then also sends
			// empty customer and trip ids.
			if (myPreferences.getOrderStatus().equals("0")) {
				view.findViewById(R.id.radRecCustomerRA).setEnabled(false);
			}
			if (friends == null || friends.size() == 0) {
				view.findViewById(R.id.radRecGroupRA).setEnabled(false);
			}
			for (int i = 0; i < audios.size(); i++) {
				if ((audios.get(i).getReceiver_id().equals(myPreferences.getDRIVERID())
						|| audios.get(i).getSender_id().equals(myPreferences.getDRIVERID()))
						&& (audios.get(i).getSentTo() == 2 || audios.get(i).getSentTo() == 3)
						&& !audios.get(i).getSender_id().equals("0")) {
					if (!recentIds.contains(audios.get(i).getSender_id()))
						recentIds.add(audios.get(i).getSender_id());
				}
			}
			if (recentIds.size() == 0) {
				view.findViewById(R.id.radRecRecentRA).setEnabled(false);
				recentIds.add("No Recent Speakers");
			}

			radGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.radRecRecentRA) {
						spRecentSpeakers.setVisibility(View.VISIBLE);
					} else {
						spRecentSpeakers.setVisibility(View.GONE);
					}
				}
			});

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
					recentIds);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spRecentSpeakers.setAdapter(spinnerAdapter);

			// Index 0 is recentId itself because it was added to the list first, so the passed-in
			// speaker is preselected.
			if (recentId.length() > 0) {
				spRecentSpeakers.setSelection(0);
				RadioButton radRecent = (RadioButton) view.findViewById(R.id.radRecRecentRA);
				radRecent.setChecked(true);
				spRecentSpeakers.setVisibility(View.VISIBLE);
			}

			recordDialogBuilder.setView(view);
			// Send codes: admin 0, customer 1, group 2, nearby 3, recent 8. If no radio button is
			// checked, nothing is sent.
			recordDialogBuilder.setCancelable(false).setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					// Stops a recording that is still running so the file is finished before it is
					// uploaded.
					if (isRecording) {
						stopClicked(null);
					}
					int checked = radGrp.getCheckedRadioButtonId();
					switch (checked) {
					case R.id.radRecAdminRA:
						new UploadFile(0).execute();
						break;
					case R.id.radRecCustomerRA:
						new UploadFile(1).execute();
						break;
					case R.id.radRecGroupRA:
						new UploadFile(2).execute();
						break;
					case R.id.radRecNearbyRA:
						new UploadFile(3).execute();
						break;
					case R.id.radRecRecentRA:
						// The spinner text is used as the id, so recentId becomes the chosen
						// sender id before the upload reads it.
						recentId = spRecentSpeakers.getSelectedItem().toString();
						new UploadFile(8).execute();
						break;
					}
				}
			}).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					if (isRecording) {
						stopClicked(null);
					}
					dialog.dismiss();
				}
			});

			final AlertDialog recordDialog = recordDialogBuilder.create();

			recordDialog.show();

			// getButton returns the button only after show, so this must come after it; OK stays
			// disabled until record is tapped.
			recordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

			record.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// OK is enabled on the first tap of record, even if recording then fails.
					recordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					try {
						if (!isRecording) {
							recordAudio(v);
						} else {
							stopClicked(v);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e1) {
			// Any failure while building the dialog is only logged, and the dialog may not appear.
			Log.e("Record Dialog", e1.toString());
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shows each AudioBean as a row with a name, its age, the raw date, a location and a play
	 * button.
	 */
	public class MyRecordingsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private List<AudioBean> mlist;

		public MyRecordingsAdapter(Context context, List<AudioBean> list) {

			this.mlist = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, but the click listener is set again on each bind, so a reused row
			// acts on its current position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.inflate_recording_list, null, false);
			}
			TextView driverNameTextview = (TextView) convertView.findViewById(R.id.drvNameRA);
			TextView durationTextview = (TextView) convertView.findViewById(R.id.durationRA);
			TextView dateTextView = (TextView) convertView.findViewById(R.id.timeRA);
			TextView locationTextview = (TextView) convertView.findViewById(R.id.locationRA);
			Button playButton = (Button) convertView.findViewById(R.id.btnPlayRA);

			// When this driver is the receiver and the send code is 2 to 5, the sender's name is
			// shown; in all other cases the receiver's name is shown.
			if (mlist.get(position).getReceiver_id().equals(myPreferences.getDRIVERID())
					&& (mlist.get(position).getSentTo() == 2 || mlist.get(position).getSentTo() == 3
							|| mlist.get(position).getSentTo() == 4 || mlist.get(position).getSentTo() == 5)) {
				driverNameTextview.setText(mlist.get(position).getSender_name());
			} else {
				driverNameTextview.setText(mlist.get(position).getReceiver_name());
			}
			// The server time is first moved into the device zone, so the age is measured against
			// the device clock.
			String conTime = convertTimeToLocal(mlist.get(position).getDate());
			Log.v("Time", "Time: " + conTime);
			String time = getTimeDifferenceFromNow(conTime);

			durationTextview.setText(time);
			dateTextView.setText(mlist.get(position).getDate());
			locationTextview.setText(mlist.get(position).getLocation());

			playButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When a row is already playing, its playback is stopped. Tapping the same
					// button again only resets it; tapping another button switches the icons and
					// plays the new file. When nothing is playing, the tapped row starts.
					if (playingView != null) {
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						if (playingView == v) {
							playingView.setBackgroundResource(R.drawable.play_btn);
							playingView = null;
						} else {
							playingView.setBackgroundResource(R.drawable.play_btn);
							v.setBackgroundResource(R.drawable.stop_play);
							playingView = v;
							received_file = mlist.get(position).getFile_name();
							openFile(true);
						}
					} else {
						v.setBackgroundResource(R.drawable.stop_play);
						playingView = v;
						received_file = mlist.get(position).getFile_name();
						openFile(true);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Whole minutes are truncated, and each unit moves up only past a strict limit: 60 minutes
	 * stays "60 min", 150 minutes gives "2 hours", and 3000 minutes gives 50 hours, then "2 days".
	 * A time that cannot be parsed gives "0 min".
	 */
	String getTimeDifferenceFromNow(String time) {
		String ans;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = sdf.parse(time);
			Date d2 = new Date();

			long diff = d2.getTime() - d1.getTime();

			long diffMinutes = diff / (60 * 1000);
			ans = diffMinutes + " min";
			if (diffMinutes > 60) {
				diffMinutes = diffMinutes / 60;
				ans = diffMinutes + " hours";
				if (diffMinutes > 24) {
					diffMinutes = diffMinutes / 24;
					ans = diffMinutes + " days";
					if (diffMinutes > 30) {
						diffMinutes = diffMinutes / 30;
						ans = diffMinutes + " months";
						if (diffMinutes > 12) {
							diffMinutes = diffMinutes / 12;
							ans = diffMinutes + " years";
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			ans = "0 min";
		}
		return ans;
	}

	/**
	 * Both parse and format use the device zone, so only the shifts change the text. The source
	 * zone's raw offset, plus any DST, is subtracted and the device's is added; for example, a
	 * source at +5h and a device at +1h turn 12:00 into 08:00. An unparsable string is returned
	 * unchanged.
	 */
	String convertTimeToLocal(String time) {
		try {
			String fromTZ = "Asia/Karachi";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(time);
			TimeZone fromTimeZone = TimeZone.getTimeZone(fromTZ);
			TimeZone toTimeZone = TimeZone.getDefault();

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(fromTimeZone);
			calendar.setTime(date);
			calendar.add(Calendar.MILLISECOND, fromTimeZone.getRawOffset() * -1);
			if (fromTimeZone.inDaylightTime(calendar.getTime())) {
				calendar.add(Calendar.MILLISECOND, calendar.getTimeZone().getDSTSavings() * -1);
			}

			calendar.add(Calendar.MILLISECOND, toTimeZone.getRawOffset());
			if (toTimeZone.inDaylightTime(calendar.getTime())) {
				calendar.add(Calendar.MILLISECOND, toTimeZone.getDSTSavings());
			}

			time = sdf.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Fetches the recordings list behind a progress dialog and then installs a new adapter.
	 */
	private class GetFileList extends AsyncTask<Void, Integer, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(AudioRecordings.this);
			dialog.setTitle(R.string.please_wait);
			dialog.setMessage(getResources().getString(R.string.loading_msg));
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String trip_id = "";
				// A trip id is sent only while an order is active, meaning the status is not "0".
				if (!myPreferences.getOrderStatus().equals("0")) {
					trip_id = myPreferences.getOrderInfo().getTripId();
				}
				String response = new ServerConnection(context).get_recordings_list(myPreferences.getDRIVERID(),
						trip_id);
				// A null response or a parse failure leaves the previous list in place.
				if (response != null) {
					audios = new ParseInfo().getRecordingList(response);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			try {
				adapter = new MyRecordingsAdapter(context, audios);
				setListAdapter(adapter);
				// Reopens the record dialog for a pending speaker. UploadFile clears recentId once
				// the server answers, so the refresh after a send does not reopen it.
				if (recentId.length() > 0) {
					openDialogRecord();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Saves a server recording into the given cache file. When play is true it shows a progress
	 * dialog and plays the file when done.
	 */
	private class DownloadFile extends AsyncTask<File, Integer, Boolean> {
		ProgressDialog dialog;
		boolean play = true;

		DownloadFile(boolean play) {
			this.play = play;
		}

		@Override
		protected void onPreExecute() {
			if (play) {
				super.onPreExecute();
				dialog = new ProgressDialog(AudioRecordings.this);
				dialog.setTitle(R.string.please_wait);
				dialog.setMessage(getResources().getString(R.string.downloading_files_msg) + "...");
				dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(File... files) {
			boolean result;
			try {
				// The connection is opened once to read the content length, and the stream is then
				// opened again for the actual bytes.
				URL url = new URL("https://recordings.example/new_web/uploads/recordings/" + received_file);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// used for the download percentage
				int lenghtOfFile = conexion.getContentLength();

				// download the file
				try (InputStream input = new BufferedInputStream(url.openStream());
						OutputStream output = new FileOutputStream(files[0])) {

					byte data[] = new byte[1024];
					long total = 0;
					int count;

					while ((count = input.read(data)) != -1) {
						total += count;
						// Percent of the reported length; for example, 512 bytes of 2048 gives 25.
						publishProgress((int) ((total * 100) / lenghtOfFile));
						output.write(data, 0, count);
					}

					output.flush();
				}
				// Set only after the file is fully written, so playAudio never opens a partial
				// download.
				audioFilePath = files[0].getAbsolutePath();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				files[0].delete(); // a part-written file would be played as the whole message next time
				result = false;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			// On failure a toast is shown even when play was false.
			if (success) {
				if (play) {
					try {
						playAudio(null);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {
				Toast.makeText(context, R.string.no_audio_file, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the file at audioFilePath with its send code, this driver's id, the current order's
	 * customer and trip ids, coordinates, an address and recentId. The server's response_string is
	 * then shown in a dialog.
	 */
	class UploadFile extends AsyncTask<Void, Void, Void> {
		int sendTo = 0;
		String customer_id = "";
		String trip_id = "";
		String success = "";
		String resp = "";

		UploadFile(int send) {
			sendTo = send;
			// The order ids are read here, on the UI thread, when the task is created; they stay
			// empty without an active order.
			if (!myPreferences.getOrderStatus().equals("0")) {
				customer_id = myPreferences.getOrderInfo().getCustomerId();
				trip_id = myPreferences.getOrderInfo().getTripId();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(AudioRecordings.this, getResources().getString(R.string.sending_audio_text),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String loc = "";
			try {
				// Reverse-geocodes the current coordinates; when the response is null the location
				// is sent empty.
				String res = new ServerConnection(context).getAddress(Constant.LATITUDE_VALUE_IE6,
						Constant.LONGITUDE_VALUE_IE6);
				if (res != null) {
					loc = new ParseInfo().getAddress(res);
				}

				HttpClient client = new DefaultHttpClient();
				String postURL = "https://recordings.example/new_web/index.php/driver_con/driverSendAudioMessage";
				HttpPost post = new HttpPost(postURL);

				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				ContentBody audio = new FileBody(new File(audioFilePath), "audio/*");
				ContentBody DriverId = new StringBody(driverid);
				ContentBody cusId = new StringBody(customer_id);
				ContentBody tripId = new StringBody(trip_id);
				ContentBody send = new StringBody(String.valueOf(sendTo));
				ContentBody lat = new StringBody(String.valueOf(Constant.LATITUDE_VALUE_IE6));
				ContentBody lon = new StringBody(String.valueOf(Constant.LONGITUDE_VALUE_IE6));
				// Only the address is encoded as UTF-8, since it may hold non-ASCII text; the
				// other parts use StringBody's default charset.
				ContentBody locat = new StringBody(loc, Charset.forName("UTF-8"));
				ContentBody recent = new StringBody(recentId);

				reqEntity.addPart("audio", audio);
				reqEntity.addPart(Constant.DRIVER_ID, DriverId);
				reqEntity.addPart(Constant.CUSTOMER_ID, cusId);
				reqEntity.addPart("trip_id", tripId);
				reqEntity.addPart(Constant.LATITUDE, lat);
				reqEntity.addPart(Constant.LONGITUDE, lon);
				reqEntity.addPart("location", locat);
				reqEntity.addPart("send_to", send);
				reqEntity.addPart("recent_id", recent);
				post.setEntity(reqEntity);

				HttpResponse response = client.execute(post);
				String responseText = EntityUtils.toString(response.getEntity());

				Log.w("Audio Resp", "Audio Resp: " + responseText);
				// Cleared only after the server answered, so a failed request keeps the chosen
				// speaker.
				recentId = "";

				// An empty body leaves resp empty, so the result dialog then shows no message.
				if (!responseText.equals("")) {
					JSONObject obj = new JSONObject(responseText);
					success = obj.getString("success");
					resp = obj.getString("response_string");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including bad JSON, replaces the message with the retry text.
				resp = getResources().getString(R.string.sending_failed_try_again);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			AlertDialog alert = new AlertDialog.Builder(AudioRecordings.this).setMessage(resp)
					.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Reloads the list after the user confirms, so the new message appears
							// in it.
							new GetFileList().execute();
						}
					}).create();

			alert.show();
		}
	}
}
