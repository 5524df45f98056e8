/*
 * Shows an information screen with the app version label and two buttons: one closes the screen
 * and one opens the open source licence screen through the navigator. showVersion runs after
 * super.onCreate, so it relies on the version view being bound by then.
 */
package com.lanvivio.soda.ui.info;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.Navigator;
import com.lanvivio.soda.dialog.RequestCodes;
import com.lanvivio.soda.ui.base.BaseActivity;

public class InfoActivity extends BaseActivity {
    private static final String TAG = "InfoActivity";

    @BindView(R.id.program_info_version)
    public TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showVersion();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_info;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this also runs the same close path as the on-screen
        // back button.
        onMoveBackClick();
    }

    private void showVersion() {
        // The label is built by putting "v." in front of the version name, so a name of 1.2.0
        // becomes v.1.2.0; the false argument is passed to App.getVersionName as is.
        StringBuilder sb = new StringBuilder(App.getVersionName(false));
        version.setText(sb.insert(0, "v."));
    }

    @OnClick(R.id.program_info_move_back)
    public void onMoveBackClick() {
        finish();
    }

    @OnClick(R.id.program_info_open_source_licence)
    public void onOpenSourceLicence() {
        Navigator.Companion.launchActivity(this, RequestCodes.LicenceDestination.INSTANCE);
    }
}
