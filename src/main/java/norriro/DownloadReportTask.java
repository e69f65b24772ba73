/*
 * Reports the outcome of a finished download. It records the elapsed time and a failure flag in
 * the request's stats, then tells the workflow callback either the result path or error code 3.
 * Its four fields are set at construction and only read in run.
 */
package norriro;

import android.text.TextUtils;

import text.MessageBuilder;

public final class DownloadReportTask implements Runnable {
    public final String resultPath;
    public final long startTime;
    public final NorriroWorkflow.WorkflowRequest request;
    public final NorriroWorkflow.WorkflowCallback callback;

    @Override
    public final void run() {
        String resultPath = this.resultPath;
        long startTime = this.startTime;
        NorriroWorkflow.WorkflowRequest request = this.request;
        NorriroWorkflow.WorkflowCallback callback = this.callback;
        // A path counts as failed when it is empty or when MessageBuilder.isValid rejects it, as
        // happens with a null path from a failed download.
        boolean failed = TextUtils.isEmpty(resultPath) || !MessageBuilder.isValid(resultPath);
        try {
            // Elapsed time is stored in seconds as a float: a start 2500 ms ago stores 2.5.
            float elapsed = ((float) (System.currentTimeMillis() - startTime)) / 1000.0f;
            request.stats.put("download_time", (double) elapsed);
            request.stats.put("norriro_failed", failed ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onStart always comes before the outcome, and onResult gets false for cached, unlike the
        // cache hits in startNorriroWorkFlow.
        if (callback != null) {
            callback.onStart();
            if (failed) {
                callback.onError2( 3);
            } else {
                callback.onResult(resultPath, false);
            }
        }
    }

    public DownloadReportTask(String resultPath, long startTime, NorriroWorkflow.WorkflowRequest request, NorriroWorkflow.WorkflowCallback callback) {
        this.resultPath = resultPath;
        this.startTime = startTime;
        this.request = request;
        this.callback = callback;
    }
}
