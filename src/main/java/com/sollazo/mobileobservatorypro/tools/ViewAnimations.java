/*
 * Four static helpers slide a view in or out from the bottom or right using animation resources.
 * Incoming views turn VISIBLE when their animation starts and outgoing ones turn GONE when it
 * ends, so a view stays drawn while sliding away.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sollazo.mobileobservatorypro.R;

public class ViewAnimations {

	public static void slideOutBottom(Context context, final View view) {

		// Only a VISIBLE view slides out; INVISIBLE or GONE views are left as they are.
		if (view.getVisibility() == View.VISIBLE) {

			Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_down);

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					view.setVisibility(View.GONE);

				}

			});

			view.startAnimation(anim);

		}

	}

	public static void slideInBottom(Context context, final View view, boolean isVisible) {

		// Runs when the caller passes isVisible false, even for a view already shown, or when the
		// view is GONE; an INVISIBLE view with isVisible true is skipped.
		if (!isVisible || view.getVisibility() == View.GONE) {

			Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_up);

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

					view.setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

			});

			view.startAnimation(anim);

		}

	}

	public static void slideInRight(Context context, final View view) {

		// Only a GONE view slides in; an INVISIBLE one is skipped.
		if (view.getVisibility() == View.GONE) {

			Animation anim = AnimationUtils.loadAnimation(context, R.anim.right_in);

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

					view.setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

			});

			view.startAnimation(anim);

		}

	}

	public static void slideOutRight(Context context, final View view) {

		if (view.getVisibility() == View.VISIBLE) {

			Animation anim = AnimationUtils.loadAnimation(context, R.anim.right_out);

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// Hidden only when the animation finishes, so the slide-out remains visible
					// while it plays.
					view.setVisibility(View.GONE);

				}

			});

			view.startAnimation(anim);

		}

	}

}
