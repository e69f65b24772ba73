/*
 * Writes one info log line when an image-touch-view API request succeeds or fails, tagged with the
 * index of the originating view; onFinish does nothing.
 */
package app.garlevel.clicks;

import app.log.Logger;
import apiclient.ApiObserver;

import org.json.JSONObject;

/**
 * API callback that logs whether the image-touch-view request succeeded or failed.
 */
public final class ImageTouchLogCallback extends ApiObserver
{
    /**
     * Set once at construction and placed in the log tag, so each image touch view's requests are
     * logged separately.
     */
    public final int viewIndex;

    public ImageTouchLogCallback( int index )
    {
        super();
        this.viewIndex = index;
    }

    @Override
    public void onFailure( String failureMessage )
    {
        Logger.i( "PCU Magnet - image touch view " + viewIndex + " - ImageOnClickListener", "Fail" );
    }

    @Override
    public void onSuccess( Object result )
    {
        final JSONObject object = ( JSONObject ) result;
        Logger.i( "PCU Magnet - image touch view " + viewIndex + " - ImageOnClickListener", "Success" );
    }

    @Override
    public void onFinish()
    {
    }
}
