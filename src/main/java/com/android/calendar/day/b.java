package com.android.calendar.day;

/** The event geometry of a day view: minimum event height, hour gap, cell margin and hour height. */
public class b {
	public float minEventHeight;
	public float hourGap;
	public int cellMargin;
	public int hourHeight;

	public b() {
	}

	public void b(float minEventHeight) {
		this.minEventHeight = minEventHeight;
	}

	public void a(float hourGap) {
		this.hourGap = hourGap;
	}

	public void a(int cellMargin) {
		this.cellMargin = cellMargin;
	}

	public void c(int hourHeight) {
		this.hourHeight = hourHeight;
	}
}
