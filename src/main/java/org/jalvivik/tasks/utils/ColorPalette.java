package org.jalvivik.tasks.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;

/** The task colours: one per priority, and the adder's backgrounds. */
public class ColorPalette {
	public static int completedBackground;
	public static int activeBackground;
	private static int[] colors;

	public static void load(Context context) {
		Resources res = context.getResources();
		completedBackground = res.getColor(R.color.completed_background);
		activeBackground = res.getColor(R.color.active_background);
		colors = res.getIntArray(R.array.priority_colors);
	}

	/** One colour per priority 0..3. */
	public static int[] getColors(Context context) {
		if (colors == null) {
			load(context);
		}
		return colors;
	}

	/** "column IN (id,...)" for the given ids. */
	public static String buildInSelection(ArrayList<Long> ids, String column) {
		StringBuilder sb = new StringBuilder(column).append(" IN (");
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(ids.get(i).longValue());
		}
		return sb.append(')').toString();
	}
}
