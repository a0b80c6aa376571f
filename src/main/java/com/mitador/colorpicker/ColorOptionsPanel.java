/*
 * Builds a horizontal row of color swatches, and a separate color-options panel that it swaps into
 * a container. The row's adapter asks for hueStartIndex+itemCount items (33), binds each with
 * colorForIndex and tags it with its position. onClick reads that tag: position 0 opens the
 * options panel, and any other position sends the swatch color to the listener through
 * onIndexSelected. The listener must be set by showSwatches or setListener before a swatch is
 * clicked.
 */
package com.mitador.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.R;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.callback.Callbacks;
import com.mitador.layout.ViewAnimations;
import com.mitador.util.DensityUtil;
import com.mitador.view.colormixing.SingleColorSelectionView;

public class ColorOptionsPanel implements View.OnClickListener {
	
	private ViewGroup container;
	private Callbacks.IndexCallback listener;
	private Context context;
	/**
	 * itemCount hues are spread over the full circle, starting at adapter position hueStartIndex;
	 * positions below it are fixed neutrals.
	 */
	final int itemCount=28;
	final int hueStartIndex=5;
	public ColorOptionsPanel(Context context, ViewGroup container) {
		this.container=container;
		this.context=context;
	}
	
	/**
	 * From hueStartIndex on, each position steps the hue by 360/28 degrees, so 12 gives
	 * (12-5)*12.857 = 90. Positions 1 to 3 are black and two grays, and 4 or any other falls
	 * through to white.
	 */
	private int colorForIndex(int index) {
		int color=0;
		if(index>=hueStartIndex) {
			float hue = (float)(index-hueStartIndex)*(360f/itemCount);
			float[] hsv = {hue, 1f, 1f};
			color=Color.HSVToColor(hsv);
		} else if(index==1) {
			color=context.getResources().getColor(android.R.color.black);
		} else if(index==2) {
			color=context.getResources().getColor(R.color.darker_gray);
		} else if(index==3) {
			color=context.getResources().getColor(R.color.lighter_gray);
		} else {
			color=context.getResources().getColor(android.R.color.white);
		}
		return color;
	}
	
    private View createSwatchRow() {
    	RecyclerView recyclerView = new RecyclerView(context);
    	recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    	MitaDorRecyclerAdapter adapter = new MitaDorRecyclerAdapter();
    	// The item count is 33: the vignette at 0, neutrals 1 to 4, then 28 hues.
    	adapter.setDataSource(hueStartIndex+itemCount, adapterCallback);
    	recyclerView.setAdapter(adapter);
    	
    	return recyclerView;
    }

    private Callbacks.AdapterCallback adapterCallback = new Callbacks.AdapterCallback() {
		
		@Override
		public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
			// Position 0 is the entry for opening the options panel, so it gets a drawable instead
			// of a color.
			if(position>0) {
				holder.itemView.setBackgroundColor(colorForIndex(position));
			} else {
				holder.itemView.setBackgroundResource(R.drawable.vignette_hometool);
			}
			// onClick reads this position tag back.
			holder.itemView.setTag(position);
		}
		
		@Override
		public int getItemType(int position) {
			return 0;
		}
		
		@Override
		public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
			View v = new View(context);
			v.setOnClickListener(ColorOptionsPanel.this);
			// Swatches are 100 by 100 raw pixels, with a 1 dp gap.
			RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(100, 100);
			params.rightMargin = DensityUtil.dpToPx(context, 1);
			
			v.setLayoutParams(params);
			return new RecyclerView.ViewHolder(v){};
		}
	};

    /**
     * Animates only when the view is not already in the target state, so repeated calls do not
     * replay the animation.
     */
    public static void show(final View view) {
        if(view.getVisibility() != View.VISIBLE) {
        	ViewAnimations.show(view);
        }
    }

    public static void hide(final View view) {
        if(view.getVisibility() != View.GONE) {
        	ViewAnimations.hide(view);
        }
    }

    private View buildColorOptions(final Callbacks.IndexCallback callback) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_color_options, null);
        root.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewAnimations.hide(container);
			}
		});
        
        // Step changes from the selection view are forwarded as indexes, and continuous progress
        // values are ignored.
        final SingleColorSelectionView cs = (SingleColorSelectionView)root.findViewById(R.id.colorselectionView);
        cs.setColorChangeListener(new Callbacks.ProgressCallback() {
			
			@Override
			public void onStepChanged(int stepIndex) {
				callback.onIndexSelected(stepIndex);
			}
			
			@Override
			public void onProgress(int hue, int alpha, float hueRatio, float saturation, float value) {
			}
		});
    	return root;
    }
    public void setListener(Callbacks.IndexCallback callback) {
    	this.listener=callback;
    }
    /**
     * Returns a new row on each call; the caller must add it to a layout.
     */
    public View showSwatches(Callbacks.IndexCallback listener) {
    	this.listener = listener;    	
		return createSwatchRow();
    }
    public void showColorOptions(Callbacks.IndexCallback callback) {
    	// Clears the container before adding the options, so only one panel is present.
    	container.removeAllViews();
    	container.addView(buildColorOptions(callback));
    	show(container);
    }

	@Override
	public void onClick(View view) {
		int pos = (Integer)view.getTag();
		
		if(pos>0) {					
			listener.onIndexSelected(colorForIndex(pos));
		} else {
			showColorOptions(listener);
		}
		
	}
}
