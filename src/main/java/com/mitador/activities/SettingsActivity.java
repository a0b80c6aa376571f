/*
 * Builds three tappable settings rows at runtime, each tagged with a Type, and handles a tap by
 * that tag. Rating opens the store listing with a browser fallback, sharing opens a chooser with a
 * text message, and feedback opens an email app with app version, OS version and device model in
 * the body.
 */
package com.mitador.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitador.R;
import com.mitador.tutorials.TutorialsFragment;
import com.mitador.util.DensityUtil;

public class SettingsActivity extends AppBaseActivity implements OnClickListener {

	private final int layoutRes = R.layout.activity_settings;
	private LinearLayout container = null;
	private Resources resources = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		setupToolbar();
	}
	
	/**
	 * Inflates one row with icon and label; the Type tag is how onClick tells rows apart, and this
	 * activity listens to every row.
	 */
	private View createSettingItem(String text, int iconRes, Type type) {
		View view = layoutInflater.inflate(R.layout.view_item_settings, null);
		Drawable drawable = ContextCompat.getDrawable(activity, iconRes);
		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		iv.setImageDrawable(drawable);
		TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setText(text);
		view.setTag(type);
		view.setOnClickListener(this);
		return view;
	}
	
	private void setupToolbar() {
		container = (LinearLayout) findViewById(R.id.llParent);
		resources =  activity.getResources();
		// Clears the container first so calling again doesn't duplicate rows; all three rows share
		// one icon.
		container.removeAllViews();
		container.addView(createSettingItem(resources.getString(R.string.share_app), R.drawable.ic_action_video, Type.SHARE_APP));
		container.addView(createSettingItem(resources.getString(R.string.rate_app), R.drawable.ic_action_video, Type.RATE_APP));
        container.addView(createSettingItem(resources.getString(R.string.feedback), R.drawable.ic_action_video, Type.WRITE_TO_US));
	}
	
	/**
	 * Only SHARE_APP, RATE_APP and WRITE_TO_US get rows here, so the other values never arrive in
	 * onClick from this list.
	 */
	private enum Type {
		VIDEO_TUTORIALS, TUTORIALS, SHARE_APP, RATE_APP,WRITE_TO_US
	}

	@Override
	public void onClick(View v) {
		// Relies on each registered view carrying a Type tag; a null tag would make the switch
		// throw NullPointerException.
		Type type = (Type) v.getTag();
		switch (type) {
		case TUTORIALS: {
			TutorialsFragment tutorialsFragment = new TutorialsFragment();
			tutorialsFragment.setShowNewTutorials(true);
			tutorialsFragment.show(((AppBaseActivity) activity).getSupportFragmentManager(), "home");
			break;
		}
		case RATE_APP: {
			// Tries the store app's scheme first; if nothing handles it, ActivityNotFoundException
			// leads to the web listing instead.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.mitador"));
			try {
				activity.startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.mitador")));
			}
			break;
		}
		case SHARE_APP:{
		    Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out MitaDor app for Android.");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download MitaDor and start creating awesome photos. Editing photos was never so easy, fast and fun" + "\n\n" +
                    "https://play.google.com/store/apps/details?id=com.mitador");
            // The chooser offers every app that accepts plain text.
            startActivity(Intent.createChooser(sendIntent, "Insert share chooser title here"));
		    break;
        }
        case WRITE_TO_US: {
            Uri uri = Uri.parse("mailto:" + "contact@support.example");
            // SENDTO with a mailto URI limits handlers to email apps; the body starts with
            // version, OS and model in parentheses, separated by slashes.
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "MitaDor Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, "(" + DensityUtil.getAppVersion(activity) + "/ " + DensityUtil.getOsVersion(activity) + "/ " +  DensityUtil.getDeviceModel(activity) + ")" + "\n\n");
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Without an email app the user only gets this toast.
                Toast.makeText(activity, "No email app found", Toast.LENGTH_SHORT).show();
            }
            break;
		}
		default:
			break;
		}
	}
}
