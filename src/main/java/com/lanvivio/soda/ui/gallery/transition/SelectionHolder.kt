package com.lanvivio.soda.ui.gallery.transition

/**
 * One process-wide list; every caller reads and mutates the same instance.
 */
object SelectionHolder {
    val selectedPaths: MutableList<String> = mutableListOf()
}
