/*
 * Draws and edits a two-color mixing control in one of two modes. In color mode it paints a
 * 50-segment bar, a hue-saturation wheel and a vertical white-to-black brightness bar. The bar's
 * left and right handles fix where the left color ends and the right color begins, and the wheel
 * edits the active handle's color. In angle mode it paints a circle with a draggable direction
 * line. onSizeChanged derives every position and size from the content area, onTouch hit-tests
 * each press and then edits markers, colors, brightness or angle, and notifyColorChanged redraws
 * and reports the results.
 */
package com.mitador.view.colormixing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.callback.Callbacks;
import com.mitador.util.DensityUtil;

public class ColorSelectionView extends View implements View.OnTouchListener {
    private Context context = null;
    private ColorMixingView.ColorSelectionMode selectionMode = ColorMixingView.ColorSelectionMode.COLOR_SELECT;  //目前是那种模式的选色
    private PointF leftMarker = new PointF(0, 0);    //选择线左侧标志点位置
    private PointF rightMarker = new PointF(0, 0);	//选择线右侧标志点位置
    private PointF barStart = new PointF(0, 0);	//选择线左侧颜色结束点
    private PointF barEnd = new PointF(0, 0);	//选择线右侧颜色结束点

    private int leftColor = 0xFF0000FF;    //选择线左侧选中的颜色
    private int rightColor = 0xFFFFFF00;    //选择线右侧选中的颜色
    private PointF wheelCenter = new PointF(0, 0);    //色环中心点位置
    /**
     * Screen position of the dot drawn on the wheel; set from the active color by colorToPoint, or
     * directly from a touch inside the wheel.
     */
    private PointF markerPosition = new PointF(0, 0);
    private int wheelRadius = 0;    //色环半径

    private PointF brightnessBarOrigin = new PointF(0, 0);  //画布左顶点坐标,渐变条
    private PointF brightnessPoint = new PointF(0, 0);    //明度点坐标
    private PointF brightnessMarker = new PointF(0, 0);   //滑动标志点
    private int brightnessBarWidth = 0; //渐变条宽度大小

    private PointF angleWheelCenter = new PointF(0, 0);    //角度环位置
    private int angleRadius = 0;
    /**
     * Measured in screen coordinates, where y grows downward, so the value grows clockwise.
     */
    private float angle = 0;    //角度值(0~2Π)

    private int activeSelector = 0; //0:left  1:right

    private SelectionMode dragTarget = SelectionMode.SELECTION_LINE;    //标识拖动的不同区域

    private int contentWidth;
    private int contentHeight;
    private int height;
    private int lineHeight;
    private int handleHalfHeight;
    private int handleWidth;
    private int barWidth;
    private int gapSize;
    private int x;

    /**
     * Previous touch point; line and brightness drags move by the difference from it, not to the
     * absolute finger position.
     */
    private Point lastTouch;

    private Callbacks.ProgressCallback colorChangeListener;

    private Paint linePaint;
    private Paint markerPaint;
    private Paint textPaint;
    private Paint handlePaint;
    private Paint wheelStrokePaint;
    private Paint selectedHandlePaint;

