/*
 * Static helpers with no state. The layout-animation pair builds a LayoutAnimationController from
 * an animation resource and installs it on a group, and dip2px scales a dp size by the display
 * density.
 */
package cn.com.talletia.android.app.common.helper;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

/**
 * View helpers: layout animations and dp to pixel conversion.
 */
public class ViewHelper {

	/**
	 * Animates the group's children with the animation, in order 0 and with no delay.
	 */
	public static void setLayoutAnimation(ViewGroup viewGroup, int animResId) {
		setLayoutAnimation(viewGroup, animResId, LayoutAnimationController.ORDER_NORMAL, 0);
	}

	/**
	 * Animates the group's children with the animation, each one started delay (a fraction of
	 * the animation's duration) after the one before, in the given order.
	 */
	public static void setLayoutAnimation(ViewGroup viewGroup, int animResId, int order, float delay) {
		LayoutAnimationController controller = new LayoutAnimationController(
				AnimationUtils.loadAnimation(viewGroup.getContext(), animResId), delay);
		controller.setOrder(order);
		viewGroup.setLayoutAnimation(controller);
	}

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.0, cast to 5, where plain truncation would give 4.
		return (int) (dp * density + 0.5f);
	}
}
