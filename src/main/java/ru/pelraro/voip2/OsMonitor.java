/*
 * Passes Android system events to native code through a stored handle. It receives headset,
 * phone-call, data-state, connectivity and screen on/off broadcasts. It also listens to the
 * proximity sensor, memory-pressure callbacks and activity lifecycle. start() registers everything
 * and posts an initial call-state report; stop() unregisters; destroy() sets the handle to 0,
 * which the callbacks check before calling native code. Proximity changes and going to background
 * are debounced by 500 ms runnables on a main-looper handler, memory warnings are limited to one
 * per second, and start() casts the context to Application.
 */
package ru.pelraro.voip2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

// Monitored events:
// 1. gsm call state (PHONE_STATE)
// 2. audio headset (HEADSET_PLUG)
// 3. connectivity (ANY_DATA_STATE, CONNECTIVITY_CHANGE)
// 4. going to background, screen on/off (SCREEN_ON, SCREEN_OFF)
// 5. proximity sensor
public class OsMonitor extends BroadcastReceiver
	implements SensorEventListener
		, ComponentCallbacks2
		, Application.ActivityLifecycleCallbacks
{
	/**
	 * Main-looper handler that carries the delayed proximity and background checks.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * True once any activity has started and until the debounced background check clears it.
	 */
	private boolean _foreground = false;
	private boolean _activityStopped = true;
	/**
	 * Hash code of the most recently started activity; only that activity's stop starts the
	 * background check.
	 */
	private Integer _activityId;
	/**
	 * elapsedRealtime of the last memory warning that was forwarded.
	 */
	private long _memoryWarningPrevMs;

	/**
	 * Sentinel, -256, that differs from any real (type, subtype) and from the no-network pair (-1,
	 * 0), so the first connectivity broadcast after start is always reported.
	 */
	private static int VALUE_UNINITIALIZED = -0x100;

	private int _cur_net_type;
	private int _cur_net_subtype;

	private SensorManager _sensorManager;
	private Sensor _sensor;
	private ConnectivityManager _connectivityManager;
	private final String ANY_DATA_STATE_ACTION = "android.intent.action.ANY_DATA_STATE";

	private final Context _context;
	private long _nativeHandler;
	private boolean _running;
	private boolean _gsmCallActive;
	/**
	 * Null until the first sensor reading after start; stop() resets it so the first reading after
	 * a restart is reported again.
	 */
	private Boolean _proximityClose;
	private static final long CHECK_DELAY_MS = 500;

	/**
	 * Runs 500 ms after the latest proximity change; each change cancels the pending run, so only
	 * the settled value reaches native code.
	 */
	private final Runnable proximityNotifyProc = new Runnable() {
		@Override
		public void run() {
			if (_running)
				nativeOnProximityChanged(_nativeHandler, _proximityClose);
		}
	};

	/**
	 * Runs 500 ms after the tracked activity stops. If another activity started in the meantime,
	 * onActivityStarted cancels this run, so switching between activities is not reported as going
	 * to background.
	 */
	private final Runnable _checkForegroundProc = new Runnable() {
		@Override
		public void run() {
			if (_foreground && _activityStopped) {
				_foreground = false;
				if (_running && _nativeHandler != 0) {
					nativeOnGoneToBackground(_nativeHandler, true);
				}
			}
		}
	};

	private final IntentFilter headsetConnectFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	private final IntentFilter gsmEventFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	private final IntentFilter phoneSvcFilter = new IntentFilter(ANY_DATA_STATE_ACTION);
	private final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	private final IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	private final IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

	void destroy()
	{
		_nativeHandler = 0; // native handler must not be used after this expression
	}

	OsMonitor(Context context, long nativeHandler) {
		_nativeHandler = nativeHandler;
		_sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		_sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); // this field may be null and sensor will not be used
		_connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		_context = context;
	}

	/**
	 * Reduces the active network to (type, subtype), or to (-1, 0) when none is connected, and
	 * calls native code only when the pair changes; Wi-Fi to mobile LTE changes both values and
	 * produces one call.
	 */
	private void OnSystemConnectivityChanged() {
		if (_connectivityManager != null) {
			int type = -1;
			int subtype = 0;
			NetworkInfo ni = _connectivityManager.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				type = ni.getType();
				subtype = ni.getSubtype();
			}
			if (_cur_net_type != type || _cur_net_subtype != subtype) {
				_cur_net_type = type;
				_cur_net_subtype = subtype;
				nativeOnNetworkChanged(_nativeHandler, type, subtype);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive after stop() or destroy() are ignored.
		if (_nativeHandler == 0 || !_running)
			return;

		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			// A "state" value of 1 counts as connected; any other value counts as unplugged.
			int state = (Integer)intent.getExtras().get("state");
			boolean headsetConnected = (state == 1);
			nativeOnAudioPathChanged(_nativeHandler, headsetConnected);
		}
		else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// Ringing and off-hook both count as active, so native code hears only idle/active
			// changes; ringing to off-hook sends nothing.
			int callstate = TelephonyManager.CALL_STATE_IDLE;
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
				callstate = TelephonyManager.CALL_STATE_RINGING;
			else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
				callstate = TelephonyManager.CALL_STATE_OFFHOOK;
			boolean gsm_call_active = (callstate != TelephonyManager.CALL_STATE_IDLE);
			
			if (_gsmCallActive != gsm_call_active) {
				_gsmCallActive = gsm_call_active;
				nativeOnGsmCallStarted(_nativeHandler, _gsmCallActive);
			}
		}
		else if (ANY_DATA_STATE_ACTION.equals(intent.getAction()) || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// Both actions go through the same change check, so repeated broadcasts for one
			// network produce at most one notification.
			OnSystemConnectivityChanged();
		}
		else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			// Screen on/off is reported at once, without the 500 ms debounce used for activity
			// stops.
			nativeOnGoneToBackground(_nativeHandler,false);
		}
		else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			nativeOnGoneToBackground(_nativeHandler,true);
		}
	}

	void start() {
		if (_running)
			return;
		_running = true;
		// not connected at this moment
		_cur_net_type = VALUE_UNINITIALIZED; // -256
		_cur_net_subtype = VALUE_UNINITIALIZED; // -256
		_sensorManager.registerListener(this, _sensor, SensorManager.SENSOR_DELAY_UI);

		_context.registerReceiver(this, headsetConnectFilter);
		_context.registerReceiver(this, gsmEventFilter);
		_context.registerReceiver(this, phoneSvcFilter);
		_context.registerReceiver(this, connectivityFilter);
		_context.registerReceiver(this, screenOnFilter);
		// One receiver is registered under six filters; the single unregisterReceiver call in
		// stop() removes all of them.
		_context.registerReceiver(this, screenOffFilter);

		((Application)_context).registerActivityLifecycleCallbacks(this); // calls onActivityXXX methods
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// The current call state is read on the main thread and always reported, even when idle,
		// so native code starts from a known state; the read is skipped if stop() ran first.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (_running) {
					TelephonyManager telephonyManager = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
					int callstate = telephonyManager.getCallState();
					_gsmCallActive = (callstate != TelephonyManager.CALL_STATE_IDLE);
					nativeOnGsmCallStarted(_nativeHandler, _gsmCallActive);
				}
			}
		});

		_context.registerComponentCallbacks(this); // calls low memory callbacks
	}

	void stop() {
		if (!_running)
			return;
		_running = false;
		_proximityClose = null;
		_sensorManager.unregisterListener(this, _sensor);
		_context.unregisterReceiver(this);
		// Cancels a pending proximity report so nothing reaches native code after stop().
		_handler.removeCallbacks(proximityNotifyProc);
		_context.unregisterComponentCallbacks(this);
		((Application)_context).unregisterActivityLifecycleCallbacks(this);
	}

	protected native void nativeOnNetworkChanged(long track, int type, int subtype);
	protected native void nativeOnAudioPathChanged(long track, boolean headsetConnected);
	protected native void nativeOnGsmCallStarted(long track, boolean started);
	protected native void nativeOnGoneToBackground(long track, boolean background);
	protected native void nativeOnProximityChanged(long track, boolean closed);
	protected native void nativeOnMemoryWarning(long track, boolean lowmem, int trimLevel, int totalmb, int availmb);

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!_running)
			return;
		// Events from sensors other than the proximity sensor are ignored.
		if (event.sensor != _sensor)
			return;
		Boolean prevValue = _proximityClose;
		// A reading of exactly 0 means near, and any nonzero distance means far. Boolean.valueOf
		// returns the shared TRUE/FALSE objects, so the reference comparison below works as a
		// value comparison.
		_proximityClose = Boolean.valueOf(event.values[0] == 0.0f);
		if ((_proximityClose != prevValue || prevValue == null) && (_nativeHandler != 0)) {
			_handler.removeCallbacks(proximityNotifyProc);
			_handler.postDelayed(proximityNotifyProc, CHECK_DELAY_MS);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Snapshot of total and available memory in MB, taken once when constructed.
	 */
	private static class MemInfo {
		private final Context _context;
		int totalMemMB;
		int availMemMB;

		MemInfo(Context context) {
			_context = context;
			readMemInfo();
		}
		private void readMemInfo() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				// Example: availMem of 536870912 bytes divided by 1048576 gives 512 MB.
				availMemMB = (int)(mi.availMem / MEGABYTE);
				totalMemMB = (int)(mi.totalMem / MEGABYTE);
			} else {
				// Before Jelly Bean the values are parsed from /proc/meminfo, whose numbers are in
				// kB.
				InputStream is = null;
				try {
					is = new FileInputStream("/proc/meminfo");
				} catch (Exception e) {
				}
				if (is != null) {
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String line;
						long cached_mb = 0;
						do {
							line = br.readLine();
							// Keeps only the digits, so "MemTotal: 2048000 kB" becomes 2048000,
							// then 2000 MB after the division by 1024.
							String digits = line.replaceAll("[^0-9]", "");
							if (digits.length() > 0) {
								String name = line;
								Long value = Long.valueOf(digits);
								int value_mb = (int)(value / 1024);
								// Names are matched by substring, so any line containing "Cached"
								// sets cached_mb.
								if (name.contains("MemTotal"))
									totalMemMB = value_mb;
								else if (name.contains("MemFree"))
									availMemMB = value_mb;
								else if (name.contains("Cached"))
									cached_mb = value_mb;

								// Reading stops once all three values are nonzero, so the first
								// nonzero match for each is kept.
								if ((availMemMB > 0) && (totalMemMB > 0) && (cached_mb > 0))
									break;
							}
						} while (line != null);
						// Available memory is free plus cached; for example 300 MB free and 500 MB
						// cached report 800 MB.
						availMemMB += cached_mb;
					} catch (Exception e) {
					}
					finally {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		private static long MEGABYTE = 1024L * 1024L;
	}

	/**
	 * Returns true to suppress a warning that comes within 1000 ms of the last forwarded one. Only
	 * forwarded warnings move the timestamp: after a warning at 5000 ms, calls at 5300 and 5900
	 * are dropped and one at 6001 passes.
	 */
	private boolean tooFrequentlyMemoryWarning() {
		boolean allowed = false;
		long prev_ms = _memoryWarningPrevMs;
		long cur_ms = SystemClock.elapsedRealtime();
		if (cur_ms - prev_ms > 1000)
			allowed = true;
		if (allowed)
			_memoryWarningPrevMs = cur_ms;
		return !allowed;
	}

	@Override
	public void onLowMemory() {
		if (!_running || _nativeHandler == 0)
			return;
		if (tooFrequentlyMemoryWarning())
			return;
		MemInfo mi = new MemInfo(_context);
		// A trim level of -1 marks an onLowMemory warning, as opposed to a level from
		// onTrimMemory.
		nativeOnMemoryWarning(_nativeHandler, true, -1, mi.totalMemMB, mi.availMemMB);
	}

	@Override
	public void onTrimMemory(int level) {
		if (!_running || _nativeHandler == 0)
			return;
		if (tooFrequentlyMemoryWarning())
			return;
		MemInfo mi = new MemInfo(_context);
		nativeOnMemoryWarning(_nativeHandler, false, level, mi.totalMemMB, mi.availMemMB);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	// Activity events

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		_activityId = activity.hashCode();
		_activityStopped = false;
		boolean becameForeground = false;
		// Native code is told only on the change from background to foreground.
		if (!_foreground) {
			becameForeground = true;
		}
		_foreground = true;
		// Cancels a pending background check, so a quick switch between activities is never
		// reported.
		_handler.removeCallbacks(_checkForegroundProc);
		if (becameForeground) {
			if (_running && _nativeHandler != 0) {
				nativeOnGoneToBackground(_nativeHandler, false);
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Stops of any activity other than the most recently started one are ignored.
		if (_activityId == null || !_activityId.equals(activity.hashCode())) {
			return;
		}
		_activityStopped = true;
		_handler.removeCallbacks(_checkForegroundProc);
		_handler.postDelayed(_checkForegroundProc, CHECK_DELAY_MS);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
