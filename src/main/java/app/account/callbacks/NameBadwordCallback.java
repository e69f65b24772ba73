/*
 * Handles a name-screening response for the create-account form. If the server flags words in the
 * first or last name, each flagged field is cleared, its hint is made red and bold, and an
 * invalid-name alert is shown. Otherwise the flow moves on to the fragment's email suggestion
 * check. A failed request, a null response or a false result also move on to that check.
 */
package app.account.callbacks;

import android.content.Context;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.account.CreateAccountFragment;
import com.zalrolix.fpuk.R;

import org.json.JSONArray;
import org.json.JSONObject;

import apiclient.ApiObserver;
import text.MessageBuilder;

public final class NameBadwordCallback extends ApiObserver {
    public final CreateAccountFragment fragment;

    public NameBadwordCallback(CreateAccountFragment createAccountFragment) {
        this.fragment = createAccountFragment;
    }

    @Override
    public final void onFailure(String error) {
        // A failed screening request does not stop sign-up; it goes straight to the email check.
        fragment.checkEmailSuggestion();
    }

    @Override
    public final void onSuccess(Object t) {
        JSONObject response = (JSONObject) t;
        if (response != null) {
            // result must be true before the lists are read. A missing key counts as false.
            if (response.optBoolean("result", false)) {
                JSONObject badwords = response.optJSONObject("badwords");
                // When result is true but badwords is absent, nothing runs: no alert appears and
                // the email check is not reached.
                if (badwords != null) {
                    JSONArray firstNameBadwords = badwords.optJSONArray("first_name");
                    JSONArray lastNameBadwords = badwords.optJSONArray("last_name");

                    // ok stays true only if both arrays are missing or empty. For example,
                    // first_name [] with last_name ["x"] flags only the last-name field.
                    boolean ok = true;

                    if (firstNameBadwords != null && firstNameBadwords.length() > 0) {
                        CreateAccountFragment createAccountFragment = this.fragment;
                        createAccountFragment.firstNameField.setText("");
                        createAccountFragment.firstNameField.setHintTextColor(createAccountFragment.getResources().getColor(R.color.clrRed));
                        // The current hint is wrapped in <b> tags and parsed as HTML so it shows
                        // in bold.
                        createAccountFragment.firstNameField.setHint(Html.fromHtml(MessageBuilder.newBuilder("<b>").append(createAccountFragment.firstNameField.getHint()).append("</b>").toString()));
                        ok = false;
                    }

                    if (lastNameBadwords != null && lastNameBadwords.length() > 0) {
                        CreateAccountFragment createAccountFragment = this.fragment;
                        createAccountFragment.lastNameField.setText("");
                        createAccountFragment.lastNameField.setHintTextColor(createAccountFragment.getResources().getColor(R.color.clrRed));
                        createAccountFragment.lastNameField.setHint(Html.fromHtml(MessageBuilder.newBuilder("<b>").append(createAccountFragment.lastNameField.getHint()).append("</b>").toString()));
                        ok = false;
                    }

                    if (ok) {
                        fragment.checkEmailSuggestion();
                        return;
                    }

                    // One alert covers both fields. The same string is used as title and message,
                    // and the OK button has no handler.
                    Context context = fragment.getContext();
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(R.string.TXT_INVALID_NAME);
                    alert.setPositiveButton(R.string.TXT_OK, null);
                    alert.setMessage(context.getString(R.string.TXT_INVALID_NAME));
                    alert.create().show();
                }
            } else {
                fragment.checkEmailSuggestion();
            }
        } else {
            fragment.checkEmailSuggestion();
        }
    }

    @Override
    public final void onFinish() {
    }
}
