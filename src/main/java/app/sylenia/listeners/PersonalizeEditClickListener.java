/*
 * Dialog button listener that opens the text edit activity for the fragment's template, passing it
 * as the templateId extra, and then dismisses the dialog.
 */
package app.sylenia.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDSyleNiaTextEditActivity;

public final class PersonalizeEditClickListener implements DialogInterface.OnClickListener {

    public final MDPersonalizeFragment fragment;

    public PersonalizeEditClickListener(MDPersonalizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // go to edit text
        Intent intent = new Intent(fragment.getActivity(), MDSyleNiaTextEditActivity.class);
        intent.putExtra("templateId", fragment.templateId);
        // Because the activity starts it, the result is delivered to the host activity's
        // onActivityResult with request code 0, not to the fragment.
        fragment.getActivity().startActivityForResult(intent, 0);
        dialog.dismiss();
    }
}
