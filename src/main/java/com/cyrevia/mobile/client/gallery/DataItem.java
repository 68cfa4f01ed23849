/*
 * Parcelable record of one media store item, passed between gallery screens in intents. The id
 * comes from the URI's last path segment, so every URI must end in a numeric id. The parcel
 * carries the URI but not the id, which is parsed again on read.
 */
package com.cyrevia.mobile.client.gallery;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image, GIF or video of the device's media store; its id is the content URI's id.
 */
public class DataItem implements Parcelable {
    public final Uri uri;
    public final long id;
    public final long dateAdded;
    public final int type;
    public final String durationText;
    public final long duration;

    public DataItem(Uri uri, long dateAdded, int type, String durationText) {
        // Items built this way have a duration of 0.
        this(uri, dateAdded, type, durationText, 0);
    }

    public DataItem(Uri uri, long dateAdded, int type, String durationText, long duration) {
        this.uri = uri;
        // parseId reads the last path segment; for example, a URI ending in /media/42 gives id 42.
        this.id = ContentUris.parseId(uri);
        this.dateAdded = dateAdded;
        this.type = type;
        this.durationText = durationText;
        this.duration = duration;
    }

    /**
     * Values of the type field.
     */
    public static final class Type {
        public static final int IMAGE = 1;
        public static final int GIF = 2;
        public static final int VIDEO = 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel: uri, dateAdded, type,
        // durationText, duration.
        dest.writeParcelable(uri, flags);
        dest.writeLong(dateAdded);
        dest.writeInt(type);
        dest.writeString(durationText);
        dest.writeLong(duration);
    }

    public static final Creator<DataItem> CREATOR = new Creator<DataItem>() {
        @Override
        public DataItem createFromParcel(Parcel in) {
            return new DataItem((Uri) in.readParcelable(Uri.class.getClassLoader()), in.readLong(), in.readInt(), in.readString(), in.readLong());
        }

        @Override
        public DataItem[] newArray(int size) {
            return new DataItem[size];
        }
    };
}
