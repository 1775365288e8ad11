package org.jalvivik.tasks;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.utils.ColorPalette;

/**
 * An adapter listing tasks and day separators, with drag-and-drop moving of tasks.
 */
public final class TaskAdapter extends TaskAgendaAdapter implements View.OnDragListener, View.OnLongClickListener, AbsListView.OnScrollListener {
    /**
     * Translucent blue used by highlightPaint.
     */
    private static final int highlightColor = Color.argb(153, 51, 181, 229);
    // The left and right padding applied to the fields of each task row.
    private static Rect itemPadding = new Rect();
    // The time of the last row swap (used to debounce further moves).
    long lastSwapTime;
    // Whether the placeholder row last moved down.
    boolean movingDown;
    // The placeholder row shown where the dragged task would be dropped.
    TaskBlankView blankView;
    // The placeholder entry of the current drag, or null before any drag.
    ListEntry draggedRow;
    // The indent per depth level; scaled by the display density in the constructor.
    private int baseIndent = 28;
    // 0 reorders tasks, 2 drops tasks onto days, 1 allows neither.
    public int dragMode;
    private View.OnClickListener toggleClickListener = new TaskPopupClickListener(this);
    // Handles clicks on popup menu items.
    PopupMenu.OnMenuItemClickListener menuItemListener = new TaskPopupMenuItemListener(this);
    // Called when the popup menu is dismissed.
    PopupMenu.OnDismissListener dismissListener = new TaskPopupDismissListener(this);
    /**
     * The TaskMoveListener that gets notified when a dragged task is dropped.
     */
    private TaskMoveListener moveListener;
    /**
     * The colors indexed by task priority.
     */
    private int[] levelColors;
    /**
     * The x offset of the check target's center, used to derive the drop level.
     */
    private int dragOffsetX;
    Task pendingTask;
    /**
     * The width of the entire container.
     */
    private int containerWidth;
    /**
     * A LayoutInflater.
     */
    private LayoutInflater inflater;
    /**
     * A listener that is notified when a task's completion status is toggled.
     */
    private CompoundButton.OnCheckedChangeListener checkListener;
    /**
     * The Resources available to the app.
     */
    Resources appResources;
    /**
     * The id of the task that is currently being dragged, or -100 if none.
     */
    private long draggedTaskId = -100;
    /**
     * The indentation level of the row that is targeted to be dropped.
     */
    int dropLevel;
    /**
     * 98, scaled by the display density in the constructor.
     */
    int scrollEdgeHeight = 98;
    /**
     * The fragment that owns this adapter.
     */
    TaskEditorView fragment;
    /**
     * The index of the placeholder row, kept while the rows are rebuilt.
     */
    private int savedIndex = -1;
    /**
     * The activity in which this view is contained.
     */
    Activity activity;
    /**
     * The scrolling direction when dragging a task up/down.
     */
    int scrollDirection;
    /**
     * The ListView that contains this view.
     */
    ListView listView;
    /**
     * The indent per depth level, in pixels.
     */
    int indentWidth;
    /**
     * Whether a drop may currently be applied.
     */
    boolean dragActive;
    /**
     * The static block below runs after highlightColor is assigned only because that field is
     * declared earlier; moving the block above it would leave the paint with color 0.
     */
    static final Paint highlightPaint = new Paint();

    static {
        highlightPaint.setColor(highlightColor);
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Read from a freshly inflated title, so it holds the layout's flags without strike-through;
     * bindTaskView starts from it so a recycled completed row does not keep the line.
     */
    private int titlePaintFlags;

    public View.OnDragListener dragListener = new TaskDragListener(this);

    /**
     * Constructs a new TaskAdapter user the given parameters.
     *
     * @param listView         The ListView that contains this view.
     * @param fragment         The fragment in which this view is contained.
     * @param containerWidth   The width of the entire container.
     * @param inflater         A LayoutInflater.
     * @param checkListener    A listener that is notified when a task's completion status is toggled.
     */
    public TaskAdapter(ListView listView, TaskEditorView fragment, int containerWidth,
                       LayoutInflater inflater, CompoundButton.OnCheckedChangeListener checkListener) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.containerWidth = containerWidth;
        this.inflater = inflater;
        this.checkListener = checkListener;
        fragment.onViewSelected(listView, 4);
        activity = fragment.getActivity();
        appResources = activity.getResources();
        // The density is truncated to a whole number, so 2.0 gives a 56 px indent and a width of
        // 196, while 1.5 leaves 28 and 98.
        int scaleFactor = (int) appResources.getDisplayMetrics().density;
            baseIndent = baseIndent * scaleFactor;
            scrollEdgeHeight = scrollEdgeHeight * scaleFactor;
        levelColors = ColorPalette.getColors(activity);
        fragment.onAdapterItemSelected(this, 2);
        this.listView = listView;
        this.listView.setAdapter(this);
        this.listView.setOnDragListener(dragListener);
        this.listView.setOnScrollListener(this);
    }

