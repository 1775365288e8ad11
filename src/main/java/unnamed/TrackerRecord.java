/*
 * Holds one tracker row as dialogs show it: the record id, the event id that was resolved, that
 * event's title and the row's state. toString gives the title.
 */
package unnamed;

class TrackerRecord {
   final TimeTrackerController owner;
   long eventId;
   long recordId;
   String title;
   int state;

   public TrackerRecord(TimeTrackerController owner, long recordId, long eventId, String title, int state) {
      this.owner = owner;
      this.recordId = recordId;
      this.eventId = eventId;
      this.title = title;
      this.state = state;
   }

   @Override
   public String toString() {
      return this.title;
   }

}
