/*
 * Draws a ring gauge in 75% of the view, with an arc for the part of percentage above 20 and two
 * dots beside the ring that mark values at or below 20. setData stores the percentage and starts
 * an animator aimed at this view. setAnim stores the progress and invalidates. Only the arc scales
 * with the progress, while the dots change color at once.
 */
package com.veltanor.o2android.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.veltanor.o2android.R;

public class FilterView extends RelativeLayout {

	private Paint greyPaint = new Paint();
	private Paint primaryPaint = new Paint();
	private Paint redDotPaint = new Paint();
	private Paint greyDotPaint = new Paint();

	private int primaryColor;
	private int greyColor;
	private int circleThickness;
	private int percentage;
	/**
	 * Starts at 0, so the arc has no sweep until the animator raises it.
	 */
	private float anim;
	private static final int DOT_THRESHOLD_PERCENTAGE = 20;


	public FilterView(Context context) {
		super(context);
		init();
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Needed for this ViewGroup to run onDraw.
		setWillNotDraw(false);

		this.circleThickness = getResources().getDimensionPixelSize(
				R.dimen.view_filter_circle_thickness);

		this.primaryColor = getResources().getColor(R.color.primary_color);
		this.greyColor = getResources().getColor(R.color.light_gray);

		greyPaint.setColor(greyColor);
		greyPaint.setStrokeWidth(circleThickness);
		greyPaint.setStyle(Paint.Style.STROKE);
		greyPaint.setStrokeCap(Paint.Cap.BUTT);
		greyPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		primaryPaint.setColor(primaryColor);
		primaryPaint.setStrokeWidth(circleThickness);
		primaryPaint.setStyle(Paint.Style.STROKE);
		primaryPaint.setStrokeCap(Paint.Cap.BUTT);
		primaryPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		redDotPaint.setColor(primaryColor);
		redDotPaint.setStyle(Paint.Style.FILL);
		redDotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		greyDotPaint.setColor(greyColor);
		greyDotPaint.setStyle(Paint.Style.FILL);
		greyDotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}


	private void animateView() {
		Animator animator = AnimatorInflater
				.loadAnimator(this.getContext(), R.animator.anim_interpolation);
		animator.setTarget(this);
		animator.start();
	}

	public void setAnim(float anim) {
		this.anim = anim;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float thickness = greyPaint.getStrokeWidth();
		float w = getWidth();
		float h = getHeight();

		// The ring sits flush left and drops by half the leftover width; e.g. w 200 gives width
		// 150 and y 25.
		float width = w * 0.75f;
		float height = h * 0.75f;
		float x = 0f;
		float y = (w - width) / 2f;

		drawCircle(canvas, x, y, width, height);

		drawDots(canvas, thickness, w, width, height, x, y);
	}

	private void drawDots(Canvas canvas, float thickness, float w, float width, float height, float x, float y) {

		// The dots sit right of the ring; e.g. w 200, width 150 and thickness 10 give radius 12.5
		// and distance (5 + 150 + 6.25 + 37.5) / 2 ≈ 99.4.
		float radius = (w - width) * 0.25f;
		float distanceFromCenter = (thickness / 2 + width + radius / 2f + (w - width) * 0.75f) / 2f;

		// With y pointing down, these angles put the dots 36 and 15 degrees above three o'clock.
		float rotation = -(float) (Math.PI / 5.0f);
		float rotation2 = -(float) (Math.PI / 2f / 6.0f);
		
		float ox = (x + width / 2f);
		float oy = (y + height / 2f);

		float centerX = ox + (float) Math.cos(rotation) * distanceFromCenter;
		float centerY = oy + (float) Math.sin(rotation) * distanceFromCenter;
		float centerX2 = ox + (float) Math.cos(rotation2) * distanceFromCenter;
		float centerY2 = oy + (float) Math.sin(rotation2) * distanceFromCenter;

		Paint paint = redDotPaint, paint2 = redDotPaint;
		// Checked in order: 0 gives two grey dots, below 10 only the first is primary, and 10 to
		// 20 gives two primary dots; e.g. 5 gives one of each.
		if (percentage > DOT_THRESHOLD_PERCENTAGE) {
			paint = redDotPaint;
			paint2 = redDotPaint;
		} else if (percentage == 0) {
			paint = greyDotPaint;
			paint2 = greyDotPaint;
		} else if (percentage < DOT_THRESHOLD_PERCENTAGE / 2) { // Only dot 1
																// from 0% -
																// 10%
			paint = redDotPaint;
			paint2 = greyDotPaint;
		} else { // Dot 2 render from 10% - 20%
			paint = redDotPaint;
			paint2 = redDotPaint;
		}

		canvas.drawCircle(centerX, centerY, radius, paint);
		canvas.drawCircle(centerX2, centerY2, radius, paint2);
	}

	private void drawCircle(Canvas canvas, float x, float y, float width,
			float height) {
		float circleThickness = greyPaint.getStrokeWidth();
		RectF rect = new RectF();
		rect.left = x + circleThickness / 2f;
		rect.right = x + width - circleThickness / 2f;
		rect.top = y + circleThickness / 2f;
		rect.bottom = y + height - circleThickness / 2f;

		canvas.drawArc(rect, 0, 360, false, greyPaint);
		// The arc spreads 20 to 100 over a full turn from twelve o'clock; e.g. percentage 60 at
		// anim 1 sweeps 40 * 360 / 80 = 180 degrees.
		if (percentage > DOT_THRESHOLD_PERCENTAGE)
			canvas.drawArc(rect, -90, ((percentage - DOT_THRESHOLD_PERCENTAGE) * anim * 360f)
					/ (100f - DOT_THRESHOLD_PERCENTAGE), false, primaryPaint);
	}

	/**
	 * No invalidate here; the redraw comes from setAnim as the animator runs.
	 */
	public void setData(int percentage) {
		this.percentage = percentage;
		animateView();
	}
}
