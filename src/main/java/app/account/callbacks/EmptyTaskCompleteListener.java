/*
 * Completion listener for a Play services Task with no result. It ignores completion, whether the
 * task succeeded or failed.
 */
package app.account.callbacks;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class EmptyTaskCompleteListener implements OnCompleteListener<Void> {
    @Override
    public final void onComplete(@NonNull Task<Void> task) {
    }
}
