/*
 * Shows a credits screen. Three fixed name lists are each joined, one name per line, with a single
 * StringBuilder and placed in the helper, translator and interviewer text views. The back image
 * closes the activity.
 */
package com.lanvivio.soda.ui.thanks

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.lanvivio.soda.Ids.ViewIds
import com.lanvivio.soda.R
import com.lanvivio.soda.ui.base.BaseActivity

class ThanksActivity : BaseActivity() {

    /**
     * Names appear in the order declared, with no sorting or duplicate removal. A name listed
     * twice, as in interviewers, is shown twice, and trailing spaces are kept.
     */
    private val developers = listOf("Alma Brooks",  "Bruno Castell", "Cora Dalton", "Dario Evans", "Elena Frost",
            "Felix Grant", "Greta Hale", "Hugo Ives", "Iris Jensen", "Jonas Keller", "Kira Lund ", "Leon Marsh",
            "Mila Nash", "Nico Olsen", "Olga Pierce", "Paul Quinn", "Rosa Stein",  "Sven Toll", "Tara Umber")

    private val translators = listOf("Victor", "WREN ADLER", "Yara Beth Cole", "Zoltan")

    private val interviewers = listOf("WREN ADLER", "Yara Beth Cole", "Riverside Academy", "Ada Vance",
            "Bea Wilde", "Pebblefox", "Cleo Young", "Dina Zeller", "Yara Beth Cole", "Erin Abbott")

    override fun getLayoutResId() = R.layout.activity_thanks

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        val builder = StringBuilder()
        // Each name gets a trailing newline, so the text always ends with a line break: for
        // example, "A" and "B" give "A\nB\n".
        for (developer in developers) {
            builder.append("$developer" + "\n")
        }

        findViewById<TextView>(ViewIds.helper).run {
            text = builder.toString()
        }

        // The builder is reused. Without clearing it, the translator view would also list every
        // developer.
        builder.delete(0, builder.length)

        for (translator in translators) {
            builder.append("$translator" + "\n")
        }

        findViewById<TextView>(ViewIds.translator).run {
            text = builder.toString()
        }

        builder.delete(0, builder.length)

        for (interviewer in interviewers) {
            builder.append("$interviewer" + "\n")
        }

        findViewById<TextView>(ViewIds.interviewer).run {
            text = builder.toString()
        }

        // Back only finishes this activity and returns to the previous screen.
        findViewById<ImageView>(ViewIds.back).run {
            setOnClickListener {
                finish()
            }
        }
    }
}
