/*
 * Posted to collapse the task editor drawer after a delay, it builds a bottom-margin animation and
 * registers that animation as its own listener.
 */
package org.jalvivik.tasks;

class CollapseEditorRunnable implements Runnable
{
	final TaskAdder owner;

	CollapseEditorRunnable(TaskAdder taskAdderText)
	{
		this.owner = taskAdderText;
	}

	@Override
	public void run()
	{
		// The animation is built from the drawer's negated height and the current bottom margin,
		// with false as the last argument.
		final BottomMarginAnimation animation = new BottomMarginAnimation(owner,
				owner.views.drawer, -owner.views.drawer.getHeight(),
				owner.layoutParams.bottomMargin, false);
		animation.setAnimationListener(animation);
		owner.views.drawer.startAnimation(animation);
	}
}
