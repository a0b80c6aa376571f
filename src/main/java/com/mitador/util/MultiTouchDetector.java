package com.mitador.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Passes events to the standard gesture callbacks, then tracks a scale from how far the pointers
 * spread and a vector between the first two pointers.
 */
public class MultiTouchDetector extends GestureDetector{
	
	/**
	 * A listener object that is tightly bound to a {@link MultiTouchDetector} instance that is notified of gestures.
	 */
	public interface MultiTouchListener extends GestureDetector.OnGestureListener {
		/**
		 * Responds to a scale gesture.
		 *
		 * @param detector the gesture detector
		 * @return consume the gesture or not.
		 */
		boolean onScale(MultiTouchDetector detector);

		/**
		 * Responds to the beginning of a scale gesture. 
		 *
		 * @param detector the gesture detector
		 * @return consume the gesture or not. 
		 */
		boolean onScaleBegin(MultiTouchDetector detector);

		/**
		 * Responds to the end of a scale gesture. 
		 *
		 * @param detector the gesture detector
		 */
		void onScaleEnd(MultiTouchDetector detector);
	}

	/**
	 * A convenience implementation of {@link MultiTouchListener}, which does not require
	 * that all methods are overridden.
	 */
	public static class SimpleMultiTouchListener implements MultiTouchListener {
		/**
		 * Responds to a ScaleEvent for a multitouch gesture.
		 */
		@Override
		public boolean onScale(MultiTouchDetector detector) {
			return false;
		}

		/**
		 * Responds to the beginning of a scale gesture. returns true to not ignore
		 */
		@Override
		public boolean onScaleBegin(MultiTouchDetector detector) {
			return true;
		}

		/**
		 * Responds to the end of a scale gesture. 
		 */
		@Override
		public void onScaleEnd(MultiTouchDetector detector) {}

		@Override
		public boolean onDown(MotionEvent e) {return false;	}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {return false;	}
		@Override
		public void onLongPress(MotionEvent e) {}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) { return false;	}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * The previous* fields hold the values from the last pointer-count change, or from the last
	 * MOVE that onScale accepted.
	 */
	private float previousSpan;
	private float previousVectorX;
	private float previousVectorY;
	private float previousSpanX;
	private float previousSpanY;
	
	private float currentSpan;
	private float focusX;
	private float focusY;
	
	private float currentVectorX;
	private float currentVectorY;
	
	private float currentSpanX;
	private float currentSpanY;
	
	private final Context context;
	private final MultiTouchListener listener;
	private boolean inProgress;
	
	public MultiTouchDetector(Context context,MultiTouchListener listener) {
		super(listener);
		this.context = context;
		this.listener = listener;
	}

	public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }
    
    public float getCurrentVectorX(){
    	return currentVectorX;
    }
    
    public float getCurrentVectorY(){
    	return currentVectorY;
    }

    public float getScaleFactor() {
        // Ratio of current span to previous span. It is 1 when there is no previous span. For
        // example, a span of 300 after 200 gives 1.5.
        return previousSpan > 0 ? currentSpan / previousSpan : 1;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base detector sees every event first, so taps, scrolls and flings still reach the
		// listener.
		super.onTouchEvent(event);
        final int action = event.getActionMasked();
        final boolean streamComplete = action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL;

        // DOWN ends any gesture left over. UP or CANCEL ends it and stops processing the event.
        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
            }
            if (streamComplete) {
                return true;
            }
        }

        final boolean configChange = action == MotionEvent.ACTION_POINTER_DOWN ||
                action == MotionEvent.ACTION_POINTER_UP;
        final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        // On POINTER_UP the lifting pointer is still in the event, so it is left out of both
        // averages.
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        // Only the remaining pointers are counted. POINTER_UP always leaves at least one, so div
        // is never zero.
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        // Determine average deviation from focal point
        float devSumX = 0, devSumY = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            devSumX += Math.abs(event.getX(i) - focusX);
            devSumY += Math.abs(event.getY(i) - focusY);
        }
        final float devX = devSumX / div;
        final float devY = devSumY / div;
        
        // Vector from the first pointer to the second; the first pointer's position if only one is down
        float vectorX = event.getX(0);
        float vectorY = event.getY(0);
        if(count > 1){
        	vectorX = event.getX(1) - event.getX(0);
        	vectorY = event.getY(1) - event.getY(0);
        }
        
        // Span is the average distance between touch points through the focal point;
        // i.e. the diameter of the circle with a radius of the average deviation from
        // the focal point.
        final float spanX = devX * 2;
        final float spanY = devY * 2;
        // Example: two pointers 100 px apart horizontally give devX 50, spanX 100 and span 100.
        final float span = (float) Math.sqrt(spanX * spanX + spanY * spanY);
        
        // Dispatch begin/end events as needed.
        // If the configuration changes, notify the app to reset its current state by beginning
        // a fresh scale event stream.
        if (inProgress && (span == 0 || configChange)) {
            listener.onScaleEnd(this);
            inProgress = false;
        }
        
        // Setting previous equal to current makes the next scale factor start at 1 rather than
        // jump when a finger joins or lifts.
        if (configChange) {
            currentSpanX = previousSpanX = spanX;
            currentSpanY = previousSpanY = spanY;
            currentSpan= previousSpan = span;
            currentVectorX = previousVectorX = vectorX;
            currentVectorY = previousVectorY = vectorY;
        }

        // A single pointer has span 0, so scaling needs two or more. If onScaleBegin returns
        // false, it is asked again on the next event.
        if (!inProgress && span != 0 ) {
            this.focusX = focusX;
            this.focusY = focusY;
            inProgress = listener.onScaleBegin(this);
        }
        // Handle motion; focal point and span/scale factor are changing.
        if (action == MotionEvent.ACTION_MOVE) {
            currentSpanX = spanX;
            currentSpanY = spanY;
            currentSpan = span;
            currentVectorX = vectorX;
            currentVectorY = vectorY;
            this.focusX = focusX;
            this.focusY = focusY;

            // When onScale returns false, the previous values stay, so the factor builds up from
            // the last accepted update.
            boolean updatePrev = true;

            if (inProgress) {
                updatePrev = listener.onScale(this);
            } 

            if (updatePrev) {
                previousSpanX = currentSpanX;
                previousSpanY = currentSpanY;
                previousSpan = currentSpan;
                previousVectorX = currentVectorX;
                previousVectorY = currentVectorY;
            }
        }
		
		// Always consumes the event, whatever the listener returned.
		return true;
	}
}
