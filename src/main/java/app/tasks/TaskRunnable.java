/*
 * Runnable whose kind code picks one of three actions on its target, each given the boolean flag.
 * Kind 0 applies an active or inactive change to a Camera2ControlState: activation flushes a
 * waiting update and deactivation fails the waiting completer. Kind 1 passes the flag to
 * FirebaseInstallations.c. Any other kind posts a PostedUpdateRunnable for a DynamicFragment to
 * its navigation view.
 */
package app.tasks;

import androidx.appcompat.widget.d1_2;
import androidx.camera.core.CameraControl;

import com.google.firebase.installations.FirebaseInstallations;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;

import dispatch.PostedUpdateRunnable;

final public class TaskRunnable implements Runnable {
    final public int kind;
    final public Object target;
    final public boolean enabled;
    public TaskRunnable(int kind,Object target,boolean enabled)
    {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
    }
    @Override
    public final void run()
    {
        // kind selects which target this runnable acts on
        switch (kind)
        {
            case 0:
                Camera2ControlState self = (Camera2ControlState)this.target;
                boolean isRunning = enabled;
                // A repeated state is a no-op, so pending work is flushed or cancelled only on a
                // real transition.
                if (self.active != isRunning) {
                    self.active = isRunning;
                    if (self.active) {
                        // pendingUpdate was left set by replaceCompleter while the control was
                        // inactive.
                        if (self.pendingUpdate) {
                            self.cameraExecutorHolder.executor.execute(new d1_2(self.cameraExecutorHolder, 1));
                            self.pendingUpdate = false;
                        }
                    } else if (self.pendingCompleter != null) {
                        self.pendingCompleter.setException(new CameraControl.OperationCanceledException("The camera control has became inactive."));
                        // Clearing the completer stops a later replaceCompleter from cancelling
                        // the same future a second time.
                        self.pendingCompleter = null;
                    }
                }
            return;
            case 1:
                FirebaseInstallations.c((FirebaseInstallations)this.target,this.enabled);
            return;
            default:
                final DynamicFragment FTF = (DynamicFragment)this.target;
                // View.post defers the fragment update to the view's UI thread.
                FTF.navigationView.post(new PostedUpdateRunnable(1, FTF, enabled));
        }

    }
 }
