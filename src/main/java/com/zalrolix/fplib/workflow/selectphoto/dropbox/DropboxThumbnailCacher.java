/*
 * Keeps one process-wide queue of thumbnail paths. AddTask queues a path unless it is already
 * pending, StartCache starts a worker unless one is alive, and the worker takes the paths in order
 * and loads each one synchronously at 256 × 256. The queue and the worker field are guarded by the
 * instance lock, but each load runs outside it so AddTask is not blocked. The worker ends when the
 * queue is empty, when it is interrupted or when a load throws, and a later StartCache starts a
 * new one.
 */
package com.zalrolix.fplib.workflow.selectphoto.dropbox;

import java.util.LinkedList;

import app.context.AppController;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.log.Logger;

/**
 * Fetches Dropbox thumbnails ahead of the grid, one at a time on a background thread, so they are
 * in the image cache when their cells show. A failed fetch (the session is gone) shuts it down.
 */
public final class DropboxThumbnailCacher {

    private static final String TAG = "DropboxThumbnailCacher";
    private static final int THUMB_SIZE = 256;
    private static DropboxThumbnailCacher instance;

    private final LinkedList<String> pending = new LinkedList<>();
    private Thread worker;

    public static synchronized DropboxThumbnailCacher sharedController() {
        if (instance == null) {
            instance = new DropboxThumbnailCacher();
        }
        return instance;
    }

    public synchronized void AddTask(String thumbPath) {
        // Only pending paths are checked, so a path the worker has already taken can be queued
        // again.
        if (thumbPath != null && !pending.contains(thumbPath)) {
            pending.add(thumbPath);
        }
    }

    public synchronized void StartCache() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(this::run, TAG);
        worker.start();
    }

    public synchronized void ShutDown() {
        pending.clear();
        if (worker != null) {
            // Sets only the interrupt flag; the loop sees it before taking the next path.
            worker.interrupt();
            worker = null;
        }
    }

    private synchronized String next() {
        return pending.isEmpty() ? null : pending.removeFirst();
    }

    private void run() {
        String path;
        // next() holds the lock only to take one path.
        while (!Thread.currentThread().isInterrupted() && (path = next()) != null) {
            try {
                ImageLoader.getInstance().loadBitmapSync(path, new ImageSize(THUMB_SIZE, THUMB_SIZE),
                        AppController.getThumbnailDisplayOptions(false));
            } catch (Exception e) {
                Logger.d(TAG, "cache failed: " + path);
                // Runs on the worker itself: it empties the queue and drops the worker, so a later
                // StartCache starts afresh.
                ShutDown();
                return;
            }
        }
    }
}
