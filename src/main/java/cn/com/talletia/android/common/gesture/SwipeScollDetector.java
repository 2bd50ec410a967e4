/*
 * Turns a scroll gesture into one swipe callback on the listener inherited from BaseSwipeDetector.
 * The axis comes from the larger per-event scroll delta, and the sign of the total travel decides
 * the direction. hasSwipe records whether the listener reported movement.
 */
package cn.com.talletia.android.common.gesture;

import android.content.Context;
import android.view.MotionEvent;

import cn.com.talletia.android.common.log.Log;

/**
 * 
 * 滚动手势检测类
 * 
 */
public class SwipeScollDetector extends BaseSwipeDetector {
	
	private static final String TAG = SwipeScollDetector.class.getSimpleName();

	public SwipeScollDetector(Context context, OnSwipeListener swipeListener) {
		super(context, swipeListener);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.d(TAG, "onScroll");
		boolean hasMoved = false;
		// A positive width means the finger moved left since the down event e1. For example, a
		// down at x=300 and a current x=100 give 200, which leads to onSwipeLeft.
		float width = e1.getRawX() - e2.getRawX();
		float height = e1.getRawY() - e2.getRawY();
		float distanceXAbs = Math.abs(distanceX);
		float distanceYAbs = Math.abs(distanceY);

		// the dominant axis decides the direction; listeners get the signed distance
		if (distanceYAbs > distanceXAbs) {
			if (height > 0) {
				hasMoved = listener.onSwipeUp(distanceY, -1);
			} else {
				hasMoved = listener.onSwipeDown(distanceY, -1);
			}
		} else {
			if (width > 0) {
				hasMoved = listener.onSwipeLeft(distanceX, -1);
			} else {
				hasMoved = listener.onSwipeRight(distanceX, -1);
			}
		}
		
		hasSwipe = hasMoved;
		return hasMoved;
	}
	
}
