/*
 * Phone number field that reformats input as it is typed and checks it against the per-country
 * format strings held by a PhoneFormatter, keyed by LocaleHelper.getCountryCode(). The constructor
 * builds a question-mark button, and onFinishInflate places it inside the end-icon frame of the
 * inflated layout, so the button only appears after inflation. afterTextChanged reformats the text
 * and hides that button once anything is typed; tapping the button opens a help dialog.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.internal.CheckableImageButton;
import com.zalrolix.fpuk.R;

import app.core3.LocaleHelper;
import address.format.PhoneFormatter;
import app.display.ScreenUtils;

public class PhoneEditText extends AddressEditView implements View.OnClickListener {

    /**
     * Shared by validation, live formatting and the length cap set in onFinishInflate.
     */
    public final PhoneFormatter phoneFormatter = new PhoneFormatter();
    public final AppCompatImageButton helpButton;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        //?按钮（放到TextInputEndIcon里面）
        helpButton = new AppCompatImageButton(context, null);
        helpButton.setImageResource(R.drawable.questionmark);
        helpButton.setBackgroundColor(Color.TRANSPARENT);
        helpButton.setOnClickListener(this);
    }

    @Override
    public final boolean isValid() {
        String text = editText.getText().toString().trim();

        //手机号可以为空
        if (TextUtils.isEmpty(text)) {
            return true;
        }

        //判断长度是否符合某个格式
        String countryCode = LocaleHelper.getCountryCode();
        // In a format, each character stands for one input character, except for the marks handled
        // below.
        String[] formats = phoneFormatter.formatsByCountry.get(countryCode);
        boolean lengthCheck = false;
        // First pass: only the length has to fit one format, so a format such as "###-####"
        // accepts any 8-character text here.
        for (String format : formats) {
            boolean matched;
            if ('@' == format.charAt(0)) {
                //以@开头表示只关心最小长度，即大于等于8位
                matched = text.length() >= 8;
            } else if ('&' == format.charAt(0)) {
                //以&开头表示至少2位
                matched = text.length() >= 2;
            } else {
                matched = format.length() == text.length();
            }
            if (matched) {
                lengthCheck = true;
                break;
            }
        }
        if (!lengthCheck) {
            return false;
        }

        //判断变量格式的值是否符合
        String upperText = text.toUpperCase();
        for (String format : phoneFormatter.formatsByCountry.get(countryCode)) {
            //&表示任意内容都接受
            if (format.equals("&")) {
                return true;
            }
            // Formats of another length are skipped, except the bare "@", which fits any length.
            if (!format.equals("@") && format.length() != upperText.length()) {
                continue;
            }
            boolean formatMatched = true;
            int textIndex = 0;
            int formatIndex = 0;
            // Walks text and format side by side; for example, format "##-##" against "12-3A"
            // passes '1', '2', '-' and '3', then fails when '#' meets 'A'.
            while (textIndex < upperText.length() && formatIndex < format.length()) {
                char formatChar = format.charAt(formatIndex);
                char textChar = upperText.charAt(textIndex);
                if (formatChar == '$') {
                    //$之后不再校验
                    break;
                }
                if (formatChar == '#') {
                    //数字
                    if (textChar < '0' || textChar > '9') {
                        formatMatched = false;
                        break;
                    }
                } else if (formatChar == '*') {
                    //大写字母
                    if (textChar < 'A' || textChar > 'Z') {
                        formatMatched = false;
                        break;
                    }
                } else if (formatChar == '?') {
                    //数字或大写字母
                    if (!(textChar >= '0' && textChar <= '9') && !(textChar >= 'A' && textChar <= 'Z')) {
                        formatMatched = false;
                        break;
                    }
                } else if (formatChar == '@') {
                    //数字或电话符号，可重复匹配
                    if ((textChar < '0' || textChar > '9') && textChar != '(' && textChar != ')'
                            && textChar != '-' && textChar != ' ' && textChar != '+') {
                        formatMatched = false;
                        break;
                    }
                    // Cancels the increment below, so '@' stays the current format character and
                    // is matched against each remaining text character.
                    formatIndex--;
                } else if (textChar != formatChar) {
                    formatMatched = false;
                    break;
                }
                formatIndex++;
                textIndex++;
            }
            // Also true when a '$' was reached or the text ran out first.
            if (formatMatched) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        // Detached while setText runs, so the change made here does not call this method again.
        editText.removeTextChangedListener(this);

        //格式化电话号码
        String countryCode = LocaleHelper.getCountryCode();
        String phoneNumber = s.toString();
        String formatted = phoneFormatter.formatNumber(phoneNumber, countryCode);
        if (!formatted.equals(s.toString())) {
            editText.setText(formatted);
            //注意修改setText之后需要再次setSelection，否则光标会飘到最左
            editText.setSelection(formatted.length());
        }

        // The help button shows only while the field is empty.
        if (s.length() > 0) {
            helpButton.setVisibility(GONE);
        } else {
            helpButton.setVisibility(VISIBLE);
        }

        editText.addTextChangedListener(this);
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getResources().getString(R.string.TXT_PHONE_HELP_TITLE));
        dialog.setPositiveButton(R.string.TXT_OK, null);
        dialog.setMessage(getResources().getString(R.string.TXT_PHONE_HELP_MSG));
        dialog.create().show();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // Input is capped at the length the formatter gives for the current country.
        setMaxLength(phoneFormatter.getMaxLength(LocaleHelper.getCountryCode()));
        //?按钮（放到TextInputEndIcon里面）
        CheckableImageButton mEndIconView = findViewById(R.id.text_input_end_icon);
        // The help button is added into the parent frame of the material end-icon view, so it sits
        // in that icon's slot at the end of the field.
        FrameLayout mEndIconFrame = (FrameLayout) mEndIconView.getParent();
        mEndIconFrame.addView(helpButton);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) helpButton.getLayoutParams();
        // These edits go to the params object the frame assigned during addView.
        params.rightMargin = ScreenUtils.dp2px(2f);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    }
}
