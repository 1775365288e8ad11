package org.jalvivik.common.view;

import android.graphics.Paint;
import android.view.ActionMode;
import android.view.Menu;

/** The view a NailPickerDetector picks for: it gives the nail texts and takes the picks. */
public interface NailPickerHost {
	Paint createNailTextPaint();

	/** The nail texts, one array per row; asked after onNailPickStart. */
	String[][] getDpdNailTexts();

	/** The pointer rested on the nail of this row (outer index) and item. */
	void onNailSelected(int column, int row);

	/** The picker opens at this point. */
	void onNailPickStart(float x, float y);

	/** The picker was dismissed. */
	void cancelNailPick();

	/** The pointer was lifted; true when the pick is complete and the action mode may finish. */
	boolean onNailPickRelease();

	boolean onCreateActionMode(ActionMode mode, Menu menu);

	boolean onPrepareActionMode(ActionMode mode, Menu menu);

	boolean onActionItemClicked(int actionItemId);
}
