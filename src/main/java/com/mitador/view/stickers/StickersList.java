/*
 * Holds the Stickers list that Gson fills from the resultListDetails field of a backend list
 * response, and carries it between Android components as a Parcelable.
 */
package com.mitador.view.stickers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mitador.models.BusinessModel;

import java.util.ArrayList;

public class StickersList extends BusinessModel{
	

	
	@SerializedName("resultListDetails")
  private ArrayList<Stickers> stickers;
	
	public ArrayList<Stickers> getStickers() {
		return stickers;
	}

	/**
	 * Reads with Stickers.CREATOR to mirror writeTypedList, so both sides must keep the same
	 * order.
	 */
	protected StickersList(Parcel in) {
	  stickers = in.createTypedArrayList(Stickers.CREATOR);
  }

	@Override
	public int describeContents() {
	  return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(stickers);
	}
  
  public final static Parcelable.Creator<StickersList> CREATOR = new Parcelable.Creator<StickersList>() {
    @Override
    public StickersList createFromParcel(Parcel source) {
      return new StickersList(source);
    }

    @Override
    public StickersList[] newArray(int size) {
      return new StickersList[size];
    }
  };
}
