/*
 * Screens typed or pasted text before it reaches a field: each non-empty input is checked with
 * EmojiUtils. If it fails the check, it is dropped and an alert is shown. Text that passes is
 * returned as the full source string.
 */
package app.caption

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import androidx.appcompat.app.AlertDialog
import app.colors.EmojiUtils
import app.log.Logger
import app.orderconfirm.DialogButtonClickListener
import com.zalrolix.fpuk.R

//表情过滤
class EmojiOnlyFilter(var context: Context) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int,
                        dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        // The whole source is used, not only the start..end slice, so the check and the
        // replacement cover everything typed in this edit.
        var filterStr = source.toString()
        val str = filterStr

        Logger.i("EmojiOnlyFilter", "source = $filterStr")

        if (filterStr.isNotEmpty()) {

            // 拦截三星Emoji表情
            if (EmojiUtils.isIllegalEmojiFromSamsung(filterStr) || !EmojiUtils.isEmojiString(filterStr)) {
                // filterStr still equals str here, so this yields the empty string. For example
                // "ab" becomes "", which makes the field reject the whole edit.
                filterStr = str.replace(filterStr, "")

                //弹出提示框
                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.cal_TXT_DLG_MESSAGE_EMOJI_NOT_SUPPORT)
                        .setPositiveButton(R.string.cal_TXT_OK, DialogButtonClickListener(4))
                        .create().show()
            }

        }
        Logger.i("EmojiOnlyFilter", "filterString = $filterStr")
        return filterStr
    }

}
