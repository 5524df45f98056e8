/*
 * A single process-wide mutable list of string ids that any caller can change.
 */
package com.lanvivio.soda.ui.gallery.transition

object SharedElementState {
    val boundIds: MutableList<String> = mutableListOf()
}
