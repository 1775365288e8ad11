/*
 * Describes one agenda query: its type, day range, optional target time and selected id, plus a
 * selection string and a row key. equals compares all of these, with times matched by their
 * millisecond value, and hashCode mixes the same fields.
 */
package com.android.calendar.agenda;

import android.text.format.Time;

import com.android.calendar.CalendarPreferences;

class QueryRequest {
    long rowKey;
    Time time;
    int startDay;
    int endDay;
    String selection;
    int queryType;
    long selectedId;

    public QueryRequest(int queryType) {
        this.queryType = queryType;
        // -1 means no selected event, the value the query handler checks for.
        this.selectedId = -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        QueryRequest that = (QueryRequest) obj;
        if (this.endDay != that.endDay) {
            return false;
        }
        if (this.rowKey != that.rowKey) {
            return false;
        }
        if (this.queryType != that.queryType) {
            return false;
        }
        if (this.startDay != that.startDay) {
            return false;
        }
        if (CalendarPreferences.differ(this.selection, that.selection)) {
            return false;
        }
        if (this.selectedId != that.selectedId) {
            return false;
        }
        // Two times match when they give the same millisecond value, even if their other Time
        // fields differ.
        if (this.time != null) {
            if (that.time == null || this.time.toMillis(false) != that.time.toMillis(false)) {
                return false;
            }
        } else if (that.time != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long temp;
        // Uses the common multiply-by-31 scheme; a null selection or time adds no term at all, and
        // only the low 32 bits of selectedId are mixed in.
        int result = (this.endDay + 31) * 31;
        temp = this.rowKey;
        result = (((result + ((int) (temp ^ (temp >>> 32)))) * 31) + this.queryType) * 31;
        result += this.startDay;
        if (this.selection != null) {
            result = (result * 31) + this.selection.hashCode();
        }
        if (this.time != null) {
            temp = this.time.toMillis(false);
            result = (result * 31) + ((int) (temp ^ (temp >>> 32)));
        }
        return (result * 31) + ((int) this.selectedId);
    }
}
