package com.android.calendar.day;

/** The event geometry of a day view: minimum event height, hour gap, cell margin and hour height. */
public class EventGeometry {
	public float minEventHeight;
	public float hourGap;
	public int cellMargin;
	public int hourHeight;

	public EventGeometry() {
	}

	public void setMinEventHeight(float minEventHeight) {
		this.minEventHeight = minEventHeight;
	}

	public void setHourGap(float hourGap) {
		this.hourGap = hourGap;
	}

	public void setCellMargin(int cellMargin) {
		this.cellMargin = cellMargin;
	}

	public void setHourHeight(int hourHeight) {
		this.hourHeight = hourHeight;
	}
}
