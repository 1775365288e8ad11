/*
 * Posted with a delay by the editor, it animates the drawer's bottom margin toward 0 so the
 * expanded editor slides into view.
 */
package org.jalvivik.tasks;

import android.view.animation.Animation;

class ExpandEditorRunnable implements Runnable
{
	final TaskAdder owner;

	ExpandEditorRunnable(TaskAdder taskAdderText)
	{
		this.owner = taskAdderText;
	}

	@Override
	public void run()
	{
		Animation anim = new BottomMarginAnimation(owner,
				owner.views.drawer, owner.layoutParams.bottomMargin, 0, true);
		owner.views.drawer.startAnimation(anim);
	}
}
