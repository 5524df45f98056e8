/*
 * Shows the open source licence text in a single text view, with a back button that closes the
 * screen. The text comes from an asset file whose name is a string resource. It is loaded once in
 * onCreate, after super.onCreate, when the desc view must already be bound.
 */
package com.lanvivio.soda.ui.licence;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanvivio.camera_common.util.AssetUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseActivity;

public class LicenceActivity extends BaseActivity {
    private static final String TAG = "LicenceActivity";
    /**
     * This is resolved once, when the class is first loaded, so App must already be able to return
     * resources at that point.
     */
    private static final String FILE_NAME = App.getResourceString(R.string.file_name_open_source_licence);

    @BindView(R.id.licence_desc)
    public TextView desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLicence();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_licence;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onMoveBackClick();
    }

    private void showLicence() {
        // The trailing true is passed to AssetUtils as is; the whole asset is read on the main
        // thread before it is shown.
        String text = AssetUtils.readAssetText(getApplicationContext(), FILE_NAME, true);
        desc.setText(text);
    }

    @OnClick(R.id.licence_move_back)
    public void onMoveBackClick() {
        finish();
    }
}
