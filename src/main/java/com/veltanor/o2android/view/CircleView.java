/*
 * Draws a circular gauge on a RelativeLayout whose inflated view_circle layout supplies a center
 * number, a caption and a warning icon. setData stores the values and starts an animator aimed at
 * this view. setAnim then scales both the shown number and the arc fill by the progress and
 * invalidates. onDraw paints in a fixed order: edge ticks, then the grey arc and its fill inside
 * an inset, clipped region, then a marker line at the fill's end over both.
 */
package com.veltanor.o2android.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanor.o2android.R;

public class CircleView extends RelativeLayout {
	private Paint meterGreyPaint = new Paint();
	private Paint meterPrimaryPaint = new Paint();
	private Paint thinLinePaint = new Paint();
	private Paint thickLinePaint = new Paint();
	private Paint primaryLinePaint = new Paint();

	private int lineThickness1;
	private int lineThickness2;
	private int lineThickness3;
	private int meterThickness;
	private int primaryColor;
	private int greyColor;
	private int percentage = 0;
	private int number;
	private boolean isPercentage;

	private TextView centerText;
	private TextView smallText;
	private ImageView wearMaskWarningIcon;

	/**
	 * Progress factor for both the number and the sweep; starting at 1 means a view drawn before
	 * any animation shows full values.
	 */
	private float anim = 1.0f;

	/**
	 * Canvas degrees run clockwise from three o'clock, so the meter starts at twelve o'clock and
	 * runs 240 degrees counter-clockwise to -330, i.e. four o'clock.
	 */
	private int startAngle = -90;
	private int sweepAngle = -240;

