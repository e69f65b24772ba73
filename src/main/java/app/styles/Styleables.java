package app.styles;

import com.zalrolix.fpuk.R;

/**
 * The custom attributes that the app's own views read, one array per view (indices as the views
 * read them).
 */
public final class Styleables {
    public static final int[] mcRibHomeAttrs = {R.attr.isMcRibHome};
    public static final int[] privacyAndTermsView = {R.attr.type};
    public static final int[] springBoardItemView = {R.attr.springboardTitle, R.attr.springboardIcon,
            R.attr.springboardSubtitle, R.attr.springboardAppName};
}
