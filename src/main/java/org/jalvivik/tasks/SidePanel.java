/*
 * Sectioned list adapter for a side panel, installed as the ListView's own adapter. Its sections
 * are a header panel with a hidden checkbox, the task-list adapter, a "new list" button, a sort
 * divider and the sort-mode adapter. The button's scale and height are animated through the
 * "NewButtonAnim" property. attach registers a layout listener, and the first real layout records
 * the height that the animation scales against. Until that layout, the button is not collapsed and
 * height is still 0.
 */
package org.jalvivik.tasks;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.jalvivik.cppfree.R;
import unnamed.SectionAdapter;

public class SidePanel extends SectionAdapter implements View.OnLayoutChangeListener
{
	private ObjectAnimator showAnimator;
	private ObjectAnimator hideAnimator;

	/**
	 * Panel height taken from the first layout taller than 20 px; setNewButtonAnim multiplies it
	 * by the animated fraction to size the button.
	 */
	private int height;

	/**
	 * Default text colors of the new button, handed to both sub-adapters and restored by
	 * setActivatedState(false).
	 */
	public ColorStateList colors;

	private LayoutInflater inflater;
	private View panelView;
	private TextView nameLabel;
	private CheckBox checkBox;
	private TextView newButton;

	/**
	 * Set only through setEnabledState; read when an animation starts and at first layout.
	 */
	private boolean expanded;
	/**
	 * Decides whether an animation also scales the panel view; fixed as !expanded when each
	 * animation starts, so a later state change does not alter a running one.
	 */
	private boolean showExtras;

	public SidePanel(ListView list, TasksFragment parent, LayoutInflater inflater)
	{
		this.inflater = inflater;

		Resources res = parent.getActivity().getResources();
		String newListstr = res.getString(R.string.ay_panel_new_list);
		String sortBy = res.getString(R.string.ay_sort_by);

		panelView = this.inflater.inflate(R.layout.ay_side_panel_all_list, null);
		nameLabel = (TextView) panelView.findViewById(R.id.mapText);
		checkBox = (CheckBox) panelView.findViewById(R.id.checkBox);
		checkBox.setVisibility(View.GONE);
		parent.onViewSelected(checkBox, 0);
		parent.onViewSelected(panelView, 5);
		// The order of addView and addAdapter calls sets the section order: panel, task lists, new
		// button, sort divider, sort modes.
		addView(panelView);

		TextView newButton = (TextView) this.inflater.inflate(R.layout.ay_list_item_click, null);
		newButton.setText(newListstr);
		newButton.setGravity(Gravity.CENTER_HORIZONTAL);
		this.newButton = newButton;
		colors = newButton.getTextColors();
		addAdapter(new TaskListAdapter(parent, this.inflater, colors));
		parent.onViewSelected(newButton, 1);
		addView(newButton);

		TextView sortText = (TextView) this.inflater.inflate(R.layout.ay_divider_right, null);
		sortText.setText(sortBy);
		addView(sortText);
		addAdapter(new SortModeAdapter(parent, this.inflater, colors));
		parent.onViewSelected(list, 2);

		// Attached only after every section is added, so the list sees the complete item count.
		list.setAdapter(this);

		parent.onAdapterItemSelected(this, 0);
	}

	public void setEnabledState(boolean enabled)
	{
		expanded = enabled;
		panelView.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
	}

	public void animateNewButtonIn()
	{
		if (hideAnimator != null && hideAnimator.isRunning())
			hideAnimator.cancel();

		// Starts from the button's current scale, so reversing a half-finished hide continues from
		// where it stopped; the running hide is cancelled first so two animators do not drive the
		// property at once.
		showAnimator = ObjectAnimator.ofFloat(this, "NewButtonAnim", new float[] { newButton.getScaleY(), 0.0f });
		showAnimator.setDuration(200);
		showExtras = !expanded;
		showAnimator.start();
	}

	public void attach(boolean expanded)
	{
		setEnabledState(expanded);
		// The enabled state is set before the listener is added, so onLayoutChange reads the
		// current expanded value.
		panelView.addOnLayoutChangeListener(this);
	}

	public void animateNewButtonOut()
	{
		if (showAnimator != null && showAnimator.isRunning())
			showAnimator.cancel();

		hideAnimator = ObjectAnimator.ofFloat(this, "NewButtonAnim", new float[] { newButton.getScaleY(), 1.0f });
		hideAnimator.setDuration(200);
		showExtras = !expanded;
		hideAnimator.start();
	}

	public void setActivatedState(boolean value)
	{
		panelView.setActivated(value);
		if (value)
		{
			nameLabel.setTextColor(Color.WHITE);
			checkBox.setTextColor(Color.WHITE);
		}
		else
		{
			nameLabel.setTextColor(colors);
			checkBox.setTextColor(colors);
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// Layouts of 20 px or less are ignored and the listener stays registered; for example, top
		// 100 and bottom 300 give a height of 200, and the listener is removed.
		if (bottom - top > 20)
		{
			v.removeOnLayoutChangeListener(this);
			height = bottom - top;

			if (!expanded)
				panelView.setScaleY(0.0f);

			// The button starts collapsed; setNewButtonAnim later sets its height to height * x.
			newButton.setHeight(0);
		}
	}

	// Setter of the "NewButtonAnim" property driven by the ObjectAnimators above
	@SuppressWarnings("unused")
	public void setNewButtonAnim(float x)
	{
		// With height 200 and x 0.5, the button becomes 100 px tall and half scaled.
		newButton.setScaleY(x);
		newButton.setHeight((int) (height * x));

		if (showExtras)
			panelView.setScaleY(x);
	}
}
