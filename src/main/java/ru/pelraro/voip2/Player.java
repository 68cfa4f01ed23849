/*
 * Plays a notification sound from a URI string with MediaPlayer and runs the vibrator, reporting
 * both outcomes to native code through the stored handle. Each play() releases the previous
 * player. Completion, an error or a prepare failure releases the player and calls
 * nativeOnPlaybackComplete with a failed flag. The end of a vibration is reported by a main-looper
 * runnable posted for the same duration. destroy() cancels that runnable, stops sound and
 * vibration, and sets the handle to 0.
 */
package ru.pelraro.voip2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import java.io.IOException;

class Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private Vibrator _vibrator;
	private AudioManager _audioManager;
	private long _nativeHandler = 0;
	private Context _context;
	private MediaPlayer _mediaPlayer;
	/**
	 * Read once; when false, vibrate and stopVibra do nothing and no vibration completion is
	 * reported.
	 */
	private final boolean _hasVibro;
	private Handler _vibroHandler;
	/**
	 * Reports the end of a vibration, unless destroy() has already set the handle to 0.
	 */
	private final Runnable _vibroComplete = new Runnable() {
		@Override
		public void run() {
			if (_hasVibro)
				if (_nativeHandler != 0)
					nativeOnVibroComplete(_nativeHandler);
		}
	};

	protected native void nativeOnPlaybackComplete(long track, boolean failed);
	protected native void nativeOnVibroComplete(long track);

	Player(Context context, long nativeHandler) {
		_nativeHandler = nativeHandler;
		_context = context;
		_vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		_audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		_hasVibro = _vibrator.hasVibrator();
	}

	void destroy() {
		if (_vibroHandler != null)
			_vibroHandler.removeCallbacks(_vibroComplete);
		stopPlayback();
		stopVibra();
		_nativeHandler = 0; // native handler must not be used after this expression
		_mediaPlayer = null;
	}

	void play(String path) {
		if (_mediaPlayer != null)
			_mediaPlayer.release();
		_mediaPlayer = new MediaPlayer();

		if (_mediaPlayer != null) {
			Uri soundUri = Uri.parse(path);
			boolean failed = false;
			try {
				_mediaPlayer.setDataSource(_context, soundUri);
				_mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				_mediaPlayer.setOnCompletionListener(this);
				_mediaPlayer.setOnErrorListener(this);
				// prepare() loads the source before returning, so a bad URI surfaces in the catch
				// below.
				_mediaPlayer.prepare();
			} catch (IOException e) {
				// On prepare failure the player is released and not started, and native code is
				// told.
				_mediaPlayer.release();
				_mediaPlayer = null;
				failed = true;
				if (_nativeHandler != 0)
					nativeOnPlaybackComplete(_nativeHandler, true);
			}
			if (!failed) {
				try {
					// A start failure releases the player without notifying native code.
					_mediaPlayer.start();
				} catch (Exception e) {
					_mediaPlayer.release();
					_mediaPlayer = null;
				}
			}
		}
	}

	void stopPlayback() {
		if (_mediaPlayer != null) {
			try {
				// Exceptions from stopping a player in an unsuitable state are swallowed.
				_mediaPlayer.stop();
				_mediaPlayer.release();
			} catch (Exception e) {
			}
		}
	}

	void vibrate(long duration) {
		if (_vibrator != null) {
			if (duration > 0) {
				if (_hasVibro) {
					_vibrator.vibrate(duration);
					if (_vibroHandler == null)
						_vibroHandler = new Handler(Looper.getMainLooper());
					// A new vibration replaces the pending report: vibrate(500) followed by
					// vibrate(200) 100 ms later reports once, about 300 ms after the first call.
					_vibroHandler.removeCallbacks(_vibroComplete);
					_vibroHandler.postDelayed(_vibroComplete,duration);
				}
			}
		}
	}

	void stopVibra() {
		if (_vibrator != null) {
			if (_hasVibro)
				_vibrator.cancel();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Ignored once the player has been released or cleared, for example after destroy().
		if (_mediaPlayer != null) {
			_mediaPlayer.release();
			_mediaPlayer = null;
			if (_nativeHandler != 0)
				nativeOnPlaybackComplete(_nativeHandler, false);
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		if (_mediaPlayer != null) {
			if (_nativeHandler != 0) {
				_mediaPlayer.release();
				_mediaPlayer = null;
				nativeOnPlaybackComplete(_nativeHandler, true);
			}
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
}
