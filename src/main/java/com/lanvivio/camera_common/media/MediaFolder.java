/*
 * Mutable model of one gallery bucket: identity, display data, the loaded content list and a
 * declared contentCount the lists are checked against. Contents load by filling crawlBuffer or
 * pendingContents and then flushing; a flush adopts the new list only when its size equals
 * contentCount, and dirty records when loaded list and count disagree. copy makes a cloned
 * snapshot of the metadata with fresh empty lists, which is why FolderStore resolves copies back
 * to the stored folder before touching contents. Every instance starts from createEmpty with its
 * three lists allocated.
 */
package com.lanvivio.camera_common.media;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link MediaConfig} 중 {@link MediaConfig#kind}에서 정의한 미디어에 대한 기본 데이터.
 * <p>
 * </p>
 * 갤러리 폴더를 표현합니다. '모든 사진'과 같은 전체를 표현하기
 * 위한 TOTAL 태그 및 {@link MediaContent}가 가지는 ERROR 태그에
 * 대응됩니다.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class MediaFolder {
  private static final String TAG = "e";

  private MediaTypes.FolderTag tag;

  private String bucketId;
  private String folderName;
  private String folderPath;
  private String firstImagePath;

  private List<MediaContent> contents;
  private List<MediaContent> pendingContents;
  private List<MediaContent> crawlBuffer;

  // Count reported for the bucket, set by setContentCount or raised by addContent; it may exceed
  // contents.size() while contents is not fully loaded.
  private int contentCount;
  // True from creation until a flush succeeds, and whenever contents.size() and contentCount
  // disagree.
  private boolean dirty;
  private boolean loaded;
  private boolean cloned;

  private MediaFolder() {
  }

  void addContent(MediaContent content) {
    contentCount++;
    contents.add(0, content);
    // Example: count 5 with 5 loaded becomes 6 and 6, so dirty is false; count 10 with 3 loaded
    // becomes 11 and 4, so dirty is true.
    dirty = contentCount != contents.size();
  }

  void updateFirstImagePath() {
    // The newest content, at the front, is the folder's first image.
    if (contents.size() > 0) firstImagePath = contents.get(0).getPath();
  }

  void beginCrawlBuffer() {
    // Drops any partly filled buffer, so a new crawl starts from nothing.
    crawlBuffer = new ArrayList<>();
  }

  void beginPendingList() {
    pendingContents = new ArrayList<>();
  }

  void addToCrawlBuffer(MediaContent content) {
    crawlBuffer.add(content);
  }

  void addToPending(MediaContent content) {
    pendingContents.add(content);
  }

  void flushCrawlBuffer() {
    // Example with contentCount 4: a buffer of 4 replaces contents and marks the folder loaded; a
    // buffer of 3 with contents holding 0 marks it dirty; a buffer of 3 with contents holding 4
    // keeps the old list and only logs.
    if (crawlBuffer.size() == contentCount) {
      loaded = true;
      dirty = false;
      contents = crawlBuffer;
      crawlBuffer = new ArrayList<>();
      Log.d(TAG, "uploadCrawlBufferToContentList: Success " + folderPath + " ? " + contentCount);
    } else if (contents.size() != contentCount) {
      dirty = true;
    } else {
      Log.d(TAG, "uploadCrawlBufferToContentList: FAIL!!! " + folderPath + " ? " + contentCount + " / " + crawlBuffer.size());
    }
  }

  void flushPending() {
    // A pending list of the wrong size is not adopted, and dirty is left unchanged.
    if (pendingContents.size() == contentCount) {
      dirty = false;
      contents = pendingContents;
      pendingContents = new ArrayList<>();
    }
  }

  public MediaTypes.FolderTag getTag() {
    return tag;
  }

  public String getBucketId() {
    return bucketId;
  }

  public String getFolderName() {
    return folderName;
  }

  public String getFolderPath() {
    return folderPath;
  }

  public String getFirstImagePath() {
    return firstImagePath;
  }

  List<MediaContent> getContents() {
    return contents;
  }

  public int getContentCount() {
    return contentCount;
  }

  public boolean isDirty() {
    return dirty;
  }

  public boolean isCloned() {
    return cloned;
  }

  public static MediaFolder createForTag(MediaTypes.FolderTag tag) {
    switch (tag) {
      case TOTAL:
        return createTotal();
      case NORMAL:
        return createNormal();
      case ERROR:
        return createError();
      default:
        // MARKED and EMPTY both get the plain EMPTY folder.
        return createEmpty();
    }
  }

  private static MediaFolder createTotal() {
    MediaFolder folder = createEmpty();

    folder.setTag(MediaTypes.FolderTag.TOTAL).setBucketId("self.bucket.total")
        .setFolderName("self.display_name.total").setFolderPath("self.path.total");

    return folder;
  }

  private static MediaFolder createNormal() {
    MediaFolder folder = createEmpty();

    folder.setTag(MediaTypes.FolderTag.NORMAL);

    return folder;
  }

  private static MediaFolder createError() {
    MediaFolder folder = createEmpty();

    folder.setTag(MediaTypes.FolderTag.ERROR).setBucketId("self.error").setFolderName("self.error")
        .setFolderPath("self.error").setFirstImagePath("self.error");

    return folder;
  }

  private static MediaFolder createEmpty() {
    MediaFolder instance = new MediaFolder();

    // dirty starts true because no contents are loaded yet.
    instance.setTag(MediaTypes.FolderTag.EMPTY).initLists().setBucketId("self.empty")
        .setFolderName("self.empty").setFolderPath("self.empty").setFirstImagePath("self.empty")
        .setDirty(true).setCloned(false);

    return instance;
  }

  private MediaFolder setTag(MediaTypes.FolderTag tag) {
    this.tag = tag;
    return this;
  }

  private MediaFolder initLists() {
    contents = new ArrayList<>();
    pendingContents = new ArrayList<>();
    crawlBuffer = new ArrayList<>();

    return this;
  }

  MediaFolder setBucketId(String bucketId) {
    if (bucketId == null) return this;

    this.bucketId = bucketId;
    return this;
  }

  MediaFolder setFolderName(String folderName) {
    if (folderName == null) return this;

    this.folderName = folderName;
    return this;
  }

  MediaFolder setFolderPath(String folderPath) {
    if (folderPath == null) return this;

    this.folderPath = folderPath;
    return this;
  }

  MediaFolder setFirstImagePath(String firstContentImagePath) {
    if (firstContentImagePath == null) return this;

    this.firstImagePath = firstContentImagePath;
    return this;
  }

  MediaFolder setContentCount(int contentCount) {
    if (contentCount < 0) return this;

    this.contentCount = contentCount;
    return this;
  }

  private MediaFolder setDirty(boolean dirty) {
    this.dirty = dirty;
    return this;
  }

  MediaFolder setCloned(boolean cloned) {
    this.cloned = cloned;
    return this;
  }

  MediaFolder copy() {
    // initLists runs again so the copy gets its own empty lists instead of sharing contents; count
    // and dirty are carried over, and cloned marks it as a copy.
    return createEmpty().setTag(tag).initLists().setBucketId(bucketId).setFolderName(folderName).setFolderPath(folderPath)
        .setFirstImagePath(firstImagePath).setContentCount(contentCount).setDirty(dirty)
        .setCloned(true);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MediaFolder folder = (MediaFolder) o;

    // Only bucket id, cover path and count take part, so a snapshot equals its stored folder until
    // one of those changes.
    if (contentCount != folder.contentCount) return false;
    if (!bucketId.equals(folder.bucketId)) return false;
    return firstImagePath.equals(folder.firstImagePath);
  }

  @Override
  public int hashCode() {
    int result = bucketId.hashCode();
    result = 31 * result + firstImagePath.hashCode();
    result = 31 * result + contentCount;
    return result;
  }

  @Override
  public String toString() {
    return "MediaFolder{" + "mTag=" + tag + ", mBucketId='" + bucketId + '\'' + ", mFolderName='"
        + folderName + '\'' + ", mFolderPath='" + folderPath + '\'' + ", mFirstContentImagePath='"
        + firstImagePath + '\'' + ", mContentList=" + contents + ", mContentCount=" + contentCount
        + ", mDirty=" + dirty + ", mCloned=" + cloned + '}';
  }
}
