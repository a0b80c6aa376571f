/*
 * Shows one drawer menu category as a grid of tool items, three per row. onCreateView looks up the
 * category in the DrawerMenuData singleton using the TOOLS_POSITION argument and passes it to
 * populateTools. Without arguments the inflated layout is returned empty. Each item's click closes
 * the host's bottom sheet and forwards the item to the host.
 */
package com.mitador.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.activities.MitaDorActivity;
import com.mitador.view.DrawerMenuData;

public class OptionsFragment extends Fragment {

    /**
     * Set at the start of onCreateView, before populateTools uses it for inflation and drawables.
     */
    private FragmentActivity activity;

    private void populateTools(final DrawerMenuData.Category category, final LinearLayout layout) {

        LinearLayout currentLayout = null;
        LinearLayout.LayoutParams parentRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams toolParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolParams.weight = 1;

        int count = 0;
        for (final DrawerMenuData.Item item : category.getItems()) {

            View toolItem = LayoutInflater.from(activity).inflate(R.layout.drawer_tool_item, null);
            Drawable d = ContextCompat.getDrawable(activity, item.iconRes);
            ((ImageView) toolItem.findViewById(R.id.toolImage)).setImageDrawable(d);
            // The item's own id becomes the view id, and its title resource becomes the label.
            toolItem.setId(item.id);
            ((TextView) toolItem.findViewById(R.id.toolTitle)).setText(item.titleRes);
            toolItem.setLayoutParams(toolParams);

            // A new row starts at every third item. With seven items the rows hold 3, 3 and 1, and
            // the lone last item takes a third of its row because of the weight sum of 3.
            if (count % 3 == 0) {
                currentLayout = new LinearLayout(activity);
                currentLayout.setWeightSum(3);
                currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                currentLayout.setLayoutParams(parentRowParams);

                layout.addView(currentLayout);
            }

            // The click hands this item to forwardToolSelection after closing the bottom sheet; the host
            // must be a MitaDorActivity.
            toolItem.setTag(item);
            toolItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ((MitaDorActivity)activity).hideBottomSheet();
                    ((MitaDorActivity)activity).forwardToolSelection((DrawerMenuData.Item) v.getTag());
                }
            });

            // currentLayout is never null here, since the first item (count 0) always creates a
            // row.
            currentLayout.addView(toolItem);
            count++;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = getActivity();

        // The layout root must be a LinearLayout for the cast. It is not attached here; the
        // fragment manager adds it to the container.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_options, container, false);

        Bundle args = getArguments();
        if (args != null) {

            // Bundle.getInt returns 0 when the key is absent, so a bundle without this key shows
            // the first category.
            final int position = args.getInt("TOOLS_POSITION");
            final DrawerMenuData.Category category = DrawerMenuData.getInstance().getCategories().get(position);

            populateTools(category, layout);
        }

        return layout;
    }
}
