/*
 * Acts as a page-view callback that only does work when a calendar page is attached. It then takes
 * the page's cached bitmap and starts up to two jobs. The first is an Rx pipeline on the io
 * scheduler that runs CapturingCallback with the mailer overlay info. The second, when
 * AppState.isSAApp() is true, merges a cover preview and writes it as a JPEG to the snapshot path.
 * All the other attach and detach hooks are empty.
 */
package app.calendar2

import android.content.Context
import app.callbacks.CapturingCallback
import app.calendar.CalendarConfig
import app.colors.BitmapUtils
import app.config.BooleanIgnorer
import app.config.ErrorPrinter
import app.config.FunctionAdapter
import app.core3.AppState
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.view.CALPageView
import java.io.File

internal class CoverSnapshotSaver(private val calendar: IxriTra, private val context: Context) :
    CALPageView.ViewCallback {

    override fun onAttach2() {}

    override fun onDetach2() {}

    override fun onPageAttached(view: CALPageView) {
        val bmp = view.cachedBmpOfView

        val coverFilePath = IxriTra.getCoverSnapshotPathForSA(calendar.bookUuid)
        val coverFile = File(coverFilePath)
        // The parent folders are created first so the JPEG write can succeed; the mkdirs result is
        // not checked.
        coverFile.parentFile?.mkdirs()
        try {
            // A null bookUuid throws here; the exception is caught below, so neither job runs.
            val bookUuid = calendar.bookUuid!!
            // The Rx job runs only when overlay info exists, and it is asynchronous, so it may
            // finish before or after the JPEG write below.
            CalendarConfig.getMailerItemOverlayInfo()?.let { overlayInfo ->
                io.reactivex.rxjava3.core.Observable.create(
                    CapturingCallback(
                        overlayInfo,
                        bookUuid,
                        bmp
                    )
                ).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .subscribe(
                        FunctionAdapter(
                            0,
                            BooleanIgnorer.INSTANCE
                        ),
                        com.google.mlkit.vision.text.kotlin.c_2(1, ErrorPrinter.INSTANCE)
                    )
            }
            if (AppState.isSAApp()) {
                // The merge and the file write run synchronously on the calling thread.
                val coverBmp = IxriTra.mergeCoverPreview(calendar, bmp, context)
                BitmapUtils.convertBitmapToJpgFile(coverBmp, IxriTra.getCoverSnapshotPathForSA(bookUuid))
            }
        } catch (ex: Exception) {
            // Failures are only printed; the page callback never sees them.
            ex.printStackTrace()
        }

    }

    override fun onPageDetached(view: CALPageView) {

    }
}
