/*
 * Base for a back-press handler. It holds an enabled flag, a list of a_2 entries, and an optional
 * listener c that e notifies of each new enabled value.
 */
package androidx.activity;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class j_2 {
    public o1.a_2<Boolean> c;
    public CopyOnWriteArrayList<a_2> b = new CopyOnWriteArrayList<>();
    public boolean a;

    public j_2(boolean enabled) {
        this.a = enabled;
    }

    public abstract void d();

    public final void e(boolean enabled) {
        this.a = enabled;
        o1.a_2<Boolean> enabledListener = this.c;
        if (enabledListener == null) return;
        enabledListener.accept(enabled);
    }
}
