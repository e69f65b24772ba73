/*
 * Listener that reports the outcome of a LayoutTemplateManager template update back to a
 * CalendarSizeViewModel. Every outcome callback first removes this listener from the manager and
 * then updates the view model's live data. Cancel or failure turns loading off and, when
 * showDialog is set, raises the error state. Success loads the calendar and navigates when
 * showDialog is set, and otherwise turns loading off.
 */
package app.calendar3;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.LayoutTemplateManager;

import app.calendar.CalendarSku;

public final class TemplateUpdateCallback implements LayoutTemplateManager.Listener {
    public final FragmentActivity activity;
    public final boolean showDialog;
    public final CalendarSizeViewModel viewModel;

    public TemplateUpdateCallback(CalendarSizeViewModel calendarSizeViewModel, boolean z, CALActivity cALActivity) {
        viewModel = calendarSizeViewModel;
        showDialog = z;
        activity = cALActivity;
    }

    @Override
    public final void onStart() {
        Log.d("CalendarSizeViewModel", "update template success");
    }

    @Override
    public final void onCancelled() {
        LayoutTemplateManager.getInstance().removeListener(this);
        // LiveData.setValue must be called on the main thread, so these callbacks must be
        // delivered there.
        viewModel.loadingState.setValue(Boolean.FALSE);
        if (showDialog) {
            viewModel.errorState.setValue(Boolean.TRUE);
        }
    }

    @Override
    public final void onFailed() {
        LayoutTemplateManager.getInstance().removeListener(this);
        viewModel.loadingState.setValue(Boolean.FALSE);
        if (showDialog) {
            viewModel.errorState.setValue(Boolean.TRUE);
            Log.d("CalendarSizeViewModel", "update template failed");
        }
    }

    @Override
    public final void onSuccess() {
        LayoutTemplateManager.getInstance().removeListener(this);
        if (showDialog) {
            // The selected size's month count is used, falling back to the default SKU's count
            // when nothing is selected, so a default of 12 months gives 12.
            int i = viewModel.selectedSizeData.getValue() != null
                    ? viewModel.selectedSizeData.getValue().monthCount
                    : viewModel.defaultSku.monthCount;
            CalendarSizeViewModel calendarSizeViewModel = viewModel;
            // loadingState is not set to false on this path.
            calendarSizeViewModel.loadCalendarAndNavigate(activity, i, false);
            return;
        }
        // Without showDialog, a success only turns loading off.
        viewModel.loadingState.setValue(Boolean.FALSE);
    }
}
