/*
 * Records how each text field is used. Construction walks the view tree once, so only EditTexts
 * present at that moment get an InputSession. Each field's text listener fills its session with
 * key, deletion and paste data. One focus listener on the root closes the session of the field
 * losing focus and stamps the start time of the field gaining it. The companion's pendingSession
 * is shared by every ViewTracker.
 */
package app.analytics

import android.app.Activity
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.analytics.model.InputSession
import form.device.FormDiagnostics

/**
 * Watches the text fields under a screen's root view. Typing in a field fills its InputSession;
 * when the field loses focus that session waits in pendingSession until the screen pauses.
 */
class ViewTracker(private val activity: Activity, rootView: View?) {
    private val sessions = HashMap<EditText, InputSession>()

    init {
        if (rootView != null) {
            watch(rootView)
            // The old focus is closed before the new focus is stamped. Views without a session,
            // including a null focus, are skipped by the map lookups.
            rootView.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
                sessions[oldFocus]?.let { stopFocus(it) }
                sessions[newFocus]?.focus_start_timestamp = System.currentTimeMillis()
            }
        }
    }

    private fun watch(view: View) {
        if (view is EditText) {
            track(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                watch(view.getChildAt(i))
            }
        }
    }

    private fun track(field: EditText) {
        val now = System.currentTimeMillis()
        val session = InputSession(
            input_session_id = FormDiagnostics.randomId(),
            element_id = field.id,
            input_session_start_timestamp = now,
            is_hardware_keyboard = activity.resources.configuration.keyboard != Configuration.KEYBOARD_NOKEYS,
            view_type = field.javaClass.simpleName,
            height = field.height,
            width = field.width
        )
        // A field that already has focus gets no focus-change callback, so its start time is
        // stamped here.
        if (field.hasFocus()) {
            session.focus_start_timestamp = now
        }
        sessions[field] = session
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // count is the number of characters inserted and before the number replaced. More than
            // one inserted flags a paste and exactly one is a key. None inserted with some removed
            // is a deletion. A replacement by a single character counts as a key.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val time = System.currentTimeMillis()
                // More than one character at once is a paste or an autofill, not typing.
                if (count > 1) {
                    session.is_pasted = true
                } else if (count == 1) {
                    if (session.first_character_timestamp == 0L) {
                        session.first_character_timestamp = time
                    }
                    // Gaps are recorded from the second key on: keys at 1000 and 1250 ms add 250.
                    if (session.last_character_timestamp != 0L) {
                        session.ms_difference_between_characters.add((time - session.last_character_timestamp).toInt())
                    }
                    session.last_character_timestamp = time
                    session.epoch_input_keys.add(time)
                    session.number_of_keys_tapped++
                } else if (before > 0) {
                    session.epoch_deletions.add(time)
                    session.number_of_keys_tapped++
                }
                session.input_length = s?.length ?: 0
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun stopFocus(session: InputSession) {
        // A zero start means the field never gained focus, so nothing is measured or published.
        // Otherwise a start of 5000 and a stop of 8000 add 3000 ms.
        if (session.focus_start_timestamp == 0L) return
        session.focus_stop_timestamp = System.currentTimeMillis()
        session.ms_total_time_focused += (session.focus_stop_timestamp - session.focus_start_timestamp).toInt()
        pendingSession = session
    }

    companion object {
        /** The last field session that lost focus; the next pause adds it to the form session. */
        var pendingSession: InputSession? = null
    }
}
