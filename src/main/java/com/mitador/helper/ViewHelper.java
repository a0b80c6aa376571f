/*
 * Static helper with a private counter starting at zero and two methods, one also taking a text,
 * that leave the given parent group unchanged.
 */
package com.mitador.helper;

import android.content.Context;
import android.view.ViewGroup;

public class ViewHelper {
    private static int sequence = 0;

    public static void prepareView(Context context, ViewGroup parent) {
    }

    public static void prepareViewWithText(Context context, ViewGroup parent, String text) {
    }
}
