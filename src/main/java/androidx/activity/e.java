/*
 * Runnable that hands one result to the activity's result registry. The request code maps to a
 * key, and the key either reaches a live callback or the value is parked in the registry's pending
 * map g.
 */
package androidx.activity;

// Delivers a synchronous result to its registered callback, or keeps it as pending.
public final class e
implements Runnable {
    public final ComponentActivity.b f;
    public final int c;
    public final d.a_2.a_3 d;

    public e(ComponentActivity.b owner, int requestCode, d.a_2.a_3 result) {
        this.f = owner;
        this.c = requestCode;
        this.d = result;
    }

    @Override
    public final void run() {
        androidx.activity.result.e registry = this.f;
        int requestCode = this.c;
        Object value = this.d.a;
        String key = (String)registry.b.get(requestCode);
        if (key == null) {
            return;
        }
        androidx.activity.result.e.a_2 entry = (androidx.activity.result.e.a_2)registry.f.get(key);
        if (entry != null) {
            androidx.activity.result.a_2 callback = entry.a;
            if (callback != null) {
                // The callback runs only if the key was still in registry.e; a key missing there
                // drops the value without storing it.
                if (registry.e.remove(key)) {
                    callback.onActivityResult(value);
                }
                return;
            }
        }
        registry.h.remove(key);
        registry.g.put(key, value);
    }
}
