package app.upsell3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class UploadStateViewModel: ViewModel() {
    /**
     * Each state has its own holder, and being var each can be reassigned.
     */
    var uploading = MutableLiveData<Boolean>()
    var uploadDone = MutableLiveData<Boolean>()
    var uploadFailed = MutableLiveData<Boolean>()
    var cancelled = MutableLiveData<Boolean>()
}
