package com.lanvivio.soda.ui.photo.main.top

import com.lanvivio.soda.ui.photo.menu.PhotoMenuFragment
import com.lanvivio.soda.ui.photo.menu.PhotoMenuPresenter

/**
 * Bottom menu of the photo screen; all of its behaviour comes from PhotoMenuFragment and
 * TopMenuPresenter.
 */
class TopMenuFragment2 : PhotoMenuFragment<MainView>(), MainView
{
    companion object Factory {
        fun newInstance(): TopMenuFragment2 {
            return TopMenuFragment2()
        }
    }

    override fun createPresenter(): PhotoMenuPresenter<MainView> {
        return TopMenuPresenter()
    }

    // Adds nothing beyond the base class cleanup.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
