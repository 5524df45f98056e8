/*
 * Parcelable value for one image or video in a folder, or for a sentinel item tagged EMPTY, GHOST
 * or ERROR. Instances come only from createForTag, copy or the Parcel CREATOR. The setters ignore
 * null strings and negative numbers, so a field never set keeps what the starting instance held.
 * copy and CREATOR both start from the EMPTY sentinel, so fields missing in the source stay
 * "self.empty". Equality and hashing use tag, id, path, modified date and orientation, not bucket
 * id or parent path.
 */
package com.lanvivio.camera_common.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link MediaConfig} 중 {@link MediaConfig#kind}에서 정의한 미디어에 대한 기본 데이터.
 * <p>
 * </p>
 * 갤러리 폴더의 각 데이터를 표현합니다. 폴더 정보를 제외한
 * 이미지, 동영상, 오류 상황을 나타냅니다.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class MediaContent implements Parcelable {
  private static final String TAG = MediaTypes.class.getSimpleName();

  private MediaTypes.ContentTag tag;

  private String id;
  private String bucketId;
  private String path;
  private String parentPath;

  private long modifiedDate;
  private int orientation;

  private boolean supportable;
  private boolean cloned;

  private MediaContent() {
  }

  public MediaTypes.ContentTag getTag() {
    return tag;
  }

  public String getId() {
    return id;
  }

  public String getBucketId() {
    return bucketId;
  }

  public String getPath() {
    return path;
  }

  public String getParentPath() {
    return parentPath;
  }

  public long getModifiedDate() {
    return modifiedDate;
  }

  public int getOrientation() {
    return orientation;
  }

  public boolean isSupportable() {
    return supportable;
  }

  // EMPTY has no case of its own and falls to the default branch.
  public static MediaContent createForTag(MediaTypes.ContentTag tag) {
    switch (tag) {
      case IMAGE:
        return createImage();
      case VIDEO:
        return createVideo();
      case GHOST:
        return createGhost();
      case ERROR:
        return createError();
      default:
        return createEmpty();
    }
  }

  // Image and video items start with null id, bucket id and paths for the caller to fill through
  // the setters.
  private static MediaContent createImage() {
    MediaContent instance = new MediaContent();
    instance.setTag(MediaTypes.ContentTag.IMAGE).setSupportable(true);
    return instance;
  }

  private static MediaContent createVideo() {
    MediaContent instance = new MediaContent();
    instance.setTag(MediaTypes.ContentTag.VIDEO).setSupportable(true);
    return instance;
  }

  // This sentinel is also the starting instance for copy and for the Parcel CREATOR.
  private static MediaContent createEmpty() {
    MediaContent instance = new MediaContent();

    instance.setTag(MediaTypes.ContentTag.EMPTY)
        .setId("self.empty").setBucketId("self.empty")
        .setPath("self.empty").setParentPath("self.empty")
        .setSupportable(false).setCloned(false);

    return instance;
  }

  private static MediaContent createGhost() {
    MediaContent instance = new MediaContent();

    instance.setTag(MediaTypes.ContentTag.GHOST)
        .setId("self.ghost").setBucketId("self.ghost")
        .setPath("self.ghost").setParentPath("self.ghost")
        .setSupportable(false).setCloned(false);

    return instance;
  }

  private static MediaContent createError() {
    MediaContent instance = new MediaContent();

    instance.setTag(MediaTypes.ContentTag.ERROR)
        .setId("self.error").setBucketId("self.error")
        .setPath("self.error").setParentPath("self.error")
        .setSupportable(false).setCloned(false);

    return instance;
  }

  /**
   * Tag를 지정합니다.
   *
   * @param tag
   * @return
   */
  private MediaContent setTag(MediaTypes.ContentTag tag) {
    this.tag = tag;
    return this;
  }

  /**
   * Id를 지정합니다.
   *
   * @param id
   * @return id가 null이면 그대로 this를 리턴합니다.
   */
  MediaContent setId(String id) {
    if (id == null) return this;

    this.id = id;
    return this;
  }

  /**
   * bucket Id를 지정합니다.
   *
   * @param bucketId
   * @return bucketId가 null이면 그대로 this를 리턴합니다.
   */
  MediaContent setBucketId(String bucketId) {
    if (bucketId == null) return this;

    this.bucketId = bucketId;
    return this;
  }

  /**
   * absolute file path를 지정합니다.
   *
   * @param path
   * @return path가 null이면 그대로 this를 리턴합니다.
   */
  MediaContent setPath(String path) {
    if (path == null) return this;

    this.path = path;
    return this;
  }

  /**
   * parent path를 지정합니다.
   *
   * @param parentPath
   * @return parentPath가 null이면 그대로 this를 리턴합니다.
   */
  MediaContent setParentPath(String parentPath) {
    if (parentPath == null) return this;

    this.parentPath = parentPath;
    return this;
  }

  /**
   * 수정 날짜를 지정합니다.
   *
   * @param modifiedDate
   * @return modifiedDate가 음수이면 그대로 this를 리턴합니다.
   */
  MediaContent setModifiedDate(long modifiedDate) {
    if (modifiedDate < 0) return this;

    this.modifiedDate = modifiedDate;
    return this;
  }

  /**
   * Orientation 를 지정합니다.
   *
   * @param orientation
   * @return orientation이 음수이면 그대로 this를 리턴합니다.
   */
  MediaContent setOrientation(int orientation) {
    if (orientation < 0) return this;

    this.orientation = orientation;
    return this;
  }

  /**
   * supportable를 지정합니다.
   *
   * @param supportable
   * @return this
   */
  MediaContent setSupportable(boolean supportable) {
    this.supportable = supportable;
    return this;
  }

  /**
   * cloned을 지정합니다.
   *
   * @param cloned
   * @return this
   */
  MediaContent setCloned(boolean cloned) {
    this.cloned = cloned;
    return this;
  }

  MediaContent copy() {
    // Because the result starts as EMPTY and null values are skipped, a field that is null here
    // comes out as "self.empty"; for example an image from createImage whose id was never set
    // copies with id "self.empty". The result is marked cloned.
    return createEmpty().setId(id).setBucketId(bucketId)
        .setTag(tag)
        .setPath(path).setParentPath(path).setParentPath(parentPath)
        .setOrientation(orientation).setModifiedDate(modifiedDate)
        .setSupportable(supportable).setCloned(true);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MediaContent that = (MediaContent) o;

    if (modifiedDate != that.modifiedDate) return false;
    if (orientation != that.orientation) return false;
    if (tag != that.tag) return false;
    if (!id.equals(that.id)) return false;
    return path.equals(that.path);
  }

  @Override
  public int hashCode() {
    int result = tag.hashCode();
    result = 31 * result + id.hashCode();
    result = 31 * result + path.hashCode();
    // Folds the 64-bit date into an int by XORing its upper and lower halves.
    result = 31 * result + (int) (modifiedDate ^ (modifiedDate >>> 32));
    result = 31 * result + orientation;
    return result;
  }

  @Override
  public String toString() {
    return "MediaContent{" +
        "mTag=" + tag +
        ", mId='" + id + '\'' +
        ", mBucketId='" + bucketId + '\'' +
        ", mPath='" + path + '\'' +
        ", mParentPath='" + parentPath + '\'' +
        ", mModifiedDate=" + modifiedDate +
        ", mOrientation=" + orientation +
        ", mSupportable=" + supportable +
        ", mCloned=" + cloned +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the reads in createFromParcel exactly; the tag travels as its
    // enum name. cloned is not written, so an unparceled item keeps cloned false from createEmpty.
    dest.writeString(this.tag.name());
    dest.writeString(this.bucketId);
    dest.writeString(this.id);
    dest.writeString(this.path);
    dest.writeString(this.parentPath);

    // supportable is encoded as 0 for true and -1 for false; the reader treats any byte other than
    // -1 as true.
    dest.writeByte(this.supportable ? (byte) 0 : (byte) -1);

    dest.writeLong(this.modifiedDate);
    dest.writeInt(this.orientation);
  }

  public static final Creator<MediaContent> CREATOR = new Creator<MediaContent>() {
    @Override
    public MediaContent createFromParcel(Parcel source) {
      // ContentTag.valueOf throws IllegalArgumentException for a name that is not a constant; null
      // strings read back are skipped by the setters and stay "self.empty".
      return MediaContent.createEmpty().setTag(MediaTypes.ContentTag.valueOf(source.readString()))
          .setBucketId(source.readString())
          .setId(source.readString())
          .setPath(source.readString())
          .setParentPath(source.readString())
          .setSupportable(source.readByte() != -1)
          .setModifiedDate(source.readLong()).setOrientation(source.readInt());
    }

    @Override
    public MediaContent[] newArray(int size) {
      return new MediaContent[size];
    }
  };
}
