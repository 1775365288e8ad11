/*
 * A SeekBar subclass that adds no behaviour; each constructor passes its arguments straight to
 * SeekBar.
 */
package org.jalvivik.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColoredPriorityView extends SeekBar {

	public ColoredPriorityView(Context context) {
		super(context);
	}

	public ColoredPriorityView(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}

	public ColoredPriorityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
