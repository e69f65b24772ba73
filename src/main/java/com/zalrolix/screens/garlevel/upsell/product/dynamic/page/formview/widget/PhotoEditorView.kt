/*
 * A form widget for a photo field: it shows a title and subtitle, forwards taps on its content
 * area to onAddPhotoClick, and reports the photo held in data as its form value.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding2.FormPhotoEditorBinding
import app.layout3.ScreenConfig
import org.json.JSONObject

class PhotoEditorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): BaseFormWidget(context, attrs, defStyle) {

    var photoUrl: String? = null
    var binding: FormPhotoEditorBinding = FormPhotoEditorBinding.inflate(LayoutInflater.from(context), this, true)

    var data: ISMPhotoEditInfo? = null

    var onAddPhotoClick: View.OnClickListener? = null

    /**
     * The map's toString is never empty, so a required field passes once a photo id is set.
     */
    override fun isValid(): Boolean {
        return !required || getFormValue().toString().isNotEmpty()
    }

    override fun getFormValue(): Any {
        // Yields a map of photo-id, photo-url and edit-info, with data.editInfo wrapped in a
        // JSONObject, only when data has a non-empty photoId; otherwise it yields the empty
        // string.
        return if (data != null && !TextUtils.isEmpty(data?.photoId)) {
            return mapOf("photo-id" to data!!.photoId, "photo-url" to data!!.photoUrl, "edit-info" to JSONObject(data!!.editInfo))
        } else {
            ""
        }
    }

    override fun setViewParams(params: ScreenConfig.FormField) {
        super.setViewParams(params)
        binding.pickerTitle.text = params.title
        binding.pickerSubtitle.text = params.subTitle
        binding.content.setOnClickListener {
            this.onAddPhotoClick?.onClick(it)
        }
        binding.content.isSelected = true
        // This label is computed only here, so assigning data later does not clear it until
        // setViewParams runs again.
        binding.name.text = if (getFormValue().toString().isNotEmpty()) "" else params.subTitle
    }

    override fun setEnable(isEnable: Boolean) {

    }

}
