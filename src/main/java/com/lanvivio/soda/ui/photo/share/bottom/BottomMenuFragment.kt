/*
 * Bottom menu for the share screen. It passes a fromCloud flag from its arguments to its presenter
 * and starts the presenter on every resume; its reset callback does nothing.
 */
package com.lanvivio.soda.ui.photo.share.bottom

import android.os.Bundle
import android.view.View
import com.lanvivio.soda.ui.photo.menu.PhotoMenuFragment
import com.lanvivio.soda.ui.photo.menu.PhotoMenuPresenter

class BottomMenuFragment : PhotoMenuFragment<BottomMenuView>(), BottomMenuView {

    companion object {

        fun newInstance(fromCloud: Boolean): BottomMenuFragment {
            val fragment = BottomMenuFragment()
            val args = Bundle()
            args.putBoolean(BottomMenuArg.FROM_CLOUD.name, fromCloud)
            fragment.arguments = args
            return fragment
        }
    }

    protected enum class BottomMenuArg {
        FROM_CLOUD
    }

    override fun createPresenter(): PhotoMenuPresenter<BottomMenuView> {
        return BottomMenuPresenter()
    }

    /**
     * The flag is set here, before onResume calls onStart, which reads it; missing arguments count
     * as false.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (presenter as BottomMenuPresenter).setFromCloud(
                arguments?.getBoolean(BottomMenuArg.FROM_CLOUD.name) ?: false)
    }

    override fun onResume() {
        super.onResume()
        presenter.onStart()
    }

    override fun onMenuReset() {
    }
}
