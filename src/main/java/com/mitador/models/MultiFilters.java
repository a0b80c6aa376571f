/*
 * Groups several Filters under one name and type and carries them across a Parcel. The write order
 * is type ordinal, name, then the nested Filters list, and the Parcel constructor reads them back
 * in that same order. Each nested group is rebuilt through Filters.CREATOR.
 */
package com.mitador.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitador.util.FilterCreater.FilterType;

import java.util.ArrayList;

public class MultiFilters extends BusinessModel {
  private ArrayList<Filters> filters;
  private String name;
  /**
   * No setter here assigns it, so an instance made with the no-arg constructor keeps null and is
   * written as -1.
   */
  private FilterType type;


  public MultiFilters() {
  }

  /**
   * Must read in writeToParcel's order, which differs from Filters, where the list comes first.
   */
  protected MultiFilters(Parcel in) {
    int tmpType = in.readInt();
    this.type = tmpType == -1 ? null : FilterType.values()[tmpType];
    this.name = in.readString();
    this.filters = in.createTypedArrayList(Filters.CREATOR);
  }

  public ArrayList<Filters> getFilters() {
    return filters;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setFilters(ArrayList<Filters> filters) {
    this.filters = filters;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(type == null ? -1 : type.ordinal());
    dest.writeString(this.name);
    dest.writeTypedList(filters);
  }

  public static final Parcelable.Creator<MultiFilters> CREATOR = new Parcelable.Creator<MultiFilters>() {
    @Override
    public MultiFilters createFromParcel(Parcel source) {
      return new MultiFilters(source);
    }

    @Override
    public MultiFilters[] newArray(int size) {
      return new MultiFilters[size];
    }
  };
}
