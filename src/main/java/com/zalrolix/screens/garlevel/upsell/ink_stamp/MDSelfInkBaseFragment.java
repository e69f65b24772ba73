/*
 * Base fragment for the self-ink stamp screens. It holds the inflated root view and the selected
 * template id that subclasses read, and otherwise defers creation and view inflation to
 * MDBaseFragment. The constructor builds display options with downsampling, fade-in, progressive
 * decoding, priority 4 and ARGB_8888 pixels.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrolix.screens.MDBaseFragment;

import app.imageloading2.DisplayOptions;

public class MDSelfInkBaseFragment extends MDBaseFragment {


    public View rootView;
    /**
     * Read by the template chooser to pick its starting item; null or empty starts at the first
     * template.
     */
    public String selectedTemplateId;

    public MDSelfInkBaseFragment() {
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.downsampling = true;
        builder.fadeIn = true;
        builder.progressiveDecode = true;
        builder.priority = 4;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        builder.build();
    }

    @Override
    public void release() {

    }

    /**
     * Final and empty, so no subclass can hook content refreshes through this method.
     */
    @Override
    public final void refreshContent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
