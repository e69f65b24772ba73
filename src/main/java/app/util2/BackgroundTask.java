/*
 * Runs work off the calling thread in three stages. execute calls onPreExecute on the caller and
 * hands a runnable to the application's background poster; that runnable runs doInBackground and
 * then posts onPostExecute through AppController. publishProgress posts onProgressUpdate the same
 * way. If the controller has no application, nothing after onPreExecute runs, yet execute still
 * returns this.
 */
package app.util2;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

import app.context.AppController;

public abstract class BackgroundTask {
    public abstract void doInBackground();

    public void onPreExecute() {
    }

    public abstract void onPostExecute();

    public void onProgressUpdate(final Object data) {
    }

    public final void publishProgress(final Object data) {
        AppController.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(data);
            }
        });

    }

    private void callFinish() {
        AppController.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                onPostExecute();
            }
        });
    }

    public final BackgroundTask execute() {
        onPreExecute();
        AppController controller = AppController.getInstance();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                doInBackground();

                // Reached only if doInBackground returns normally, so an exception there also
                // skips onPostExecute.
                callFinish();
            }
        };
        BaseApplication application = controller.app;
        if (application != null) {
            application.postBackground(task);
        }
        return this;
    }
}
