/*
 * Wraps a view for a small fluent animation API. of() wraps a view, and animate() returns an
 * AnimatorBuilder around ViewCompat's property animator for that view. The builder sets duration,
 * delay, Y translation and elevation. Each builder installs a StartListener that forwards the
 * start event to an optional AnimationStartListener. whenPreDraw runs a callback once, just before
 * the view's next draw.
 */
package com.talvarex.evrorex.views;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

public class ViewAnimatorHelper {
	View view;

	public ViewAnimatorHelper(View view) {
		this.view = view;
	}

	public static ViewAnimatorHelper of(View view) {
		return new ViewAnimatorHelper(view);
	}

	public AnimatorBuilder animate() {
		return new AnimatorBuilder(this);
	}

	public ViewAnimatorHelper elevation(float i) {
		if (view != null) {
			ViewCompat.setElevation(view, i);
		}
		return this;
	}

	public static class AnimatorBuilder {
		final ViewAnimatorHelper host;
		final ViewPropertyAnimatorCompat animator;
		AnimationStartListener listener;

		AnimatorBuilder(ViewAnimatorHelper host) {
			// ViewCompat.animate keeps one animator per view, so a later builder for the same view
			// replaces this StartListener.
			animator = ViewCompat.animate(host.view);
			this.host = host;
			animator.setListener(new StartListener(this));
		}

		/**
		 * The delay is set on the new view's shared animator, so the builder returned by the
		 * second animate() call starts with this builder's delay.
		 */
		public AnimatorBuilder then(View view) {
			ViewAnimatorHelper viewAnimatorHelper = new ViewAnimatorHelper(view);
			viewAnimatorHelper.animate().setStartDelay(animator.getStartDelay());
			return viewAnimatorHelper.animate();
		}

		public AnimatorBuilder setDuration(long duration) {
			this.animator.setDuration(duration);
			return this;
		}

		public AnimatorBuilder setListener(AnimationStartListener listener) {
			this.listener = listener;
			return this;
		}

		public AnimatorBuilder setStartDelay(long startDelay) {
			this.animator.setStartDelay(startDelay);
			return this;
		}

		public AnimatorBuilder translate(float y) {
			animator.translationY(y);
			return this;
		}

		public AnimatorBuilder elevateAndTranslate(float elevation, float translationY) {
			// Elevation is applied at once on the host view. Only the translation is animated.
			host.elevation(elevation);
			translate(translationY);
			return this;
		}
	}

	static class StartListener implements ViewPropertyAnimatorListener {

		AnimatorBuilder builder;

		public StartListener(AnimatorBuilder builder) {
			this.builder = builder;
		}

		@Override
		public void onAnimationCancel(View v) {

		}

		@Override
		public void onAnimationEnd(View v) {
		}

		@Override
		public void onAnimationStart(View v) {
			// A builder without setListener animates with no callback.
			if (builder != null && builder.listener != null) {
				builder.listener.onStart();
			}
		}
	}

	public void whenPreDraw(final PreDrawListener listener) {
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (view != null) {
					// The listener is removed before the callback, so it runs only for this one
					// draw.
					view.getViewTreeObserver().removeOnPreDrawListener(this);
					if (listener != null) {
						listener.onReady(ViewAnimatorHelper.this);
					}
				}
				// Returning false cancels this frame's draw. Later frames draw normally because
				// the listener is already removed.
				return false;
			}
		});
	}
}
