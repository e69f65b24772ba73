package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.d0_2;

import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALPage;

import java.util.List;

/**
 * Screen state for a calendar editor; the SingleLiveEvent fields carry one-off signals, the Void
 * ones without a payload.
 */
public final class CalendarViewModel extends AndroidViewModel {
    public d0_2<CALPage> page = new d0_2<>();
    public d0_2<List<CALCaption>> captions = new d0_2<>();
    public d0_2<Integer> selectedPosition = new d0_2<>();
    public d0_2<Integer> selectedCount = new d0_2<>();
    public final SingleLiveEvent<Void> saveEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> resetEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> pickEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> clearEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> dismissEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> messageEvent = new SingleLiveEvent<>();

    public CalendarViewModel(@NonNull Application app) {
        super(app);
        // Both counters start at 0 rather than unset.
        selectedPosition.l(0);
        selectedCount.l(0);
    }

    /**
     * Goes through SingleLiveEvent.l, which marks the message pending so a single observer
     * receives it once.
     */
    public final void postMessage(String message) {
        messageEvent.l(message);
    }
}
