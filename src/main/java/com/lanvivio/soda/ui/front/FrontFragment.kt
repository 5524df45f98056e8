/*
 * Builds the front screen: a looping background video, a randomly chosen title, and camera,
 * gallery and settings entries that each log the tap through the presenter and then navigate. The
 * presenter is created and attached in onCreate and detached in onDestroy, so it outlives view
 * recreation. Its start and stop follow onResume and onPause, alongside resuming and pausing the
 * video. The presenter reports the settings badge state back through setSettingBadge. Returning
 * from any of the three launched screens picks a new title.
 */
package com.lanvivio.soda.ui.front

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvivio.soda.Ids.ViewIds
import com.lanvivio.soda.R
import com.lanvivio.soda.dialog.GalleryActivityExtra
import com.lanvivio.soda.dialog.Navigator
import com.lanvivio.soda.dialog.RequestCodes
import com.lanvivio.soda.ui.base.BaseFragment
import java.io.File
import java.util.Random

class FrontFragment : BaseFragment(), FrontView {

  private lateinit var presenter: FrontPresenter

  /**
   * Nine candidate title strings. Each pick is an independent random index from 0 to 8, so the
   * same title can come up twice in a row.
   */
  private val titles = listOf(
      R.string.front_title_1, R.string.front_title_2, R.string.front_title_3,
      R.string.front_title_4, R.string.front_title_5, R.string.front_title_6,
      R.string.front_title_7, R.string.front_title_8, R.string.front_title_9
  )

  override fun getLayoutResId() = R.layout.fragment_front

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    presenter = FrontPresenter()
    presenter.attach(this)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The view is non-null once onViewCreated runs, so the !! here holds.
    with (this.view!!) {
      // Setting the URI creates and starts preparing the player. Playback itself waits for the
      // texture surface and for onResume.
      findViewById<TextureVideoView>(ViewIds.video)
          .setVideoUri(createVideoUri(R.raw.picnic_front))
      findViewById<TextView>(ViewIds.title)
          .text = this@FrontFragment.resources.getString(titles[Random().nextInt(titles.size)])
      findViewById<FrontEntranceView>(ViewIds.camera)
          .setOnClickListener { launchCamera() }
      findViewById<FrontEntranceView>(ViewIds.gallery)
          .setOnClickListener { launchGallery() }
      findViewById<ImageView>(ViewIds.setting)
          .setOnClickListener { launchSettings() }
    }
  }

  override fun onResume() {
    super.onResume()
    presenter.onStart()
    // Playback resumes once a surface is attached, so the video plays while the screen is
    // visible.
    view!!.findViewById<TextureVideoView>(ViewIds.video).resume()
  }

  override fun onPause() {
    super.onPause()
    presenter.onStop()
    // Pausing the player stops the video while the screen is off.
    view!!.findViewById<TextureVideoView>(ViewIds.video).pause()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Frees the Surface and the MediaPlayer together with the view. A recreated view gets a fresh
    // player through setVideoUri in onViewCreated.
    view!!.findViewById<TextureVideoView>(ViewIds.video).release()
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.detach()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Any of the three request codes redraws the title, whatever the resultCode or data. Other
    // request codes leave the title unchanged.
    if (requestCode == RequestCodes.CameraRequest.requestCode ||
        requestCode == RequestCodes.GalleryRequest.requestCode ||
        requestCode == RequestCodes.SettingsRequest.requestCode) {
      view!!.findViewById<TextView>(ViewIds.title)
          .text = resources.getString(titles[Random().nextInt(titles.size)])
    }
  }

  override fun setSettingBadge(hasNew: Boolean) {
    // The badge comes from an asynchronous fetch, so the result can arrive when no view is
    // attached. In that case it is dropped.
    if (!isAttached()) return
    view!!.findViewById<ImageView>(ViewIds.setting)
        .setImageResource(if (hasNew) R.drawable.btn_setting_new else R.drawable.btn_setting)
  }

  private fun createVideoUri(resId: Int): Uri {
    return Uri.parse(with (StringBuilder()) {
      append("android.resource:")
      append(File.separator).append(File.separator)
      append(context!!.packageName)
      append("/").append(resId)
      toString()
    })
  }

  private fun launchCamera() {
    presenter.trackCamera()
    Navigator.launchFromFragment(this, RequestCodes.CameraRequest)
  }

  /**
   * Like the other two launchers, this logs the tap before navigating. It also passes
   * FrontActivity's class to the gallery as a GalleryActivityExtra.
   */
  private fun launchGallery() {
    presenter.trackGallery()
    Navigator.launchFromFragmentWithExtra(
        fragment = this,
        callee = RequestCodes.GalleryRequest,
        extra = GalleryActivityExtra(FrontActivity::class.java)
    )
  }

  private fun launchSettings() {
    presenter.trackSettings()
    Navigator.launchFromFragment(this, RequestCodes.SettingsRequest)
  }
}
