/*
 * View type that FolderPresenter drives; adds nothing to BaseView.
 */
package com.lanvivio.soda.ui.gallery.folder;

import com.lanvivio.soda.ui.base.BaseView;

public interface FolderView extends BaseView {
}
