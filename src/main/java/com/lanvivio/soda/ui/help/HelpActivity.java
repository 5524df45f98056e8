/*
 * Shows the help screen, swapping the description text on older Android releases, and offers a
 * back action and a link button. Both back paths end in finish, and the link button opens a
 * destination through Navigator.
 */
package com.lanvivio.soda.ui.help;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.Navigator;
import com.lanvivio.soda.dialog.RequestCodes;
import com.lanvivio.soda.ui.base.BaseActivity;

/**
 * 도움말을 표시하기 위한 액티비티<br/>
 */
public class HelpActivity extends BaseActivity {

    private static final String TAG = "HelpActivity";
    /**
     * 제목
     */
    @BindView(R.id.help_top_title)
    public TextView title;
    /**
     * 상세설명
     */
    @BindView(R.id.help_desc)
    public TextView desc;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDescription();
    }

    private void setupDescription() {
        // Below Android 6.0 (API 23) the description is replaced with a version that leaves out
        // special content.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            desc.setText(getString(R.string.help_translate_content_no_special));
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the same finish path as the on-screen back button runs.
        super.onBackPressed();
        onMoveBackClick();
    }

    @OnClick(R.id.help_move_back)
    public void onMoveBackClick() {
        finish();
    }

    @OnClick(R.id.help_button)
    public void onDescriptionAndResourceClick() {
        // Opens the help link destination through the shared Navigator with its request code.
        Navigator.Companion.launchActivity(this, RequestCodes.HelpLinkDestination.INSTANCE);
    }
}
