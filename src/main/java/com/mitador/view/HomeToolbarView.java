package com.mitador.view;

import android.content.Context;
import android.view.View;

import com.mitador.R;
import com.mitador.activities.MitaDorActivity;
import com.mitador.fragments.BaseFragment;

public class HomeToolbarView extends BaseToolView implements View.OnClickListener {

    public HomeToolbarView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The cast assumes this view was built with a MitaDorActivity as its context; any
            // other context throws ClassCastException when Tools is tapped.
            case R.id.btnTools:
                ((MitaDorActivity)context).expandBottomSheet();
                break;
        }
    }

    @Override
    public View getPopulatedView() {
        // With a parent given, inflate attaches the layout to this view and returns this view.
        rootView = inflater.inflate(R.layout.view_toolbar_home, this);
        rootView.findViewById(R.id.btnTools).setOnClickListener(this);
        return rootView;
    }
}
