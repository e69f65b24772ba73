/*
 * Caps typed text for US locales and shows an alert whenever input is cut or refused; in other
 * locales it returns null and accepts everything. The limit and the alert message depend on
 * EnumOrdinalCodec.ordinal(1). The trimming computes how many inserted characters still fit once
 * the replaced range is removed.
 */
package app.analytics.tracking;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.dispatch2.EnumOrdinalCodec;

import com.zalrolix.fpuk.R;

public final class LengthLimitFilter implements InputFilter {
    public final Context context;
    public EditText editText;
    /**
     * Persists across calls, so a limit computed for ordinal 0 or 1 stays in force for later calls
     * that do not set it.
     */
    public int maxLength = 31;

    public LengthLimitFilter(Context context_, EditText editText) {
        this.context = context_;
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        CharSequence result = null;

        if (LocaleHelper.isUS()) {
            String msg = "";
            switch (EnumOrdinalCodec.ordinal(1)) {
                case 0:
                case 1:
                    maxLength = 31 - editText.getText().length();
                    msg = context.getString(R.string.TXT_REQUIRE_FIELDS_NAME_LIMIT);
                    break;
                case 2:
                    msg = context.getString(R.string.TXT_REQUIRE_FIELDS_ADDRESS1_LIMIT);
                    break;
                case 4:
                    msg = context.getString(R.string.TXT_REQUIRE_FIELDS_ADDRESS2_LIMIT);
                    break;
                default:
            }
            // Room left once the replaced span is removed. With maxLength 31, dest length 29 and a
            // pure insertion of 4 characters, keep is 2, so only the first 2 are kept.
            int keep = maxLength - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.DLG_TITLE_REQUIRE_FIELDS).setPositiveButton(R.string.TXT_OK, (dialog, which) -> dialog.dismiss()).setMessage(msg).create().show();
                result = "";
            } else if (keep >= end - start) {
                result = null; // keep original
            } else {
                keep += start;
                // Backs off one character rather than end on a high surrogate and split a pair; if
                // nothing then remains, the input is rejected without an alert.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.DLG_TITLE_REQUIRE_FIELDS).setPositiveButton(R.string.TXT_OK, new DialogDismissListener(0)).setMessage(msg).create().show();

                result = source.subSequence(start, keep);
            }
        }

        return result;
    }
}
