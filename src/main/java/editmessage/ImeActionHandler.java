/*
 * Kotlin two-argument callback that ignores both arguments. It asks the fragment to confirm exit
 * only while the fragment has an activity, and always returns null.
 */
package editmessage;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;

import kotlin.jvm.functions.Function2;

public final class ImeActionHandler implements Function2 {
    public final EditMessageFragment fragment;

    public ImeActionHandler(EditMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        if (fragment.getActivity() != null) {
            fragment.confirmExit();
        }
        return (null);
    }
}
