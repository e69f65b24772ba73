/*
 * Click handler for a holiday group header that opens or closes that group in the holiday list.
 * Whenever it opens a group, it closes all the others, so at most one group stays open. The
 * adapter, group, position and expanded flag are captured when the listener is built, so expanded
 * is the header's state at bind time. Nothing happens unless the adapter has a listener, that
 * listener is a MyCalendarFilter, and the group is selected.
 */
package app.calendar3;

import android.view.View;

import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity;

import app.calendar2.HolidayCalendar;

public final class GroupToggleListener implements View.OnClickListener {
    public final CALMyCalendarActivity.HolidayAdapter adapterGroup;
    public final boolean expanded;
    public final HolidayCalendar.HolidayGroup group;
    public final int groupPosition;

    public GroupToggleListener(CALMyCalendarActivity.HolidayAdapter holidayAdapter, HolidayCalendar.HolidayGroup holidayGroup, int i, boolean z) {
        adapterGroup = holidayAdapter;
        group = holidayGroup;
        groupPosition = i;
        expanded = z;
    }

    @Override
    public final void onClick(View view) {
        CALMyCalendarActivity.HolidayAdapter holidayAdapter = adapterGroup;
        HolidayCalendar.HolidayGroup holidayGroup = group;
        int position = groupPosition;
        boolean isExpanded = expanded;
        CALMyCalendarActivity.OnItemClickListener onItemClickListener = holidayAdapter.listener;
        if (onItemClickListener != null) {
            // Taps on groups that are not selected are ignored, so those groups keep their current
            // open or closed state.
            if (!holidayGroup.selected) {
                return;
            }
            // The cast throws ClassCastException for any other listener type. The filter supplies
            // the activity whose list view is changed.
            MyCalendarFilter myCalendarFilter = (MyCalendarFilter)onItemClickListener;
            CALMyCalendarActivity cALMyCalendarActivity = myCalendarFilter.activity;
            if (!isExpanded) {
                // Expand the tapped group and collapse every other open one
                cALMyCalendarActivity.binding.holidayListView.expandGroup(position, true);
                int otherGroup = 0;
                // With 4 groups, tapping a closed group 2 opens it and closes groups 0, 1 and 3
                // wherever they are open.
                for(int groupCount = cALMyCalendarActivity.adapter.getGroupCount(); otherGroup < groupCount; otherGroup++) {
                    if (otherGroup != position) {
                        if (cALMyCalendarActivity.binding.holidayListView.isGroupExpanded(otherGroup)) {
                            cALMyCalendarActivity.binding.holidayListView.collapseGroup(otherGroup);
                        }
                    }
                }
            } else {
                // A tap on an open group only closes that group and leaves the other groups
                // untouched.
                cALMyCalendarActivity.binding.holidayListView.collapseGroup(position);
            }
        }
    }
}
