/*
 * Holds the observable state a calendar screen shares with its views: the current page, its
 * captions, and the keyboard and edit-area heights. It also holds a set of one-shot events that a
 * single observer receives once. The heights are LiveData, while the events use SingleLiveEvent,
 * so an event is not replayed to a new observer.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALPage;

import java.util.List;

public final class CalendarViewModel extends AndroidViewModel {
    public MutableLiveData<CALPage> page = new MutableLiveData<>();
    public MutableLiveData<List<CALCaption>> captions = new MutableLiveData<>();
    public MutableLiveData<Integer> keyboardHeight = new MutableLiveData<>();
    public MutableLiveData<Integer> editAreaHeight = new MutableLiveData<>();
    public final SingleLiveEvent<Void> captionsChanged = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> captionEdited = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> pageRefresh = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> scrollToTop = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> captionEditClosed = new SingleLiveEvent<>();
    /**
     * Only this event carries a payload, a string set through postMessage; every other event is
     * typed Void.
     */
    public final SingleLiveEvent<String> focusedSlot = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> spineChanged = new SingleLiveEvent<>();

    public CalendarViewModel(@NonNull Application app) {
        super(app);
        // Both heights start at 0, so an observer that reads them before any layout is reported
        // gets a number rather than null.
        keyboardHeight.setValue(0);
        editAreaHeight.setValue(0);
    }

    /**
     * Goes through SingleLiveEvent.setValue, which marks the message pending so a single observer
     * receives it once.
     */
    public final void postMessage(String message) {
        focusedSlot.setValue(message);
    }
}
