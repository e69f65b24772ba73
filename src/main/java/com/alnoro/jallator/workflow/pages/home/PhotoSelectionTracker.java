/*
 * Reports analytics for the photo selection screen at three points: when the screen is shown, when
 * next is tapped, and when the selection is confirmed. Each report passes the current
 * UpsellWorkflow workflow, and calendar products also send an extra named event. The display and
 * next reports also go through EventTracker with an observer from this package. The display report
 * adds a map of screen dimensions.
 */
package com.alnoro.jallator.workflow.pages.home;

import account.EnumLabelUtils;
import app.analytics4.AmplitudeEvents;
import app.context.RedeemRewardCallback;
import app.toggle.EventTracker;
import app.log.AnalyticsEvents;
import solnovik.McActivityRepository;
import app.garlevel.GarleVelHelper;
import app.ui.FragmentTransactions;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import com.alnoro.jallator.Cart;

import java.util.HashMap;

public final class PhotoSelectionTracker implements RedeemRewardCallback {
    public final void onScreenDisplayed() {
        String source = AmplitudeEvents.getSource();
        // This check reads upsellMode, while the activity_name check below reads the current
        // GarleVel workflow, so the two can disagree.
        if (McActivityRepository.getInstance().isMcWorkflow(UpsellManager.getInstance().upsellMode)) {
            AnalyticsEvents.mcPhotoSelectionScreenDisplayed(source, UpsellWorkflow.getWorkflow());
        } else {
            AnalyticsEvents.photoSelectionScreenDisplayed(source, UpsellWorkflow.getWorkflow());
        }
        if (ProductType.CALENDAR == EnumLabelUtils.getProductType()) {
            AnalyticsEvents.sendAmplitudeEvent("Calendars.SelectPhotos.View");
        }
        // This is a raw map of string keys to string values. screen_id and workflow are always
        // present, and activity_name only for an Mc workflow.
        HashMap dimensions = new HashMap();
        dimensions.put("screen_id", "select_photo");
        // Any screen outside GarleVel is reported as prints.
        dimensions.put("workflow", FragmentTransactions.isGarleVel() ? "garlevel" : "prints");
        if (McActivityRepository.getInstance().isMcWorkflow(GarleVelHelper.getInstance().getCurrentWorkflow())) {
            dimensions.put("activity_name", McActivityRepository.getInstance().getActivityName());
        }
        // The enter_screen event is sent after the analytics events above, with ScreenViewCallback
        // receiving the result.
        EventTracker.getInstance().trackEventWithMap("enter_screen", dimensions, new ScreenViewCallback());
    }

    public final void onNextButtonTapped() {
        // Unlike onScreenDisplayed, this event is the same whether or not an Mc workflow is
        // active.
        AnalyticsEvents.photoSelectionScreenNextButtonTapped(UpsellWorkflow.getWorkflow());
        if (ProductType.CALENDAR == EnumLabelUtils.getProductType()) {
            AnalyticsEvents.sendAmplitudeEvent("Calendars.SelectPhotos.Next.Click");
        }
        // Sent last, after the calendar event when there is one.
        EventTracker.getInstance().trackEvent("click_select_photo_next", new NextButtonCallback());
    }

    public final void onSelectionConfirmed() {
        // Each cart item adds one to the counter for its source. Items with a null source, or a
        // source with no case here, count nowhere. Example: three Local items and one item with a
        // null source give localPhotos 3 and every other count 0.
        AnalyticsEvents.PhotoCounts photoCounts = new AnalyticsEvents.PhotoCounts();
        for (Cart.CartItem cartItem : Cart.getInstance().getItems()) {
            // The null check is needed because a switch on a null enum throws
            // NullPointerException.
            if (cartItem.source != null) {
                switch (cartItem.source) {
                    case Dropbox:
                        photoCounts.dropboxPhotos++;
                        break;
                    case Facebook:
                        photoCounts.facebookPhotos++;
                        break;
                    case JallaTor:
                        photoCounts.jallaTorPhotos++;
                        break;
                    case GoogleDrive:
                        photoCounts.googleDrivePhotos++;
                        break;
                    case Instagram:
                        photoCounts.instagramPhotos++;
                        break;
                    case Local:
                        photoCounts.localPhotos++;
                        break;
                    case OneDrive:
                        photoCounts.oneDrivePhotos++;
                        break;
                    // The Picasa case adds to googlePhotos, not to a field of its own name.
                    case Picasa:
                        photoCounts.googlePhotos++;
                        break;
                    default:
                        break;
                }
            }
        }
        AnalyticsEvents.photoSelectionPhotosConfirmed(photoCounts, UpsellWorkflow.getWorkflow());
    }
}
