/*
 * Deprecated model of a photo folder, passed around as a Parcelable and sorted by folder name. Two
 * folders are equal when both their folder names and folder paths match, with null matching null.
 * Only the first image path, name, path, picture count and picture list go through a Parcel. The
 * bucket id, tag, dirty flag, list-initialized flag and buffer come back null or false after
 * unparcelling.
 */
package com.lanvivio.soda.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import lombok.Builder;
import lombok.Getter;

@Deprecated
@Builder(setterPrefix = "set")
public class PictureFolder implements Parcelable, Comparable{

    private String bucketId;

    private String firstImagePath;

    @Getter
    private String folderName;

    @Getter
    private String folderPath;

    private int pictureNumber;

    private List<Picture> pictureList;

    @Getter
    private FolderType tag;

    @Deprecated
    private boolean dirty;

    private boolean pictureListInitialized;

    private Stack<Picture> buffer;

    /**
     * Uses the raw Comparable, so comparing with anything that isn't a PictureFolder throws
     * ClassCastException.
     */
    public int compareTo(Object another) {
        PictureFolder otherFolder = (PictureFolder) another;
        return compareByFolderName(otherFolder);
    }


    public int compareByFolderName(PictureFolder folder) {
        // Uses plain String ordering, so case matters: "Zoo" sorts before "apple".
        return folderName.compareTo(folder.getFolderName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PictureFolder folder = (PictureFolder) o;

        // Null-safe checks, so two folders with null names still count as equal when their paths
        // match.
        if (folderName != null ? !folderName.equals(folder.folderName) : folder.folderName != null)
            return false;
        //noinspection RedundantIfStatement
        if (folderPath != null ? !folderPath.equals(folder.folderPath) : folder.folderPath != null)
            return false;

        return true;
    }

    public static final Creator<PictureFolder> CREATOR = new Creator<PictureFolder>() {
        @Override
        public PictureFolder createFromParcel(Parcel in) {
            return readPictureFolderFromParcel(in);
        }

        @Override
        public PictureFolder[] newArray(int size) {
            return newPictureFolderArray(size);
        }

        // Reads in exactly the order writeToParcel writes; changing one side without the other
        // shifts every later field.
        public PictureFolder readPictureFolderFromParcel(Parcel in){
            String firstImagePath = in.readString();
            String folderName = in.readString();
            String folderPath = in.readString();
            int pictureNumber = in.readInt();
            List<Picture> pictureList = new ArrayList<>();
            // The nested pictures are rebuilt through Picture.CREATOR, matching the writeTypedList
            // call in writeToParcel.
            in.readTypedList(pictureList, Picture.CREATOR);
            return PictureFolder.builder()
                    .setFirstImagePath(firstImagePath)
                    .setFolderName(folderName)
                    .setFolderPath(folderPath)
                    .setPictureNumber(pictureNumber)
                    .setPictureList(pictureList)
                    .build();
        }

        public PictureFolder[] newPictureFolderArray(int i) {
            return new PictureFolder[i];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstImagePath);
        dest.writeString(folderName);
        dest.writeString(folderPath);
        dest.writeInt(pictureNumber);
        dest.writeTypedList(pictureList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PictureFolder{" +
                "firstImagePath='" + firstImagePath + '\'' +
                ", folderName='" + folderName + '\'' +
                ", folderBucketId='" + folderPath + '\'' +
                ", pictureNumber=" + pictureNumber +
                ", pictureList=" + pictureList +
                ", tag=" + tag +
                ", dirty=" + dirty +
                '}';
    }

    public enum FolderType {
        NORMAL, TOTAL, PICNIC, EMPTY,
    }
}
