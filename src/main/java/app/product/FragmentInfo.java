/*
 * An immutable record of a fragment class, its argument bundle and a title, all set once in the
 * constructor.
 */
package app.product;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class FragmentInfo {
    public final Bundle arguments;
    public final Class<? extends Fragment> fragmentClass;
    public final String title;

    public FragmentInfo(Bundle bundle, Class cls, String title) {
        this.fragmentClass = cls;
        this.arguments = bundle;
        this.title = title;
    }
}
