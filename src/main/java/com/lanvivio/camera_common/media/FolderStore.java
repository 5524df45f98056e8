/*
 * Holds the live list of media folders and routes content updates onto them. Callers get copies
 * from snapshotFolders or matchFolder. Each write path first maps a copy back to the stored folder
 * by bucket id through resolveFolder or findFolder, so crawl and pending buffers fill the stored
 * instance. Folder lookups lock foldersLock, and content reads and inserts lock contentsLock. A
 * crawl or pending pass needs begin, then any number of adds, then flush for the same folder;
 * adding content for an unknown bucket creates a folder and sets dirty, which makes the next
 * updateFolders replace the whole list.
 */
package com.lanvivio.camera_common.media;

import java.util.ArrayList;
import java.util.List;

/**
 * 모든 미디어 저장소 폴더 데이터를 가지고 있습니다. 폴더와 폴더 안의 미디어 컨텐츠 등의 정보를 가지고 있습니다.
 */
@SuppressWarnings({ "unused", "WeakerAccess" })
public class FolderStore {
  private static final String TAG = "f";

  private final Object contentsLock = new Object();
  private final Object foldersLock = new Object();

  // Set when addContent creates a folder; it makes updateFolders replace the list instead of
  // merging into it, and swapFolders clears it.
  private boolean dirty;
  private List<MediaFolder> folders;
  // The list replaced by the last swap; getFolders falls back to it while folders is null.
  private List<MediaFolder> previousFolders;

  FolderStore(List<MediaFolder> folders) {
    this.folders = folders;
  }

  void beginCrawlBuffer(MediaFolder folder) {
    resolveFolder(folder).beginCrawlBuffer();
  }

  void addToCrawlBuffer(MediaFolder folder, MediaContent content) {
    resolveFolder(folder).addToCrawlBuffer(content);
  }

  void flushCrawlBuffer(MediaFolder folder) {
    resolveFolder(folder).flushCrawlBuffer();
  }

  void beginPending(MediaFolder folder) {
    resolveFolder(folder).beginPendingList();
  }

  void addToPending(MediaFolder folder, MediaContent content) {
    resolveFolder(folder).addToPending(content);
  }

  void flushPending(MediaFolder folder) {
    resolveFolder(folder).flushPending();
  }

  /**
   * 원본 폴더를 치환합니다.
   *
   * @param folders
   */
  void swapFolders(List<MediaFolder> folders) {
    this.previousFolders = this.folders;
    this.folders = folders;
    this.dirty = false;
  }

  /**
   * 원본 폴더의 메타데이터를 갱신합니다.
   *
   * @param folders
   */
  void updateFolders(List<MediaFolder> folders) {

    // A folder was added locally, so the stored list may not line up with the incoming one; the
    // incoming list replaces it wholesale.
    if (dirty) {
      swapFolders(folders);
      return;
    }

    for (MediaFolder folder : folders) {
      // If no stored folder has this bucket id, findFolder returns a fresh ERROR copy, and the
      // setters below change only that copy.
      MediaFolder original = findFolder(folder.getBucketId());

      original.setFolderName(folder.getFolderName());
      original.setFirstImagePath(folder.getFirstImagePath());
      original.setContentCount(folder.getContentCount());
    }

  }

  /**
   * 주어진 Id를 가진 폴더를 검색합니다.
   *
   * @param bucketId
   * @return 폴더를 찾지 못했을 때 ERROR폴더를 반환합니다.
   */
  MediaFolder findFolder(String bucketId) {

    // The search is linear over getFolders; a null id or no match gives a new copy of the ERROR
    // folder, bucket id "self.error", never null.
    synchronized (foldersLock) {
      if (bucketId == null) {
        return errorFolder();
      }

      for (MediaFolder folder : getFolders()) {
        if (folder.getBucketId().equals(bucketId)) {
          return folder;
        }
      }
    }

    return errorFolder();
  }

  private MediaFolder errorFolder() {
    // copy() marks the result as cloned, and each call builds a new instance, so no caller shares
    // the ERROR folder.
    return MediaFolder.createForTag(MediaTypes.FolderTag.ERROR).copy();
  }

  /**
   * {@link MediaFolder}가 가진 컨텐츠의 복제본을 반환합니다.
   *
   * @param folder
   */
  List<MediaContent> getContents(MediaFolder folder) {
    // A copy carries empty content lists, so the stored folder with the same bucket id is read
    // instead.
    if (folder.isCloned()) {
      folder = findFolder(folder.getBucketId());
    }

    List<MediaContent> list = new ArrayList<>();

    synchronized (contentsLock) {
      for (MediaContent content : folder.getContents()) {
        // Each item is copied, so the caller can keep the list without sharing items with the
        // store.
        list.add(content.copy());
      }
    }

    return list;
  }

  /**
   * 복제되지 않은 폴더 목록을 반환합니다.
   */
  List<MediaFolder> getFolders() {
    if (folders == null) return previousFolders;

    return folders;
  }

  /**
   * 복제된 폴더 목록을 반환합니다.
   *
   * @return {@link MediaFolder#copy()}
   */
  List<MediaFolder> snapshotFolders() {
    synchronized (foldersLock) {
      return copyFolders(getFolders());
    }
  }

  /**
   * 주어진 폴더가 Id와 일치하면 복제본을 반환합니다.
   *
   * @return 일치하지 않으면 ERROR폴더를 반환합니다.
   */
  MediaFolder matchFolder(MediaFolder other, String bucketId) {
    return copyIfMatching(other, bucketId);
  }

  void addContent(String bucketId, MediaContent content) {
    MediaFolder folder = findFolder(bucketId);
    // findFolder signals a miss with the ERROR folder's bucket id, so an unknown bucket gets a new
    // NORMAL folder built from this content's paths.
    if (folder.getBucketId().equals("self.error")) {
      folder = MediaFolder.createForTag(MediaTypes.FolderTag.NORMAL)
          .setBucketId(bucketId)
          .setFolderPath(content.getParentPath())
          .setFirstImagePath(content.getPath());
      addFolder(folder);
    }

    synchronized (contentsLock) {
      // addContent puts the item at the front, and updateFirstImagePath then takes its path as the
      // cover.
      folder.addContent(content);
      folder.updateFirstImagePath();
    }
  }

  private void addFolder(MediaFolder folder) {
    synchronized (foldersLock) {
      // Mutates the stored list in place rather than replacing it.
      getFolders().add(folder);
    }
    dirty = true;
  }

  private List<MediaFolder> copyFolders(List<MediaFolder> folders) {
    List<MediaFolder> viewFolders = new ArrayList<>();

    for (MediaFolder folder : folders) {
      viewFolders.add(copyIfMatching(folder, folder.getBucketId()));
    }

    return viewFolders;
  }

  private MediaFolder copyIfMatching(MediaFolder folder, String bucketId) {

    // copyFolders passes each folder's own id, so any non-null id matches and the snapshot copies
    // every folder; a mismatch from matchFolder yields a new, uncloned ERROR folder.
    if (folder.getBucketId().equals(bucketId)) return folder.copy();

    return MediaFolder.createForTag(MediaTypes.FolderTag.ERROR);
  }

  private MediaFolder resolveFolder(MediaFolder folder) {
    return folder.isCloned() ? findFolder(folder.getBucketId()) : folder;
  }
}
