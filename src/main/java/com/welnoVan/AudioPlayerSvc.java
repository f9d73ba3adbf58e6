package com.welnoVan;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

/**
 * Rings the default ringtone for a new customer request. With status "fore" (the app is on screen)
 * it rings until the service is stopped, which HomeMapActivity does on accept, reject or leaving;
 * with "back" (the app is in the background, a notification is posted) it rings once and stops.
 */
public class AudioPlayerSvc extends Service {

	MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopPlaying();
		boolean fore = intent == null || !"back".equals(intent.getStringExtra("status"));
		// create returns null when the ringtone cannot be opened
		player = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		if (player != null) {
			player.setLooping(fore);
			if (!fore) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopSelf();
					}
				});
			}
			player.start();
		}
		return START_NOT_STICKY;
	}

	void stopPlaying() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		stopPlaying();
		super.onDestroy();
	}
}
