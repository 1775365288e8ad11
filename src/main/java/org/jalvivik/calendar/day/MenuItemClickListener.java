/*
 * Maps menu item ids to controller requests. Ids 5, 7 and 8 send requests of types 4, 8 and 16 for
 * mSelectedEvent and do nothing when no event is selected. Id 6 requests a new event starting at
 * the selected time. Ids 2 and 3 first move mSelectionTime to the long-press time and then send
 * type 32 with a last argument of 1 or 2. The handler returns true for these ids and false for any
 * other.
 */
package org.jalvivik.calendar.day;

import android.view.MenuItem;

import com.android.calendar.CalendarPreferences;

class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

	final DayViewBase dayView;
	MenuItemClickListener(DayViewBase dayViewBase) {
		dayView = dayViewBase;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		long selectedTime = 0;
		switch (item.getItemId()) {
		case 5:
			if (dayView.mSelectedEvent != null) {
				dayView.mController.sendEventRelatedEvent(this, 4L, dayView.mSelectedEvent.id, //
					dayView.mSelectedEvent.startMillis, dayView.mSelectedEvent.endMillis, 0, 0, -1L);
			}
			break;
		case 7:
			if (dayView.mSelectedEvent != null) {
				dayView.mController.sendEventRelatedEvent(this, 8L, dayView.mSelectedEvent.id, //
					dayView.mSelectedEvent.startMillis, dayView.mSelectedEvent.endMillis, 0, 0, -1L);
			}
			break;
		case 8:
			if (dayView.mSelectedEvent != null) {
				dayView.mController.sendEventRelatedEvent(this, 16L, //
					dayView.mSelectedEvent.id, dayView.mSelectedEvent.startMillis, dayView.mSelectedEvent.endMillis, 0, 0, -1L);
			}
			break;
		case 6:
			// selectedTime here holds the end time. It is the start plus the int stored under that
			// preference key, with 3600000 ms (one hour) passed as the third argument; a 9:00
			// start with that value gives a 10:00 end.
			long startMillis = dayView.getSelectedTimeInMillis();
			selectedTime = startMillis + CalendarPreferences.getIntPreference(dayView.mContext, //
				"preferences_default_event_length2", 3600000);
			dayView.mController.sendEventRelatedEvent(this, 1L, //
				-1L, startMillis, selectedTime, 0, 0, -1L);
			break;
		case 2:
			dayView.mSelectionTime.set(dayView.mLongPressMillis);
			dayView.mController.sendEvent(this, 32L, dayView.mSelectionTime, null, -1L, 1);
			break;
		case 3:
			dayView.mSelectionTime.set(dayView.mLongPressMillis);
			dayView.mController.sendEvent(this, 32L, dayView.mSelectionTime, null, -1L, 2);
			break;
		default:
			return false;
		}
		return true;
	}

}
