/*
 * Receives swipes from BaseSwipeDetector; distance is start minus end, so up and left get positive
 * values and down and right negative ones.
 */
package cn.com.talletia.android.common.gesture;

/**
 * Swipe hooks of a {@link BaseSwipeDetector}; each returns whether it handled the swipe.
 */
public interface OnSwipeListener {

	boolean onSwipeUp(float distance, float velocity);

	boolean onSwipeDown(float distance, float velocity);

	boolean onSwipeLeft(float distance, float velocity);

	boolean onSwipeRight(float distance, float velocity);
}
