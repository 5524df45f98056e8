/*
 * A text view that swaps every ordinary space for a non-breaking space (U+00A0) before handing the
 * text to the base class, so line breaks cannot fall at spaces and long text wraps between
 * characters instead.
 */
package com.lanvivio.soda.ui.common;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

public final class CharacterWrapTextView extends AppCompatTextView{

    public CharacterWrapTextView(Context context) {
        super(context);
    }

    public CharacterWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharacterWrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        String string = text.toString().replace(" ", "\u00A0");
        super.setText(string, type);
    }
}
