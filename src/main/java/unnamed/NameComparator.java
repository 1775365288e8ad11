/*
 * Orders TrackerRecord objects by title using case-sensitive String.compareTo; loadTrackers sorts
 * trackers with it, which fixes the order the delete dialog shows.
 */
package unnamed;

import java.util.Comparator;

class NameComparator implements Comparator{
   final TimeTrackerController controller;

   NameComparator(TimeTrackerController controller) {
      this.controller = controller;
   }

   public int compareNames(TrackerRecord first, TrackerRecord second) {
      return first.title.compareTo(second.title);
   }

   @Override
   public int compare(Object first, Object second) {
      return this.compareNames((TrackerRecord)first, (TrackerRecord)second);
   }
}
