/*
 * Cancels the wrapped future with interruption when run. Both switch branches do the same, so kind
 * has no effect on behaviour.
 */
package app.callback;

import com.google.common.util.concurrent.ListenableFuture;

public final class FutureCanceller implements Runnable
{
    public final ListenableFuture future;
    public final int kind;
    
    public FutureCanceller(final ListenableFuture future, final int kind) {
        this.kind = kind;
        this.future = future;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                this.future.cancel(true);
                return;
            }
            case 0: {
                this.future.cancel(true);
                return;
            }
        }
    }
}
