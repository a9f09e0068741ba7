/*
 * Stand-in for MaterialEditText (com.rengwuxian.materialedittext.MaterialEditText): the library is
 * served here only as a support-library build. Written from the app's callers only: an
 * AppCompatEditText inflated from XML; setError, setText, getText come from EditText.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * setError shows EditText's popup here; the library draws the error under the line.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