    /**
     * Updates the indentation level at which a dragged task would be inserted.
     *
     * @param level The requested level; it is clamped to what the neighbouring rows allow.
     */
    void updateDropLevel(int level) {
        // The level is limited to one deeper than the row above and no shallower than the row
        // below, so the row below keeps a valid parent. With depth 2 above and 1 below, a request
        // of 5 becomes 3 and a request of 0 becomes 1. The first row is always level 0. The
        // neighbouring rows are read as tasks.
        final int row = rows.indexOf(draggedRow);
        if (row == 0) {
            if (dropLevel != 0) {
                dropLevel = 0;
                blankView.invalidate();
            }
        } else {
            int minLevel = ((Task) rows.get(row - 1).data).depth;
            int maxLevel = 0;
            if (row != rows.size() - 1)
                maxLevel = ((Task) rows.get(row + 1).data).depth;
            if (level > minLevel + 1) level = minLevel + 1;
            if (level < maxLevel) level = maxLevel;
            // Redraws only on change, since this runs on every drag move.
            if (level != dropLevel) {
                dropLevel = level;
                blankView.invalidate();
            }
        }
    }

    /**
     * Returns the task associated with the given view.
     *
     * @param view The view whose task is of interest.
     */
    public static Task taskOf(View view) {
        // The view's tag must be a TaskViewHolder, or the cast fails.
        return (Task) ((TaskViewHolder) view.getTag()).format.data;
    }


    /**
     * Determines whether the given drag event represents a task.
     *
     * @param event The drag event being inspected.
     * @return True if a task is being dragged.
     */
    boolean isTaskDrag(DragEvent event) {
        // The local state is the Task passed to startDrag in onLongClick; task-list drags carry a
        // TaskListItem and are rejected.
        return event.getLocalState() instanceof Task;
    }

