/*
 * Declares the calls a photo page presenter makes on its view: switching pages, showing and
 * removing the filter preview, applying and rendering filters, and sharing or editing.
 */
package com.lanvivio.soda.ui.photo.menu

import android.net.Uri
import com.lanvivio.soda.data.model.Filter
import com.lanvivio.soda.ui.base.BaseView
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation

interface PhotoPageView : BaseView {
    fun animateFilterChange(direction: FilterNavigation.Direction)

    fun applyFilter(filter: Filter)

    fun getWorkingImagePath(): String

    /**
     * Implementers may throw from this method, so callers must handle the exception.
     */
    @Throws(Exception::class)
    fun openEditor(uri: Uri)

    fun removeFilterView()

    fun renderFilter()

    fun setCurrentPage(index: Int)

    fun showFilterView(imagePath: String)

    fun showShareDialog()

    fun updateFilterName(filter: Filter)
}
