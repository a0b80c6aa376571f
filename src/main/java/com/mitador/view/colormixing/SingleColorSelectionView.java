/*
 * Shows an HSV color picker: a wheel bitmap whose hue follows the angle and saturation the
 * distance from the center (value fixed at 1), with a vertical brightness bar to its right.
 * onSizeChanged lays out the wheel center, radius, bar origin and slider from the padded size, and
 * onDraw and onTouch rely on those values. On touch down, the touch position picks whether later
 * moves edit the color or the brightness; each down or move then redraws and reports the selected
 * hue and saturation, with brightness as the HSV value, to the registered listener.
 */
package com.mitador.view.colormixing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.callback.Callbacks;
import com.mitador.util.DensityUtil;

public class SingleColorSelectionView extends View implements
		View.OnTouchListener {

	private int contentWidth;
	private int contentHeight;
	private int sizeUnit;
	private int halfUnit;
	private int gapSize;
	private int offsetX;
	private int availableHeight;
	private int handleGap;
	private int flags;

	private PointF originPoint = new PointF(0.0f, 0.0f);
	private PointF offsetPoint = new PointF(0.0f, 0.0f);
	private PointF anchorPoint = new PointF(0.0f, 0.0f);
	private PointF basePoint = new PointF(0.0f, 0.0f);

	private PointF wheelCenter = new PointF(0.0f, 0.0f);
	private PointF selectorPoint = new PointF(0.0f, 0.0f);
	private int wheelRadius = 0;

	private PointF barOrigin = new PointF(0.0f, 0.0f);
	private PointF spare = new PointF(0.0f, 0.0f);
	private PointF sliderPoint = new PointF(0.0f, 0.0f);

	private int barWidth = 0;

	private PointF midPoint = new PointF(0.0f, 0.0f);
	private int innerRadius = 0;

	private float spareValue = 0.0f;
	private int spareIndex = 0;

	private Context context;
	private Bitmap wheelBitmap;

	private Callbacks.ProgressCallback colorListener;

	public enum SelectionMode {
		SELECTION_NONE, SELECTION_LINE, SELECTION_COLOR, SELECTION_BRIGHTNESS, SELECTION_ANGLE
	}

	private SelectionMode selectionMode = SelectionMode.SELECTION_COLOR;
	private Point lastTouchPoint;
	private int selectedColor = Color.WHITE;
	private float brightness = 1.0f;

	private LinearGradient brightnessGradient;

	public SingleColorSelectionView(Context context) {
		this(context, null);
	}

	public SingleColorSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWillNotDraw(false);
		setOnTouchListener(this);

		initPaints();
	}

	/**
	 * Places a color on the wheel using screen axes (y grows downward), matching the bitmap: hue
	 * 90 at saturation 1 lands directly below the center, one wheelRadius away.
	 */
	private PointF colorToPoint(int targetColor) {
		float[] hsv = new float[3];
		Color.colorToHSV(targetColor, hsv);

		float angle = hsv[0] * (float) Math.PI / 180.0f;
		float radius = hsv[1];

		PointF point = new PointF();
		point.x = (float) (wheelCenter.x + wheelRadius * radius
				* Math.cos(angle));
		point.y = (float) (wheelCenter.y + wheelRadius * radius
				* Math.sin(angle));
		return point;
	}

	private Paint ringPaint;
	private Paint dotPaint;
	private Paint borderPaint;
	private Paint handlePaint;
	private Paint linePaint;
	private Paint textPaint;
	private Paint gradientPaint;

	private void initPaints() {
		float thickStroke = DensityUtil.dpToPx(context, 4);
		float thinStroke = DensityUtil.dpToPx(context, 2);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setColor(Color.argb(255, 255, 255, 255));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(thickStroke);

		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setColor(Color.argb(255, 255, 255, 255));
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setStrokeWidth(thickStroke);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.argb(255, 255, 255, 255));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(thinStroke);

		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handlePaint.setColor(Color.argb(255, 255, 255, 255));
		handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		handlePaint.setStrokeWidth(thinStroke);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.argb(255, 255, 255, 255));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(thinStroke);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(40);
		textPaint.setStyle(Paint.Style.FILL);

		gradientPaint = new Paint();
	}

	/**
	 * Accepts touches up to handleGap beyond the painted edge, so a drag can start slightly
	 * outside the wheel.
	 */
	private boolean isInsideWheel(int x, int y) {
		return Math.sqrt((x - wheelCenter.x) * (x - wheelCenter.x)
				+ (y - wheelCenter.y) * (y - wheelCenter.y)) < wheelRadius
				+ handleGap;
	}

	/**
	 * selectedColor always carries value 1, so the reported color is its hue and saturation with
	 * the V channel swapped for the slider brightness.
	 */
	private void notifyColorChanged() {
		invalidate();
		if (colorListener != null) {
			float[] hsv = new float[3];
			Color.RGBToHSV(Color.red(selectedColor),
					Color.green(selectedColor), Color.blue(selectedColor), hsv);
			hsv[2] = brightness;
			int finalColor = Color.HSVToColor(hsv);
			colorListener.onStepChanged(finalColor);
		}
	}

	// Hue follows the angle around the center, saturation the distance from it
	private void buildWheelBitmap(int radius) {
		// Built only once, at the radius of the first draw; later draws scale this bitmap into the
		// current wheel rectangle.
		if (wheelBitmap == null) {
			// Row-major square of side 2*radius; for radius 2, pixel (x=1, y=0) maps to index 3 +
			// 2*4 = 11.
			int[] pixels = new int[radius * 2 * radius * 2];
			float[] hsv = { 0.0f, 0.0f, 1.0f };

			for (int y = -radius; y < radius; y++) {
				for (int x = -radius; x < radius; x++) {
					int linearIndex = x + radius + (y + radius) * radius * 2;
					float dist = (float) Math.sqrt(x * x + y * y);
					// Corners outside the circle stay fully transparent.
					if (dist > radius) {
						pixels[linearIndex] = 0x00000000;
					} else {
						double angle = Math.atan2(y, x);
						if (angle < 0) {
							angle += 2 * Math.PI;
						}
						hsv[0] = (float) (angle * 180 / Math.PI);
						hsv[1] = dist / radius;
						pixels[linearIndex] = Color.HSVToColor(hsv);
					}
				}
			}
			wheelBitmap = Bitmap.createBitmap(pixels, radius * 2, radius * 2,
					Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * deltaY is flipped to point up, so atan2 runs counterclockwise; 360 minus it turns clockwise
	 * to match the bitmap. A touch straight below the center gives atan2 = -90°, then 270°, then
	 * hue 90, the same hue the bitmap paints there.
	 */
	private void updateSelectedColor(int touchX, int touchY) {
		int deltaX = touchX - (int) wheelCenter.x;
		int deltaY = (int) wheelCenter.y - touchY;
		double angleRad = Math.atan2(deltaY, deltaX);
		if (angleRad < 0) {
			angleRad += 2 * Math.PI;
		}
		float angleDeg = (float) angleRad * 180.0f / (float) Math.PI;

		float[] hsv = new float[3];
		hsv[0] = 360 - angleDeg;
		// Outside the circle this ratio exceeds 1, since moves are not clamped to the wheel.
		hsv[1] = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY)
				/ wheelRadius;
		hsv[2] = 1.0f;
		selectedColor = Color.HSVToColor(hsv);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		buildWheelBitmap(wheelRadius);
		RectF wheelRect = new RectF(wheelCenter.x - wheelRadius, wheelCenter.y
				- wheelRadius, wheelCenter.x + wheelRadius, wheelCenter.y
				+ wheelRadius);
		canvas.drawBitmap(wheelBitmap, null, wheelRect, null);

		// Rebuilt lazily after onSizeChanged clears it, so the white-to-black shader follows the
		// current bar position; white at the top matches brightness 1.
		if (brightnessGradient == null) {
			brightnessGradient = new LinearGradient(0.0f, barOrigin.y, 0.0f,
					barOrigin.y + wheelRadius * 2, Color.WHITE, Color.BLACK,
					Shader.TileMode.CLAMP);
			gradientPaint.setShader(brightnessGradient);
		}
		RectF brightnessSlider = new RectF(barOrigin.x, barOrigin.y, barOrigin.x
				+ barWidth, barOrigin.y + wheelRadius * 2);
		canvas.drawRect(brightnessSlider, gradientPaint);

		// The three lines draw a bracket handle: short verticals a quarter bar width outside each
		// side, joined across the bar at the slider height.
		canvas.drawLine(sliderPoint.x - barWidth / 4, sliderPoint.y - barWidth
				/ 4, sliderPoint.x - barWidth / 4, sliderPoint.y + barWidth / 4,
				linePaint);
		canvas.drawLine(sliderPoint.x - barWidth / 4, sliderPoint.y, sliderPoint.x
				+ barWidth + barWidth / 4, sliderPoint.y, linePaint);
		canvas.drawLine(sliderPoint.x + barWidth + barWidth / 4, sliderPoint.y - barWidth
				/ 4, sliderPoint.x + barWidth + barWidth / 4, sliderPoint.y + barWidth
				/ 4, linePaint);
		canvas.drawCircle(selectorPoint.x, selectorPoint.y, 15.0f, dotPaint);
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

		int totalPaddingHorizontal = getPaddingLeft() + getPaddingRight();
		int totalPaddingVertical = getPaddingTop() + getPaddingBottom();

		// Example with a 1000x500 view and no padding: barSpan 400, handleGap 50, wheelRadius
		// min(200, 200) = 200, wheelCenter (300, 250), barOrigin (600, 50), barWidth 50, bar
		// spanning y 50 to 450.
		contentWidth = (int) (newWidth - totalPaddingHorizontal);
		contentHeight = (int) (newHeight - totalPaddingVertical);
		availableHeight = contentHeight;
		sizeUnit = availableHeight / 5;
		halfUnit = sizeUnit / 2;
		gapSize = halfUnit * 2 / 3;

		offsetX = 0;
		int barSpan = contentWidth * 2 / 5;
		handleGap = contentWidth / 20;
		int startX = getPaddingLeft();

		// The radius is the smaller of two fifths of the height and half of barSpan, so the wheel
		// fits both ways.
		wheelRadius = (availableHeight * 2 / 5 < barSpan / 2) ? availableHeight * 2 / 5
				: barSpan / 2;
		innerRadius = (availableHeight * 9 / 20 < contentWidth / 2) ? availableHeight * 9 / 20
				: contentWidth / 2;

		int midY = getPaddingTop() + availableHeight / 2;
		originPoint = new PointF(startX, midY);
		anchorPoint = new PointF(startX, midY);
		offsetPoint = new PointF(startX + offsetX, midY);
		basePoint = new PointF(startX + offsetX, midY);
		wheelCenter = new PointF(basePoint.x + handleGap * 2 + wheelRadius, midY);
		midPoint = new PointF(contentWidth / 2, midY);

		barOrigin = new PointF(
				wheelCenter.x + wheelRadius + handleGap * 2,
				wheelCenter.y - wheelRadius);

		barWidth = contentWidth / 20;
		// The slider is placed from the current brightness; the top of the bar maps to 1.0.
		sliderPoint = new PointF(barOrigin.x, barOrigin.y + (1.0f - brightness)
				* wheelRadius * 2);
		brightnessGradient = null;
		
		// Recomputed from the kept color so the dot stays on the same hue and saturation after a
		// resize.
		selectorPoint = colorToPoint(selectedColor);
		flags = 0;
		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Touches neither on the wheel nor right of it leave the mode at NONE; the move branch
			// then changes nothing but still reports the current color.
			selectionMode = SelectionMode.SELECTION_NONE;
			if (isInsideWheel(touchX, touchY)) {
				selectionMode = SelectionMode.SELECTION_COLOR;
			} else if (touchX > wheelCenter.x + wheelRadius + handleGap) {
				selectionMode = SelectionMode.SELECTION_BRIGHTNESS;
			}
			// Set before the fall-through, so the brightness delta on touch down is zero and a tap
			// never jumps the slider.
			lastTouchPoint = new Point(touchX, touchY);
			// Falls through, so a tap without a move picks as a move does.
		case MotionEvent.ACTION_MOVE:
			switch (selectionMode) {
			case SELECTION_COLOR:
				updateSelectedColor(touchX, touchY);
				int newX = (int) (touchX - wheelCenter.x);
				int newY = (int) (touchY - wheelCenter.y);
				// The color follows the finger past the rim, but the selector dot moves only while
				// the touch is strictly inside the radius.
				if (newX * newX + newY * newY < wheelRadius * wheelRadius) {
					selectorPoint.x = touchX;
					selectorPoint.y = touchY;
				}
				break;
			case SELECTION_BRIGHTNESS:
				// The slider moves by the drag delta, not to the absolute touch height, then is
				// clamped to the bar.
				sliderPoint.y += (touchY - lastTouchPoint.y);
				if (sliderPoint.y < barOrigin.y)
					sliderPoint.y = barOrigin.y;
				if (sliderPoint.y > barOrigin.y + wheelRadius * 2)
					sliderPoint.y = barOrigin.y + wheelRadius * 2;
				// With wheelRadius 200 and the bar top at 50, a slider at y 150 gives 1 - 100/400
				// = 0.75.
				brightness = 1.0f - (sliderPoint.y - barOrigin.y) / (wheelRadius * 2);
				break;
			}
			notifyColorChanged();
			// Stored after handling so the next move measures its delta from this event.
			lastTouchPoint.x = touchX;
			lastTouchPoint.y = touchY;
			break;

		}
		// Returning true consumes every event, which keeps the move events of this gesture coming
		// to this listener.
		return true;
	}

	/**
	 * The listener gets the combined color from notifyColorChanged on each touch down and move;
	 * passing null stops reports but not redraws.
	 */
	public void setColorChangeListener(Callbacks.ProgressCallback listener) {
		colorListener = listener;
	}
}
