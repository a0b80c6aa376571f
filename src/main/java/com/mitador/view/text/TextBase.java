package com.mitador.view.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base of the project's text views (StrokeTextView): a plain TextView that callers measure,
 * colour and size.
 */
public class TextBase extends TextView {

    public TextBase(Context context) {
        super(context);
    }

    public TextBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
