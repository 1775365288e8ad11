/*
 * Passes the framework's action-mode callbacks to the detector's listener and returns its answers,
 * holding no state but the detector.
 */
package org.jalvivik.common.view;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/** The nail picker's action mode: forwards to the host, and dismisses the picker when it ends. */
class NailPickerCallback implements ActionMode.Callback {
	private final NailPickerDetector detector;

	NailPickerCallback(NailPickerDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return detector.listener.onCreateActionMode(mode, menu);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return detector.listener.onPrepareActionMode(mode, menu);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Only the clicked item's id reaches the listener; the mode and the item object are not
		// passed on.
		return detector.listener.onActionItemClicked(item.getItemId());
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// The flag is set before onDismiss runs, so that call already sees the mode as finished.
		detector.actionFinished = true;
		detector.onDismiss();
	}
}