	public CircleView(Context context) {
		super(context);
		init(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// ViewGroups skip onDraw by default; without this nothing below would be painted.
		setWillNotDraw(false);

		// With this as root the children attach here and this is returned, so the lookups below
		// search them.
		View v = LayoutInflater.from(context).inflate(R.layout.view_circle,
				this);

		this.lineThickness1 = getResources().getDimensionPixelSize(
				R.dimen.view_meter_line_thickness1);
		this.lineThickness2 = getResources().getDimensionPixelSize(
				R.dimen.view_meter_line_thickness2);
		this.lineThickness3 = getResources().getDimensionPixelSize(
				R.dimen.view_meter_line_thickness3);
		this.meterThickness = getResources().getDimensionPixelSize(
				R.dimen.view_meter_meter_thickness);

		this.primaryColor = getResources().getColor(R.color.primary_color);
		this.greyColor = getResources().getColor(R.color.light_gray);

		thinLinePaint.setColor(greyColor);
		thinLinePaint.setStrokeWidth(lineThickness1);
		thinLinePaint.setStyle(Paint.Style.STROKE);
		thinLinePaint.setStrokeCap(Paint.Cap.BUTT);
		thinLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		thickLinePaint.setColor(greyColor);
		thickLinePaint.setStrokeWidth(lineThickness2);
		thickLinePaint.setStyle(Paint.Style.STROKE);
		thickLinePaint.setStrokeCap(Paint.Cap.BUTT);
		thickLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		primaryLinePaint.setColor(primaryColor);
		primaryLinePaint.setStrokeWidth(lineThickness3);
		primaryLinePaint.setStyle(Paint.Style.STROKE);
		primaryLinePaint.setStrokeCap(Paint.Cap.BUTT);
		primaryLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		meterGreyPaint.setColor(greyColor);
		meterGreyPaint.setStrokeWidth(meterThickness);
		meterGreyPaint.setStyle(Paint.Style.STROKE);
		meterGreyPaint.setStrokeCap(Paint.Cap.BUTT);
		meterGreyPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		meterPrimaryPaint.setColor(primaryColor);
		meterPrimaryPaint.setStrokeWidth(meterThickness);
		meterPrimaryPaint.setStyle(Paint.Style.STROKE);
		meterPrimaryPaint.setStrokeCap(Paint.Cap.BUTT);
		meterPrimaryPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		this.centerText = (TextView) v.findViewById(R.id.center_text);
		this.smallText = (TextView) v.findViewById(R.id.small_text);
		this.wearMaskWarningIcon = (ImageView) v.findViewById(R.id.wear_mask_warning_icon);
	}

	/**
	 * Runs per animation step: e.g. number 80 at anim 0.5 shows "40", or "40%" when isPercentage,
	 * and invalidate redraws the arcs at the same progress.
	 */
	public void setAnim(float anim) {
		this.anim = anim;
		String message = String.valueOf((int) (number * anim));
		if (isPercentage) {
			message = message + "%";
		}
		centerText.setText(message);
		invalidate();
	}

	/**
	 * percentage sets how much of the 240-degree arc fills, independent of the displayed number;
	 * e.g. 50 with number 150 fills half the arc.
	 */
	public void setData(int percentage, int number, boolean isPercentage,
			String smallText, int wearMaskWarningIconVisibility) {
		animateView();
		this.number = number;
		this.isPercentage = isPercentage;
		this.percentage = percentage;
		this.smallText.setText(smallText);
		this.centerText.setText(String.valueOf(number * anim));

		this.wearMaskWarningIcon.setVisibility(wearMaskWarningIconVisibility);
		invalidate();
	}

	private void animateView() {
		// Load the animator that drives setAnim
		Animator animator = AnimatorInflater.loadAnimator(this.getContext(),
				R.animator.anim_interpolation);

		// Each setData call loads and starts a fresh animator bound to this view.
		animator.setTarget(this);

		// Start animation
		animator.start();
	}

	public int getPercentage() {
		return percentage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float width = getWidth();
		float height = getHeight();
		// Radial length of the tick ring; e.g. height 200 gives 22 px.
		float rulerDash = height * 0.11f;

		drawOuter(canvas, width, height, rulerDash);

		canvas.save();
		// A 1.15 rulerDash inset leaves a small gap inside the ticks; the clip sets the bounds
		// drawInner reads, so it sizes itself to the inner square.
		canvas.translate(rulerDash * 1.15f, rulerDash * 1.15f);
		canvas.clipRect(0, 0, width - (rulerDash * 1.15f) * 2,
				height - (rulerDash * 1.15f) * 2);
		drawInner(canvas);
		// Restoring drops the translation and clip, so drawStartLine's bounds cover the whole view
		// again.
		canvas.restore();

		drawStartLine(canvas, rulerDash * 1.15f);
	}

	private void drawStartLine(Canvas canvas, float innerPadding) {
		float width = canvas.getClipBounds().width();
		float height = canvas.getClipBounds().height();
		// Same start and sweep as drawInner, so e.g. percentage 50 at anim 1 gives -90 + -240 *
		// 0.5 = -210 degrees.
		double angle = 2 * Math.PI
				* (startAngle + sweepAngle * (percentage * anim / 100f)) / 360;
		float ryouter = height / 2f;
		// Inset plus a full stroke reaches the meter's inner edge, since its arc rectangle is
		// inset by half a stroke.
		float ryinner = ryouter - innerPadding - meterGreyPaint.getStrokeWidth();
		float rxouter = width / 2f;
		float rxinner = rxouter - innerPadding - meterGreyPaint.getStrokeWidth();

		float innerScale = 0.95f;

		// With y pointing down, cos and sin go clockwise like drawArc, so the line meets the
		// fill's end.
		double distx1 = rxouter * Math.cos(angle) + (width / 2f);
		double disty1 = ryouter * Math.sin(angle) + (height / 2f);
		double distx2 = innerScale * rxinner * Math.cos(angle) + (width / 2f);
		double disty2 = innerScale * ryinner * Math.sin(angle) + (height / 2f);
		canvas.drawLine((float) distx1, (float) disty1, (float) distx2,
				(float) disty2, primaryLinePaint);
	}

	private void drawInner(Canvas canvas) {

		float width = canvas.getClipBounds().width();
		float height = canvas.getClipBounds().height();

		float circleThickness = meterGreyPaint.getStrokeWidth();
		RectF rect = new RectF();
		// Insetting by half the stroke keeps the stroke wholly inside the clip.
		rect.left = circleThickness / 2f;
		rect.right = width - circleThickness / 2f;
		rect.top = circleThickness / 2f;
		rect.bottom = height - circleThickness / 2f;

		// Grey track first, then the fill over it; the reverse order would hide the fill.
		canvas.drawArc(rect, startAngle, sweepAngle, false, meterGreyPaint);
		canvas.drawArc(rect, startAngle, sweepAngle * (percentage * anim) / 100f,
				false, meterPrimaryPaint);
	}

	private void drawOuter(Canvas canvas, float width, float height, float rulerDash) {
		float ryouter = height / 2f;
		float ryinner = ryouter - (rulerDash);
		// Ticks fall every 1.2 degrees, and the thick ones every 12.
		int tickCount = 300;

		float rxouter = width / 2f;
		float rxinner = rxouter - (rulerDash);

		for (int i = 0; i < tickCount; i++) {

			float outerScale;
			Paint dash;

			// Every tenth tick is thicker and longer
			if (i % 10 == 0) {
				dash = thickLinePaint;
				// Thick ticks start at the full radius, thin ones at 97%, and all end rulerDash
				// inward, so thick ones are longer.
				outerScale = 1.00f;
			} else {
				dash = thinLinePaint;
				outerScale = 0.97f;
			}

			// The -π/2 shift puts tick 0 at twelve o'clock, where the meter starts.
			double angle = 2 * Math.PI * i / tickCount - Math.PI / 2;
			double distx1 = outerScale * rxouter * Math.cos(angle) + (width / 2f);
			double disty1 = outerScale * ryouter * Math.sin(angle) + (height / 2f);
			double distx2 = rxinner * Math.cos(angle) + (width / 2f);
			double disty2 = ryinner * Math.sin(angle) + (height / 2f);
			canvas.drawLine((float) distx1, (float) disty1, (float) distx2,
					(float) disty2, dash);
		}
	}
}
