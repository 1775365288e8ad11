package org.jalvivik.tasks;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.TaskList;

/**
 * An adapter used to display task lists, grouped under their folders, in a navigation list.
 */
public class TaskListAdapter extends BaseAdapter implements View.OnTouchListener {
	private static final String TAG = TaskListAdapter.class.getName();
	/**
	 * Row kinds, held in TaskListItem.type: 0 is a folder, 1 a task list and 2 the drag
	 * placeholder.
	 */
	ArrayList<TaskListItem> rows = new ArrayList();
	TaskListCallback orderListener;
	int dragY;
    boolean movingDown;
	private Activity activity;
	private ColorStateList textColors;
	private LayoutInflater inflater;
	long selectedId;
	/**
	 * The id of the task list that should be "disabled".
	 */
	long disabledId = -1;
	/**
	 * List of all folders.
	 */
	ArrayList<TaskAccount> folders = new ArrayList();
    long lastDropTime;
    TaskList draggedItem;
    TaskListItem dragRow;
    View blankView;
    /**
	 * The drag event listener that listens to task list items.
	 */
	private View.OnDragListener dragListener = new TaskListDragListener(this);
    /**
     * Translucent blue highlight color.
     */
    static final int highlightColor = Color.argb(153, 51, 181, 229);
    /**
     * The coordinates at which the last drag was started.
     */
    public int downY;
    public int downX;

	/**
	 * Constructs a new Tasks user the  given parameters.
	 *
	 * @param fragment The fragment in which this view is contained.
	 * @param inflater A LayoutInflater.
	 */
	public TaskListAdapter(TaskEditorView fragment, LayoutInflater inflater, ColorStateList textColors) {
		this.activity = fragment.getActivity();
		this.inflater = inflater;
		this.textColors = textColors;
		fragment.onAdapterItemSelected(this, 1);
	}

	/**
	 * Inflates and returns a view representing a task list.
	 *
	 * @return The new task list view.
	 */
	private View inflateItemView() {
		View view = inflater.inflate(R.layout.ay_tasklist_item, null);
		TaskListItemViewHolder holder = new TaskListItemViewHolder(this, view);
		// A press on the handle starts the drag at once, in onTouch.
		holder.dragHandle.setOnTouchListener(this);
        view.setOnDragListener(dragListener);
		return view;
	}

	/**
	 * Inflates and returns a view representing a folder.
	 *
	 * @return The new folder view.
	 */
	private View inflateFolderView() {
		View view = inflater.inflate(R.layout.ay_divider_right, null);
		view.setTag(new TaskListViewHolder(this, view));
		// The header consumes taps itself, so they do not act as list item clicks.
		view.setClickable(true);
		return view;
	}

	/**
	 * A boolean value indicating whether the given view represents a task list.
	 *
	 * @param view The view to be inspected.
	 * @return True if the view represents a task list.
	 */
	public boolean isItemView(View view) {
		return view.getTag() instanceof TaskListItemViewHolder;
	}

	/**
	 * Returns the item associated with the given view.
	 *
	 * @param view The view whose item is to be found.
	 */
	public TaskList itemOf(View view) {
		return (TaskList) ((TaskListItemViewHolder) view.getTag()).item.value;
	}


	/**
	 * Rebuilds the list of rows from the folders and their task lists.
	 */
	private void rebuildRows() {
        // Each folder is followed by its lists. updateOrder treats a folder row as the end of the
        // neighbouring lists.
        rows.clear();
        for (TaskAccount folder : folders)
        {
            rows.add(new TaskListItem(this, 0, folder));
            for (TaskList item : folder.tasks) {
                rows.add(new TaskListItem(this, 1, item));
            }
        }
	}

