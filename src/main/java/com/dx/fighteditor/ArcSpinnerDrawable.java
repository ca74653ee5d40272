/*
 * Draws a spinner: an arc stroke that rotates while its length grows and shrinks, as an Android
 * Drawable that can be started and stopped. Two looping animators feed it through the property
 * objects: one turns `angle` a full circle every two seconds, and the other grows `arc` from 0 to
 * 300 every 600 ms. Each repeat of the arc animator calls `advanceCycle`, which flips which end of
 * the arc moves and shifts the start offset. `draw` combines angle, offset, arc and direction into
 * one `drawArc` call. `onBoundsChange` must run before drawing so the inset `bounds` rectangle is
 * set.
 */
package com.dx.fighteditor;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.util.Property;

public class ArcSpinnerDrawable extends Drawable implements Animatable {

	private static final Interpolator linearInterpolator = new LinearInterpolator();
	private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
	private final RectF bounds = new RectF();
	private ObjectAnimator angleAnimator;
	private ObjectAnimator arcAnimator;
	private float angle;
	/**
	 * 가장자리의 시작 각도를 정한다. 전체 회전에 해당 각도를 더한 것이 된다.
	 */
	private float rotationOffset;
	/**
	 * Sweep length driven by `arcAnimator`; it climbs from 0 to 300 each cycle and jumps back to 0
	 * on repeat.
	 */
	private float arc;
	/**
	 * When false the tail catches up to the head; when true the head runs ahead of the tail.
	 */
	private boolean reversed;
	/**
	 * Guards `start` and `stop` so repeated calls do not restart or re-cancel the animators.
	 */
	private boolean running;
	private Property<ArcSpinnerDrawable, Float> angleProperty =
			new Property<ArcSpinnerDrawable, Float>(Float.class, "angle") {
				@Override
				public Float get(ArcSpinnerDrawable object) {
					return object.getAngle();
				}

				@Override
				public void set(ArcSpinnerDrawable object, Float value) {
					object.setAngle(value);
				}
			};
	private Property<ArcSpinnerDrawable, Float> arcProperty =
			new Property<ArcSpinnerDrawable, Float>(Float.class, "arc") {
				@Override
				public Float get(ArcSpinnerDrawable object) {
					return object.getArc();
				}

				@Override
				public void set(ArcSpinnerDrawable object, Float value) {
					object.setArc(value);
				}
			};
	private float strokeWidth;
	private Paint paint;

	public ArcSpinnerDrawable(int color, float strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(strokeWidth);
		this.paint.setColor(color);
		setupAnimators();
	}

	/**
	 * Called on each arc repeat; the 60° step keeps the drawing continuous, because a shrinking
	 * phase ends at start `angle - offset + 300`, which equals `angle - (offset + 60)` modulo 360,
	 * where the growing phase then begins.
	 */
	private void advanceCycle() {
		reversed = !reversed;
		if (reversed) {
			rotationOffset += 60f;
			rotationOffset %= 360f;
		}
	}

	private void setupAnimators() {
		// With one value the animator takes its start from the getter (0 on the first run, since
		// the field starts at 0) and runs toward 360.
		this.angleAnimator = ObjectAnimator.ofFloat(this, angleProperty, new float[]{360f});
		this.angleAnimator.setInterpolator(linearInterpolator);
		this.angleAnimator.setDuration(2000L);
		this.angleAnimator.setRepeatMode(ValueAnimator.RESTART);
		this.angleAnimator.setRepeatCount(ValueAnimator.INFINITE);

		this.arcAnimator =  ObjectAnimator.ofFloat(this, arcProperty, new float[]{300f});
		this.arcAnimator.setInterpolator(decelerateInterpolator);
		this.arcAnimator.setDuration(600L);
		this.arcAnimator.setRepeatMode(ValueAnimator.RESTART);
		this.arcAnimator.setRepeatCount(ValueAnimator.INFINITE);
		// Only the repeat callback does anything; the other three are empty because the cycle flip
		// happens only between repeats.
		this.arcAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				advanceCycle();
			}
		});
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
		invalidateSelf();
	}

	public float getArc() {
		return arc;
	}

	public void setArc(float arc) {
		this.arc = arc;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// Worked case with angle 0 and offset 0. Not reversed, arc 100: start 100, sweep 230. At
		// arc 300: start 300, sweep 30. After the flip (offset 60), arc 0: start -60, sweep 30, so
		// the arc picks up at the same place.
		float startAngle = angle - rotationOffset;
		float sweepAngle = arc;
		if (!reversed) {
			startAngle += sweepAngle;
			// Sweep is `330 - arc`, shrinking from 330 to 30, so the visible arc never vanishes;
			// the reversed branch grows from 30 back to 330.
			sweepAngle = 360f - sweepAngle - 30f;
		} else {
			sweepAngle += 30f;
		}
		canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// A stroke is centred on its path, so insetting by half the stroke width plus half a pixel
		// keeps it inside the drawable. For example, stroke 8 on bounds 0..100 gives 4.5..95.5.
		this.bounds.left = bounds.left + (strokeWidth / 2f) + .5f;
		this.bounds.right = bounds.right - (strokeWidth / 2f) - .5f;
		this.bounds.top = bounds.top + (strokeWidth / 2f) + .5f;
		this.bounds.bottom = bounds.bottom - (strokeWidth / 2f) - .5f;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public void start() {
		if (isRunning())
			return;
		running = true;
		angleAnimator.start();
		arcAnimator.start();
		// Forces a frame right away instead of waiting for the first animator update.
		invalidateSelf();
	}

	@Override
	public void stop() {
		if (!isRunning())
			return;
		running = false;
		angleAnimator.cancel();
		arcAnimator.cancel();
		// Redraws once so the canvas shows the arc where the animators stopped.
		invalidateSelf();
	}
}
