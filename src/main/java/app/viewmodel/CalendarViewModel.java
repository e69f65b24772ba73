package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALPage;

import java.util.List;

/**
 * Screen state for a calendar editor; the SingleLiveEvent fields carry one-off signals, the Void
 * ones without a payload.
 */
public final class CalendarViewModel extends AndroidViewModel {
    public MutableLiveData<CALPage> page = new MutableLiveData<>();
    public MutableLiveData<List<CALCaption>> captions = new MutableLiveData<>();
    public MutableLiveData<Integer> selectedPosition = new MutableLiveData<>();
    public MutableLiveData<Integer> selectedCount = new MutableLiveData<>();
    public final SingleLiveEvent<Void> saveEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> resetEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> pickEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> clearEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> dismissEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> messageEvent = new SingleLiveEvent<>();

    public CalendarViewModel(@NonNull Application app) {
        super(app);
        // Both counters start at 0 rather than unset.
        selectedPosition.setValue(0);
        selectedCount.setValue(0);
    }

    /**
     * Goes through SingleLiveEvent.setValue, which marks the message pending so a single observer
     * receives it once.
     */
    public final void postMessage(String message) {
        messageEvent.setValue(message);
    }
}
