/*
 * Base type for the app's models that travel through Android Parcels.
 */
package com.mitador.models;

import android.os.Parcelable;

public abstract class BusinessModel implements Parcelable {
}
