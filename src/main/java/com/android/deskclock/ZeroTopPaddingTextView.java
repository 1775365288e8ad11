/*
 * A TextView that removes the font's built-in padding and then sets negative top and bottom
 * padding in proportion to the text size, so the glyphs sit tight against their neighbours. One
 * set of fractions applies to the bold typeface on API levels above Jelly Bean MR1, and another
 * applies in all other cases. The right padding is stored and applied again on each recomputation.
 */
package com.android.deskclock;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class ZeroTopPaddingTextView extends TextView {
    private static final Typeface boldTypeface = Typeface.create("san-serif", Typeface.BOLD);
    private int paddingRight = 0;

    public ZeroTopPaddingTextView(Context context) {
        this(context, null);
    }

    public ZeroTopPaddingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZeroTopPaddingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIncludeFontPadding(false);
        updatePadding();
    }

    public void updatePadding() {
        float topToRemove, bottomToRemove;
        // Example with a 100 px text size in the default case: the top padding becomes (int) -32.8
        // = -32 and the bottom becomes -25.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                getTypeface().equals(boldTypeface)) {
            topToRemove = 0.208f;
            bottomToRemove = 0.208f;
        } else {
            topToRemove = 0.328f;
            bottomToRemove = 0.25f;
        }

        setPadding(0, (int) (-topToRemove * getTextSize()),
                paddingRight, (int) (-bottomToRemove * getTextSize()));
    }

    /**
     * setPadding replaces all four sides, so a custom right padding has to go through this method
     * to survive later updatePadding calls.
     */
    public void setPaddingRight(int pr) {
        paddingRight = pr;
        updatePadding();
    }
}
