package com.mitador.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Screen, bitmap, font, keyboard and device helpers shared by the views.
 */
public class DensityUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Draws any drawable resource, shape or bitmap, into a bitmap of its intrinsic size.
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        return drawToBitmap(drawable);
    }

    public static Bitmap vectorToBitmap(VectorDrawable drawable) {
        return drawToBitmap(drawable);
    }

    private static Bitmap drawToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Holds up to maxEntries bitmaps; the least recently used one goes first.
     */
    public static LruCache<String, Bitmap> createBitmapCache(int maxEntries) {
        return new LruCache<>(maxEntries);
    }

    /**
     * fontPath is a font file on the device.
     */
    public static void applyFont(String fontPath, TextView textView) {
        textView.setTypeface(Typeface.createFromFile(fontPath));
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The versionName of this app, or an empty string when the package is not found.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOsVersion(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
