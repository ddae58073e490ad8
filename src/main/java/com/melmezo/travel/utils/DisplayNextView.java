package com.melmezo.travel.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Listener of the first half-turn of a flip between two views laid over each other (the list and
 * the map). When the turning view is edge-on it is hidden, the other one is shown, and the second
 * half-turn brings that one to face the user.
 */
public class DisplayNextView implements Animation.AnimationListener {
	/** true: first is turning away and second comes in; false: the other way round */
	private final boolean isFirstView;
	private final View first;
	private final View second;

	public DisplayNextView(boolean isFirstView, View first, View second) {
		this.isFirstView = isFirstView;
		this.first = first;
		this.second = second;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// posted, so the swap happens after the animation pass that ended the first half
		first.post(new SwapViews());
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private final class SwapViews implements Runnable {
		@Override
		public void run() {
			View from = isFirstView ? first : second;
			View to = isFirstView ? second : first;
			// The center comes from the outgoing view: the incoming one was GONE, so its size may
			// still be 0. Both are laid over each other, so the centers agree.
			float centerX = from.getWidth() / 2.0f;
			float centerY = from.getHeight() / 2.0f;
			// Dropping the finished half-turn keeps the view from holding its edge-on transform
			// when it is shown again.
			from.clearAnimation();
			from.setVisibility(View.GONE);
			to.setVisibility(View.VISIBLE);
			// Focus moves to the shown view so it doesn't stay on the hidden one.
			to.requestFocus();
			// the first half ended at +90 (forward) or -90 (back); the second half starts from the
			// opposite side so the turn reads as one motion
			Flip3dAnimation rotation = isFirstView ? new Flip3dAnimation(-90, 0, centerX, centerY)
					: new Flip3dAnimation(90, 0, centerX, centerY);
			rotation.setDuration(500);
			// The turn ends at 0 degrees, so holding the end state leaves the view flat.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			to.startAnimation(rotation);
		}
	}
}
