/*
 * Builds a panel with a header, accept and cancel buttons and a vertical list of caller-supplied
 * slider views, plus a smaller splash variant with only cancel and the sliders. setContent must
 * supply the header, the sliders and the two-state listener before either builder runs. Accept
 * maps to onClick2 and cancel to onSecond; with no listener both buttons do nothing.
 */
package com.mitador.view.blend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;
import com.mitador.view.BaseToolView;

import java.util.ArrayList;

public class GenericSliderBox extends BaseToolView {
    private String header;
    private ArrayList<View> sliders;
    private Callbacks.TwoStateCallback confirmListener;
    /**
     * When set before getPopulatedView, the accept button is hidden, though its click handler is
     * still attached.
     */
    private boolean acceptHidden = false;

    public void hideAcceptButton() {
        this.acceptHidden = true;
    }

    public GenericSliderBox(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    public void setContent(String header, ArrayList<View> sliders, Callbacks.TwoStateCallback confirmListener) {
        this.header = header;
        this.sliders = sliders;
        this.confirmListener = confirmListener;
    }

    @Override
    public View getPopulatedView() {

        this.rootView = this.inflater.inflate(R.layout.view_generic_sliderbox, null);
        // Inflated without a parent, the panel would be sized to its content; it spans the bar.
        this.rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView) this.rootView.findViewById(R.id.tvHeader)).setText(this.header);
        // GONE removes the button from the layout as well as hiding it.
        if (this.acceptHidden) {
            rootView.findViewById(R.id.btnAccept).setVisibility(View.GONE);
        }
        this.rootView.findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick2();
                }
            }
        });
        this.rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onSecond();
                }
            }
        });

        ((TextView) this.rootView.findViewById(R.id.tvHeader)).setText(this.header);

        // Sliders are appended in list order. A View can have only one parent, so the same slider
        // list cannot be placed by both builders, or by a second call, without first being
        // detached.
        if (this.sliders != null && this.sliders.size() > 0) {
            for (View v : this.sliders) {
                ((LinearLayout) this.rootView.findViewById(R.id.llSliderList)).addView(v);
            }
        }
        return this.rootView;
    }

    /**
     * Splash variant: a different layout with no header or accept button. It replaces rootView, so
     * only the most recently built panel is held.
     */
    public View getSliderForSplash() {
        this.rootView = this.inflater.inflate(R.layout.view_splash_slider, null);
        this.rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onSecond();
                }
            }
        });

        if (this.sliders != null && this.sliders.size() > 0) {
            for (View v : this.sliders) {
                ((LinearLayout) this.rootView.findViewById(R.id.llSliderList)).addView(v);
            }
        }
        return this.rootView;
    }
}
