/*
 * Adds no members beyond those inherited from PhotoMenuView.
 */
package com.lanvivio.soda.ui.photo.main.top;

import com.lanvivio.soda.ui.photo.menu.PhotoMenuView;

public interface MainView extends PhotoMenuView {
}
