/*
 * Process-wide static settings read by MediaChangeWatcher and MediaQuery: the media kind to handle
 * and an enabled flag, changed only through apply with a ConfigBuilder.
 */
package com.lanvivio.camera_common.media;

/**
 * 정적 설정 클래스.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MediaConfig {
  public enum MediaKind {
    IMAGE,
    VIDEO,
    ALL
  }

  static MediaKind kind = MediaKind.IMAGE;
  static boolean enabled = false;

  static void apply(ConfigBuilder builder) {
    if (builder == null) {
      return;
    }

    // A builder with no kind keeps the current kind, but enabled is overwritten whenever a builder
    // is given, so a flag left unset becomes false.
    kind = builder.kind == null ? kind : builder.kind;
    enabled = builder.enabled;
  }

  public static ConfigBuilder builder() {
    return new ConfigBuilder();
  }

  public static class ConfigBuilder {
    private MediaKind kind;
    private boolean enabled;

    private ConfigBuilder() {
    }

    public ConfigBuilder setKind(MediaKind kind) {
      this.kind = kind;
      return this;
    }

    public ConfigBuilder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }
  }
}
