package tasks;

/**
 * Runs on the main thread after an update flow returned. Case 2: the user cancelled the
 * immediate (required) update, so the app closes, as for the server's blocking messages.
 */
public final class ResultTask implements Runnable {
    public final int caseId;

    public ResultTask(int caseId) {
        this.caseId = caseId;
    }

    @Override
    public final void run() {
        if (caseId == 2) {
            System.exit(0);
        }
    }
}
