package com.dx.fighteditor;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

public class BasePageTransformer implements ViewPager.PageTransformer {
	/**
	 * Order matters: the base pass resets the view first, so the scale, alpha and extra transforms
	 * applied afterwards win.
	 */
	@Override
	public void transformPage(View view, float position) {
		applyBaseTransform(view, position);
		applyScaleAndAlpha(view, position);
		applyExtraTransform(view, position);
	}

	/**
	 * Shrinks and fades out the pages to the right of the selected page.
	 */
	protected void applyScaleAndAlpha(View view, float position) {
		// The View property setters exist only from API 11, so older versions go through
		// ViewCompat.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			transformScaleAndAlpha(view, position);
		} else {
			transformScaleAndAlpha11(view, position);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void transformScaleAndAlpha(View view, float position) {
		float scaleFactor = 0.75f;
		if (position <= 0)
			// The selected page and the pages to its left keep the normal slide.
		{
			ViewCompat.setTranslationX(view, 0f);
			ViewCompat.setScaleX(view, 1.0f);
			ViewCompat.setScaleY(view, 1.0f);
		} else if (position <= 1)
			// Pages to the right stay in place while they shrink and fade out.
		{
			scaleFactor = scaleFactor + (1 - scaleFactor) * (1 - Math.abs(position));
			ViewCompat.setAlpha(view, 1 - position);
			ViewCompat.setPivotY(view, view.getHeight() * 0.5f);
			ViewCompat.setTranslationX(view, view.getWidth() * -position);
			ViewCompat.setScaleX(view, scaleFactor);
			ViewCompat.setScaleY(view, scaleFactor);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void transformScaleAndAlpha11(View view, float position) {
		// Positions above 1 match neither branch and keep what the base pass set.
		float scaleFactor = 0.75f;
		if (position <= 0) {
			// The selected page and the pages to its left keep the normal slide.
			view.setTranslationX(0f);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) {
			// Pages to the right stay in place while they shrink and fade out.
			scaleFactor = scaleFactor + (1 - scaleFactor) * (1 - Math.abs(position));
			// Scale runs from 1 at position 0 down to 0.75 at position 1; at 0.5 it is 0.875 with
			// alpha 0.5. A translation of width times -position cancels the pager's own offset.
			view.setAlpha(1 - position);
			view.setPivotY(view.getHeight() * 0.5f);
			view.setTranslationX(view.getWidth() * -position);
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		}
	}

	/**
	 * If the pages should be swiped through vertically instead of horizontally,
	 * modify this function to call:
	 * ViewCompat.setTranslationY(view, position * -height);
	 * instead of:
	 * ViewCompat.setTranslationX(view, position * -width);
	 * in the base implementation.
	 */
	protected void applyBaseTransform(View view, float position) {
		final float width = view.getWidth();
		ViewCompat.setRotationX(view, 0);
		ViewCompat.setRotationY(view, 0);
		ViewCompat.setScaleX(view, 1);
		ViewCompat.setScaleY(view, 1);
		ViewCompat.setPivotX(view, 0);
		ViewCompat.setPivotY(view, 0);
		ViewCompat.setTranslationY(view, 0);
		// When shouldSlide is true this passes 0 and leaves the pager's offset alone; when false
		// it passes -width * position.
		ViewCompat.setTranslationX(view, shouldSlide() ? 0.0f : -width * position);
		if (shouldFadeAlpha()) {
			// Pages one full page away or farther get 0, so only positions strictly between -1 and
			// 1 stay visible.
			ViewCompat.setAlpha(view, (position > -1.0f
					&& position < 1.0f) ? 1.0f : 0.0f);
		} else {
			//If fading is disabled, then we want the pages actually visible by default
			ViewCompat.setAlpha(view, 1.0f);
		}
	}

	/**
	 * Whether the pager's own slide is kept; if false, it is cancelled by an opposite translation.
	 */
	protected boolean shouldSlide() {
		return true;
	}

	/**
	 * Whether pages outside the visible range are made fully transparent.
	 */
	protected boolean shouldFadeAlpha() {
		return true;
	}

	protected void applyExtraTransform(View view, float position) {
	}
}
