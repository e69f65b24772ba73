/*
 * Single-choice listener that does nothing; the finish menu's Set button reads the checked row
 * itself instead.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.content.DialogInterface;

public class ChangeFinishChoiceListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

	}
}
