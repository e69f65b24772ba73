package app.upsell3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.d0_2

class UploadStateViewModel: ViewModel() {
    /**
     * Each state has its own holder, and being var each can be reassigned.
     */
    var uploading = d0_2<Boolean>()
    var uploadDone = d0_2<Boolean>()
    var uploadFailed = d0_2<Boolean>()
    var cancelled = d0_2<Boolean>()
}
