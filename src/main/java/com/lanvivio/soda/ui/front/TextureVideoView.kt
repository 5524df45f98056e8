/*
 * A TextureView that plays a muted, looping video from a URI through an embedded MediaPlayer
 * subclass. setVideoUri builds the player and prepares it asynchronously. The texture callbacks
 * wrap the SurfaceTexture in a Surface and attach it to the player or detach it. pause and resume
 * follow the host's lifecycle, and release frees the Surface and the player together.
 * ResumablePlayer keeps prepared and playWhenReady flags so that start is called only in states
 * where it is allowed.
 */
package com.lanvivio.soda.ui.front

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import com.lanvivio.camera_common.util.LogUtils

class TextureVideoView : TextureView,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    TextureView.SurfaceTextureListener {

  /**
   * The URI, Surface and player are set independently by setVideoUri and the texture callbacks, so
   * either of them may arrive first.
   */
  private var videoUri: Uri? = null
  private var surface: Surface? = null
  private var player: ResumablePlayer? = null
  private val tag = TextureVideoView::class.java.simpleName

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

  init {
    // The view registers itself as its own surface listener, so surface availability drives attach
    // and detach.
    surfaceTextureListener = this
  }

  fun setVideoUri(uri: Uri?) {
    videoUri = uri
    preparePlayer()
  }

  fun pause() {
    player?.pauseIfPlaying()
  }

  fun resume() {
    player?.resumeIfReady()
  }

  /**
   * The Surface is released first, then the player's surface is cleared before the player is
   * released, and both fields end up null.
   */
  fun release() {
    releaseSurface()
    releasePlayer()
  }

  // region Listeners

  override fun onSurfaceTextureAvailable(
    surfaceTexture: SurfaceTexture?,
    width: Int,
    height: Int
  ) {
    // If a texture arrives before setVideoUri, player is still null. The Surface is kept, but
    // nothing attaches it here.
    if (surfaceTexture != null) {
      surface = Surface(surfaceTexture)
    }
    player?.attachSurface(surface)
  }

  override fun onSurfaceTextureSizeChanged(
    surface: SurfaceTexture?,
    width: Int,
    height: Int
  ) {}

  override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
    player?.detachSurface()
    releaseSurface()
    // Returning true lets the view release the SurfaceTexture after this callback; the Surface
    // wrapper was already released above.
    return true
  }

  override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {}

  /**
   * Marks the player prepared before starting, so that later attachSurface and resumeIfReady calls
   * may start it.
   */
  override fun onPrepared(mediaPlayer: MediaPlayer?) {
    (mediaPlayer as? ResumablePlayer)?.prepared = true
    mediaPlayer?.start()
  }

  /**
   * Restarting on completion is what makes the video loop.
   */
  override fun onCompletion(mediaPlayer: MediaPlayer?) {
    mediaPlayer?.start()
  }

  override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
    when (what) {
      MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> LogUtils.logInfo(tag, "Data source is not supported")
      MediaPlayer.MEDIA_ERROR_MALFORMED -> LogUtils.logInfo(tag, "Data source malformed")
      MediaPlayer.MEDIA_ERROR_IO -> LogUtils.logInfo(tag, "Data source error")
      MediaPlayer.MEDIA_ERROR_TIMED_OUT -> LogUtils.logInfo(tag, "Data loading time out!")
      MediaPlayer.MEDIA_ERROR_UNKNOWN -> LogUtils.logInfo(tag, "Media error occurred and is unknown")
      else -> LogUtils.logInfo(tag, "Unknown error ($what:$extra)")
    }
    // Returning true marks the error handled, so MediaPlayer does not call the completion listener,
    // which would restart the errored player.
    return true
  }

  override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
    when (what) {
      MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING ->
        LogUtils.logInfo(tag, "Media is not properly interleaved.")
      MediaPlayer.MEDIA_INFO_BUFFERING_START ->
        LogUtils.logInfo(tag, "Start of media buffering.")
      MediaPlayer.MEDIA_INFO_BUFFERING_END ->
        LogUtils.logInfo(tag, "End of media buffering.")
      MediaPlayer.MEDIA_INFO_METADATA_UPDATE ->
        LogUtils.logInfo(tag, "New set of metadata is available.")
      MediaPlayer.MEDIA_INFO_NOT_SEEKABLE ->
        LogUtils.logInfo(tag, "Stream is not seekable.")
      MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING ->
        LogUtils.logInfo(tag, "Media is too complex to decode it fast enough.")
      else -> LogUtils.logInfo(tag, "Unknown playback info ($what:$extra).")
    }
    // Returning false leaves the info event unhandled after logging.
    return false
  }

  // endregion

  private fun preparePlayer() {
    // Volume 0 on both channels keeps the video silent.
    player = ResumablePlayer().apply {
      setVolume(0.0f, 0.0f)
      setOnPreparedListener(this@TextureVideoView)
      setOnCompletionListener(this@TextureVideoView)
      setOnErrorListener(this@TextureVideoView)
      setOnInfoListener(this@TextureVideoView)
      // A null URI sets no data source and never prepares, so prepared stays false and neither
      // resumeIfReady nor attachSurface will start it.
      videoUri?.let { uri ->
        setDataSource(this@TextureVideoView.context, uri)
        prepareAsync()
      }
    }
  }

  private fun releaseSurface() {
    surface?.release()
    surface = null
  }

  private fun releasePlayer() {
    player?.setSurface(null)
    player?.release()
    player = null
  }

  /**
   * Gates start on two flags: prepared, set once preparation finishes, and playWhenReady, set
   * while a surface is attached.
   */
  class ResumablePlayer : MediaPlayer() {

    private var playWhenReady = false

    /**
     * Set from onPrepared; starting before then puts the player in its error state.
     */
    var prepared = false

    /**
     * Each of these methods locks on the player instance, so the flag checks and the start or
     * pause calls in one method never interleave with another's.
     */
    @Synchronized
    fun resumeIfReady() {
      if (playWhenReady && prepared && !isPlaying) start()
    }

    @Synchronized
    fun pauseIfPlaying() {
      if (isPlaying) pause()
    }

    @Synchronized
    fun attachSurface(surface: Surface?) {
      setSurface(surface)
      playWhenReady = true
      // Starts as soon as a surface arrives once prepared; before that, onPrepared starts it.
      if (prepared && !isPlaying) start()
    }

    /**
     * Pauses before dropping the surface and clears playWhenReady, so resumeIfReady does nothing
     * until a surface is attached again.
     */
    @Synchronized
    fun detachSurface() {
      if (isPlaying) pause()
      setSurface(null)
      playWhenReady = false
    }
  }
}
