/*
 * Orders SlotEntry items by how near each entry's slot lies to its closest orientation-fitting
 * slot in validSlots, nearest first. The planner's filterSlotsByFit narrows validSlots separately
 * for each entry, and then the smallest distanceTo is compared. An entry with a null slot, or with
 * no slots left to measure against, keeps Float.MAX_VALUE and sorts last; two such entries compare
 * equal.
 */
package com.zalrolix.calendar.mode;

import app.calendar2.PhotoSlot;

import java.util.ArrayList;
import java.util.Comparator;

public final class DistanceComparator implements Comparator {
    public final PhotoArrangementPlanner planner;
    public final ArrayList validSlots;

    public DistanceComparator(PhotoArrangementPlanner planner, ArrayList arrayList) {
        this.planner = planner;
        this.validSlots = arrayList;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        PhotoArrangementPlanner.SlotEntry e1 = (PhotoArrangementPlanner.SlotEntry) o1;
        PhotoArrangementPlanner.SlotEntry e2 = (PhotoArrangementPlanner.SlotEntry) o2;
        // Filtering is redone on every comparison, so each compare call runs filterSlotsByFit
        // twice.
        ArrayList<PhotoSlot> filteredSlots1 = planner.filterSlotsByFit(validSlots, e1.slot);
        ArrayList<PhotoSlot> filteredSlots2 = planner.filterSlotsByFit(validSlots, e2.slot);
        float minDist1 = Float.MAX_VALUE;
        float minDist2 = Float.MAX_VALUE;
        if (e1.slot != null) {
            for (PhotoSlot slot : filteredSlots1) {
                float dist = e1.slot.distanceTo(slot);
                if (dist < minDist1) {
                    minDist1 = dist;
                }
            }
        }
        if (e2.slot != null) {
            for (PhotoSlot slot : filteredSlots2) {
                float dist = e2.slot.distanceTo(slot);
                if (dist < minDist2) {
                    minDist2 = dist;
                }
            }
        }
        if (minDist1 == minDist2) {
            return 0;
        } else if (minDist1 < minDist2) {
            return -1;
        } else {
            return 1;
        }
    }
}
