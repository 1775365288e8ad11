/*
 * Feeds the reminder icon grid in the custom reminder dialog. Cells are recycled: a view passed
 * back in is reused and only its image is replaced, so the grid creates no more views than it
 * shows.
 */
package org.jalvivik.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.calendar.alerts.AlertReceiver;

import org.jalvivik.cppfree.R;

/**
 * Offers one grid cell per entry of AlertReceiver.icons, and each item is its own index.
 */
class ReminderIconAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public ReminderIconAdapter(Context activity) {
        this.inflater = LayoutInflater.from(activity);

    }

    @Override
    public int getCount() {
        return AlertReceiver.icons.length;
    }

    @Override
    public Object getItem(int index) {
        return Integer.valueOf(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup group) {
        ViewGroup gridItem;
        // A new cell is inflated only when there is no recycled view to reuse.
        if (view == null) {
            gridItem = (ViewGroup) inflater
                    .inflate(R.layout.image_square, null);

        } else {
            gridItem = (ViewGroup) view;

        }
        // The cell layout must have an ImageView as its first child; the icon at the same index as
        // the grid position is set on it.
        ImageView image = (ImageView) gridItem.getChildAt(0);
        image.setImageResource(AlertReceiver.icons[index]);
        return gridItem;
    }
}
