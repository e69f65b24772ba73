/*
 * Dialog fragment that pre-fills a text field from the "referralOther" argument. The Send IME
 * action and the confirm button both save the text and close the dialog. Cancel only hides the
 * keyboard and dismisses, so the stored value is left as it was.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import app.display.ScreenUtils;
import app.common.AppLog;
import app.common.PreferenceStore;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.zalrolix.fpuk.R;

/**
 * Edits the free-text "other" referral answer, kept in PreferenceStore under "referralOther".
 */
public class ReferralOtherDialog extends DialogFragment {
	private EditText referralOtherInput;
	private String referralOther;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// With no arguments this throws inside the try; the error goes to analytics and the
			// field starts empty.
			referralOther = getArguments().getString("referralOther", null);
		}
		catch (Exception ex) {
			AppLog.sendExceptionToGA(ex);
		}
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog_NoActionBar);
		// Keeps the soft keyboard hidden when the dialog opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_referral_other, container, false);

		referralOtherInput = view.findViewById(R.id.text_referral_other);

		referralOtherInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {

					saveReferralOther();
					return true;
				}
				return false;
			}
		});

		// An empty or missing argument leaves the layout's default text in place.
		if (!TextUtils.isEmpty(referralOther)) {
			referralOtherInput.setText(referralOther);
		}

		// The confirm button has the btnEnterPromoCode id. Both buttons are null-checked, so a
		// layout without them can still be saved through the IME action.
		AppCompatButton numberButton = view.findViewById(R.id.btnEnterPromoCode);
		if (numberButton != null) {
			numberButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveReferralOther();
				}
			});
		}

		AppCompatButton cancelButton = view.findViewById(R.id.btnCancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScreenUtils.hideSoftKeyboard(getContext(), referralOtherInput);
					dismiss();
				}
			});
		}
		return view;
	}

	/**
	 * Empty input stores an empty string instead of keeping the old value, so clearing the field
	 * clears the saved answer.
	 */
	private void saveReferralOther() {
		String value = referralOtherInput.getEditableText().toString();
		if (!TextUtils.isEmpty(value)) {
			PreferenceStore.instance().putString("referralOther", value);
		}
		else {
			PreferenceStore.instance().putString("referralOther", "");
		}
		ScreenUtils.hideSoftKeyboard(getContext(), referralOtherInput);
		dismiss();
	}
}
