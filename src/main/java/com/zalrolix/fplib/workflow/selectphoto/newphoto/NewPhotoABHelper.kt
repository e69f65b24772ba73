/*
 * Keeps one A/B test result for recent photos as JSON, held in memory and in app preferences, and
 * parses it into a NewPhotoABModel on every read. updateNewPhotoAB stores the sub-object found
 * under keyABPrintRecentPhotos and posts true to the LiveData. reset clears the memory copy, the
 * LiveData and the stored copy. The getters return 0 or false when no model can be parsed.
 */
package com.zalrolix.fplib.workflow.selectphoto.newphoto

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core3.AppPreferences
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil
import org.json.JSONObject

/**
 * A/B AB测试 最近照片
 */
object NewPhotoABHelper {
    const val keyABPrintRecentPhotos = "230523_print_recent_photos"
    private var newPhotoABModelJSON : JSONObject? = null
    private const val keyNewPhotoAbJSON = "newPhotoAbJSON"

    private val abLiveData = MutableLiveData(false)

    private fun getNewPhotoABModel(): NewPhotoABModel? {
        // Loads from preferences only while the memory copy is null. An empty stored string makes
        // JSONObject throw, which is caught, so the copy stays null and the next call tries again.
        if (newPhotoABModelJSON == null){
            try {
                val abJSONStr = AppPreferences.instance().getString(keyNewPhotoAbJSON,"")
                newPhotoABModelJSON = JSONObject(abJSONStr)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        newPhotoABModelJSON?.let {
            var  abModel : NewPhotoABModel? = null
            try {
                // Parses again on each call, so every getter gets a fresh model built from the
                // current JSON.
                abModel = GSONUtil.getGsonInstance().fromJson(it.toString(), NewPhotoABModel::class.java)
            }catch (e: Exception){
                e.printStackTrace()
            }
            return abModel
        }
        return null
    }

    fun getFreeNum():Int{
        val newPhotoAB = getNewPhotoABModel()
        return newPhotoAB?.freeNum ?: 0
    }

    fun getLastOrderTime():Long{
        val newPhotoAB = getNewPhotoABModel()
        return newPhotoAB?.lastOrderTs?.toLong() ?: 0L
    }

    fun getLivedata():LiveData<Boolean>{
        return abLiveData
    }

    fun getMaxFreeNum():Int{
        val newPhotoAB = getNewPhotoABModel()
        return newPhotoAB?.maxFreeCount ?: 0
    }

    fun hasABData() : Boolean{
        // Once the posted true has landed, this returns true without reading preferences. Before
        // that, it depends on whether the stored string is non-empty.
        if (abLiveData.value != true){
            val abJSONStr = AppPreferences.instance().getString(keyNewPhotoAbJSON,"")
            if (abJSONStr.isEmpty()){
                return false
            }
        }
        return true
    }

    fun isB():Boolean {
        val newPhotoAB = getNewPhotoABModel()
        // Needs both the "B" result and isShow. A "B" result with isShow false counts as neither B
        // nor C.
        return (newPhotoAB != null && newPhotoAB.abResult == "B" && newPhotoAB.isShow)
    }

    fun isC():Boolean {
        val newPhotoAB = getNewPhotoABModel()
        return (newPhotoAB != null && newPhotoAB.abResult == "C" && newPhotoAB.isShow)
    }

    fun needGetNewPhoto(): Boolean{
        return isB() || isC()
    }

    fun reset(){
        newPhotoABModelJSON = null
        abLiveData.value = false
        AppPreferences.instance().remove(keyNewPhotoAbJSON)
    }

    fun updateNewPhotoAB(obj: JSONObject?) {
        // When the key is missing this stores an empty string, but the LiveData still becomes
        // true.
        newPhotoABModelJSON = obj?.optJSONObject(keyABPrintRecentPhotos)
        val modelJson = newPhotoABModelJSON?.toString() ?: ""
        AppPreferences.instance().putString(keyNewPhotoAbJSON, modelJson)
        abLiveData.postValue(true)
    }
}
