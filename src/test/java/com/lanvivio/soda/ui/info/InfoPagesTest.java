/*
 * Robolectric tests for the info, licence, help and thanks screens: each screen is built directly,
 * its text is checked against resources or assets, its buttons are clicked, and the intent it
 * starts or its finishing is asserted.
 */
package com.lanvivio.soda.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.help.HelpActivity;
import com.lanvivio.soda.ui.licence.LicenceActivity;
import com.lanvivio.soda.ui.thanks.ThanksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Throws a NullPointerException if id is not in the activity's layout.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets the debounced buttons take the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view under id must be a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void infoShowsTheVersionAndOpensTheLicence() throws Exception {
        Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The label is the version name with a "v." prefix.
        assertEquals("v." + App.getVersionName(false), text(info, R.id.program_info_version));
        click(info, R.id.program_info_open_source_licence);
        assertEquals(LicenceActivity.class.getName(),
                shadowOf(info).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Activity licence = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        // The licence page must show the whole asset file named by the string resource; both sides
        // are trimmed, so only leading and trailing whitespace may differ.
        try (InputStream in = licence.getAssets().open(licence.getString(R.string.file_name_open_source_licence))) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim(), text(licence, R.id.licence_desc).trim());
        }
        click(licence, R.id.licence_move_back);
        click(info, R.id.program_info_move_back);
        // The licence screen and the info screen are each closed by their own back button.
        assertTrue(licence.isFinishing() && info.isFinishing());
    }

    @Test
    public void helpOpensTheTranslationGuideAndThanksListsNames() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        click(help, R.id.help_button);
        // The help button opens a view intent whose data is the string resource's address, as the
        // next started activity.
        Intent guide = shadowOf(help).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals(help.getString(R.string.help_link_url), guide.getDataString());
        click(help, R.id.help_move_back);
        assertTrue(help.isFinishing());

        Activity thanks = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        // The helper list must begin with two fixed lines, each ending in a newline, and the
        // interviewer list must contain one fixed line.
        assertTrue(text(thanks, R.id.helper).startsWith("Alma Brooks\nBruno Castell\n"));
        assertTrue(text(thanks, R.id.interviewer).contains("Riverside Academy\n"));
        click(thanks, R.id.back);
        assertTrue(thanks.isFinishing());
    }
}
