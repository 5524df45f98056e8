/*
 * Bottom settings panel showing a contact line whose trailing email address is underlined and
 * opens a mail request when tapped. The fragment creates and attaches its presenter in onCreate,
 * asks it to build the contact text in onCreateView, and drives its start, stop and detach from
 * onResume, onPause and onDestroy. The presenter answers through showContractLink and
 * setFeedbackAction.
 */
package com.lanvivio.soda.ui.setting.bottom;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;

import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.ContractExtra;
import com.lanvivio.soda.dialog.Navigator;
import com.lanvivio.soda.dialog.RequestCodes;
import com.lanvivio.soda.ui.base.BaseFragment;

public class BottomMenuFragment extends BaseFragment implements BottomMenuView {

    private static final String TAG = "BottomMenuFragment";

    @BindView(R.id.setting_bottom_contract)
    public TextView contract;

    @BindString(R.string.contract) public String contractHeader;
    @BindString(R.string.help_contract) public String email;

    @BindString(R.string.contract_title) public String descTitle;
    @BindString(R.string.contract_app_version) public String descAppVersion;
    @BindString(R.string.contract_android_version) public String descAndroidVersion;
    @BindString(R.string.contract_manufacturer) public String descManufacturer;
    @BindString(R.string.contract_device_model) public String descDeviceModel;

    private BottomMenuPresenter presenter;

    public static BottomMenuFragment newInstance() {
        BottomMenuFragment fragment = new BottomMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new presenter per fragment instance; it must be attached before onCreateView, which
        // calls into it.
        presenter = new BottomMenuPresenter();
        presenter.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = super.onCreateView(inflater, container, savedInstanceState);
        // The bound string fields are read here, so they must already be filled by the time
        // super.onCreateView returns.
        presenter.showAppInfo(contractHeader, email, descTitle, descAppVersion, descAndroidVersion, descManufacturer, descDeviceModel);
        return contextView;
    }

    @Override protected int getLayoutResId() {
        return R.layout.setting_menu_bottom;
    }

    @Override public void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override public void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    public void showContractLink(String contract, int linkLength) {
        SpannableString content = new SpannableString(contract);
        content.setSpan(new UnderlineSpan(), contract.length() - linkLength, contract.length(), 0);
        this.contract.setText(content);
    }

    @Override
    public void setFeedbackAction(String subject, String content, String email) {
        // ContractExtra takes content, email, subject in that order, unlike this method's
        // parameters; the click hands them to Navigator with the MailDestination request code.
        this.contract.setOnClickListener(view ->
                Navigator.Companion.launchFromFragmentWithExtra(this, RequestCodes.MailDestination.INSTANCE, new ContractExtra(content, email, subject))
        );
    }
}
