/*
 * Builds journal views by checking the template, copying the activity, item, template, pixel size
 * and flags onto a new JournalView, and then letting the view build its content from them.
 */
package com.zalrolix.screens.garlevel.upsell.product.journal.view;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem;

import journal.JournalSlot;

import app.log.Logger;

public final class JournalViewFactory {

    public static JournalViewFactory instance;

    /**
     * Creates one shared instance on the first call; createJournalView is static and does not use
     * it.
     */
    public static JournalViewFactory getInstance() {
        if (instance == null) {
            instance = new JournalViewFactory();
        }

        return instance;
    }

    public static JournalView createJournalView(final FragmentActivity context,
                                                final JournalItem journalItem,
                                                final JournalSlot template,
                                                final int width, final int height,
                                                final JournalView.ViewFlags flags) {
        // A null template or one with an empty id yields null, so callers must check the result.
        if (template == null || TextUtils.isEmpty(template.id)) {
            Logger.e("b", "template==null!");
            return null;
        }

        final JournalView journalView = new JournalView(context);
        journalView.context = context;
        journalView.journalItem = journalItem;
        journalView.template = template;
        journalView.pixelWidth = width;
        journalView.pixelHeight = height;
        journalView.refreshListener = null;
        journalView.flags = flags;
        // flags must be non-null, because its captionEnabled is read here.
        journalView.useCaptionWrapper = flags.captionEnabled;

        // Runs last because it depends on the fields assigned above.
        journalView.refreshTemplateContent();

        return journalView;
    }

}
