/*
 * Runs the crop, flip and rotate tools of an image editor on top of a GPUImageView.
 * getPopulatedView builds a row with one item per transform filter, and tapping an item replaces
 * the bottom toolbar with that tool's controls; the crop tool also attaches a CropImageView
 * overlay. Edits go into workingBitmap, while originalBitmap holds the last committed image.
 * Accept copies the working or cropped bitmap into originalBitmap and refreshes the sizes used for
 * rotation scaling; cancel drops the working copy. setBitmap and setGPUImageView must be called
 * before getPopulatedView and before any button is pressed.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.callback.Callbacks.SliderCallback;
import com.mitador.colorpicker.TwoWaySlider;
import com.mitador.fragments.BaseFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.util.SliderUtil;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class TransformToolView extends BaseToolView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
  private Filters filterSet;
  private ArrayList<Filters.Filter> filterList;
  /**
   * The image being edited and shown; each flip, turn or tilt replaces it with a new bitmap.
   */
  private Bitmap workingBitmap;
  /**
   * The last committed image; slider tilts always redraw from it, so slider moves do not stack.
   */
  private Bitmap originalBitmap;
  private FilterCreater.FilterType filterType;
  /**
   * Zero makes onMeasure pass the parent's specs through unchanged; it is set to 1 once the crop
   * overlay is set up.
   */
  private float aspectRatio = 0f;
  private GPUImageView imageView;
  private View overlayView;
  /**
   * Current slider tilt in degrees, compared in rotateTo to skip redrawing when the angle is
   * unchanged.
   */
  int rotation = 0;

  /**
   * Pixel size of originalBitmap rather than of any view; set in onSecond and on accept, and read
   * by computeScale.
   */
  private float viewHeight;
  private float viewWidth;
  private float diagonal;

  /**
   * Returns the zoom applied after tilting. The base term grows linearly from the shorter side at
   * 0 degrees to the diagonal at 45 degrees. A small extra term rises to 0.15 at 22.5 degrees and
   * falls back to 0 at 45. For a 400 by 300 image (diagonal 500), 0 degrees gives 1.0, 10 degrees
   * gives 344.4 / 300 + 0.067 ≈ 1.21, and 45 degrees gives 500 / 300 ≈ 1.67.
   */
  private float computeScale(float angle) {
    float size = Math.min(viewWidth, viewHeight);
    float baseScale = (diagonal - size) / 45f * Math.abs(angle) + size;
    angle = Math.abs(angle);
    if (angle <= 22.5f) {
      angle /= 150f;
    } else {
      angle = (45 - angle) / 150f;
    }
    return baseScale / size + angle;
  }

  /**
   * Turns workingBitmap, here by quarter turns, so width and height swap; the view ratio is reset
   * before the image is shown.
   */
  private void rotateBitmap(int angle) {
    android.graphics.Matrix matrix = new android.graphics.Matrix();
    matrix.postRotate(angle);
    workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0, workingBitmap.getWidth(),
        workingBitmap.getHeight(), matrix, true);
    imageView.setRatio(workingBitmap.getWidth() / (float) workingBitmap.getHeight());
    imageView.setImage(workingBitmap);
  }

  /**
   * For crop the menu is shown before the overlay is built, for flip and rotate after it; any
   * other type changes only filterType.
   */
  private void selectFilter(FilterCreater.FilterType t) {
    filterType = t;
    // Get any overlay ready
    switch (filterType) {
      case TRANSFORM_CROP:
        showCropMenu();
        getOverlappingView();
        break;
      case TRANSFORM_FLIP:
        getOverlappingView();
        showFlipMenu();
        break;
      case TRANSFORM_ROTATE:
        getOverlappingView();
        showRotateMenu();
        break;
      default:
        break;
    }

  }

  /**
   * Builds the menu and seeds the working copy and size values from originalBitmap, so setBitmap
   * must already have been called.
   */
  private void onSecond() {
    this.filterSet = FilterCreater.createTransformFilters(context);
    this.filterList = filterSet.getFilters();
    this.rootView = buildFilterMenu();
    workingBitmap = originalBitmap;
    viewWidth = originalBitmap.getWidth();
    viewHeight = originalBitmap.getHeight();
    diagonal = (float) Math.sqrt((viewWidth * viewWidth) + (viewHeight * viewHeight));
  }

  /**
   * Redraws originalBitmap turned by -newRotation degrees about its centre and scaled by
   * computeScale into a fresh bitmap of the same size, with the sides swapped at 90 or 270.
   * Drawing from originalBitmap rather than workingBitmap makes each slider step replace the
   * previous tilt.
   */
  private void rotateTo(int newRotation) {
    boolean changing = (rotation != newRotation);
    if (changing) {
      int w = originalBitmap.getWidth();
      int h = originalBitmap.getHeight();
      if (newRotation == 90 || newRotation == 270) {
        int temp = w;
        w = h;
        h = temp;
      }
      Bitmap bitmap = Bitmap.createBitmap(w, h, workingBitmap.getConfig());
      Canvas canvas = new Canvas(bitmap);
      android.graphics.Rect bounds = new android.graphics.Rect(0, 0, w, h);
      Matrix matrix = new Matrix();
      float cx = bounds.exactCenterX();
      float cy = bounds.exactCenterY();
      // Rotate about center
      matrix.postTranslate(-originalBitmap.getWidth() / 2, -originalBitmap.getHeight() / 2);
      matrix.postRotate(-newRotation);
      // The scale comes after the rotation about the origin and before the move to the output
      // centre, so the image grows evenly around its middle.
      float scale = computeScale(newRotation);
      matrix.postScale(scale, scale);
      matrix.postTranslate(cx, cy);

      canvas.drawBitmap(originalBitmap, matrix, new Paint(
          (Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG)));
      matrix.reset();
      workingBitmap = bitmap;
      rotation = newRotation;

      imageView.setImage(workingBitmap);
    }
  }

  /**
   * Each item has weight 1 in a row whose weight sum is 3, so each takes a third of the width.
   * Each item carries its FilterType as its tag, which the click handler reads back to pick the
   * tool.
   */
  private View buildFilterMenu() {
    LinearLayout ll = new LinearLayout(context);
    ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    ll.setWeightSum(3);
    ll.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    itemParam.weight = 1;
    for (Filters.Filter filter : filterList) {
      View item = inflater.inflate(R.layout.view_item_adjustment_filter, null);
      Drawable biso = ContextCompat.getDrawable(context, filter.getMin());
      ImageView iview = (ImageView) item.findViewById(R.id.toolImage);
      iview.setImageDrawable(biso);
      item.setTag(filter.getType());
      TextView title = (TextView) item.findViewById(R.id.toolTitle);
      title.setText(filter.getName());
      item.setLayoutParams(itemParam);
      item.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          FilterCreater.FilterType type = (FilterCreater.FilterType) v.getTag();
          selectFilter(type);
        }
      });

      ll.addView(item);
    }
    return ll;
  }

  private void showCropMenu() {
    fragment.getBottomToolbar().removeAllViews();
    View cropMenu = LayoutInflater.from(context).inflate(R.layout.crop_filter_menu, null);
    cropMenu.findViewById(R.id.btnAccept).setOnClickListener(this);
    cropMenu.findViewById(R.id.btnCancel).setOnClickListener(this);
    ((RadioGroup) cropMenu.findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
    if (cropMenu != null) {
      fragment.getBottomToolbar().addView(cropMenu);
      hideMenuBar();
    }
  }

  private void showRotateMenu() {
    fragment.getBottomToolbar().removeAllViews();
    View rotateMenu = LayoutInflater.from(context).inflate(R.layout.rotate_filter_menu, null);
    if (rotateMenu != null) {
      rotateMenu.findViewById(R.id.btnAccept).setOnClickListener(this);
      rotateMenu.findViewById(R.id.btnCancel).setOnClickListener(this);
      TwoWaySlider slider = (TwoWaySlider) rotateMenu.findViewById(R.id.rotate_slider);
      // The tilt resets without redrawing; rotateTo then redraws on the first slider value whose
      // angle is not 0.
      rotation = 0;
      slider.setProgress(0d);
      slider.setOnProgressUpdateListener(new SliderCallback() {
        @Override
        public void onSliderChanged(SliderUtil.SliderType type, int level, int value) {
          // Maps the slider value to degrees: 100 gives 45, and 50 gives 22.5, which truncates to
          // 22.
          float percent = (value / 100f) * 45f;
          rotateTo((int) percent);
        }
      });
      rotateMenu.findViewById(R.id.rotate_anticlock).setOnClickListener(this);
      rotateMenu.findViewById(R.id.rotate_clock).setOnClickListener(this);
      fragment.getBottomToolbar().addView(rotateMenu);
      hideMenuBar();
    }
  }

  private void showFlipMenu() {
    fragment.getBottomToolbar().removeAllViews();
    View flipMenu = LayoutInflater.from(context).inflate(R.layout.flip_filter_menu, null);
    if (flipMenu != null) {
      flipMenu.findViewById(R.id.btnAccept).setOnClickListener(this);
      flipMenu.findViewById(R.id.btnCancel).setOnClickListener(this);
      flipMenu.findViewById(R.id.flipHorizontal).setOnClickListener(this);
      flipMenu.findViewById(R.id.flipVertical).setOnClickListener(this);
      fragment.getBottomToolbar().addView(flipMenu);
      hideMenuBar();
    }
  }

  /**
   * Hides the bars through ViewAnimations and clears the fragment's content.
   */
  private void closeMenu() {
    ViewAnimations.hideBars(fragment);
    onClick2();
  }

  private void hideMenuBar() {
    ViewAnimations.showBars(fragment);
  }

  /**
   * Only the crop tool changes the image here, by taking the overlay's cropped bitmap; flips and
   * tilts are already in workingBitmap.
   */
  private void applyCrop() {
    switch (filterType) {
      case TRANSFORM_CROP:
        CropImageView view = (CropImageView) overlayView;
        workingBitmap = view.getCroppedBitmap();
        break;
      default:
        break;
    }

  }

  public void onClick2() {
    fragment.clearContent();
  }

  /**
   * Mirrors the current working copy, so two flips of the same kind cancel out; the result stays
   * uncommitted until accept.
   */
  public void flipBitmap(boolean vertical) {
    Matrix matrix = new Matrix();
    if (vertical) {
      matrix.preScale(1.0f, -1.0f);
    } else {
      matrix.preScale(-1.0f, 1.0f);
    }
    workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0, workingBitmap.getWidth(),
        workingBitmap.getHeight(), matrix, true);
    imageView.setRatio(workingBitmap.getWidth() / (float) workingBitmap.getHeight());
    imageView.setImage(workingBitmap);
  }

  /**
   * Clears the fragment's content, then for crop attaches a CropImageView showing originalBitmap
   * at a 1:1 ratio.
   */
  public void getOverlappingView() {
    onClick2();
    if (filterType != null) {
      switch (filterType) {
        case TRANSFORM_CROP:
          overlayView = new CropImageView(context, null);
          ((CropImageView) overlayView).setBitmap(originalBitmap);
          ((CropImageView) overlayView).setRatio(1.0f);
          fragment.attachView(overlayView);
          overlayView.requestLayout();
          // The aspectRatio change and zoom update run 100 ms later on this thread's looper, after
          // the layout request made just above.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              aspectRatio = 1f;
              ((CropImageView) overlayView).updateZoomAndPan(aspectRatio, true, -1, -1);
              overlayView.invalidate();
            }
          }, 100);
        default:
          break;
      }
    }

  }

  @Override
  public View getPopulatedView() {
    onSecond();
    return rootView;
  }

  @Override
  public String getScreenName() {
    return context.getResources().getString(R.string.ga_tools_transform);
  }

  /**
   * Maps the chosen ratio button to width over height; for example, crop16r9 gives 16 / 9 ≈ 1.78.
   * cropFree passes ratio 1 with free set, and an unknown id passes ratio 1 with free cleared.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    float ratio = 1f;
    boolean free = false;
    switch (checkedId) {
      case R.id.cropSquare: // 1:1
        ratio = 1f;
        break;
      case R.id.crop3r2:
        ratio = 3 / 2f;
        break;
      case R.id.crop2r3: // 2:3
        ratio = 2 / 3f;
        break;
      case R.id.crop4r3:
        ratio = 4 / 3f; // 4:3
        break;
      case R.id.crop3r4:
        ratio = 3 / 4f; // 3:4
        break;
      case R.id.crop16r9:
        ratio = 16 / 9f; // 16:9
        break;
      case R.id.crop9r16:
        ratio = 9 / 16f; // 9:16
        break;
      case R.id.cropFree:
        free = true;
      default:
        break;
    }
    // Does nothing unless the crop overlay is the current overlay.
    if (overlayView instanceof CropImageView) {
      ((CropImageView) overlayView).updateZoomAndPan(ratio, free, -1, -1);
      ((CropImageView) overlayView).invalidate();
    }
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
      case R.id.btnCancel:
        closeMenu();
        // Cancel drops uncommitted flips, tilts and crops by going back to originalBitmap.
        workingBitmap = originalBitmap;
        imageView.setImage(originalBitmap);
        break;
      case R.id.btnAccept:
        closeMenu();
        // The crop must be taken before originalBitmap is overwritten; the refreshed sizes then
        // make later computeScale calls use the accepted image.
        applyCrop();
        originalBitmap = workingBitmap;
        viewWidth = originalBitmap.getWidth();
        viewHeight = originalBitmap.getHeight();
        diagonal = (float) Math.sqrt((viewWidth * viewWidth) + (viewHeight * viewHeight));
        imageView.setRatio(originalBitmap.getWidth() / (float) originalBitmap.getHeight());
        imageView.setImage(originalBitmap);
        imageView.requestRender();
        break;
      case R.id.flipHorizontal:
        flipBitmap(false);
        break;
      case R.id.flipVertical:
        flipBitmap(true);
        break;
      case R.id.rotate_anticlock:
        rotateBitmap(-90);
        // Quarter turns are committed at once, so cancel does not undo them, and later slider
        // tilts start from the turned image.
        originalBitmap = workingBitmap;
        break;
      case R.id.rotate_clock:
        rotateBitmap(90);
        originalBitmap = workingBitmap;
        break;
    }
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    // When a ratio is set, the view is sized to the largest box of that ratio that fits in the
    // parent. With ratio 1 and a 1080 by 1920 parent, 1080 / 1 < 1920, so the view measures 1080
    // by 1080.
    if (aspectRatio != 0.0f) {
      int parentWidth = MeasureSpec.getSize(widthSpec);
      int parentHeight = MeasureSpec.getSize(heightSpec);
      int width;
      int height;
      float viewRatio = parentWidth / aspectRatio;
      if (viewRatio < parentHeight) {
        width = parentWidth;
        height = Math.round(parentWidth / aspectRatio);
      } else {
        width = Math.round(parentHeight * aspectRatio);
        height = parentHeight;
      }
      super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    } else {
      super.onMeasure(widthSpec, heightSpec);
    }
  }

  public TransformToolView(Context c, BaseFragment f) {
    super(c, f);
  }

  public void setBitmap(Bitmap b) {
    originalBitmap = b;
  }

  public void setGPUImageView(GPUImageView view) {
    imageView = view;
  }
}
