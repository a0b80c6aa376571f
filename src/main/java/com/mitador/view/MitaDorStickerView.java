/*
 * A draggable, resizable sticker view that shows either a cropped image or stroked text inside a
 * frame with cancel, copy and resize controls. The constructor inflates the layout, reads the XML
 * attributes to choose the content type and compute the sticker size, then attaches touch
 * listeners to the frame and the resize handle. On the first measure with layout params, the frame
 * is sized and positioned inside this view, either centered or at the configured margins. Callers
 * can later hide or strip the controls and read the frame's layout params to get the sticker's
 * placement.
 */
package com.mitador.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mitador.R;
import com.mitador.application.MitaDorApplication;

public class MitaDorStickerView extends LinearLayout implements View.OnClickListener {
    private View contentView;
    private float width, height;
    private float verticalPadding, horizontalPadding;
    private boolean centered = true;
    private int marginLeft = 0, marginTop = 0;
    private DragTouchListener dragListener;
    private OnClickListener clickListener;
    private Bitmap bitmap;
    private float density;
    private String contentType = "";
    private boolean layoutDone = false;

    public MitaDorStickerView(Context context) {
        this(context, null);
    }

    public MitaDorStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MitaDorStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Pixels per dp, used to scale the attribute defaults. It must be set before
        // readAttributes runs.
        density = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        View mainView = View.inflate(context, R.layout.mitador_sticker_view, null);
        addView(mainView, -1, -1);
        // contentView must be found before readAttributes, because the text branch measures a
        // child of it.
        contentView = mainView.findViewById(R.id.llFrameLayout);

        readAttributes(context, attrs);

        View push = contentView.findViewById(R.id.imgPush);

        // contentType is passed by value here, so readAttributes must already have set it.
        StickerTouchListener pushListener = new StickerTouchListener(contentView, contentType);
        push.setOnTouchListener(pushListener);

