/*
 * Hands the embedded mini-month fragment's view to the scroll view when the delayed post runs, and
 * skips this if the activity is gone or finishing.
 */
package org.jalvivik.tasks;

import android.view.ViewGroup;

class OverrideViewRunnable implements Runnable {
    final MiniMonthTaskEditor editor;

    OverrideViewRunnable(MiniMonthTaskEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        if (editor.activity != null && !editor.activity.isFinishing()) {
            editor.overScrollView
                    .setOverrideView((ViewGroup) editor.miniMonth.getView());
        }
    }
}
