package app.common;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;

import app.garlevel.GarleVelHelper;
import ui.dialog.PcaWindow;

/**
 * The action number picks the behaviour. 3 closes the PcaWindow dialog and clears its title and
 * message held in GarleVelHelper instead of dismissing. 5 and 6 delegate. Every other value, including unknown
 * ones, just dismisses.
 */
public final class RedeemRewardCallback implements DialogInterface.OnClickListener {
	public final int action;

	public RedeemRewardCallback(int action) {
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
			case 0:
				dialog.dismiss();
				break;
			case 1:
				dialog.dismiss();
				break;
			case 2:
				dialog.dismiss();
				break;
			case 3: {
				PcaWindow.close();
				GarleVelHelper instance = GarleVelHelper.getInstance();
				instance.cacheKey = null;
				instance.dataId = null;
				break;
			}
			case 4:
				dialog.dismiss();
				break;
			case 5:
				SelectPhotoMainFragment.onDialogButtonClick(dialog, which);
				break;
			case 6:
				dialog.dismiss();
				break;
			case 7:
				dialog.dismiss();
				break;
			default:
				dialog.dismiss();
				break;
		}
	}
}
