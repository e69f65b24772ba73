package app.drawer;

import androidx.fragment.app.Fragment;

import app.analytics4.SquareUpgrade;

/**
 * Continues to size selection after the square-upgrade dialog closes, with the answer applied to
 * the cart's photos, unless the fragment has lost its activity.
 */
public final class SquareUpgradeListener implements SquareUpgrade.DismissCallback {
    private final Fragment fragment;

    public SquareUpgradeListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFinished() {
        if (fragment.getActivity() == null) {
            return;
        }
        SquareUpgrade.updateSquareSize();
        SquareUpgrade.gotoSelectSize(fragment.getActivity());
    }
}
