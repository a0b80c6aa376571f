/*
 * Draws a looping loading indicator: a filled background rectangle covering the view, and a
 * coloured rectangle inside it whose edges crawl around the view in four phases. onLayout builds
 * both rectangles once from the laid-out size, so onDraw must not run before it. Each onDraw
 * advances the moving rectangle one step, clamps it inside a strokeWidth margin and draws it. It
 * then posts redrawTask on the handler, which invalidates the view and so schedules the next
 * onDraw; the loop runs for as long as the view keeps drawing.
 */
package com.mitador.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.mitador.R;

@SuppressWarnings("unused")
public class LoaderView extends View {

    /**
     * MovingDot is a rectangle whose edges move by speedX horizontally and speedY vertically; both
     * speeds start at 0, so it stays still until setSpeedX and setSpeedY are called.
     */
    private static class MovingDot {
        private Rect bounds;
        private int color;
        private int lineWidth;

        private Paint paint;
        private int speedX;
        private int speedY;
        private int phase;

        public MovingDot(int left, int top, int right, int bottom, int color, int lineWidth) {
            bounds = new Rect(left, top, right, bottom);
            this.color = color;
            this.lineWidth = lineWidth;

            paint = new Paint();
            paint.setColor(this.color);

            speedX = 0;
            speedY = 0;
            phase = 0;
        }

        public int getLeft() { return bounds.left; }
        public void setSpeedX(int value) {this.speedX = value;}

        // Returns true when the current phase of the loop has just finished
        public boolean advance(Canvas canvas, int lineWidth) {
            // Each phase grows one edge toward the canvas margin, then moves the opposite edge
            // after it until that edge passes the centre line; only the step that crosses the
            // centre changes phase and leaves done true. Phase 0 works the right edge then the
            // left, 1 the bottom then the top, 2 the left then the right, and 3 the top then the
            // bottom before wrapping to 0. With width 200, margin 20 and speed 10, right grows to
            // 180, then left moves 10 per call, and phase 1 begins on the call that takes left
            // past 100.
            boolean done = true;
            switch (phase) {
                case 0: {
                    if (bounds.right < canvas.getWidth() - lineWidth) {
                        extendRight();
                        done = false;
                    } else {
                        advanceLeft();
                        if (bounds.left > canvas.getWidth() / 2)
                            phase++;
                        else
                            done = false;
                    }
                } break;

                case 1: {
                    if (bounds.bottom < canvas.getHeight() - lineWidth) {
                        advanceBottom();
                        done = false;
                    } else {
                        advanceTop();
                        if (bounds.top > canvas.getHeight() / 2)
                            phase++;
                        else
                            done = false;
                    }
                } break;

                case 2: {
                    if (bounds.left > lineWidth) {
                        retreatLeft();
                        done = false;
                    } else {
                        retractRight();
                        if (bounds.right < canvas.getWidth() / 2)
                            phase++;
                        else
                            done = false;
                    }
                } break;

                case 3: {
                    if (bounds.top > lineWidth) {
                        retreatTop();
                        done = false;
                    } else {
                        retreatBottom();
                        if (bounds.bottom < canvas.getHeight() / 2)
                            phase = 0;
                        else
                            done = false;
                    }
                } break;

                default:
                    done = false;
                    break;
            }

            return done;
        }

        public int getTop() {
            return bounds.top;
        }

        public void setSpeedY(int value) {
            this.speedY = value;
        }

        public int getRight() {
            return bounds.right;
        }

        public int getBottom() {
            return bounds.bottom;
        }

        public Paint getPaint() {
            return paint;
        }

        public void extendRight() {
            bounds.right += speedX;
        }
        public void retractRight() { bounds.right -= speedX; }
        public void advanceLeft() { bounds.left += speedX; }
        public void retreatLeft() { bounds.left -= speedX; }
        public void advanceTop() { bounds.top += speedY; }
        public void retreatTop() { bounds.top -= speedY; }
        public void advanceBottom() { bounds.bottom += speedY; }
        public void retreatBottom() { bounds.bottom -= speedY; }
        public Rect getBounds() {
            return bounds;
        }
    }

    private int strokeWidth;
    private int loaderColor;
    private int strokeColor;
    private MovingDot background;
    private MovingDot foreground;

    private boolean animating = false;

    private Handler handler;

    public LoaderView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        handler = new Handler();

        // The Context-only constructor passes null attrs and so takes the else branch. With attrs,
        // indexes 0 to 3 of R.styleable.Options supply stroke colour, loader colour, stroke width
        // and speed, with the same fallbacks as the else branch except for loader colour.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
            strokeColor = array.getColor(0, 0xffffffff);
            loaderColor = array.getColor(1, 0xff0000ff);
            strokeWidth = array.getInt(2, 20);
            speed = array.getInt(3, 10);
            array.recycle();
        } else {
            strokeColor = 0xffffffff;
            loaderColor = ContextCompat.getColor(getContext(), R.color.loader_color);
            strokeWidth = 20;
            speed = 10;
        }
    }

    private Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    /**
     * Pulls any edge that stepped past the margin back to strokeWidth from the canvas border,
     * because advance moves in whole speed steps and can overshoot. With width 200, strokeWidth 20
     * and speed 10, a right edge of 175 is extended to 185 and then clamped to 180.
     */
    private void clampToBounds(Canvas canvas, MovingDot dot) {
        if (dot.getLeft() < strokeWidth)
            dot.getBounds().left = strokeWidth;
        if (dot.getTop() < strokeWidth)
            dot.getBounds().top = strokeWidth;
        if (dot.getRight() > canvas.getWidth() - strokeWidth)
            dot.getBounds().right = canvas.getWidth() - strokeWidth;
        if (dot.getBottom() > canvas.getHeight() - strokeWidth)
            dot.getBounds().bottom = canvas.getHeight() - strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(background.getLeft(),
                background.getTop(),
                background.getRight(),
                background.getBottom(),
                background.getPaint());
        // animating is true only on the frame that ends a phase.
        animating = foreground.advance(canvas, strokeWidth);
        clampToBounds(canvas, foreground);
        canvas.drawRect(foreground.getLeft(),
                foreground.getTop(),
                foreground.getRight(),
                foreground.getBottom(),
                foreground.getPaint());
        // The next frame is posted 2 ms later, or 40 ms after a phase ends, which holds the
        // finished shape briefly before the next phase starts.
        handler.postDelayed(redrawTask, animating ? 40 : 2);
    }

    private int speed;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


        // The null checks build both rectangles only once, so setLoaderColor, setStrokeColor and
        // setSpeed called after the first layout leave them unchanged. strokeWidth, by contrast,
        // is read on every frame for the margin.
        if (background == null) {
            // The background spans the whole view and never gets a speed, and advance is never
            // called on it, so it stays fixed.
            background = new MovingDot(0, 0, right - left, bottom - top, strokeColor, 10);
            background.getPaint().setStrokeWidth(strokeWidth);
        }

        if (foreground == null) {
            // The moving rectangle starts in the top-left quarter, inset by strokeWidth: for a 200
            // by 100 view and strokeWidth 20 it is (20, 20, 80, 30).
            foreground = new MovingDot(
                    strokeWidth,
                    strokeWidth,
                    (right - left) / 2 - strokeWidth,
                    (bottom - top) / 2 - strokeWidth,
                    loaderColor,
                    10);
            foreground.setSpeedX(speed);
            foreground.setSpeedY(speed);
        }
    }

    public void setLoaderColor(int loaderColor) {
        this.loaderColor = loaderColor;
    }

    public void setSpeed(int value) {
        this.speed = value;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
