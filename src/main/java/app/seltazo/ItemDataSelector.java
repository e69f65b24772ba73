/*
 * Kotlin function that maps a CalendarSku to its monthCount. Any other input throws
 * ClassCastException at the cast.
 */
package app.seltazo;

import com.zalrolix.screens.garlevel.list.GarleVelListActivity;

import app.calendar.CalendarSku;

import kotlin.jvm.functions.Function1;

public final class ItemDataSelector implements Function1 {
    @Override
    public final Object invoke(Object o) {
        CalendarSku sku = (CalendarSku) o;
        boolean firstLaunch = GarleVelListActivity.firstLaunch;
        return sku.monthCount;
    }
}
