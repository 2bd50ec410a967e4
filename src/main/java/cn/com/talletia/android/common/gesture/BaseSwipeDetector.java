/*
 * Turns GestureDetector fling events into one of four swipe callbacks and keeps the last
 * callback's answer, so a caller can ask hasSwipe after feeding events through.
 */
package cn.com.talletia.android.common.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A gesture listener that reports flings to an {@link OnSwipeListener}: the dominant axis gives
 * the direction, the listener gets the distance and the velocity along it.
 */
public class BaseSwipeDetector extends GestureDetector.SimpleOnGestureListener {

	protected OnSwipeListener listener;

	protected boolean hasSwipe;

	public BaseSwipeDetector(Context context, OnSwipeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true marks the down event as handled, so a view that returns the detector's
		// result keeps getting the later events of the gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		// Start minus end, and screen y grows downward: a finger going from y=800 to y=300 gives
		// 500, so it is a swipe up, while velocityY is negative. When both distances are equal in
		// size, the horizontal branch is taken.
		float distanceX = e1.getRawX() - e2.getRawX();
		float distanceY = e1.getRawY() - e2.getRawY();
		if (Math.abs(distanceY) > Math.abs(distanceX)) {
			hasSwipe = distanceY > 0 ? listener.onSwipeUp(distanceY, velocityY) : listener.onSwipeDown(distanceY, velocityY);
		} else {
			hasSwipe = distanceX > 0 ? listener.onSwipeLeft(distanceX, velocityX) : listener.onSwipeRight(distanceX, velocityX);
		}
		return hasSwipe;
	}

	public boolean hasSwipe() {
		return hasSwipe;
	}
}
