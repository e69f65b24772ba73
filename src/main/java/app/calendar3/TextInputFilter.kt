/*
 * An InputFilter that cleans each inserted span in three stages: newline removal, the font's code
 * point ranges, and RTL exclusion. It returns the first stage that changes the text, with spans
 * copied from the source.
 */
package app.calendar3

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import app.colors.EmojiUtils
import app.font2.FontConfig
import app.text.TextHelper
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.EditCaptionHelper

class TextInputFilter(var fontInfo:FontConfig?) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        //驱除换行符段
        val src = source.subSequence(start, end).toString()
        val reSrc=src.replace("\n","")
        if(src!=reSrc)return TextHelper.copySpanFromSource(source,reSrc,start)
        //过滤字体码点范围之外的字符
        val find: String = EmojiUtils.filterBaseOnCodePoint(false,"","",src,fontInfo?.spanRanges)
        if (!TextUtils.equals(find, src)) return TextHelper.copySpanFromSource(source,find,start)
        //RTL replace 去掉字符
        val filter: String = EditCaptionHelper.RTLExcludeFilter(find)
        if (find!=filter) return TextHelper.copySpanFromSource(source,filter,start)
        // Null tells the framework to keep the input as typed, because no stage changed it.
        return null
    }
}
