/*
 * Pairs isEnabled with alpha, giving full opacity when enabled and 0.3 when disabled.
 */
package com.lanvivio.soda.extensions

import android.view.View

inline fun View.setEnabledWithAlpha(enabled: Boolean) {
    alpha = if (enabled) 1.0F else 0.3F
    isEnabled = enabled
}
