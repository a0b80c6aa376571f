/*
 * Lets the user tilt a photo's perspective by dragging on the view, rendering each result through
 * a native PerspectiveTransform and showing it in a supplied GPUImageView. setBitmap must run
 * before any touch: it builds the RGB source and destination Mats, the output bitmap, the
 * transform and the per-axis limits. A touch-down fixes the start point, moves of more than 5 px
 * re-render a preview, and lifting the finger renders the inpainted result and then folds the drag
 * into the stored offsets, so later drags build on earlier ones. Each gesture changes only its
 * dominant axis, and each offset stays within a tenth of the image size.
 */
package com.mitador.view.reshapeviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;

import com.mitador.R;
import com.mitador.customfilter.base.ImageWarpFilter2;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.jni.PerspectiveTransform;
import com.mitador.view.BaseToolView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class PerspectiveOverlayView extends BaseToolView implements OnTouchListener {

	/**
	 * Built in setBitmap from the RGB source; each render calls applyFilter and then one of its
	 * getters, which writes into dstMat.
	 */
	private PerspectiveTransform transform;

	private Bitmap sourceBitmap;
	private Mat srcMat;
	/**
	 * Output buffer with the source's size and type, reused by every render.
	 */
	private Mat dstMat;
	/**
	 * Starts as a copy of the source; every render overwrites it and hands it to the GPU view.
	 */
	private Bitmap resultBitmap;

	private PointF downPoint;
	private PointF lastPoint;

	/**
	 * Largest absolute offset per axis; offsets are clamped to the range -max to +max.
	 */
	private float maxOffsetX;
	private float maxOffsetY;
	/**
	 * Factor that turns a drag distance in touch pixels into offset units.
	 */
	private float unitX;
	private float unitY;

	/**
	 * Offsets committed by finished gestures; previews add the current drag on top without
	 * changing them.
	 */
	private float offsetX = 0;
	private float offsetY = 0;

	private View menuView;
	private float aspectRatio = 0f;
	private GPUImageView gpuImageView;

	private ArrayList<PointF> points = new ArrayList<PointF>();
	private ArrayList<PointF> points2 = new ArrayList<PointF>();

	public PerspectiveOverlayView(Context context, BaseFragment fragment) {
		super(context, fragment);
		setWillNotDraw(false);
		setOnTouchListener(this);
	}

	/**
	 * Returns an empty horizontal row with a weight sum of 4 as this tool's menu.
	 */
	private View createMenuView() {
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		container.setWeightSum(4f);
		container.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1f;
		return container;
	}

	/**
	 * Renders the offset the current drag would give without storing it. Example: down (100,100)
	 * and last (400,150) give deltas 300 and 50, so only x counts; with unitX 0.1 that is 30, and
	 * a stored offsetX of 90 with maxOffsetX 100 becomes 120, clamped to 100.
	 */
	private void previewWarp() {
		float xOffset = 0;
		float yOffset = 0;
		yOffset = lastPoint.y - downPoint.y;
		xOffset = lastPoint.x - downPoint.x;
		
		// only the dominant drag direction is applied
		if (Math.abs(xOffset) > Math.abs(yOffset))
			yOffset = 0;
		else
			xOffset = 0;

		xOffset = (xOffset * unitX);

		yOffset = (yOffset * unitY);

		float newOffsetX = offsetX + xOffset;
		float newOffsetY = offsetY + yOffset;

		if (newOffsetX > maxOffsetX)
			newOffsetX = maxOffsetX;
		else if (newOffsetX < -maxOffsetX)
			newOffsetX = -maxOffsetX;

		if (newOffsetY > maxOffsetY)
			newOffsetY = maxOffsetY;
		else if (newOffsetY < -maxOffsetY)
			newOffsetY = -maxOffsetY;

		transform.applyFilter(newOffsetX, newOffsetY);
		// The preview reads the processed frame; applyWarp reads the inpainted one instead.
		transform.getProcessedMat(dstMat);

		Mat m = new Mat();
		// Back to four channels, since setBitmap dropped alpha before handing the image to the
		// transform.
		Imgproc.cvtColor(dstMat, m, Imgproc.COLOR_RGB2RGBA);
		Utils.matToBitmap(m, resultBitmap);
		gpuImageView.setImage(resultBitmap);
		gpuImageView.requestRender();
		// Only the temporary Mat is released; dstMat is kept for the next render.
		m.release();
	}

	/**
	 * Same offset calculation as previewWarp, but renders the inpainted frame. It adds the drag to
	 * offsets that updateOffset has not yet changed, so the two must run in that order or the drag
	 * would count twice.
	 */
	private void applyWarp(){
		float xOffset = 0;
		float yOffset = 0;
		yOffset = lastPoint.y - downPoint.y;
		xOffset = lastPoint.x - downPoint.x;
		
		if (Math.abs(xOffset) > Math.abs(yOffset))
			yOffset = 0;
		else
			xOffset = 0;

		xOffset = (xOffset * unitX);

		yOffset = (yOffset * unitY);

		float newOffsetX = offsetX + xOffset;
		float newOffsetY = offsetY + yOffset;

		if (newOffsetX > maxOffsetX)
			newOffsetX = maxOffsetX;
		else if (newOffsetX < -maxOffsetX)
			newOffsetX = -maxOffsetX;

		if (newOffsetY > maxOffsetY)
			newOffsetY = maxOffsetY;
		else if (newOffsetY < -maxOffsetY)
			newOffsetY = -maxOffsetY;

		transform.applyFilter(newOffsetX, newOffsetY);
		transform.getInpaintedMat(dstMat);

		Mat m = new Mat();
		Imgproc.cvtColor(dstMat, m, Imgproc.COLOR_RGB2RGBA);
		Utils.matToBitmap(m, resultBitmap);
		gpuImageView.setImage(resultBitmap);
		gpuImageView.requestRender();
		m.release();
	}
	/**
	 * Folds the finished drag into offsetX or offsetY, picking the axis as the warps do (a tie
	 * goes to y), so the stored offsets match the last rendered frame; then shows the fragment's
	 * compare control, which needs fragment to be a MitaDorFragment.
	 */
	private void updateOffset(){
		float xOffset = 0;
		float yOffset = 0;
		yOffset = lastPoint.y - downPoint.y;
		xOffset = lastPoint.x - downPoint.x;
		
		if (Math.abs(xOffset) > Math.abs(yOffset))
			offsetX += (xOffset * unitX);
		else
			 offsetY += (yOffset * unitY);

		if (offsetX > maxOffsetX)
			offsetX = maxOffsetX;
		else if (offsetX < -maxOffsetX)
			offsetX = -maxOffsetX;

		if (offsetY > maxOffsetY)
			offsetY = maxOffsetY;
		else if (offsetY < -maxOffsetY)
			offsetY = -maxOffsetY;
		
		((MitaDorFragment)fragment).setCompareVisible(true);
	}

	
	@Override
	public void setDefaultFilter(GPUImageView gpuImage) {
		// A plain GPUImageFilter shows the edited bitmap without any effect.
		gpuImage.setImage(app.getEditedBitmap());
		gpuImage.setFilter(new GPUImageFilter());
	}
	
	@Override
	public void onReady() {
		super.onReady();
		// Shows the last render or, before any drag, the copy of the source.
		gpuImageView.setImage(resultBitmap);
		gpuImageView.requestRender();
	}
	
	public View getOverlappingView() {
		return this;
	}

	@Override
	public View getPopulatedView() {
		menuView = createMenuView();
		return menuView;
	}
	
	@Override
	public String getScreenName() {
		return context.getResources().getString(R.string.ga_shape_perspective);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shrinks one side so the view keeps the bitmap's aspect ratio; 0 means setBitmap has not
		// run yet. Example: a 1080x1920 space with ratio 0.75 gives 1080 / 0.75 = 1440 < 1920, so
		// the view becomes 1080x1440.
		if (aspectRatio != 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);

			if ((width / aspectRatio) < height) {
				height = Math.round(width / aspectRatio);
			} else {
				width = Math.round(height * aspectRatio);
			}

			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downPoint = new PointF(x, y);
				lastPoint = new PointF(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves within 5 px of the last rendered point are skipped to limit re-renders;
				// the drag itself is always measured from downPoint.
				if (Math.abs(lastPoint.x - x) > 5 || Math.abs(lastPoint.y - y) > 5) {
					lastPoint = new PointF(x, y);
					previewWarp();
				}	
				break;
			case MotionEvent.ACTION_UP:
				// The lift renders from the final position even when it is under 5 px away, then
				// commits the offsets.
				lastPoint = new PointF(x, y);
				applyWarp();
				updateOffset();
				break;
		}
		// Consuming every event, including the down, keeps MOVE and UP events arriving at this
		// listener.
		return true;
	}

	public void setBitmap(Bitmap sourceBitmap) {
		this.sourceBitmap = sourceBitmap;
		Mat mat = new Mat();

		Utils.bitmapToMat(sourceBitmap, mat);
		srcMat = new Mat();
		// bitmapToMat gives RGBA; the transform is fed three-channel RGB.
		Imgproc.cvtColor(mat, srcMat, Imgproc.COLOR_RGBA2RGB);
		mat.release();

		dstMat = new Mat();
		dstMat.create(srcMat.rows(), srcMat.cols(), srcMat.type());

		resultBitmap = Bitmap.createBitmap(sourceBitmap);

		transform = new PerspectiveTransform();
		transform.setOriginalFrame(srcMat);

		// offsets are limited to a tenth of the image size
		maxOffsetX = srcMat.cols() / 10.0f;
		maxOffsetY = srcMat.rows() / 10.0f;
		// If srcMat.cols() and the bitmap width are both 1000, maxOffsetX is 100 and unitX is 0.1.
		unitX = maxOffsetX / this.sourceBitmap.getWidth();
		unitY = maxOffsetY / this.sourceBitmap.getHeight();

		// onMeasure uses this ratio on the next layout pass.
		aspectRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
	}
	
	public void setGPUImageView(GPUImageView gpu){
		gpuImageView = gpu;
	}
}
