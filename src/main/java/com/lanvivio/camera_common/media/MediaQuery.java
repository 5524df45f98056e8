/*
 * Builds and caches the MediaStore query pieces for the configured media kind: the files table
 * URI, projections for a per-bucket summary and for single items, sort orders, and selections that
 * filter by media type. getInstance rebuilds the cached object whenever MediaConfig.kind differs
 * from the kind it was built for. selection carries the grouping for the bucket query, while
 * typeSelection and typeArgs are appended to other selections through appendTypeSelection and
 * appendTypeArgs.
 */
package com.lanvivio.camera_common.media;

import android.net.Uri;
import android.provider.MediaStore;

import com.lanvivio.camera_common.gallery.util.ArrayMerger;

/**
 * 갤러리 폴더 탐색 및 갱신을 위한 query.
 */
@SuppressWarnings("WeakerAccess")
public class MediaQuery {
  private static MediaQuery instance;

  static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
  static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
  /**
   * Images and videos share the external files table, so queries go here and filter by media type.
   */
  static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

  static final String IMAGE_MEDIA_TYPE = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
  static final String VIDEO_MEDIA_TYPE = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);

  private static final Uri DEFAULT_URI = FILES_URI;

  /**
   * With the grouping in selection, each row is one bucket, and COUNT(*) gives how many matching
   * items it holds.
   */
  private static final String[] BUCKET_PROJECTION = new String[]{
      MediaStore.Images.Media.BUCKET_ID,
      MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
      MediaStore.Files.FileColumns.MEDIA_TYPE,
      MediaStore.Images.Media.DATA,
      "COUNT(*)"
  };

  private static final String[] CONTENT_PROJECTION = new String[]{
      MediaStore.Images.Media._ID,
      MediaStore.Images.Media.BUCKET_ID,
      MediaStore.Images.Media.DATA,
      MediaStore.Files.FileColumns.MEDIA_TYPE,
      MediaStore.Images.Media.DATE_MODIFIED,
      MediaStore.Images.Media.DATE_TAKEN,
      MediaStore.Images.Media.ORIENTATION
  };

  final Uri baseUri = DEFAULT_URI;
  final String countExpression = "COUNT(*)";
  final MediaConfig.MediaKind kind;

  final String selection;
  final String[] selectionArgs;
  final String typeSelection;
  final String[] typeArgs;

  final String bucketSortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " COLLATE NOCASE";
  /**
   * Newest by date taken first; items taken at the same time are ordered by path, descending.
   */
  final String contentSortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media.DATA + " DESC";

  final String[] bucketProjection = BUCKET_PROJECTION;
  final String[] contentProjection = CONTENT_PROJECTION;

  private MediaQuery(MediaConfig.MediaKind kind, String selection, String[] selectionArgs, String typeSelection, String[] typeArgs) {
    this.kind = kind;
    this.selection = selection;
    this.selectionArgs = selectionArgs;
    this.typeSelection = typeSelection;
    this.typeArgs = typeArgs;
  }

  public String appendTypeSelection(String selection) {
    // Example: "bucket_id=?" becomes "bucket_id=? AND media_type IN (?)" for IMAGE, so the
    // arguments must be extended with appendTypeArgs to fill the added placeholders.
    return selection + " AND " + typeSelection;
  }

  public String[] appendTypeArgs(String[] args) {
    return ArrayMerger.merge(args, typeArgs);
  }


  static MediaQuery getInstance() {

    if (instance == null || instance.kind != MediaConfig.kind) {
      switch (MediaConfig.kind) {
        case IMAGE:
          // The selection closes the parenthesis the media provider puts around it and opens
          // "GROUP BY (1" for that closing parenthesis to complete, grouping rows by the first
          // projected column, the bucket id.
          instance = new MediaQuery(
              MediaConfig.kind,
              MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?)) GROUP BY (1",
              new String[]{IMAGE_MEDIA_TYPE},
              MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?)",
              new String[]{IMAGE_MEDIA_TYPE});
          break;
        case VIDEO:
          instance = new MediaQuery(
              MediaConfig.kind,
              MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?)) GROUP BY (1",
              new String[]{VIDEO_MEDIA_TYPE},
              MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?)",
              new String[]{VIDEO_MEDIA_TYPE});
          break;
        // ALL lands here and matches both image and video types, with one placeholder for each.
        default:
          instance = new MediaQuery(
              MediaConfig.kind,
              MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?,?)) GROUP BY (1",
              new String[]{IMAGE_MEDIA_TYPE, VIDEO_MEDIA_TYPE},
              MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?,?)",
              new String[]{IMAGE_MEDIA_TYPE, VIDEO_MEDIA_TYPE});
          break;
      }
    }

    return instance;
  }
}
