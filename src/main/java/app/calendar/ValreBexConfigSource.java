/*
 * Adjusts IxriTraSettings for the source that CalendarConfig builds for ordinal 2. It keeps its
 * settings in a separate preferences file and under its own key, reads its dimensions from a
 * dedicated JSON field, and lays out the add-copy page from the copyPo data held by the parent
 * class. Its getCalendarAddCopyPoInfo returns null when no copy data is present.
 */
package app.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import app.core3.AppState;
import app.media.DimensionsRepository;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.designphotobook.PagePreviewDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ValreBexConfigSource extends IxriTraSettings {

    @Override
    public final String calendarSpecificKey() {
        return "valrebexSpecific";
    }

    @Override
    public final SharedPreferences getPrefs() {
        return AppState.getApplication().getSharedPreferences("CAL_DeveloperPreferences_ValreBex", Context.MODE_PRIVATE);
    }

    @Override
    public final void applyDimensions(JSONObject json) {
        // When the key is present, only the ValreBex entry in DimensionsRepository is updated,
        // with that object.
        if (json.has("valrebexDimensions")) {
            JSONObject bookDimension = json.optJSONObject("valrebexDimensions");
            DimensionsRepository.updateDimension(IxriTra.IxriTraType.ValreBex, bookDimension);
        } else {
            // No dimensions in the response: load them if none are there yet.
            if (DimensionsRepository.getInstance().dimensions == null) {
                DimensionsRepository.loadDimensions();
            }
        }
    }

    @Override
    public final PagePreviewDialog.PageData getCalendarAddCopyPoInfo(String key) {
        if (copyPo == null) return null;
        final ArrayList<PagePreviewDialog.PageBounds> list = new ArrayList<>();
        // optDouble gives NaN for missing numeric keys. The bounds list is filled in a fixed
        // order: picker, add-more button, then no-thanks button. Both buttons pass -1 for their
        // left edge.
        PagePreviewDialog.PageData info = new PagePreviewDialog.PageData(copyPo.optString("url")
                , copyPo.optDouble("cover_width"), copyPo.optDouble("cover_height"), copyPo.optDouble("cover_top"), list);
        info.json = copyPo;
        list.add(new PagePreviewDialog.PageBounds(copyPo.optDouble("picker_width"), copyPo.optDouble("picker_height"), copyPo.optDouble("picker_left"), copyPo.optDouble("picker_top")));
        list.add(new PagePreviewDialog.PageBounds(copyPo.optDouble("add_more_btn_width"), copyPo.optDouble("add_more_btn_height"), -1, copyPo.optDouble("add_more_btn_top")));
        list.add(new PagePreviewDialog.PageBounds(copyPo.optDouble("no_thanks_btn_width"), copyPo.optDouble("no_thanks_btn_height"), -1, copyPo.optDouble("no_thanks_btn_top")));

        return info;
    }
}
