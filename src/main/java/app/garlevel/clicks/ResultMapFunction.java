package app.garlevel.clicks;

import com.zalrolix.screens.garlevel.upsell.product.PhotoFrameFragment;

import app.font2.FontConfig;

import java.util.HashMap;
import java.util.function.Function;

/**
 * Function selected by type: 0 yields a new empty map, any other type
 * reads the fallback font name of the given {@link FontConfig}.
 */
public final class ResultMapFunction implements Function
{

    public final int type;

    public ResultMapFunction(int type)
    {
        this.type = type;
    }

    @Override
    public Object apply( Object arg )
    {
        switch ( type )
        {
            case 0:
                // Type 0 ignores arg and returns a new HashMap on every call.
                int i = PhotoFrameFragment.DEFAULT_INDEX;
                return new HashMap<String,String>();

            case 1:
            default:
                // Every type other than 0 needs arg to be a FontConfig. Null throws
                // NullPointerException and any other class throws ClassCastException.
                return ((FontConfig) arg).fallbackFontName;
        }
    }
}
