/*
 * Runs a primary and a fallback Request2 as one request under a lock supplied by the caller, and
 * acts as their coordinator. begin starts the fallback and then the primary. Results of the
 * primary are passed to the parent coordinator, while the fallback's results are only recorded.
 * The integer states are 3 after construction and clear, 1 once started, 2 when paused, 5 on
 * success and 4 on failure. isRunning, isComplete and isCleared read only the primary's state.
 * primaryRequest and fallbackRequest must be assigned before begin, pause or clear, which call
 * them without null checks.
 */
package belnotia;

import app.ui.MiscUtils;

public final class PairedRequestCoordinator implements RequestCoordinator, Request2 {
    public final Object lock;
    public final RequestCoordinator parent;
    public volatile Request2 primaryRequest;
    public volatile Request2 fallbackRequest;
    public int primaryState;
    public int fallbackState;
    public boolean isBegun;

    public PairedRequestCoordinator(Object lock, RequestCoordinator parent) {
        this.lock = lock;
        this.parent = parent;
        primaryState = 3;
        fallbackState = 3;
    }

    @Override
    public final boolean isAnyComplete() {
        synchronized (lock) {
            return fallbackRequest.isAnyComplete() || primaryRequest.isAnyComplete();
        }
    }

    @Override
    public final void pause() {
        synchronized (lock) {
            // A request is paused, and marked 2, only when MiscUtils.isEnabledFlag is false for
            // its state.
            if (!MiscUtils.isEnabledFlag(fallbackState)) {
                fallbackState = 2;
                fallbackRequest.pause();
            }
            if (!MiscUtils.isEnabledFlag(primaryState)) {
                primaryState = 2;
                primaryRequest.pause();
            }
        }
    }

    @Override
    public final boolean isEquivalent(Request2 other) {
        if (other instanceof PairedRequestCoordinator) {
            PairedRequestCoordinator otherCoordinator = (PairedRequestCoordinator) other;
            // Equivalent when each side matches the other coordinator's counterpart, either both
            // null or isEquivalent true. Any other Request2 type is never equivalent.
            boolean primaryEquals = primaryRequest == null ? otherCoordinator.primaryRequest == null : primaryRequest.isEquivalent(otherCoordinator.primaryRequest);
            boolean fallbackEquals = fallbackRequest == null ? otherCoordinator.fallbackRequest == null : fallbackRequest.isEquivalent(otherCoordinator.fallbackRequest);
            if (primaryEquals && fallbackEquals) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void clear() {
        synchronized (lock) {
            isBegun = false;
            primaryState = 3;
            fallbackState = 3;
            fallbackRequest.clear();
            primaryRequest.clear();
        }
    }

    @Override
    public final void onRequestSucceeded(Request2 request) {
        synchronized (lock) {
            // Any request other than the primary is counted as the fallback: its success is
            // recorded as 5 and the parent is not told.
            if (!request.equals(primaryRequest)) {
                fallbackState = 5;
                return;
            }
            primaryState = 5;
            RequestCoordinator coordinator = parent;
            if (coordinator != null) {
                coordinator.onRequestSucceeded(this);
            }
        }
    }

    @Override
    public final void onRequestFailed(Request2 request) {
        synchronized (lock) {
            // Only the fallback is matched here, and any other request is treated as the primary.
            // A primary failure is reported to the parent, and it clears the fallback when
            // MiscUtils.isEnabledFlag is false for the fallback's state.
            if (request.equals(fallbackRequest)) {
                fallbackState = 4;
                return;
            }
            primaryState = 4;
            RequestCoordinator coordinator = parent;
            if (coordinator != null) {
                coordinator.onRequestFailed(this);
            }
            if (!MiscUtils.isEnabledFlag(fallbackState)) {
                fallbackRequest.clear();
            }
        }
    }

    @Override
    public final boolean canSetImage(Request2 request) {
        synchronized (lock) {
            RequestCoordinator coordinator = parent;
            // Once the primary is in state 5, only the primary may set the image.
            return (coordinator == null || coordinator.canSetImage(this)) && (request.equals(primaryRequest) || primaryState != 5);
        }
    }

    @Override
    public final boolean isCleared() {
        synchronized (lock) {
            return primaryState == 3;
        }
    }

    @Override
    public final RequestCoordinator getRoot() {
        synchronized (lock) {
            return parent != null ? this.parent.getRoot() : this;
        }
    }

    @Override
    public final boolean canNotifyCompleted(Request2 request) {
        synchronized (lock) {
            RequestCoordinator coordinator = parent;
            // Completion is reported only for the primary, and not while the primary is paused in
            // state 2.
            return (coordinator == null || coordinator.canNotifyCompleted(this)) && request.equals(primaryRequest) && primaryState != 2;
        }
    }

    @Override
    public final boolean canNotifyFailure(Request2 request) {
        synchronized (lock) {
            RequestCoordinator coordinator = parent;
            // Failure is reported only for the primary, and only while neither request reports a
            // completion through isAnyComplete.
            return (coordinator == null || coordinator.canNotifyFailure(this)) && request.equals(primaryRequest) && !isAnyComplete();
        }
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return primaryState == 5;
        }
    }

    @Override
    public final boolean isRunning() {
        synchronized (lock) {
            return primaryState == 1;
        }
    }

    @Override
    public final void begin() {
        synchronized (lock) {
            isBegun = true;
            try {
                // The fallback starts first, and it is skipped once the primary has reached state
                // 5.
                if (primaryState != 5 && fallbackState != 1) {
                    fallbackState = 1;
                    fallbackRequest.begin();
                }
                // synchronized is reentrant, so if fallbackRequest.begin() calls clear() on this
                // thread, isBegun becomes false and the primary is not started.
                if (isBegun && primaryState != 1) {
                    primaryState = 1;
                    primaryRequest.begin();
                }
            } finally {
                isBegun = false;
            }
        }
    }
}
