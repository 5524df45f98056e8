/*
 * Inflates every file under src/main/res/layout through a created activity themed with AppTheme,
 * finding each layout's id by reflection on the generated R.layout class. A layout that throws
 * while inflating, or returns null, fails the test and is named in the failure message.
 */
package com.lanvivio.soda;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lanvivio.soda.stubs.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Every layout in src/main/res/layout inflates, with its custom views and static fragment, in the
 * app's theme.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Hosts.install();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        String[] files = new File("src/main/res/layout").list();
        // list() returns null when the folder is absent, so a wrong working directory throws here;
        // an empty folder fails the assertion instead.
        assertTrue(files.length > 0);
        for (String file : files) {
            // Strips the suffix to get the field name, e.g. "main.xml" gives "main". Each file
            // must end in ".xml" and match an R.layout field, or getField throws and the test
            // fails.
            String name = file.substring(0, file.length() - ".xml".length());
            int id = R.layout.class.getField(name).getInt(null);
            // A throwaway FrameLayout parent with attachToRoot false lets the root's layout
            // attributes resolve without adding the view anywhere.
            assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), false));
        }
    }
}