    /**
     * Handles the given drag event when being dragged over a day row.
     *
     * @param view  The View in which the event occurred.
     * @param event The drag event being handled.
     * @return True if the event was handled successfully.
     */
    private boolean onDayDrag(View view, DragEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning false here stops this view from receiving the rest of the drag, so
                // rows take part only in day-drop mode.
                if (isTaskDrag(event) && dragMode == 2)
                    handled = true;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                view.setActivated(true);
                handled = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                view.setActivated(false);
                handled = true;
                break;
            case DragEvent.ACTION_DROP:
                long id = taskOf(view).taskId;
                // The task under the drop point is passed as the second argument, with -1 as the
                // third.
                moveListener.onTaskMoved(draggedTaskId, id, -1);
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Binds the given task to the given view, rebuilding the view if necessary.
     *
     * @param view The view to hold the task.
     * @param row  The row containing task data.
     * @return The view holding the task.
     */
    private View bindTaskView(View view, ListEntry row) {
        Task task = (Task) row.data;
        if (view == null) view = newTaskView();
        TaskViewHolder holder = (TaskViewHolder) view.getTag();
        holder.format = row;
        // The listener is detached while the recycled checkbox is set, so binding never reports a
        // toggle to checkListener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(task.isCompleted());
        holder.checkBox.setOnCheckedChangeListener(checkListener);
        holder.titleView.setText(task.title);
        holder.priorityView.setBackgroundColor(levelColors[task.priority]);
        view.setId((int) task.taskId);
        // Up to two detail lines are filled in order: the notes, then detailText when sortMode is
        // 1 or text otherwise. Slots left unused are hidden after the switch.
        int dateIdx = 0;
        if (!task.notes.isEmpty()) {
            holder.dateViews[dateIdx].setVisibility(View.VISIBLE);
            holder.dateViews[dateIdx].setText(task.notes);
            dateIdx++;
        }
        if (sortMode == 1) {
            if (row.detailText != null) {
                holder.dateViews[dateIdx].setVisibility(View.VISIBLE);
                holder.dateViews[dateIdx].setText(row.detailText);
                dateIdx++;
            }
        } else {
            if (row.text != null) {
                holder.dateViews[dateIdx].setVisibility(View.VISIBLE);
                holder.dateViews[dateIdx].setText(row.text);
                dateIdx++;
            }
        }
        int flags = titlePaintFlags;
        if (task.isCompleted() && sortMode != -1)
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        holder.titleView.setPaintFlags(flags);
        holder.dateViews[0].setPaintFlags(flags);
        holder.dateViews[1].setPaintFlags(flags);
        if (task.isCompleted())
            holder.container.setBackgroundDrawable(holder.completedIcon);
        else
            holder.container.setBackgroundDrawable(holder.uncompletedIcon);
        switch (sortMode) {
            case 0:
            case 2:
            case 3:
            case 5:
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.priorityView.getLayoutParams();
                // Depth indents via the priority view's right margin, for example depth 3 at 45 px
                // gives 135. Layout is requested only when the margin changes.
                if (params.rightMargin != task.depth * indentWidth) {
                    params.rightMargin = task.depth * indentWidth;
                    holder.priorityView.requestLayout();
                }
                break;
            case 1:
            case 4:
            case 6:
                params = (LinearLayout.LayoutParams) holder.priorityView.getLayoutParams();
                if (params.rightMargin != 0) {
                    params.rightMargin = 0;
                    holder.priorityView.requestLayout();
                }
                break;
        }
        for (int i = dateIdx; i < 2; i++) {
            holder.dateViews[i].setVisibility(View.GONE);
        }
        return view;
    }
    void updateDragPosition(DragEvent event) {
        // The float division truncates toward zero: with indentWidth 56 and dragOffsetX 42, x =
        // 170 gives 128 / 56 = 2.28, so level 2. Out-of-range levels are clamped by
        // updateDropLevel.
        int level = (int) ((event.getX() - dragOffsetX) / indentWidth);
        if (level != dropLevel) {
            updateDropLevel(level);
        }
    }
    public static boolean isTaskView(View view) {
        return view.getTag() instanceof TaskViewHolder;
    }


    /**
     * Handles drag events over a task row while reordering.
     *
     * @param view  The View in which the event occurred.
     * @param event The drag event being handled.
     * @return True if the event was handled successfully.
     */
    private boolean onTaskDrag(View view, DragEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                if (isTaskDrag(event) && dragMode == 0)
                    handled = true;
                break;
            case DragEvent.ACTION_DROP:
                // The drop is applied only while dragActive is set; otherwise false is returned.
                handled = applyDrop();
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                updateDragPosition(event);
                // Moves within 50 ms of the placeholder's last swap are ignored, so the row that
                // just slid under the pointer does not swap straight back.
                if (System.currentTimeMillis() - lastSwapTime < 50)
                {
                    handled = true;
                    break;
                }
                // movingDown gives hysteresis: on the way up the placeholder jumps below this row
                // once the pointer is in the bottom band, one placeholder high; on the way down it
                // jumps above the row from the top band. It is removed before the target is looked
                // up, because removal shifts the indices.
                if (!movingDown && event.getY() > (view.getHeight() - blankView.getHeight())) {
                    int node = rows.indexOf(draggedRow);
                    rows.remove(node);
                    node = rows.indexOf(((TaskViewHolder) view.getTag()).format);
                    rows.add(node + 1, draggedRow);
                    // Re-clamps the current level against the new neighbours.
                    updateDropLevel(dropLevel);
                    notifyDataSetChanged();
                } else if (movingDown && event.getY() < blankView.getHeight()) {
                    int node = rows.indexOf(draggedRow);
                    rows.remove(node);
                    node = rows.indexOf(((TaskViewHolder) view.getTag()).format);
                    rows.add(node, draggedRow);
                    updateDropLevel(dropLevel);
                    notifyDataSetChanged();
                }
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Inflates and returns a day separator view.
     *
     * @return The new day separator view.
     */
    private View newDayView() {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ay_task_day_separator, null);
        new TaskDateViewHolder(this, view);
        return view;
    }

    /**
     * Inflates and returns a view representing a Task.
     *
     * @return The new task view.
     */
    private View newTaskView() {
        View view = inflater.inflate(R.layout.ay_task_item, null);
        TaskViewHolder holder = new TaskViewHolder(this, view);
        // itemPadding is static: the tasks screen sets it through setItemPadding; until then, as
        // when cleared tasks is the first screen, rows get none.
        holder.fieldsGroup.setPadding(itemPadding.left, 0, itemPadding.right, 0);
        fragment.onViewSelected(holder.checkBox, 6);
        holder.checkTarget.setOnLongClickListener(this);
        holder.container.setOnDragListener(this);
        titlePaintFlags = holder.titleView.getPaintFlags();
        // INVISIBLE keeps the button's space, so rows line up the same in every mode.
        if (sortMode == -1)
            holder.subMenuButton.setVisibility(View.INVISIBLE);
        else
            holder.subMenuButton.setOnClickListener(toggleClickListener);
        return view;
    }

    /**
     * Applies the drop of the dragged task: finds its new parent and sibling
     * and notifies the move listener.
     *
     * @return True if the drop was applied.
     */
    final boolean applyDrop() {
        long parent_id = -1;
        long prec_id = -1;
        int origin = 0;
        boolean result = false;
        if (dragActive) {
            // Parent and sibling stay -1 when the placeholder is first in sortMode 0, that is, a
            // root task at the top.
            int position = rows.indexOf(draggedRow);
            if (position != origin || sortMode != origin) {
                if (dropLevel != origin) {
                    int row = position - 1;
                    while (row >= origin) {
                        // The parent is the nearest row above that is shallower than the drop
                        // level. Level 0 has no parent.
                        if (((Task) rows.get(row).data).depth < dropLevel) {
                            parent_id = ((Task) rows.get(row).data).taskId;
                            break;
                        }
                        --row;
                    }
                }
                int i;
                // In sortMode 0 the sibling is the nearest row above at the same depth, and in
                // other modes the nearest row below. Either scan stops at a shallower row, which
                // leaves the parent's subtree. For example, with A(0), B(1), C(2) above and level
                // 1, the parent is A and the sibling is B.
                if (sortMode == origin) {
                    i = position - 1;
                    while (true) {
                        if (i < origin) {
                            break;
                        }

                        if (((Task) rows.get(i).data).depth == dropLevel) {
                            prec_id = ((Task) rows.get(i).data).taskId;
                            break;
                        }

                        if (((Task) rows.get(i).data).depth < dropLevel) {
                            break;
                        }

                        // Decrement i
                        i -= 1;
                    }
                } else {
                    i = position + 1;
                    while (true) {
                        if (i < rows.size()) {
                            if (((Task) rows.get(i).data).depth == dropLevel) {
                                prec_id = ((Task) rows.get(i).data).taskId;
                                break;
                            }

                            if (((Task) rows.get(i).data).depth < dropLevel) {
                                break;
                            }

                            i += 1;
                        } else {
                            break;
                        }
                    }
                }
            }

            moveListener.onTaskMoved(draggedTaskId, parent_id, prec_id);

            // -100 marks that no task is being dragged.
            draggedTaskId = -100;
            result = true;
        }
        return result;
    }


    public int findDayPosition(long day) {
        int position = -1;
        for (ListEntry data : rows) {
            if (data.type == 1 && ((DateRangeLabel) data.data).timestamp == day) {
                position = rows.indexOf(data);
                break;
            }
        }
        return position;
    }

    public void setItemPadding(Rect padding) {
        // Static, so one padding is shared by every TaskAdapter.
        this.itemPadding = padding;
    }
    @Override
    public void setTasks(ArrayList<TaskAccount> folders, int sortMode) {
        Task parent = null;
        Task task = null;
        int idx = -1;
        // When a drag is in progress across a reload, the dragged task is detached from its parent
        // so the rebuilt rows do not show it, or its subtree, beside the placeholder. It is
        // reattached at the same child index afterwards.
        if (draggedRow == null || rows.indexOf(draggedRow) == -1) {
            savedIndex = -1;
        } else {
            savedIndex = rows.indexOf(draggedRow);
            for (TaskAccount folder : folders) {
                for (TaskList item : folder.tasks) {
                    task = item.findTaskById(draggedTaskId);
                    if (task != null) {
                        parent = task.parent;
                        idx = parent.children.indexOf(task);
                        parent.children.remove(task);
                        break;
                    }
                }
                // The inner break leaves only the list loop, so this stops the folder loop.
                if (task != null) {
                    break;
                }
            }
        }
        super.setTasks(folders, sortMode);
        if (savedIndex != -1) {
            // Clamped to the new row count: a saved index of 12 with 8 rows appends the
            // placeholder at 8.
            savedIndex = Math.min(rows.size(), savedIndex);
            if (parent != null) {
                parent.children.add(idx, task);
                Log.e("Pe", "Drag event recovered!");
            }
            rows.add(savedIndex, draggedRow);
        }
    }

    public void setMoveListener(TaskMoveListener moveListener) {
        this.moveListener = moveListener;
    }
    @Override
    protected void rebuildRows() {
        super.rebuildRows();
        // The indents of headerCount levels are capped at half the container. For example, 12
        // levels at 56 px in a 1080 px container need 672 > 540, so each gets 540 / 12 = 45. When
        // headerCount is 0, baseIndent is kept, with no division.
        if (headerCount * baseIndent > containerWidth / 2) {
            indentWidth = containerWidth / 2 / headerCount;
        } else {
            indentWidth = baseIndent;
        }
    }
    @Override
    public View getView(int position, View view, ViewGroup container) {
        ListEntry row = rows.get(position);
        switch (row.type) {
            case 0:
                return bindTaskView(view, row);
            case 1:
                return bindDayView(view, row);
            case 2:
                // Every placeholder row returns the one shared blankView, so only one may be in
                // rows at a time.
                return blankView;
        }
        return null;
    }

    private View bindDayView(View view, ListEntry row) {
        DateRangeLabel label = (DateRangeLabel) row.data;
        if (view == null) {
            view = newDayView();
        }
        TaskDateViewHolder holder = (TaskDateViewHolder) view.getTag();
        holder.dateView.setText(label.title);
        holder.dayView.setText(label.timeText);
        return view;
    }
    @Override
    public boolean onDrag(View view, DragEvent event) {
        if (dragMode == 0) {
            return onTaskDrag(view, event);
        } else if (dragMode == 2) {
            return onDayDrag(view, event);
        }
        // In mode 1, rows refuse the drag.
        return false;
    }
    @Override
    public boolean onLongClick(View view) {
        // Sort modes 0 and 3 allow reordering, 2 and 5 allow dropping on a day, and any other mode
        // allows neither.
        if (sortMode == 0 || sortMode == 3) {
            dragMode = 0;
        } else if (sortMode == 5 || sortMode == 2) {
            dragMode = 2;
        } else {
            dragMode = 1;
        }
        // The long-clicked view is the check target, whose tag must be a TaskViewHolder.
        TaskViewHolder holder = (TaskViewHolder) view.getTag();
        int node = rows.indexOf(holder.format);
        draggedRow = holder.format;
        Task task = (Task) holder.format.data;
        draggedTaskId = task.taskId;
        int count = rows.size();
        rows.remove(node);
        // The subtree is every following task row deeper than the dragged task, and it is removed
        // with it.
        while (rows.size() > node && rows.get(node).type == 0 && ((Task) rows.get(node).data).depth > task.depth) {
            rows.remove(node);
        }
        int show = count - rows.size();
        // show counts the task plus its subtree, so one with two descendants gives 3. The title is
        // HTML-escaped so Html.fromHtml shows it literally, and it is changed before startDrag
        // because the shadow is drawn from this container.
        if (show != 1) {
            String title = TextUtils.htmlEncode(holder.titleView.getText().toString());
            String str = "<b>" + activity.getString(R.string.ay_tasks_move_more).replace("%s", Integer.toString(show)) + " </b>";
            holder.titleView.setText(Html.fromHtml(str + title));
        }
        draggedRow = new ListEntry(this, 2, null);
        rows.add(node, draggedRow);
        // The check target's center relative to the container's padding: left 20, right 80 and
        // padding 8 give 42.
        dragOffsetX = ((holder.checkTarget.getRight() - holder.checkTarget.getLeft()) / 2 + holder.checkTarget.getLeft()) - holder.container.getPaddingLeft();
        blankView = new TaskBlankView(this, activity, holder.container);
        notifyDataSetChanged();
        holder.container.setSelected(true);
        return holder.container.startDrag(null, new TaskDragShadowBuilder(this, holder.container), holder.format.data, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView container, int state) {
        // Each time a scroll settles, the list moves one more item in scrollDirection, so it keeps
        // stepping until the direction is reset to 0.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (scrollDirection == -1) {
                listView.smoothScrollByOffset(-1);
            } else if (scrollDirection == 1) {
                listView.smoothScrollByOffset(1);
            }
        }
    }

    @Override
    public void onScroll(AbsListView container, int first, int visible, int total) { }
}
