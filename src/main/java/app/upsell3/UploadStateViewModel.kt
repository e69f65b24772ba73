/*
 * ViewModel exposing four Boolean LiveData flags for uploading, done, failed and cancelled; each
 * holds no value until one is set.
 */
package app.upsell3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class UploadStateViewModel: ViewModel() {
    @JvmField var uploading = MutableLiveData<Boolean>()
    @JvmField var uploadDone = MutableLiveData<Boolean>()
    @JvmField var uploadFailed = MutableLiveData<Boolean>()
    @JvmField var cancelled = MutableLiveData<Boolean>()
}
