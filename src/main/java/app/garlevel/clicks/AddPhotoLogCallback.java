/*
 * Writes one info log line when an add-photo API request succeeds or fails, tagged with the index
 * of the view it was created for; onFinish does nothing.
 */
package app.garlevel.clicks;

import app.log.Logger;
import apiclient.ApiObserver;

import org.json.JSONObject;

/**
 * API callback that logs whether the add-photo request succeeded or failed.
 */
public final class AddPhotoLogCallback extends ApiObserver
{
    /**
     * Set once in the constructor and placed in the log tag, so entries from different views can
     * be told apart.
     */
    public final int viewIndex;

    public AddPhotoLogCallback( int index )
    {
        super();
        this.viewIndex = index;
    }

    @Override
    public void onFailure( String failureMessage )
    {
        Logger.i( "PCU Magnet - add photo " + viewIndex + " - OnClickListener", "Fail" );
    }

    @Override
    public void onSuccess( Object result )
    {
        final JSONObject object = ( JSONObject ) result;
        Logger.i( "PCU Magnet - add photo " + viewIndex + " - OnClickListener", "Success" );
    }

    @Override
    public void onFinish()
    {
    }
}
