/*
 * Holds a sticker category and its Sticker entries. They are filled by the local constructors or
 * by Gson from the JSON keys named in the annotations, and passed between screens as Parcelables.
 * The outer Stickers carries the category id, title, item list and a FilterType blend mode. Each
 * nested Sticker carries a bundled drawable resource, thumbnail and image URLs, or both. Each
 * class writes and reads its parcel fields in one fixed order, and each CREATOR rebuilds instances
 * through the protected Parcel constructor.
 */
package com.mitador.view.stickers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mitador.R;
import com.mitador.constants.UrlConstants;
import com.mitador.models.BusinessModel;
import com.mitador.util.FilterCreater;

import java.util.ArrayList;

public class Stickers extends BusinessModel {
    @SerializedName("Id")
    private int id;
    /**
     * Has no SerializedName and is not written to the parcel. StickersActivity's pager adapter
     * sets it on each category before the fragment is built.
     */
    private UrlConstants.TYPE type;
    @SerializedName("name")
    private String name;
    @SerializedName("resultList")
    private ArrayList<Sticker> stickers;
    @SerializedName("thumbUrl")
    private String thumbUrl;

    /**
     * An instance rebuilt from a parcel has BLEND_OVERLAY here, because writeToParcel does not
     * store this field. StickersGridView copies it onto the tag of every tile.
     */
    private FilterCreater.FilterType blendMode = FilterCreater.FilterType.BLEND_OVERLAY;
    private int index;

    public Stickers(int id, String name, int index) {
        this.id = id;
        this.name = name;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setType(UrlConstants.TYPE type) {
        this.type = type;
    }

    public void setBlendMode(FilterCreater.FilterType blendMode) {
        this.blendMode = blendMode;
    }

    public void setStickers(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
    }

    public String getName() {
        return name;
    }

    public FilterCreater.FilterType getBlendMode() {
        return blendMode;
    }

    public ArrayList<Sticker> getStickers() {
        return stickers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, index, the typed Sticker list,
     * then thumbUrl. Changing one side without the other shifts every later value. type is not
     * restored and stays null.
     */
    protected Stickers(Parcel in) {
        id = in.readInt();
        name = in.readString();
        index = in.readInt();
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        thumbUrl = in.readString();
    }

    public UrlConstants.TYPE getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeTypedList(stickers);
        dest.writeString(thumbUrl);
    }

    /**
     * createFromParcel and newArray only delegate to the two named helpers, which use the
     * protected constructor and a plain array.
     */
    public static final Parcelable.Creator<Stickers> CREATOR = new Parcelable.Creator<Stickers>() {
        public Stickers createStickers(Parcel in) {
            return new Stickers(in);
        }

        public Stickers[] newStickersArray(int size) {
            return new Stickers[size];
        }

        @Override
        public Stickers createFromParcel(Parcel source) {
            return createStickers(source);
        }

        @Override
        public Stickers[] newArray(int size) {
            return newStickersArray(size);
        }
    };

    public static class Sticker extends BusinessModel {
        @SerializedName("Id")
        private int id;
        @SerializedName("name")
        private String name;
        private int drawableRes;
        /**
         * -1 marks a sticker with no blend mode. Only the four-argument constructor or a parcel
         * sets another value, and StickersGridView loads by this value instead of the drawable
         * when it is not -1.
         */
        private int blendMode = -1;
        @SerializedName("thumbUrl")
        private String thumbUrl;
        @SerializedName("imgUrl")
        private String imgUrl;

        public Sticker(int id, String name, int drawableRes) {
            this.id = id;
            this.name = name;
            this.drawableRes = drawableRes;
        }

        public Sticker(int id, String name, int drawableRes, int blendMode) {
            this.id = id;
            this.name = name;
            this.drawableRes = drawableRes;
            this.blendMode = blendMode;
        }

        public int getDrawableRes() {
            // Zero or negative ids fall back to the bundled comic_pow drawable. An entry built
            // only from URLs, whose drawableRes is 0, therefore still yields a resource id.
            return drawableRes > 0 ? drawableRes : R.drawable.comic_pow;
        }

        public int getBlendMode() {
            return blendMode;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Must mirror writeToParcel below: id, name, drawableRes, blendMode, thumbUrl, imgUrl.
         */
        protected Sticker(Parcel in) {
            id = in.readInt();
            name = in.readString();
            drawableRes = in.readInt();
            blendMode = in.readInt();
            thumbUrl = in.readString();
            imgUrl = in.readString();
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeInt(drawableRes);
            dest.writeInt(blendMode);
            dest.writeString(thumbUrl);
            dest.writeString(imgUrl);
        }

        public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
            public Sticker createSticker(Parcel in) {
                return new Sticker(in);
            }

            public Sticker[] newStickerArray(int size) {
                return new Sticker[size];
            }

            @Override
            public Sticker createFromParcel(Parcel source) {
                return createSticker(source);
            }

            @Override
            public Sticker[] newArray(int size) {
                return newStickerArray(size);
            }
        };
    }
}
