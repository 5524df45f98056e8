/*
 * Fills a BottomMenuFragment's fields from a root view: the contract TextView is looked up by ID
 * and is required, and each string comes from the view's context resources. unbind clears the view
 * reference and may run only once.
 */
package com.lanvivio.soda.ui.setting.bottom;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

public class BottomMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
    private BottomMenuFragment target;

    public BottomMenuFragment_ViewBinding(BottomMenuFragment target, View source) {
        super(target, source.getContext());

        this.target = target;

        // Fails if no setting_bottom_contract view is found under source.
        target.contract = Utils.findRequiredViewAsType(source, R.id.setting_bottom_contract, "field 'contract'", TextView.class);

        Resources res = source.getContext().getResources();
        target.contractHeader = res.getString(R.string.contract);
        target.email = res.getString(R.string.help_contract);
        target.descTitle = res.getString(R.string.contract_title);
        target.descAppVersion = res.getString(R.string.contract_app_version);
        target.descAndroidVersion = res.getString(R.string.contract_android_version);
        target.descManufacturer = res.getString(R.string.contract_manufacturer);
        target.descDeviceModel = res.getString(R.string.contract_device_model);
    }

    @Override
    public void unbind() {
        BottomMenuFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view reference is nulled; the string fields keep their values.
        target.contract = null;

        super.unbind();
    }
}
