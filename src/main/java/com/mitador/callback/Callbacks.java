/*
 * Declares the listener interfaces that views, adapters and screens implement to hand events and
 * picked values back to their owners; Callbacks itself only groups them. Several interfaces share
 * the same onClick2 signature under different type names, and NoOpCallback and MarkerCallback
 * declare no methods at all.
 */
package com.mitador.callback;

import android.graphics.PointF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mitador.login.User;
import com.mitador.models.Filters;
import com.mitador.util.SliderUtil;

import java.util.ArrayList;

public class Callbacks {

    public interface ReleaseCallback {

        public void onRelease();
    }

    public interface ClickCallback {

        public void onClick2();
    }

    /**
     * TwoStateCallback joins onClick2 and onSecond, so one implementer receives both events;
     * TriggerCallback carries onSecond on its own.
     */
    public interface TwoStateCallback {

        public void onClick2();

        public void onSecond();
    }

    public interface TriggerCallback {

        public void onSecond();
    }

    public interface ResetCallback {

        public void onReset();
    }

    public interface DismissCallback {

        public void onClick2();
    }

    public interface StartCallback {

        public void onClick2();
    }

    public interface StopCallback {

        public void onClick2();
    }

    public interface IndexCallback {

        public void onIndexSelected(int index);
    }

    public interface SliderCallback {

        public void onSliderChanged(SliderUtil.SliderType type, int value, int total);
    }

    public interface NoOpCallback {

    }

    public interface MarkerCallback {

    }

    public interface ProgressCallback {

        public void onProgress(int x, int y, float r, float g, float b);

        public void onStepChanged(int step);
    }

    public interface PathsCallback {

        /**
         * The four lists arrive together in a single call, so a receiver gets gamma, contrast,
         * brightness and saturation as one set rather than one at a time.
         */
        public void onPathsChanged(
                ArrayList<Float> gamma,
                ArrayList<Float> contrast,
                ArrayList<Float> brightness,
                ArrayList<Float> saturation);
    }



    public interface PointCallback {

        public void onPointChanged(PointF point, float width, float height);
    }

    public interface UriCallback {

        public void onUriPicked(Uri uri);
    }

    public interface FilterCallback {

        public void onFilterSelected(Filters.Filter filter);
    }



    public interface UserCallback {

        public void onUserSelected(User user);
    }

    public interface StringCallback {

        public void onStringSelected(String string);
    }



    /**
     * AdapterCallback lets an implementer supply the three per-item steps of a RecyclerView
     * adapter: picking a view type for a position, creating a holder for a view type, and binding
     * a position into a holder.
     */
    public interface AdapterCallback {

        public int getItemType(int position);

        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

        public void bindViewHolder(int position, RecyclerView.ViewHolder holder);
    }
}
