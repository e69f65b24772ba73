/*
 * Provides a US-style SMS phone field on top of AddressEditView and reformats its text while the
 * user types. afterTextChanged strips the input with PhoneFormatter, drops a leading country code
 * 1, tries each "smsFormatUS" pattern in order and writes back the first one that fits, removing
 * itself as a listener during the rewrite. onFinishInflate sets the input type and a max length
 * from the same formatter, and getBackendFormatString returns the text with disallowed characters
 * stripped. Text and visibility survive state saves through the nested SavedState. A click shows a
 * phone-help dialog, and validation always passes.
 */
package com.zalrolix.smsoptin

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.customview.view.AbsSavedState

import address.format.PhoneFormatter
import com.jallator.shippingaddress.view.addressview.AddressEditView
import com.google.android.material.internal.CheckableImageButton
import com.zalrolix.fpuk.R

class SMSPhotoEditText : AddressEditView, View.OnClickListener {
    /**
     * Supplies the pattern lists and the max length, both looked up under smsFormatUS.
     */
    private val formatter = PhoneFormatter()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The OK button has no listener, so it only closes the help dialog.
     */
    override fun onClick(v: View) {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(resources.getString(R.string.TXT_PHONE_HELP_TITLE))
        dialogBuilder.setPositiveButton(R.string.TXT_OK, null)
        dialogBuilder.setMessage(resources.getString(R.string.TXT_PHONE_HELP_MSG))
        val dialog = dialogBuilder.create()
        dialog.show()
    }

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)
        // The listener is removed so that setText below does not re-enter this method, and it is
        // added back at the end.
        editText.removeTextChangedListener(this)
        var newString = s.toString()
        try {
            val formats = formatter.formatsByCountry.get("smsFormatUS")
            // With no pattern list the text is left as typed.
            if (formats != null) {
                var number = PhoneFormatter.stripDisallowedChars(newString, "smsFormatUS")
                //if the string starts with 1( or +1, or has 11 chars starting with 1, strip off the 1 so it doesnt wind up in any format
                if (number.startsWith("1" + "(")) {
                    // Examples, if these characters survive stripping: "1(555" becomes "(555", and
                    // the 11-character "15551234567" becomes "5551234567".
                    number = number.replaceFirst("1", "")
                } else if (number.startsWith("+1")) {
                    number = number.replace("+1", "")
                } else if (number.length == 11 && number.startsWith("1")) {
                    number = number.replaceFirst("1", "")
                }
                // without a matching format the stripped number is shown
                var result = number
                // Patterns are tried in order and the first one the input fits wins. In a pattern,
                // # takes a digit, * an uppercase letter, ? either of those, @ a digit or phone
                // punctuation and $ any character; any other character must be matched literally.
                for (format in formats) {
                    if (format == "&") {
                        //no formats found for this country. Just show the text with no format
                        result = newString
                        break
                    }
                    var formattedString = ""
                    var formatIndex = 0
                    var stringIndex = 0
                    // Walks the input and the pattern together until either runs out or the output
                    // is as long as the pattern; each branch either continues after consuming or
                    // reaches the break, which gives up on this pattern.
                    while (
                        stringIndex < number.length && formatIndex < format.length
                        && formattedString.length < format.length
                    ) {
                        val formatChar = format.get(formatIndex)
                        val char =
                            PhoneFormatter.isAllowedChar(formatChar, "smsFormatUS")

                        val digit = number.get(stringIndex)

                        // $ consumes the input character but leaves formatIndex where it was, so
                        // it keeps absorbing characters until the length limit stops the loop.
                        if (formatChar == '$') {
                            //new character
                            formatIndex--
                            formattedString += digit.toString()
                            stringIndex++
                            formatIndex++
                            continue
                        } else if (formatChar == '#') {
                            // A non-digit under # is skipped, and then this pattern is abandoned.
                            if (digit >= '0' && digit <= '9') {
                                formattedString += digit.toString()
                                stringIndex++
                                formatIndex++
                                continue
                            } else {
                                stringIndex++
                            }
                        } else if (formatChar == '*') {
                            // If the character does not fit *, the input stays in place and this
                            // pattern is abandoned.
                            if (digit >= 'A' && digit <= 'Z') {
                                formattedString += digit.toString()
                                stringIndex++
                                formatIndex++
                                continue
                            }
                        } else if (formatChar == '?') {
                            val isNumber = (digit >= '0' && digit <= '9')
                            val isLetter = (digit >= 'A' && digit <= 'Z')

                            // Digits and uppercase letters are copied; any other character is
                            // skipped before this pattern is abandoned.
                            if (isNumber || isLetter) {
                                formattedString += digit.toString()
                                stringIndex++
                                formatIndex++
                                continue
                            } else if (!isNumber) {
                                stringIndex++
                            }
                        } else if (formatChar == '@') {
                            // Accepts digits and the characters ( ) space + -. Like $, it repeats
                            // without advancing formatIndex, and any other character ends this
                            // pattern.
                            val isNumber =
                                digit >= '0' && digit <= '9' || digit == '(' || digit == ')' || digit == ' ' || digit == '+' || digit == '-'

                            if (isNumber) {
                                //make the char the digit then do not iterate because we
                                // need to count this as a format
                                // character
                                formatIndex--
                                formattedString += digit.toString()
                                stringIndex++
                                formatIndex++
                                continue
                            }
                        } else if (!char) {
                            // A pattern literal that is not an allowed input character is always
                            // emitted; the input moves on only if the user typed that same
                            // character.
                            formattedString += formatChar.toString()
                            if (digit == formatChar) {
                                ++stringIndex
                            }
                            formatIndex++
                            continue
                        } else if (digit == formatChar) {
                            // An allowed input character that is not a placeholder must be typed
                            // exactly; a mismatch is skipped and ends this pattern.
                            formattedString += digit.toString()
                            stringIndex++
                            formatIndex++
                            continue
                        } else {
                            stringIndex++
                        }
                        // the input does not fit this format here, stop matching it
                        break
                    }
                    // A pattern is accepted when all the input was consumed or the output filled
                    // the pattern, so input beyond a full pattern is dropped. Example: pattern ###
                    // with input 12345 stops at 123 and yields 123.
                    if (stringIndex == number.length
                        || formattedString.length == format.length
                    ) {
                        result = formattedString
                        break
                    }
                }
                newString = result
            }
        } catch (e: Exception) {
        }
        // The text is written back only if it changed, and the cursor moves to the end because the
        // new text can differ in length.
        if (newString != s.toString()) {
            editText.setText(newString)
            editText.setSelection(newString.length)
        }
        editText.addTextChangedListener(this)
    }

    fun getBackendFormatString(): String {
        val num = editText.text.toString()
        // Value for the backend: the shown text minus the characters PhoneFormatter disallows
        // under smsFormatUS.
        return PhoneFormatter.stripDisallowedChars(num, "smsFormatUS")
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Sets a numeric phone keyboard and a max length taken from the formatter for smsFormatUS.
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_CLASS_PHONE
        setMaxLength(formatter.getMaxLength("smsFormatUS"))
        // Gives the end icon inside this view a transparent background.
        val endIcon = findViewById<CheckableImageButton>(R.id.text_input_end_icon)
        endIcon.setBackgroundColor(resources.getColor(R.color.transparent))
    }

    override fun isValid(): Boolean {
        //the phone number does not have to be valid
        return true
    }

    public override fun onRestoreInstanceState(state: Parcelable?) {
        // State this class did not write goes straight to the superclass.
        if (state !is SMSPhotoEditText.SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        val ss = state
        super.onRestoreInstanceState(ss.superState)
        editText.setText(ss.text)
        visibility = ss.visibility
    }

    public override fun onSaveInstanceState(): Parcelable {
        // The field's text and visibility are saved along with the superclass state.
        val superState = super.onSaveInstanceState()
        val ss = SMSPhotoEditText.SavedState(superState)
        ss.text = editText.text
        ss.visibility = visibility
        return ss
    }

    /**
     * Parcelable holder for the text and visibility, on top of the superclass state.
     */
    class SavedState : AbsSavedState {
        /**
         * The saved text.
         */
        var text: CharSequence? = null

        var visibility: Int = 0

        /**
         * Instantiates a new saved state.
         *
         * @param superState the super state
         */
        constructor(superState: Parcelable?) : super(superState!!)

        /**
         * Reads in the same order writeToParcel writes: super state, then text, then visibility.
         * The two methods must stay in step.
         */
        constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
            text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source)
            visibility = source.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            TextUtils.writeToParcel(text, out, flags)
            out.writeInt(this.visibility)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(source: Parcel, loader: ClassLoader?): SavedState = SavedState(source, loader)

                override fun createFromParcel(source: Parcel): SavedState = SavedState(source, null)

                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }

    fun setOnEditorActionListener(l: TextView.OnEditorActionListener?) {
        // Passes IME action callbacks on to the inner EditText.
        editText.setOnEditorActionListener(l)
    }

}
