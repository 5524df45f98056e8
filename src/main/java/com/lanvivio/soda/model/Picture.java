/*
 * Deprecated model of one photo that can be written to and read from a Parcel. Lombok generates a
 * builder with set-prefixed setters, getters for the two paths and the support flag, and equality
 * that ignores the modified date and orientation. writeToParcel and the CREATOR's
 * readPictureFromParcel must handle the fields in the same order: image path, parent path, support
 * byte, modified date, orientation.
 */
package com.lanvivio.soda.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Picture is a photo. It has an image path and a parent path.
 */
@Deprecated
@Builder(setterPrefix = "set")
@EqualsAndHashCode(exclude = {"modifiedDate", "orientation"})
public class Picture implements Parcelable {
    private final static String TAG = "d";
    // Written as the support byte when support is false, while true is written as 0. On reading,
    // any byte other than this one counts as true.
    private static final byte NOT_SUPPORT = -1;

    @Getter
    private String imagePath;

    @Getter
    private String parentPath;

    @Getter
    private boolean support;

    private long modifiedDate;

    private int orientation;

    // Android looks up this static CREATOR to rebuild Pictures and Picture arrays from a Parcel.
    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        public Picture createFromParcel(Parcel in) {
            return readPictureFromParcel(in);
        }

        public Picture[] newArray(int size) {
            return newPictureArray(size);
        }


        public Picture readPictureFromParcel(Parcel in) {
            return Picture.builder()
                    .setImagePath(in.readString())
                    .setParentPath(in.readString())
                    .setSupport(in.readByte() != NOT_SUPPORT)
                    .setModifiedDate(in.readLong())
                    .setOrientation(in.readInt())
                    .build();
        }


        public Picture[] newPictureArray(int size) {
            return new Picture[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imagePath);
        dest.writeString(this.parentPath);
        dest.writeByte(this.support ? (byte) 0 : NOT_SUPPORT);
        dest.writeLong(this.modifiedDate);
        dest.writeInt(this.orientation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return TAG + "{" +
                "imagePath=" + imagePath +
                ", parentPath=" + parentPath +
                ", support=" + support +
                ", modifiedDate=" + modifiedDate +
                ", orientation=" + orientation +
                '}';
    }
}
