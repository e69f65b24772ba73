/*
 * Reacts to customizer tab changes by switching the message editor between text editing and a
 * caption display, and by applying pending font selections. Tab 0 reopens the editor. Tabs 1 and 2
 * hide the edit field, refresh caption colors and show quadaVik, and tab 2 also shows a one-time
 * tutorial overlay built from a JSON config. Every selection tints the tab, hides the keyboard for
 * positions other than 0, selects the first tab of priteRenTabLayout unless the position is 4, and
 * makes tabLayout visible. The menu's click listener must be an EditMessageFragmentHolder for tabs
 * 0 to 2, or the casts throw.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.context.AppController
import app.core3.AppPreferences
import app.display.ScreenUtils
import app.event.BorderEvent
import app.event.OverlayEvent
import app.tutorial.TutorialOverlay
import app.tutorial.TutorialTouchBlocker
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.zalrolix.fpuk.R
import com.zalrolix.tutoriallib.config.TutorialConfig
import com.viewpagerindicator.AnalyticsHolder
/**
 * Holds the menu it serves, and reads the click listener, context and tab layouts from it on every
 * callback.
 */
class CustomizerTabListener(private val menuView: CustomizerMenuView) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        CustomizerMenuView.tintTab(tab, R.color.primary_color)
        if (tab.position != 0) {
            ScreenUtils.hideSoftKeyboard(menuView.context, menuView.rootView)
        }
        when (tab.position) {
            0 -> (menuView.customizerClickListener as EditMessageFragmentHolder).showEditor()
            1 -> {
                val editFrag = (menuView.customizerClickListener as EditMessageFragmentHolder).getFragment()
                // editText and quadaVik must be non-null here, since the `!!` throws otherwise.
                editFrag.editText!!.visibility = View.INVISIBLE
                EditMessageFragment.updateCaptionColors(editFrag)
                editFrag.quadaVik!!.visibility = View.VISIBLE
                val watcher = editFrag.captionWatcher
                // On this tab the plain caption is shown and rsTextView is hidden, each only if
                // that view exists.
                if (watcher != null && watcher.captionView != null) {
                    if (watcher.captionView.captionView != null) watcher.captionView.captionView.visibility =
                        View.VISIBLE
                    if (watcher.captionView.rsTextView != null) watcher.captionView.rsTextView.visibility =
                        View.INVISIBLE
                }
                // The event is posted only when AnalyticsHolder.listener is set; otherwise it is silently dropped.
                val evt = BorderEvent()
                AnalyticsHolder.listener?.onEvent(evt)
                val captionWatcher = editFrag.captionWatcher
                // With a font override active, the previous editState font is kept in watcher.font
                // before selectFont replaces it. The order matters: reversing it would lose the
                // old font. The fontChanged and hasUnsavedChanges flags then mark the edit as
                // pending.
                if (captionWatcher != null && captionWatcher.hasFontOverride()) {
                    val fontToSelect = editFrag.customizerMenu.selectFont
                    if (fontToSelect != null) {
                        val editState = captionWatcher.editState
                        captionWatcher.font = editState.font
                        editState.font = fontToSelect
                        captionWatcher.fontChanged = true
                        editFrag.hasUnsavedChanges = true
                    }
                }
            }
            // run lets return@run leave only this branch, so the tab reset and tabLayout
            // visibility at the end still take effect.
            2 -> run {
                val editFrag = (menuView.customizerClickListener as EditMessageFragmentHolder).getFragment()
                editFrag.editText!!.visibility = View.INVISIBLE
                EditMessageFragment.updateCaptionColors(editFrag)
                editFrag.quadaVik!!.visibility = View.VISIBLE
                // the tutorial overlay is shown until it has been seen once
                if (AppPreferences.instance().getBoolean("key_tutorial_show", true)) {
                    // An existing overlay is reused but rebound to the fragment's current
                    // activity.
                    val currentTutorial = editFrag.tutorial
                    if (currentTutorial == null) {
                        editFrag.tutorial = TutorialOverlay(editFrag.activity)
                    } else {
                        currentTutorial.activity = editFrag.activity
                    }
                    val tutorial = editFrag.tutorial!!
                    val container = tutorial.overlayView
                    // The touch blocker is created on first use. Otherwise it is emptied, so items
                    // from an earlier display are not added twice.
                    if (container == null) {
                        tutorial.overlayView = TutorialTouchBlocker(tutorial, tutorial.activity)
                    } else {
                        container.removeAllViews()
                    }
                    // Any failure while reading, parsing or placing items is only logged. The
                    // overlay below is still shown and the flag still cleared, so a bad config
                    // yields an empty overlay shown once.
                    try {
                        val json = tutorial.readTutorialJson()
                        val config = Gson().fromJson(json, TutorialConfig::class.java)
                        val items = ArrayList<TutorialConfig.TutorialItem>()
                        val deviceType = ScreenUtils.checkDeviceType(AppController.getInstance().app).ordinal
                        // ordinal 0 takes the iPad items, 2 the S8 items, any other the normal ones
                        if (deviceType != 0) {
                            if (deviceType != 2) {
                                items.addAll(config.normal)
                            } else {
                                items.addAll(config.s8)
                            }
                        } else {
                            items.addAll(config.ipad)
                        }
                        // Both maps are created lazily and then cleared on every display, so no
                        // placement from a previous run remains.
                        if (tutorial.paramsById == null) {
                            tutorial.paramsById = HashMap<String, FrameLayout.LayoutParams>()
                        }
                        if (tutorial.viewsById == null) {
                            tutorial.viewsById = HashMap<String, View>()
                        }
                        tutorial.paramsById.clear()
                        // Relative items are grouped by the id of the view they are positioned
                        // against. They are placed only after all other items, using paramsById
                        // under that id, which may be null.
                        val relativeItems = HashMap<String, ArrayList<TutorialConfig.TutorialItem>>()
                        for (item in items) {
                            if (TextUtils.equals("relative", item.type)) {
                                relativeItems.getOrPut(item.relativeViewId) { ArrayList() }.add(item)
                            }
                        }
                        tutorial.viewsById.clear()
                        for (item in items) {
                            // Absolute items get computed params and fixed items are located
                            // against a target view. Any other type, relative included, yields
                            // null and is skipped in this pass. Example: with items [absolute A,
                            // relative B pointing at A], A is placed here and B is placed in the
                            // loop below using paramsById["A"].
                            val params: FrameLayout.LayoutParams? = if (TextUtils.equals("absolute", item.type)) {
                                tutorial.createLayoutParams(item)
                            } else if (TextUtils.equals("fixed", item.type)) {
                                tutorial.locateTargetView(item)
                            } else {
                                null
                            }
                            if (params != null) {
                                // The drawable is looked up by its resource name in the app
                                // package; getIdentifier returns 0 when no such name exists.
                                tutorial.addOverlayItem(
                                    tutorial.activity!!.resources.getIdentifier(
                                        item.resId, "drawable",
                                        tutorial.activity!!.applicationInfo.packageName
                                    ), params, item
                                )
                            }
                        }
                        for ((key, relativeList) in relativeItems) {
                            for (item in relativeList) {
                                val params = tutorial.createRelativeLayoutParams(item, tutorial.paramsById[key] as FrameLayout.LayoutParams?)
                                tutorial.addOverlayItem(
                                    tutorial.activity!!.resources.getIdentifier(
                                        item.resId, "drawable",
                                        tutorial.activity!!.applicationInfo.packageName
                                    ), params, item
                                )
                            }
                        }
                    } catch (e: Exception) {
                        Log.i("b", "showTutorial: $e")
                    }
                    // The overlay spans the full window. It is added to the decor view on first
                    // show so it covers everything; if it already has a parent, it is only brought
                    // to the front.
                    tutorial.overlayView!!.setBackgroundColor(
                        tutorial.activity!!.resources.getColor(R.color.background_tutorial, null)
                    )
                    tutorial.overlayView!!.visibility = View.VISIBLE
                    val params = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    if (tutorial.overlayView!!.parent == null) {
                        val decorView = tutorial.activity!!.window.decorView as ViewGroup
                        tutorial.overlayView!!.layoutParams = params
                        decorView.addView(tutorial.overlayView)
                    } else {
                        tutorial.overlayView!!.layoutParams = params
                        tutorial.overlayView!!.bringToFront()
                    }

                    // Clearing the flag after the overlay is attached keeps it from appearing on
                    // later visits to this tab.
                    AppPreferences.instance().putBoolean("key_tutorial_show", false)
                }
                val watcher = editFrag.captionWatcher
                val captionView = watcher?.captionView
                // rsTextView replaces the plain caption when a font override is active or a
                // non-zero rsFontSelectPosition is chosen, provided rsTextView exists.
                if (watcher != null && captionView != null) {
                    if ((watcher.hasFontOverride() ||
                                editFrag.customizerMenu.rsFontSelectPosition != 0) &&
                        captionView.rsTextView != null
                    ) {
                        captionView.rsTextView.visibility = View.VISIBLE
                        if (captionView.captionView != null) captionView.captionView.visibility =
                            View.INVISIBLE
                    }
                }
                val evt = OverlayEvent()
                AnalyticsHolder.listener?.onEvent(evt)

                // Without an override, a real-script font choice is swapped into editState, with
                // the previous font saved in watcher.font first. If the caption has no rsTextView,
                // the font goes through the holder's applyFont instead and the rest of this branch
                // is skipped.
                if (watcher != null && !watcher.hasFontOverride()) {
                    val fontToSelect = editFrag.customizerMenu.rsSelectFont
                    if (fontToSelect != null && fontToSelect.isRealScript) {
                        if (editFrag.captionWatcher.captionView.rsTextView == null) {
                            (menuView.customizerClickListener as EditMessageFragmentHolder).applyFont(
                                fontToSelect
                            )
                            return@run
                        }
                        val editState = watcher.editState
                        watcher.font = editState.font
                        editState.font = fontToSelect
                    }
                }
                // Content is submitted, with both flags false, only when the editor has changed
                // and a font override is active.
                if (editFrag.hasEditorChanged() && watcher != null && watcher.hasFontOverride()) {
                    editFrag.checkAndSubmitContent(false, false)
                }
            }
            3 -> menuView.customizerClickListener
        }
        // Every position except 4 returns priteRenTabLayout to its first tab.
        if (tab.position != 4) {
            menuView.priteRenTabLayout.getTabAt(0)?.select()
        }
        menuView.tabLayout!!.visibility = View.VISIBLE
    }

    /**
     * Unselected tabs revert to black, pairing with the primary-color tint set on selection.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        CustomizerMenuView.tintTab(tab, R.color.black)
    }

    /**
     * Reselecting tab 0 leaves the keyboard up; reselecting any other tab hides it again.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
        if (tab.position != 0) ScreenUtils.hideSoftKeyboard(
            menuView.context,
            menuView.rootView
        )
    }
}
