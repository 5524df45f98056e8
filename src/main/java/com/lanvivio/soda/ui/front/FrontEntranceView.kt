/*
 * A ConstraintLayout that inflates its own entrance layout, then reads its text, icon, normal
 * color and pressed color from XML attributes. Attributes are applied once, in init. After that,
 * touch events swap the root's GradientDrawable fill between the two stored colors to give press
 * feedback. The inflated root must have a GradientDrawable background, or the casts in both
 * applyAttributes and onTouchEvent throw ClassCastException.
 */
package com.lanvivio.soda.ui.front

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvivio.soda.Ids.StyleableId
import com.lanvivio.soda.Ids.ViewIds
import com.lanvivio.soda.R

class FrontEntranceView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

  private val defaultIcon = android.R.drawable.ic_menu_help
  private val defaultColor = ContextCompat.getColor(context, android.R.color.black)

  /**
   * These start at the defaults and are overwritten by applyAttributes, so an attribute left out
   * of XML falls back to the help icon or to black.
   */
  private var icon = defaultIcon
  private var color = defaultColor
  private var colorOver = defaultColor

  /**
   * Inflation must come before applyAttributes, because that method looks up the child views by id
   * and they only exist once the layout is inflated.
   */
  init {
    inflate(context, R.layout.view_front_entrance, this)
    this.applyAttributes(context, attrs)
  }

  /**
   * Only down, up and cancel change the fill, and move events leave it as it is. A null event has
   * no action and matches no branch. The event always goes on to the superclass, so click
   * listeners set by the fragment still fire.
   */
  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    when (event?.action) {
      MotionEvent.ACTION_DOWN -> (findViewById<ConstraintLayout>(ViewIds.root)
          .background as GradientDrawable)
          .setColor(colorOver)
      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_CANCEL -> (findViewById<ConstraintLayout>(ViewIds.root)
          .background as GradientDrawable)
          .setColor(color)
    }
    return super.onTouchEvent(event)
  }

  private fun applyAttributes(context: Context, attrs: AttributeSet?) {
    // The finally block recycles the TypedArray even if a lookup or a cast inside the try throws.
    context.theme.obtainStyledAttributes(attrs, StyleableId.FrontEntranceView, 0, 0).apply {
      try {
        findViewById<TextView>(ViewIds.text).apply {
          text = getString(AttrIndex.Text.index)
        }
        icon = getResourceId(AttrIndex.Icon.index, defaultIcon)
        findViewById<ImageView>(ViewIds.icon).setImageResource(icon)
        // The normal color is painted on the background at once, while colorOver is only stored
        // until the first ACTION_DOWN.
        color = getColor(AttrIndex.Color.index, defaultColor)
        (findViewById<ConstraintLayout>(ViewIds.root)
            .background as GradientDrawable)
            .setColor(color)
        colorOver = getColor(AttrIndex.ColorOver.index, defaultColor)
      } finally {
        recycle()
      }
    }
  }

  // Indexes into the FrontEntranceView styleable attribute array
  private enum class AttrIndex(val index: Int) {
    Text(R.styleable.FrontEntranceView_entranceText),
    Icon(R.styleable.FrontEntranceView_entranceIcon),
    Color(R.styleable.FrontEntranceView_entranceColor),
    ColorOver(R.styleable.FrontEntranceView_entranceColorOver)
  }
}