        // Taps on the frame go through the drag listener to onClick, which reports this sticker,
        // not the touched child.
        dragListener = new DragTouchListener();
        dragListener.setClickListener(this);
        contentView.setOnTouchListener(dragListener);
    }

    /**
     * The centered case uses half the container minus half the sticker. For example, a 1080x1920
     * container and a 300x200 sticker give left 390 and top 860. A sticker larger than the
     * container gets negative margins. The cast requires contentView's parent to be a FrameLayout.
     */
    private void layoutSticker(int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.width = (int) this.width;
        params.height = (int) this.height;

        int left = 0, top = 0;

        if (centered) {
            left = width / 2 - params.width / 2;
            top = height / 2 - params.height / 2;
        } else {
            // Negative margins are clamped to 0 only in the non-centered case.
            left = marginLeft > 0 ? marginLeft : 0;
            top = marginTop > 0 ? marginTop : 0;
        }

        params.leftMargin = left;
        params.topMargin = top;

        contentView.setLayoutParams(params);
    }

    /**
     * If attrs is null, nothing is read and width and height stay 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MitaDorStickerView);
            if (a != null) {
                final int N = a.getIndexCount();
                for (int i = 0; i < N; ++i) {
                    int attr = a.getIndex(i);
                    // attribute indices within the MitaDorStickerView styleable
                    if (attr == 9) 
                    	centered = a.getBoolean(attr, true);
                    else if (attr == 2) 
                    	height = a.getDimension(attr, 150 * density);
                    else if (attr == 1) 
                    	width = a.getDimension(attr, 150 * density);
                    else if (attr == 5) 
                    	horizontalPadding = a.getDimension(attr, 30 * density);
                    else if (attr == 6) 
                    	verticalPadding = a.getDimension(attr, 30 * density);
                    else if (attr == 8) 
                    	marginLeft = (int) a.getDimension(attr, 0 * density);
                    else if (attr == 7) 
                    	marginTop = (int) a.getDimension(attr, 0 * density);
                    else if (attr == 4) 
                    	contentType = a.getString(attr);
                }
                a.recycle();
            }

            // For image stickers, the size set from attributes is overwritten with one that keeps
            // the bitmap's aspect ratio (ratio = height/width). For a 200x400 bitmap, the ratio is
            // 2, so width is the default dimension D and height is 2D. For a 400x200 bitmap, the
            // ratio is 0.5, so height is D and width is 2D. With no bitmap, the ratio stays 1 and
            // the sticker is D by D.
            if (!TextUtils.isEmpty(contentType) && contentType.equals("image")) {
                Bitmap b = MitaDorApplication.getInstance().getCroppedBitmap();
                float ratio = 1;
                if (b != null) {
                    ratio = (float) b.getHeight() / (float) b.getWidth();
                }
                if (ratio > 1) {
                    width = getResources().getDimension(R.dimen.stickers_default_height);
                    height = ratio * width;
                } else {
                    height = getResources().getDimension(R.dimen.stickers_default_height);
                    width = height / ratio;
                }
            } else {
                StrokeTextView txt = (StrokeTextView) contentView.findViewById(R.id.txtView);
                txt.setText("Enter your text");
                txt.setStrokeWidth(5.0f);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                // measure(0, 0) passes UNSPECIFIED specs, so the text reports its natural size.
                txt.measure(0, 0);

                // Padding is added on both sides. A 200px-wide text with 30px padding gives a
                // width of 260.
                width = txt.getMeasuredWidth() + 2 * horizontalPadding;
                height = txt.getMeasuredHeight() + 2 * verticalPadding;
            }
        }
    }

    private void initSize(int widthMeasureSpec, int heightMeasureSpec) {
        // layoutDone makes this run once. Later measures don't reposition the sticker, even if the
        // container size changes.
        if (getLayoutParams() != null && !layoutDone) {
            layoutDone = true;
            // -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) take the size from the measure spec instead
            // of the params.
            int width = getLayoutParams().width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : getLayoutParams().width;
            int height = getLayoutParams().height < 0 ? MeasureSpec.getSize(heightMeasureSpec) : getLayoutParams().height;
            layoutSticker(width, height);
        }
    }

    /**
     * The controls are removed from their parent, not just hidden, so they can't be shown again
     * later. The returned frame keeps only the content with a transparent background.
     */
    public View stripControls() {
        View content = !TextUtils.isEmpty(contentType) && contentType.equals("image") ? contentView.findViewById(R.id.imgView) : contentView.findViewById(R.id.txtView);
        content.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        View cancel = contentView.findViewById(R.id.imgCancel);
        if (cancel.getParent() != null)
            ((ViewGroup) cancel.getParent()).removeView(cancel);

        View copy = contentView.findViewById(R.id.imgCopy);
        if (copy.getParent() != null)
            ((ViewGroup) copy.getParent()).removeView(copy);

        View scale = contentView.findViewById(R.id.imgPush);
        if (scale.getParent() != null)
            ((ViewGroup) scale.getParent()).removeView(scale);

        return contentView;
    }

    public void setControlsVisibility(int visibility) {
    	View content;
        if (!TextUtils.isEmpty(contentType) && contentType.equals("image")){
        	content = contentView.findViewById(R.id.imgView);
        }
        else{
        	content = contentView.findViewById(R.id.txtView);
        }
        // Any value other than VISIBLE, such as INVISIBLE or GONE, drops the bordered background.
        if(visibility == View.VISIBLE){
            content.setBackgroundResource(R.drawable.image_bg);
        }else{
            content.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        View cancel = contentView.findViewById(R.id.imgCancel);
        cancel.setVisibility(visibility);

        View copy = contentView.findViewById(R.id.imgCopy);
        copy.setVisibility(visibility);

        View scale = contentView.findViewById(R.id.imgPush);
        scale.setVisibility(visibility);
    }

    /**
     * These params carry the margins set by layoutSticker, so they give the sticker's position
     * within this view.
     */
    public ViewGroup.LayoutParams getViewLayoutParams() {
        return contentView.getLayoutParams();
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initSize(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

}
