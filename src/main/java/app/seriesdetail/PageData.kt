package app.seriesdetail

import androidx.lifecycle.MutableLiveData
import app.galnovio.TemplateNode

// view 绑定，绑定观察者
data class PageData(
    var banner: MutableLiveData<Any?> = MutableLiveData<Any?>(),
    val pcuDes: MutableLiveData<String?> = MutableLiveData<String?>(),
    val price: MutableLiveData<String?> = MutableLiveData<String?>(),
    val samples: MutableLiveData<MutableList<SampleImage>?> = MutableLiveData(mutableListOf()),
    val options: MutableLiveData<MutableList<TemplateNode>?> = MutableLiveData(mutableListOf()),
    val productInfo: MutableLiveData<String?> = MutableLiveData<String?>(),
    val dataValid: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(false),
)
