/*
 * Tag enums that classify folders and content items, including sentinel ERROR and EMPTY values.
 */
package com.lanvivio.camera_common.media;

public class MediaTypes {
  public enum FolderTag {
    TOTAL,
    NORMAL,
    MARKED,
    ERROR,
    EMPTY
  }

  public enum ContentTag {
    IMAGE,
    VIDEO,
    ERROR,
    EMPTY,
    GHOST
  }
}
