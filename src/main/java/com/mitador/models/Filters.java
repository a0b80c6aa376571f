/*
 * Holds a named, typed group of filter entries, where each entry carries its own type, name, label
 * and optional min and max bounds. Both the group and its nested Filter entries are Parcelable. A
 * group writes its entry list through Filter's own writeToParcel, and the CREATOR fields rebuild
 * each side through the Parcel constructors. FilterType values cross the parcel as ordinals, with
 * -1 standing for null.
 */
package com.mitador.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitador.util.FilterCreater.FilterType;

import java.util.ArrayList;

public class Filters extends BusinessModel {
  /**
   * Stays null after the public constructor until setFilters is called; a null list is written to
   * the parcel as null and comes back as null.
   */
  private ArrayList<Filter> filters;
  private String name;
  private FilterType type;
  private String description;

  public Filters(FilterType type, String name, String description) {
    this.type = type;
    this.name = name;
    this.description = description;
  }

  /**
   * Reads in the order writeToParcel writes: filter list, name, type ordinal, then description. Changing one
   * side alone misaligns every later field.
   */
  protected Filters(Parcel in) {
    filters = in.createTypedArrayList(Filter.CREATOR);
    name = in.readString();
    int tmpType = in.readInt();
    // The int is an index into FilterType.values(), so writer and reader must share one enum
    // order; -1 restores a null type.
    this.type = tmpType == -1 ? null : FilterType.values()[tmpType];
    description = in.readString();
  }

  public ArrayList<Filter> getFilters() {
    return filters;
  }

  public void setFilters(ArrayList<Filter> filters) {
    this.filters = filters;
  }

  public FilterType getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Returning 0 declares that the parcel holds no file descriptors or other special objects.
   */
  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    // Written first because the Parcel constructor reads the list before the name; each element is
    // written by Filter.writeToParcel.
    dest.writeTypedList(filters);
    dest.writeString(name);
    // -1 marks a null type, which the Parcel constructor maps back to null.
    dest.writeInt(type == null ? -1 : type.ordinal());
    dest.writeString(description);
  }

  /**
   * Parcel finds this static field by name to rebuild Filters instances, including those nested in
   * MultiFilters lists.
   */
  public static final Parcelable.Creator<Filters> CREATOR = new Parcelable.Creator<Filters>() {
    @Override
    public Filters createFromParcel(Parcel source) {
      return new Filters(source);
    }

    @Override
    public Filters[] newArray(int size) {
      return new Filters[size];
    }
  };

  /**
   * One selectable entry in a Filters group; min and max stay at -1 when a shorter constructor
   * leaves them out.
   */
  public static class Filter extends BusinessModel {
    private FilterType type;
    private String name;
    private int min = -1, max = -1;
    private String label;

    public Filter(FilterType type, String name, int min, int max, String label) {
      this.type = type;
      this.name = name;
      this.min = min;
      this.max = max;
      this.label = label;
    }

    /**
     * Sets min only, and max keeps its -1 default. For example, Filter(t, n, 5, l) gives min 5 and
     * max -1.
     */
    public Filter(FilterType type, String name, int min, String label) {
      this.type = type;
      this.name = name;
      this.min = min;
      this.label = label;
    }
    /**
     * Leaves both min and max at -1.
     */
    public Filter(FilterType type, String name, String label) {
      this.type = type;
      this.name = name;
      this.label = label;
    }
    /**
     * Mirrors Filter.writeToParcel: type ordinal first, then name, min, max and label.
     */
    protected Filter(Parcel in) {
      int tmpType = in.readInt();
      this.type = tmpType == -1 ? null : FilterType.values()[tmpType];
      this.name = in.readString();
      this.min = in.readInt();
      this.max = in.readInt();
      this.label = in.readString();
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
      @Override
      public Filter createFromParcel(Parcel source) {
        return new Filter(source);
      }

      @Override
      public Filter[] newArray(int size) {
        return new Filter[size];
      }
    };

    public int getMin() {
      return min;
    }

    public int getMax() {
      return max;
    }

    public FilterType getType() {
      return type;
    }

    public String getName() {
      return name;
    }

    @Override
    public int describeContents() {
      return 0;
    }


    public String getLabel() {
      return label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(type == null ? -1 : type.ordinal());
      dest.writeString(name);
      dest.writeInt(min);
      dest.writeInt(max);
      dest.writeString(label);
    }
  }
}
