/*
 * Joins fixed views and child adapters into one ListView adapter, in the order they were added to
 * parts. Every position-based call walks parts and subtracts each part's size until the position
 * falls inside one part. A View is always one row, and an adapter counts as its current
 * getCount(). One shared observer is registered on every added adapter and forwards its changes as
 * a change of the whole list. View types from each adapter are shifted past those of earlier
 * adapters so they cannot collide, and single views report IGNORE_ITEM_VIEW_TYPE.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * One list adapter made of single views and adapters, in the order they were added. Single
 * views are not list-clickable and never recycled; a change in a part refreshes the whole.
 */
public class SectionAdapter extends BaseAdapter {
    /**
     * Holds View and ListAdapter objects mixed together, and their order sets the position order.
     */
    private final ArrayList<Object> parts = new ArrayList<Object>();
    /**
     * A change in any child adapter is re-sent from this adapter, so the list recomputes counts
     * and offsets across every part.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        parts.add(view);
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        parts.add(adapter);
        // Registering here is what lets later changes in this adapter's data reach the list
        // through observer.
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object part : parts) {
            // For example, a view, an adapter with 3 rows and another view give 1 + 3 + 1 = 5.
            count += part instanceof View ? 1 : ((ListAdapter) part).getCount();
        }
        return count;
    }

    /** Walks the parts to the one holding position; returns its offset into it, -1 for a view. */
    private int locate(int position, Object[] found) {
        // found is a one-slot out-parameter so the part and the offset come back together. With
        // parts [view, adapter of 3], position 2 skips the view (size 1), becomes 1, and 1 < 3
        // returns offset 1 in the adapter. A position at or past the total throws.
        for (Object part : parts) {
            int size = part instanceof View ? 1 : ((ListAdapter) part).getCount();
            if (position < size) {
                found[0] = part;
                return part instanceof View ? -1 : position;
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Object getItem(int position) {
        Object[] part = new Object[1];
        int offset = locate(position, part);
        return offset < 0 ? part[0] : ((ListAdapter) part[0]).getItem(offset);
    }

    @Override
    public long getItemId(int position) {
        Object[] part = new Object[1];
        int offset = locate(position, part);
        // A single view has no id of its own, so its overall position serves as its id.
        return offset < 0 ? position : ((ListAdapter) part[0]).getItemId(offset);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] part = new Object[1];
        int offset = locate(position, part);
        // convertView goes only to child adapters; a fixed view is returned as it is.
        return offset < 0 ? (View) part[0] : ((ListAdapter) part[0]).getView(offset, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1, so the count stays at least 1 even with no adapters, which AbsListView
        // requires.
        int count = 1;
        for (Object part : parts) {
            if (part instanceof ListAdapter) {
                count += ((ListAdapter) part).getViewTypeCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int base = 0;
        for (Object part : parts) {
            if (part instanceof View) {
                if (position == 0) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                position--;
                continue;
            }
            ListAdapter adapter = (ListAdapter) part;
            if (position < adapter.getCount()) {
                int type = adapter.getItemViewType(position);
                // Negative types pass through unshifted. Others are offset by the type counts of
                // earlier adapters: if the first adapter has 2 types, type 1 of the second becomes
                // 3.
                return type < 0 ? type : base + type;
            }
            position -= adapter.getCount();
            base += adapter.getViewTypeCount();
        }
        // Reached only for a position past the end.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Single views are disabled (see isEnabled), so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Object[] part = new Object[1];
        int offset = locate(position, part);
        // An offset of -1 marks a single view, which is always reported as disabled.
        return offset >= 0 && ((ListAdapter) part[0]).isEnabled(offset);
    }
}
