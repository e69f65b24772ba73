/*
 * Each compare call asks the planner to filter the shared slot list for both arguments. It then
 * scans each filtered list for the smallest PhotoSlot.distanceTo value and compares the two
 * minimums. The filtering is redone on every call, so one sort calls the planner twice per
 * comparison.
 */
package app.calendar2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import com.zalrolix.calendar.mode.PhotoArrangementPlanner;

// Orders slots by the distance to their nearest fitting slot, closest first.
public final class SlotDistanceComparator implements Comparator {
	public final PhotoArrangementPlanner planner;
	public final ArrayList slots;

	public SlotDistanceComparator(PhotoArrangementPlanner planner, ArrayList slots) {
	    this.planner = planner;
	    this.slots = slots;
	}

   @Override
   public final int compare(Object first, Object second) {
        PhotoSlot firstSlot = (PhotoSlot)first;
        PhotoSlot secondSlot = (PhotoSlot)second;
        ArrayList firstCandidates = this.planner.filterSlotsByFit(this.slots, firstSlot);
        ArrayList secondCandidates = this.planner.filterSlotsByFit(this.slots, secondSlot);
        // A slot with no fitting candidates keeps Float.MAX_VALUE, so it sorts after any slot that
        // has one, and two such slots compare equal.
        float secondMin = Float.MAX_VALUE;
        float firstMin = Float.MAX_VALUE;
        Iterator iterator = firstCandidates.iterator();

        PhotoSlot candidate;
        float distance;
        while(iterator.hasNext()) {
            candidate = (PhotoSlot)iterator.next();
            distance = firstSlot.distanceTo(candidate);
            if(distance < firstMin) {
                firstMin = distance;
            }
        }

        iterator = secondCandidates.iterator();

        while(iterator.hasNext()) {
            candidate = (PhotoSlot)iterator.next();
            distance = secondSlot.distanceTo(candidate);
            if(distance < secondMin) {
                secondMin = distance;
            }
        }

        // Returns -1, 0 or 1 in ascending order of the minimum distances.
        return firstMin == secondMin?0:(firstMin < secondMin?-1:1);
    }

}
