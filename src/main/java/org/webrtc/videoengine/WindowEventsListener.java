/*
 * Turns touch input on Android views into mouse-style and zoom calls on native code, identified by
 * a long handle. One gesture detector and one scale detector are built on first use and shared by
 * every observed view. Each view's touch listener records the source view and feeds each event to
 * both detectors under one lock. The detector callbacks then call the native methods. Destroy and
 * setNativeHandler change the handle under the same lock, so a call in progress finishes with the
 * handle it read.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
class WindowEventsListener {

	static private final String LOG_TAG = "gesture_detector";
	static private final boolean DEBUG = VideoCapture.DEBUG;

	/**
	 * The view whose touch event is being handled; the shared detector callbacks pass it to native
	 * code.
	 */
	private View _selectedView;
	private long _nativeHandler;
	private final ReentrantLock _nativeLock = new ReentrantLock();
	private Context _workingContext;
	private List<View> _observableViews = new ArrayList<View>();
	private Map<View, OnTouchListener> _userTouchListener = new HashMap<View, OnTouchListener>();
	/**
	 * Running pinch zoom product, kept across gestures and clamped to the range 0.1 to 5.0.
	 */
	private float _scaleFactor = 1.F;
	private Handler _handler;
	
	private ScaleGestureDetector _scaleGestureDetector;
	private GestureDetector _gestureDetector;
	
	protected WindowEventsListener(final Context context, final long nativeHandler){
		_workingContext = context;
		_nativeHandler = nativeHandler;
		// The gesture detector posts its delayed tap-confirm and long-press messages to this
		// main-thread handler.
		_handler = new Handler(Looper.getMainLooper());
	}
	
	protected static WindowEventsListener Create(Context context, long nativeHandler){
		return new WindowEventsListener(context, nativeHandler);
	}
	
	/**
	 * Once the handle is zeroed, later callbacks pass 0 as the handler.
	 */
	protected void Destroy(){
		_nativeLock.lock();
		_nativeHandler = 0;
		_nativeLock.unlock();
	}
	
	protected void StartObservingViewEvents(View view){
		// A view already observed is ignored, so it is neither listed twice nor given a second
		// listener.
		if( _observableViews.indexOf(view) != -1 ) return;

		// Gives the calling thread a Looper before the detectors are built.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		
		if( _gestureDetector == null )
		{
			_gestureDetector = new GestureDetector(_workingContext, new SimpleOnGestureListener(){
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// This runs from a delayed handler message, not inside onTouch, so it takes
					// the lock itself.
					_nativeLock.lock();
					try {
						nativeOnMouseClick(_nativeHandler, _selectedView, e.getX(), e.getY());
					} finally {
						_nativeLock.unlock();
					}
					return true;
				}
				
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					nativeOnMouseDblClick(_nativeHandler, _selectedView, e.getX(), e.getY());
					return true;
				}
				
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					nativeOnMouseUp(_nativeHandler, _selectedView,e.getX(), e.getY());
					return true;
				}
				
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					nativeOnMouseMoved(_nativeHandler, _selectedView, e2.getX(), e2.getY());
					return true;
				}
				
				@Override
				public boolean onDown(MotionEvent e) {
					nativeOnMouseDown(_nativeHandler, _selectedView, e.getX(), e.getY());
					return true;
				}
				
				@Override
				public void onLongPress(MotionEvent e) {
					// Posted after a delay like the tap confirmation, so it also locks on its own.
					_nativeLock.lock();
					try {
						nativeOnMouseLongPress(_nativeHandler, _selectedView, e.getX(), e.getY());
					} finally {
						_nativeLock.unlock();
					}
				}
			}, _handler);
		}
		if( _scaleGestureDetector == null )
		{
			_scaleGestureDetector = new ScaleGestureDetector(_workingContext, new OnScaleGestureListener(){

				float _prevDistance;
				float _startZoomX;
				float _startZoomY;
				
				@Override
				public void onScaleEnd(ScaleGestureDetector detector) {
				}
				
				@Override
				public boolean onScaleBegin(ScaleGestureDetector detector) {
					final float x = detector.getFocusX();
					final float y = detector.getFocusY();
					// The focus point at the start is kept, so every zoom step in this gesture
					// uses the same centre.
					_startZoomX = x; 
					_startZoomY = y; 
					nativeOnMouseUp(_nativeHandler, _selectedView, x, y);
					// Zero marks that no previous span has been recorded for this gesture.
					_prevDistance = 0.F;
					return true;
				}
				
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					if( detector.isInProgress() == false ) return true;

					final float distance = detector.getPreviousSpan();
					// The first scale step only records a starting span, so a direction can be
					// found from the next step.
					if( _prevDistance == 0.F ) {
						_prevDistance = distance;
						return true;
					}
					float angle = detector.getScaleFactor(); 
					final float x = _startZoomX;
					final float y = _startZoomY;
					// the sign of the span change is passed as the zoom direction
					angle = (distance - _prevDistance) > 0? 5.F : -5.F;
					_scaleFactor *= detector.getScaleFactor();
				    // For example, a factor of 4.0 times a step of 1.5 gives 6.0, which is clamped
				    // to 5.0.
				    _scaleFactor = Math.max(0.1f, Math.min(_scaleFactor, 5.0f));
					nativeOnMouseOnZoom(_nativeHandler, _selectedView, x, y, angle, _scaleFactor);
					_prevDistance = distance;
					return true;
				}
			});
		}
		
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_nativeLock.lock();
				try {
				_selectedView = v;
				// Both detectors see every event. The scale detector goes first, so a pinch is
				// tracked even when the gesture detector also reacts.
				_scaleGestureDetector.onTouchEvent(event);
				// ACTION_MASK removes the pointer-index bits, so the up action is matched whatever
				// pointer index the event carries.
				final boolean isUpEvent = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
				final boolean handled = _gestureDetector.onTouchEvent(event);
				// An up event that the gesture detector does not report as handled is still sent
				// to native code as a mouse-up.
				if( isUpEvent && handled == false  )
					nativeOnMouseUp(_nativeHandler, _selectedView, event.getX(), event.getY());
				} finally {
					_nativeLock.unlock();
				}
				// Returning true consumes the event, so the view keeps receiving the rest of the
				// touch sequence.
				return true;
			}	
		});
		_observableViews.add(view);
	}
	
	protected void StopObservingViewEvents(View view){
		// Views that are not observed are left alone. Removing the listener stops events from
		// reaching the shared detectors.
		if( _observableViews.indexOf(view) == -1 ) return;
		view.setOnTouchListener(null);
		_observableViews.remove(view);
	}
	
	/// callback methods
	protected native void nativeOnMouseDblClick(long handler, View v, float x, float y);
	protected native void nativeOnMouseUp(long handler, View v, float x, float y);
	protected native void nativeOnMouseDown(long handler, View v, float x, float y);
	protected native void nativeOnMouseMoved(long handler, View v, float x, float y);
	protected native void nativeOnMouseLongPress(long handler, View v, float x, float y);
	protected native void nativeOnMouseClick(long handler, View v, float x, float y);
	protected native void nativeOnMouseOnZoom(long handler, View v, float x, float y, float angle, float scaleFactor);
	
	protected void setNativeHandler(long handler) {
		_nativeLock.lock();
		_nativeHandler = handler;
		_nativeLock.unlock();	
	}
	
}
