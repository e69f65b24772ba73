/*
 * Handles a dialog button by emptying the cart and returning from the upload callback's owning
 * activity to StartActivity. The intent asks StartActivity to jump to photo selection, and the
 * switch uses a fade-in.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

public final class ClearCartAndGoHomeListener implements DialogInterface.OnClickListener {
    public final CartUploader.UploadCallback parent;

    public ClearCartAndGoHomeListener(CartUploader.UploadCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Cart.getInstance().removeAllItems();
        Activity t = parent.owner.activity;
        Intent intent = new Intent(t, StartActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // CLEAR_TOP finishes activities above an existing StartActivity instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", true);
        t.startActivity(intent);
        t.overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
    }
}
