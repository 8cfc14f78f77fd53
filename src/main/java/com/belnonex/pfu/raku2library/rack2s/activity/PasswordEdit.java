/*
 * An EditText that requests the soft keyboard on every touch event it receives, after the default
 * handling, and always reports the touch as consumed.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PasswordEdit extends EditText {
    public PasswordEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        InputMethodManager imm =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Flags of 0 request the keyboard with no extra show options.
        imm.showSoftInput(this, 0);

        // Consumes the touch after passing it to EditText.
        return true;
    }
}
