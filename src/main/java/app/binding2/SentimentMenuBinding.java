/*
 * Wraps the sentiment menu layout so that its two text views and two line views are reachable as
 * typed fields. inflate builds the tree, attaches it if asked, and delegates to bind. bind tries
 * four ids in a fixed order and throws, naming the first one it cannot find, before any instance
 * is made.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SentimentMenuBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Typed only as View, so any view class placed under this id in the layout passes the lookup;
     * lineText works the same way.
     */
    @NonNull
    public final View lineSentiment;

    @NonNull
    public final View lineText;

    @NonNull
    public final TextView tvSentiment;

    @NonNull
    public final TextView tvText;

    public SentimentMenuBinding(@NonNull LinearLayout rootView, @NonNull View lineSentiment,
            @NonNull View lineText, @NonNull TextView tvSentiment, @NonNull TextView tvText) {
        this.rootView = rootView;
        this.lineSentiment = lineSentiment;
        this.lineText = lineText;
        this.tvSentiment = tvSentiment;
        this.tvText = tvText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static SentimentMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching. The result is detached, and its root has no
        // parent from which to build layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SentimentMenuBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.md_layout_sentiment_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SentimentMenuBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Example: with line_text and tv_text both absent, line_sentiment passes, line_text breaks
        // out first, and the message names line_text.
        missingId: {
            id = R.id.line_sentiment;
            View lineSentiment = ViewBindings.findChildViewById(rootView, id);
            if (lineSentiment == null) {
                break missingId;
            }

            id = R.id.line_text;
            View lineText = ViewBindings.findChildViewById(rootView, id);
            if (lineText == null) {
                break missingId;
            }

            id = R.id.tv_sentiment;
            TextView tvSentiment = ViewBindings.findChildViewById(rootView, id);
            if (tvSentiment == null) {
                break missingId;
            }

            id = R.id.tv_text;
            TextView tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            // Reached only when all four lookups returned non-null, which keeps the @NonNull
            // promise on every field. The root must be a LinearLayout for the cast to hold.
            return new SentimentMenuBinding((LinearLayout) rootView, lineSentiment, lineText,
                    tvSentiment, tvText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
