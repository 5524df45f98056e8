package com.lanvivio.soda.ui.photo.main.top

import com.lanvivio.soda.ui.photo.menu.PhotoMenuFragment
import com.lanvivio.soda.ui.photo.menu.PhotoMenuPresenter

/**
 * Bottom menu of the photo screen; all of its behaviour comes from PhotoMenuFragment and
 * BottomMenuPresenter.
 */
class BottomMenuFragment : PhotoMenuFragment<MainView>(), MainView
{
    companion object Factory {
        /**
         * Takes no arguments, so nothing needs restoring when the system recreates the fragment.
         */
        fun newInstance(): BottomMenuFragment {
            return BottomMenuFragment()
        }
    }

    // Returns a new BottomMenuPresenter typed for MainView, which this fragment itself implements.
    override fun createPresenter(): PhotoMenuPresenter<MainView> {
        return BottomMenuPresenter()
    }

    // Adds nothing beyond the base class cleanup.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