    /**
     * Turning setWillNotDraw off lets onDraw run, and the view listens to its own touches; all
     * geometry stays zero until onSizeChanged runs.
     */
    public ColorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        initPaints();
    }

    /**
     * Maps a color to its wheel position from hue and saturation only, ignoring value, using the
     * same clockwise-from-right angle as buildHueWheel. Example: hue 90, saturation 0.5 and radius
     * 80 put the point 40 px straight below wheelCenter.
     */
    private PointF colorToPoint(int color) {
        PointF point = new PointF();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float hue = hsv[0];
        hue = hue * (float) Math.PI / 180.0f;
        float sat = hsv[1];

        point.x = (float) (wheelCenter.x + wheelRadius * sat * Math.cos(hue));
        point.y = (float) (wheelCenter.y + wheelRadius * sat * Math.sin(hue));
        return point;
    }

    /**
     * Line, handle and wheel-stroke widths are dp converted to pixels, while the text size of 40
     * is raw pixels.
     */
    private void initPaints() {
        float lineWidth = DensityUtil.dpToPx(context, 4);
        float strokeWidth = DensityUtil.dpToPx(context, 2);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.argb(255, 255, 255, 255));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.argb(255, 255, 255, 255));
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setStrokeWidth(lineWidth);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.argb(255, 255, 255, 255));
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(strokeWidth);

        selectedHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedHandlePaint.setColor(Color.argb(255, 255, 255, 255));
        selectedHandlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectedHandlePaint.setStrokeWidth(strokeWidth);

        wheelStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        wheelStrokePaint.setStyle(Paint.Style.STROKE);
        wheelStrokePaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(40);
        textPaint.setStyle(Paint.Style.FILL);

        // brightnessPaint gets its shader lazily in onDraw, once the bar position is known.
        brightnessPaint = new Paint();
    }

    /**
     * The hit area is the wheel plus a gapSize margin, so a press just outside the colored disc
     * still starts a color drag.
     */
    private boolean isInsideWheel(int x, int y) {
        double distance = Math.sqrt((x - wheelCenter.x) * (x - wheelCenter.x) + (y - wheelCenter.y) * (y - wheelCenter.y));
        return distance < wheelRadius + gapSize;
    }

    /**
     * Invalidates first, so the view redraws even when no listener is set.
     */
    private void notifyColorChanged() {
        invalidate();
        if (colorChangeListener != null) {
            float[] hsv = new float[3];
            // Both colors are reported with their HSV value replaced by the current brightness, so
            // moving the brightness bar changes the reported colors without rewriting leftColor or
            // rightColor.
            Color.RGBToHSV(Color.red(leftColor), Color.green(leftColor), Color.blue(leftColor), hsv);
            hsv[2] = brightness;
            int leftBright = Color.HSVToColor(hsv);

            Color.RGBToHSV(Color.red(rightColor), Color.green(rightColor), Color.blue(rightColor), hsv);
            hsv[2] = brightness;
            int rightBright = Color.HSVToColor(hsv);

            // Handle positions are sent as fractions of barWidth, and the clamps in onTouch keep
            // them between 0 and 1; a left handle 100 px past barStart on a 400 px bar gives 0.25.
            float pos1 = (float) (leftMarker.x - barStart.x) / (float) barWidth;
            float pos2 = (float) (rightMarker.x - barStart.x) / (float) barWidth;

            colorChangeListener.onProgress(leftBright, rightBright, pos1, pos2, angle);
        }
    }

    //快速生成色环图片
    private Bitmap hueWheelBitmap;

    /**
     * Fills a square of side 2*radius pixel by pixel. Hue is the angle from the center measured
     * clockwise on screen, saturation is the distance over radius, and value is always 1. Pixels
     * beyond the radius are transparent. Radius must be above zero, because createBitmap rejects a
     * zero width.
     */
    private void buildHueWheel(int radius) {
        if (hueWheelBitmap == null) {
            int[] hueData = new int[radius * 2 * radius * 2];
            double angle;
            float distance;
            int index;
            float hues[] = {0.0f, 0.0f, 1.0f};
            for (int y = -radius; y < radius; ++y) {
                for (int x = -radius; x < radius; ++x) {
                    // Row-major index with row width 2*radius; with radius 2, pixel x=1, y=0 lands
                    // at column 3, row 2, giving index 3 + 2*4 = 11.
                    index = x + radius + (y + radius) * radius * 2;
                    distance = (float) Math.sqrt(x * x + y * y);
                    if (distance > radius) {
                        hueData[index] = 0x00000000;
                    } else {
                        angle = Math.atan2(y, x);
                        if (angle < 0) {
                            angle += Math.PI * 2.0f;
                        }
                        angle = angle * 180.0 / Math.PI;
                        hues[0] = (float) angle;
                        hues[1] = distance / radius;
                        hueData[index] = Color.HSVToColor(hues);
                    }
                }
            }
            hueWheelBitmap = Bitmap.createBitmap(hueData, radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        }
    }

    //角度环是否被点击
    private boolean isInsideAngleWheel(int x, int y) {
        double distance = Math.sqrt((x - angleWheelCenter.x) * (x - angleWheelCenter.x) + (y - angleWheelCenter.y) * (y - angleWheelCenter.y));
        // Accepts presses up to wheelRadius plus twice gapSize from angleWheelCenter.
        return distance < wheelRadius + 2 * gapSize;
    }

    //根据点击位置选色
    private int pickedColor = -1;

    /**
     * Turns a touch into hue, saturation and the current brightness. Screen y is flipped before
     * atan2, and the angle is then subtracted from 360, so hue matches the clockwise layout of
     * hueWheelBitmap. Example: a touch straight below the center gives atan2(-r, 0), normalized to
     * 270 degrees, so hue is 90, the same hue buildHueWheel paints there. Saturation is distance
     * over wheelRadius, which goes past 1 in the gapSize margin that isInsideWheel accepts.
     */
    private void pickColor(int x, int y) {
        x -= (int) wheelCenter.x;
        y = (int) wheelCenter.y - y;
        double radians = Math.atan2(y, x);
        if (radians < 0) {
            radians = radians + Math.PI * 2;
        }
        float angle = (float) radians * 180.0f / (float) Math.PI;
        float[] hues = new float[]{360.0f - angle, (float) Math.sqrt(x * x + y * y) / wheelRadius, brightness};
        pickedColor = Color.HSVToColor(hues);
    }

    /**
     * HSV value from 0 at the bottom of the brightness bar to 1 at the top, used by pickColor and
     * notifyColorChanged.
     */
    private float brightness = 1.0f;

    private LinearGradient brightnessGradient;
    private Paint brightnessPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (selectionMode) {
            case COLOR_SELECT: {
                //绘制左右渐变选色条
                float dg = (float) barWidth / (float) (50), //by the FOR LOOP below (50 = numSteps)
                        r1 = (float) Color.red(leftColor), g1 = (float) Color.green(leftColor), b1 = (float) Color.blue(leftColor),
                        r2 = (float) Color.red(rightColor), g2 = (float) Color.green(rightColor), b2 = (float) Color.blue(rightColor), dr,
                        dgg, db;
                // Each of the 50 segments is barWidth/50 wide. The per-pixel channel slopes
                // between the handles stay zero when the handles coincide, so there is no division
                // by zero.
                dr = dgg = db = 0;
                if (leftMarker.x != rightMarker.x) {
                    dr = (r2 - r1) / (rightMarker.x - leftMarker.x);
                    dgg = (g2 - g1) / (rightMarker.x - leftMarker.x);
                    db = (b2 - b1) / (rightMarker.x - leftMarker.x);
                }
                // The bar is lineHeight tall and centered on barStart.y.
                float dy = barStart.y - lineHeight / 2;
                for (int a = 0; a < 50; a++) {
                    RectF rect;
                    int color;
                    float pos = (float) (barStart.x + a * dg);
                    color = leftColor;
                    // Segments up to the left handle take leftColor, segments from the right
                    // handle on take rightColor, and only segments strictly between are
                    // interpolated. Example: handles at 100 and 200 with red going from 0 to 200
                    // give a slope of 2, so a segment at 150 gets red 100.
                    if (pos > leftMarker.x && pos < rightMarker.x) {
                        color = Color.argb(255, (int) (r1 + (pos - leftMarker.x) * dr),
                                (int) (g1 + (pos - leftMarker.x) * dgg), (int) (b1 + (pos - leftMarker.x) * db));
                    } else if (pos >= rightMarker.x) {
                        color = rightColor;
                    }
                    linePaint.setColor(color);
                    rect = new RectF(pos, dy, pos + dg, lineHeight + dy);
                    canvas.drawRect(rect, linePaint);
                }

                //绘制色环
                buildHueWheel(wheelRadius);
                RectF wheelRect = new RectF(wheelCenter.x - wheelRadius, wheelCenter.y - wheelRadius,
                        wheelCenter.x + wheelRadius, wheelCenter.y + wheelRadius);
                // A null source rectangle draws the whole bitmap scaled into wheelRect.
                canvas.drawBitmap(hueWheelBitmap, null, wheelRect, null);

                //绘制明度渐变条
                if (brightnessGradient == null) {
                    brightnessGradient = new LinearGradient(
                            0
                            , brightnessBarOrigin.y
                            , 0
                            , brightnessBarOrigin.y + wheelRadius * 2
                            , Color.WHITE
                            , Color.BLACK
                            , Shader.TileMode.CLAMP);
                    brightnessPaint.setShader(brightnessGradient);
                }
                canvas.drawRect(new RectF(brightnessBarOrigin.x, brightnessBarOrigin.y, brightnessBarOrigin.x + brightnessBarWidth, brightnessBarOrigin.y + wheelRadius * 2), brightnessPaint);
                //画滑动标志
                canvas.drawLine(brightnessMarker.x - brightnessBarWidth / 4, brightnessMarker.y - brightnessBarWidth / 4
                        , brightnessMarker.x - brightnessBarWidth / 4, brightnessMarker.y + brightnessBarWidth / 4, wheelStrokePaint);
                // The marker is an H shape: two short ticks joined by a crossbar that reaches a
                // quarter of the bar's width beyond each side, at brightnessMarker.y.
                canvas.drawLine(brightnessMarker.x - brightnessBarWidth / 4, brightnessMarker.y
                        , brightnessMarker.x + brightnessBarWidth + brightnessBarWidth / 4, brightnessMarker.y, wheelStrokePaint);
                canvas.drawLine(brightnessMarker.x + brightnessBarWidth + brightnessBarWidth / 4, brightnessMarker.y - brightnessBarWidth / 4
                        , brightnessMarker.x + brightnessBarWidth + brightnessBarWidth / 4, brightnessMarker.y + brightnessBarWidth / 4, wheelStrokePaint);


                //绘制左右滑动标志
                Path path;
                PointF p1;
                int x;
                // Two passes, left handle then right. Each handle is an upward-pointing pentagon
                // whose tip touches the bar's lower edge at the marker x and whose base lies
                // handleHalfHeight below. Only the activeSelector handle is filled.
                for (int a = 0; a < 2; a++) {
                    path = new Path();
                    p1 = new PointF(leftMarker.x, leftMarker.y + lineHeight / 2);
                    if (a == 1) {
                        p1 = new PointF(rightMarker.x, p1.y);
                    }
                    x = (int) p1.x - handleWidth / 2;
                    path.moveTo(x, p1.y + handleHalfHeight);
                    path.lineTo(x, p1.y + handleHalfHeight / 2);
                    path.lineTo(x + handleWidth / 2, p1.y);
                    path.lineTo(x + handleWidth, p1.y + handleHalfHeight / 2);
                    path.lineTo(x + handleWidth, p1.y + handleHalfHeight);
                    path.close();
                    if (a == activeSelector) {
                        canvas.drawPath(path, selectedHandlePaint);
                    } else {
                        canvas.drawPath(path, handlePaint);
                    }
                }
                // A 15 px dot marks the active color on the wheel.
                canvas.drawCircle(markerPosition.x, markerPosition.y, 15, markerPaint);
            }
            break;
            case COLOR_ANGLE: {
                canvas.drawCircle(angleWheelCenter.x, angleWheelCenter.y, angleRadius, wheelStrokePaint);
                // Because angle comes from atan2 in screen coordinates, the line turns clockwise
                // as angle grows.
                float angleX = angleWheelCenter.x + angleRadius * (float) Math.cos(angle);
                float angleY = angleWheelCenter.y + angleRadius * (float) Math.sin(angle);
                canvas.drawLine(angleWheelCenter.x, angleWheelCenter.y, angleX, angleY, wheelStrokePaint);
                // The label shows 360 minus the degrees, so it counts counterclockwise, and 0
                // stays 0 instead of becoming 360; a line pointing straight down is π/2, or 90
                // degrees, and is shown as 270.
                int _angle = (int) (angle * 180 / (float) Math.PI);
                if (_angle != 0) {
                    _angle = 360 - _angle;
                }
                canvas.drawText(String.format("%d", _angle), angleWheelCenter.x + angleRadius + gapSize, angleWheelCenter.y, textPaint);
            }
            break;
        }
    }

    /**
     * The view has no children, so nothing is placed here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * Example: a 1000 by 200 content area gives lineHeight 40, handleHalfHeight 20, handleWidth
     * 13, barWidth 400 and gapSize 50, plus wheelRadius min(80, 200) = 80 and angleRadius min(90,
     * 500) = 90. From left to right come the bar, a 2*gapSize gap, the wheel, another 2*gapSize
     * gap and the brightness bar, which ends 810 px past the left padding.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float horizontalAction = getPaddingLeft() + getPaddingRight();
        float verticalAction = getPaddingTop() + getPaddingBottom();
        contentWidth = (int) (w - horizontalAction);
        contentHeight = (int) (h - verticalAction);
        height = contentHeight;
        lineHeight = height / 5;
        handleHalfHeight = lineHeight / 2;
        handleWidth = handleHalfHeight * 2 / 3;
        barWidth = contentWidth * 2 / 5;
        gapSize = contentWidth / 20;
        x = getPaddingLeft();
        // The radius is capped at two fifths of the height and at half the bar width, so the
        // wheel's diameter never exceeds barWidth.
        wheelRadius = height * 2 / 5 < barWidth / 2 ? height * 2 / 5 : barWidth / 2;
        angleRadius = height * 9 / 20 < contentWidth / 2 ? height * 9 / 20 : contentWidth / 2;
        int y = getPaddingTop() + height / 2;
        // New points reset both markers to the bar ends on every size change; the brightness
        // marker is placed from the current brightness.
        leftMarker = new PointF(x, y);
        barStart = new PointF(x, y);
        rightMarker = new PointF(x + barWidth, y);
        barEnd = new PointF(x + barWidth, y);
        wheelCenter = new PointF(barEnd.x + gapSize * 2 + wheelRadius, y);
        // The angle wheel's x uses the content width alone, without adding the left padding.
        angleWheelCenter = new PointF(contentWidth / 2, y);
        brightnessBarOrigin = new PointF(wheelCenter.x + wheelRadius + gapSize * 2, wheelCenter.y - wheelRadius);
        brightnessBarWidth = contentWidth / 20;
        // Example: brightness 0.75 with radius 80 places the marker 40 px below the bar's top.
        brightnessMarker = new PointF(brightnessBarOrigin.x, brightnessBarOrigin.y + (1.0f - brightness) * wheelRadius * 2);
        brightnessGradient = null;
        // The wheel dot starts at leftColor whichever handle is active.
        markerPosition = colorToPoint(leftColor);

        x = 0;

        invalidate();
    }

    /**
     * A press picks a drag target by region and then falls through to the move handling, so the
     * press itself takes effect; later moves edit the target by deltas from lastTouch. Returning
     * true keeps the gesture's later events coming to this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int type = event.getAction();
        int finalX = (int) event.getX();
        int finalY = (int) event.getY();
        if (selectionMode == ColorMixingView.ColorSelectionMode.COLOR_SELECT) {
            switch (type & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    dragTarget = SelectionMode.SELECTION_NONE;
                    // Regions are tested in order: the wheel with its margin, then anything right
                    // of the wheel margin as brightness, then anything left of the margin and
                    // below the bar's top as the line. Any other press sets SELECTION_NONE, and
                    // later moves then only redraw and report.
                    if (isInsideWheel(finalX, finalY)) {
                        dragTarget = SelectionMode.SELECTION_COLOR;
                    } else if (finalX > wheelCenter.x + wheelRadius + gapSize) {
                        dragTarget = SelectionMode.SELECTION_BRIGHTNESS;
                    } else if (finalX < wheelCenter.x - wheelRadius - gapSize && finalY > wheelCenter.y - lineHeight / 2) {
                        dragTarget = SelectionMode.SELECTION_LINE;
                        int left = (int) Math.abs(finalX - leftMarker.x);
                        int right = (int) Math.abs(finalX - rightMarker.x);

                        // When the handles are more than gapSize apart, the nearer one is taken,
                        // with the right one winning a tie. When they are closer, the handle with
                        // more room toward its own end is taken, so stacked handles can be pulled
                        // apart. With both handles at barStart of a 400 px bar, the left has 0
                        // room and the right 400, so the right is chosen.
                        if (Math.abs(leftMarker.x - rightMarker.x) > gapSize) {
                            activeSelector = left >= right ? 1 : 0;
                        } else {
                            if (Math.abs(barStart.x - leftMarker.x) > Math.abs(barEnd.x - rightMarker.x)) {
                                activeSelector = 0;
                            } else {
                                activeSelector = 1;
                            }
                        }
                        // The dot jumps to the chosen handle's color, so the wheel shows the color
                        // about to be edited.
                        if (activeSelector == 0) {
                            markerPosition = colorToPoint(leftColor);
                        } else {
                            markerPosition = colorToPoint(rightColor);
                        }
                    }
                    lastTouch = new Point(finalX, finalY);
                    // Falls through, so a tap without a move picks as a move does.
                case MotionEvent.ACTION_MOVE:
                    switch (dragTarget) {
                        case SELECTION_LINE:
                            if (activeSelector == 0) {
                                // The left handle stays between barStart and the right handle, and
                                // the right handle between the left handle and barEnd, so left
                                // never passes right.
                                leftMarker.x = leftMarker.x + (float) (finalX - lastTouch.x);
                                if (leftMarker.x < barStart.x) {
                                    leftMarker.x = (float) barStart.x;
                                }
                                if (leftMarker.x > rightMarker.x) {
                                    leftMarker.x = rightMarker.x;
                                }
                            } else {
                                rightMarker.x = rightMarker.x + (float) (finalX - lastTouch.x);
                                if (rightMarker.x > barEnd.x) {
                                    rightMarker.x = (float) barEnd.x;
                                }
                                if (rightMarker.x < leftMarker.x) {
                                    rightMarker.x = leftMarker.x;
                                }
                            }
                            break;
                        case SELECTION_BRIGHTNESS:
                            // Example: with wheelRadius 80, a marker 40 px below the bar's top
                            // gives brightness 1 - 40/160 = 0.75.
                            brightnessMarker.y += finalY - lastTouch.y;
                            if (brightnessMarker.y < brightnessBarOrigin.y) {
                                brightnessMarker.y = brightnessBarOrigin.y;
                            }
                            if (brightnessMarker.y > brightnessBarOrigin.y + wheelRadius * 2) {
                                brightnessMarker.y = brightnessBarOrigin.y + wheelRadius * 2;
                            }
                            brightness = 1.0f - (brightnessMarker.y - brightnessBarOrigin.y) / (wheelRadius * 2);
                            break;
                        case SELECTION_COLOR:
                            // The color is picked even in the margin outside the disc, but the dot
                            // only follows touches strictly inside the radius.
                            pickColor(finalX, finalY);
                            if (activeSelector == 0) {
                                leftColor = pickedColor;
                            } else {
                                rightColor = pickedColor;
                            }
                            int dx = (int) (finalX - wheelCenter.x);
                            int dy = (int) (finalY - wheelCenter.y);
                            if (dx * dx + dy * dy < wheelRadius * wheelRadius) {
                                markerPosition.x = finalX;
                                markerPosition.y = finalY;
                            }
                            break;
                    }
                    // Runs for every press and move in color mode, whatever the target.
                    notifyColorChanged();
                    // Updated after the report, so the next move measures its delta from this
                    // point.
                    lastTouch.x = finalX;
                    lastTouch.y = finalY;
                    break;
            }
        } else if (selectionMode == ColorMixingView.ColorSelectionMode.COLOR_ANGLE) {
            switch (type & MotionEvent.ACTION_MASK) {
                // Unlike color mode, a press here only chooses the target; the angle starts
                // changing with the first move.
                case MotionEvent.ACTION_DOWN:
                    dragTarget = SelectionMode.SELECTION_NONE;
                    if (isInsideAngleWheel(finalX, finalY)) {
                        dragTarget = SelectionMode.SELECTION_ANGLE;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragTarget == SelectionMode.SELECTION_ANGLE) {
                        double dx = finalX - angleWheelCenter.x;
                        // atan2 returns -π to π, and adding 2π to negative results keeps angle in
                        // 0 to 2π; a point straight above the center gives -π/2, which is stored
                        // as 3π/2.
                        angle = (float) Math.atan2(finalY - angleWheelCenter.y, dx);
                        if (angle < 0) {
                            angle = (float) (angle + Math.PI * 2.0);
                        }
                        notifyColorChanged();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * The listener receives both colors, the handle fractions and the angle from
     * notifyColorChanged; passing null stops the reports.
     */
    public void setColorChangeListener(Callbacks.ProgressCallback callback) {
        colorChangeListener = callback;
    }

    /**
     * Switching modes only changes which parts onDraw paints and which touch branch runs; the
     * stored colors, markers and angle are kept.
     */
    public void setSelectionMode(ColorMixingView.ColorSelectionMode mode) {
        selectionMode = mode;
        invalidate();
    }

    //handle dragging cases
    public enum SelectionMode {
        /**
         * Set by a press outside every region; moves then change nothing.
         */
        SELECTION_NONE,
        SELECTION_LINE,
        SELECTION_COLOR,
        SELECTION_BRIGHTNESS,
        SELECTION_ANGLE;
    }

}
