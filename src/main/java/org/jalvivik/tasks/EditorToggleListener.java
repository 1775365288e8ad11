/*
 * Reacts to the editor's expand toggle by animating the task editor drawer's bottom margin and by
 * switching whether the title field submits on the keyboard action.
 */
package org.jalvivik.tasks;

import android.widget.CompoundButton;

class EditorToggleListener implements CompoundButton.OnCheckedChangeListener
{
	final TaskAdder owner;

	EditorToggleListener(TaskAdder taskAdderText)
	{
		this.owner = taskAdderText;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean expanding)
	{
		if (expanding) {
			// While expanded, the keyboard action on the title must not save the task, so the
			// listener is detached.
			owner.views.titleEdit.setOnEditorActionListener(null);
			final BottomMarginAnimation anim = new BottomMarginAnimation(owner,
					owner.views.drawer, owner.layoutParams.bottomMargin, 0, true);
			owner.views.drawer.startAnimation(anim);
		} else {
			// Collapsing restores the editor as the title's action listener, so Next saves again,
			// then animates using the drawer's negated height and the current margin.
			owner.views.titleEdit.setOnEditorActionListener(owner);
			final BottomMarginAnimation animation = new BottomMarginAnimation(owner,
					owner.views.drawer, -owner.views.drawer.getHeight(),
					owner.layoutParams.bottomMargin, false);
			owner.views.drawer.startAnimation(animation);
		}
	}
}