	/**
	 * Computes a new order for the dragged task list from its neighbours
	 * and notifies the order listener.
	 */
	final void updateOrder(TaskListItem item) {
		// The new order is the midpoint of the orders of the list rows on either side. An open
		// side is placed 2000 away from the other, or clamped to the int limit. Example: 3000 and
		// 5000 give 4000; nothing above and 5000 below gives 3000 and 5000, so 4000. A lone list
		// gets Integer.MAX_VALUE - 1000.
		int firstPos = rows.indexOf(item);
		int firstOrder = Integer.MIN_VALUE;
		int secondOrder = Integer.MAX_VALUE;
        if (firstPos > 0 && rows.get(firstPos - 1).type == 1)
        {
            TaskList neighbour = (TaskList) rows.get(firstPos - 1).value;
            firstOrder = neighbour.order;
        }
        if (firstPos + 1 < rows.size() && rows.get(firstPos + 1).type == 1)
        {
            TaskList neighbour = (TaskList) rows.get(firstPos + 1).value;
            secondOrder = neighbour.order;
        }
        if (firstOrder == Integer.MIN_VALUE)
        {
            if (secondOrder < Integer.MIN_VALUE + 2000)
            {
                firstOrder = Integer.MIN_VALUE;
            }
            else
            {
                firstOrder = secondOrder - 2000;
            }
        }
        if (secondOrder == Integer.MAX_VALUE)
        {
            if (firstOrder > Integer.MAX_VALUE - 2000)
            {
                secondOrder = Integer.MAX_VALUE;
            }
            else
            {
                secondOrder = firstOrder + 2000;
            }
        }
		// A gap under 10 tells the listener that the orders need spreading out.
		boolean recalculate = (secondOrder - firstOrder) < 10;
		// The sum is done in long, so two large orders do not overflow.
		long newOrder = ((long) firstOrder + (long) secondOrder) / 2;
		// The id comes from draggedItem, since item is the placeholder row.
		orderListener.onItemChanged(draggedItem.taskListId, (int) newOrder, recalculate);
	}

	/**
	 * Binds the given folder to the given view, rebuilding the view if
	 * necessary.
	 *
	 * @param container The view to hold the folder.
	 * @param row       The row containing folder data.
	 * @return The view holding the folder.
	 */
	private View bindFolderView(View container, TaskListItem row) {
		TaskAccount folder = (TaskAccount) row.value;
		if (container == null) {
			container = inflateFolderView();
		}
		TaskListViewHolder holder = (TaskListViewHolder) container.getTag();
		holder.textView.setText(folder.name);
		return container;
	}

	/**
	 * Binds the given task list to the given view, rebuilding the view if necessary.
	 *
	 * @param container The view to hold the task list.
	 * @param row       The row containing task list data.
	 * @return The view holding the task list.
	 */
	private View bindItemView(View container, TaskListItem row) {
		TaskList item = (TaskList) row.value;
		if (container == null) {
			container = inflateItemView();
		}
		TaskListItemViewHolder holder = (TaskListItemViewHolder) container.getTag();
		holder.mapTextView.setText(item.name);
		// Reset on every bind because views are recycled; onTouch reads it.
		holder.item = row;
		container.setActivated(item.taskListId == selectedId);
		holder.mapTextView.setEnabled(item.taskListId != disabledId);
		// The white text applies only to the selected list, and only while it is not disabled.
		if (item.taskListId != selectedId || item.taskListId == disabledId) {
			holder.mapTextView.setTextColor(textColors);
		} else {
			holder.mapTextView.setTextColor(Color.WHITE);
		}
		return container;
	}

	/**
	 * Rebuilds the rows and refreshes the list.
	 */
	public void refresh() {
		rebuildRows();
		notifyDataSetChanged();
	}

	/**
	 * Sets the id of the currently selected task list id.
	 */
	public void setSelectedId(long itemId) {
		selectedId = itemId;
		notifyDataSetChanged();
	}

	/**
	 * Sets the folders to be rendered in the list.
	 */
	public void setFolders(ArrayList<TaskAccount> folders) {
		this.folders = folders;
		refresh();
	}

	/**
	 * Sets the listener to be notified when list order is changed.
	 */
	public void setOrderListener(TaskListCallback orderListener) {
		this.orderListener = orderListener;
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position).value;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the row kinds 0 to 2 returned by getItemViewType.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).type;
	}


	@Override
	public View getView(int position, View container, ViewGroup parent) {
		TaskListItem row = rows.get(position);
		switch (row.type) {
		case 0:
			return bindFolderView(container, row);
		case 1:
			return bindItemView(container, row);
		case 2:
			return blankView;
		}
		return null;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getX();
			downY = (int) event.getY();
			TaskListItemViewHolder holder = (TaskListItemViewHolder) view.getTag();
			TaskListItem row = new TaskListItem(this, 2, null);
            dragRow = row;
            draggedItem = (TaskList) holder.item.value;
            // The list's row is replaced by a placeholder, which also becomes the drag's local
            // state.
            rows.set(rows.indexOf(holder.item), row);
			// Created once and sized to the first touched row.
			if (blankView == null)
				blankView = new TaskListBlankView(this, activity, holder.itemView);
			notifyDataSetChanged();
			view.startDrag(null, new TaskListDragShadowBuilder(this, holder.itemView), row, 0);
		}
		// Returning false lets the touch reach other handlers.
		return false;
	}
}
