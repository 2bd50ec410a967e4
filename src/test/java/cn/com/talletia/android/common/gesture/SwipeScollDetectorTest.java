/*
 * Checks that SwipeScollDetector, wrapped in a platform GestureDetector, reports the main
 * direction of a drag. drag sends a fresh detector one down event and one move event 50 ms later,
 * and the listener records each direction it is told about.
 */
package cn.com.talletia.android.common.gesture;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class SwipeScollDetectorTest {

	private final List<String> swipes = new ArrayList<String>();

	private final OnSwipeListener listener = new OnSwipeListener() {
		// Each callback returns the result of List.add, which is true, so the swipe counts as
		// handled.
		public boolean onSwipeUp(float distance, float velocity) { return swipes.add("up"); }
		public boolean onSwipeDown(float distance, float velocity) { return swipes.add("down"); }
		public boolean onSwipeLeft(float distance, float velocity) { return swipes.add("left"); }
		public boolean onSwipeRight(float distance, float velocity) { return swipes.add("right"); }
	};

	private void drag(float fromX, float fromY, float toX, float toY) {
		Context context = RuntimeEnvironment.getApplication();
		// A new detector is built for each drag so that no state carries over from the previous
		// gesture.
		GestureDetector detector = new GestureDetector(context, new SwipeScollDetector(context, listener));
		long down = SystemClock.uptimeMillis();
		detector.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		detector.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
	}

	@Test
	public void reportsTheDirectionOfTheDrag() {
		// Moving 200 left and 10 up is mostly horizontal, so it counts as left. Moving 10 right
		// and 300 up counts as up.
		drag(400, 300, 200, 290);
		drag(300, 400, 310, 100);
		assertEquals("[left, up]", swipes.toString());
	}
}
