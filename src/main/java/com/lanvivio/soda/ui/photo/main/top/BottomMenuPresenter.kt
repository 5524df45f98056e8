/*
 * Bottom menu presenter whose behaviour all comes from PhotoMenuPresenter.
 */
package com.lanvivio.soda.ui.photo.main.top

import com.lanvivio.soda.ui.photo.menu.PhotoMenuPresenter

class BottomMenuPresenter : PhotoMenuPresenter<MainView>()
