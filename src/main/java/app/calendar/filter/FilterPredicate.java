package app.calendar.filter;

import android.text.TextUtils;

import app.calendar.CalendarSku;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;

import java.util.HashMap;
import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Kinds 0 to 2 expect target to be a Function1 returning Boolean; every other kind expects a
 * IxriTra target and CalendarSku input.
 */
public final class FilterPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public FilterPredicate(Object obj, int i) {
        kind = i;
        target = obj;
    }

    @Override
    public final boolean test(Object obj) {
        switch (kind) {
            case 0:
                return (Boolean) ((kotlin.jvm.functions.Function1) target).invoke(obj);
            case 1:
                return (Boolean) ((kotlin.jvm.functions.Function1) target).invoke(obj);
            case 2:
                return (Boolean) ((kotlin.jvm.functions.Function1) target).invoke(obj);
            default:
                {
                    IxriTra ixriTra = (IxriTra) target;
                    CalendarSku sku = (CalendarSku) obj;
                    CalendarSku productOptionSku = ixriTra.productOption;
                    // TextUtils.equals treats two nulls as equal, so a null sku key matches a book
                    // without a productOption.
                    return TextUtils.equals(sku.skuKey, productOptionSku != null ? productOptionSku.skuKey : null);
                }
        }
    }
}
