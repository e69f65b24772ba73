/*
 * Holds the holiday-choice state in an instance reached through getInstance, plus static helpers
 * for cart-file cleanup and a preference flag. Every preference key and the fallback file name
 * pass through SessionKeyHelper's addSisPrefix. recordChoice caches the last holiday id and click
 * code in memory and in AppPreferences, and posts a tracking request through ApiClient only when
 * that pair changes. clearCardItems removes the cart directory's .csl and .psl files, falls back
 * to recursionDeleteFile on the prefixed SyleNiaItems path if that throws, and then empties the
 * in-memory cart.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp.model;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

import app.core3.AppPreferences;
import app.core3.AppState;

import app.toggle.EventTracker;

import apiclient.ApiClient;

import selbedex.ui.SessionKeyHelper;

import app.holiday.HolidaySource;

import app.toggle.EventTrackCallback;

/**
 * 保存和服务器端交互信息
 */
public final class HolidayChoiceManager {

    public String holidayId;

    /**
     * Starts at 0, so a first recordChoice(id, 0) still sends an event, because holidayId is still
     * null and the id test alone passes.
     */
    public int lastClicked = 0;

    public HolidaySource promptState;
    public static HolidayChoiceManager instance;

    public HolidayChoiceManager() {
        promptState = HolidaySource.pcu;
        AppPreferences.instance().getBoolean(SessionKeyHelper.getInstance().addSisPrefix("hasHCPCUShown"), false);
    }

    public static HolidayChoiceManager getInstance() {
        // Created on the first call and reused afterwards; the constructor is public, so other
        // instances can still be made directly.
        if (instance == null) {
            instance = new HolidayChoiceManager();
        }
        return instance;
    }

    public static void setHasHcpcuShown(boolean hasShown) {
        AppPreferences.instance().putBoolean(SessionKeyHelper.getInstance().addSisPrefix("hasHCPCUShown"), hasShown);
    }

    /**
     * Deletes only the .csl and .psl files in the cart directory and leaves other files there. If
     * anything throws, the whole per-session "SyleNiaItems" file or directory is deleted
     * instead. The in-memory cart's items are cleared in every case.
     */
    public static void clearCardItems() {
        try {
            // Reset before any file work, so the flag is cleared even when the steps below throw.
            AppPreferences.instance().putBoolean(SessionKeyHelper.getInstance().addSisPrefix("kOverlayDialogPrompted"), false);
            String name = MDSelfSelbeDexCart.getInstance().getCartDirectoryPath(AppState.getApplication());

            File f = new File(name);
            if (f.exists() && f.isDirectory()) {
                // File.list returns null when the directory cannot be read; the for-each below
                // then throws a NullPointerException, which reaches the outer catch and triggers
                // the fallback delete.
                String[] cslFiles = f.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String name) {
                        return name.endsWith(".csl");
                    }
                });
                for (String cslName : cslFiles) {
                    try {
                        File file = new File(f + "/" + cslName);
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String[] pslFiles = f.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String name) {
                        return name.endsWith(".psl");
                    }
                });
                for (String pslname : pslFiles) {
                    try {
                        File file = new File(f + "/" + pslname);
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback target is the app-private path named by the prefixed SyleNiaItems key,
            // and it may be a file or a directory.
            String path = AppState.getApplication().getFileStreamPath(SessionKeyHelper.getInstance().addSisPrefix("SyleNiaItems")).getPath();
            File file = new File(path);
            recursionDeleteFile(file);
        } finally {
            // Runs even when deletion failed, so the cart's items never outlive their files; the
            // cart made with the card server stays.
            MDSelfSelbeDexCart.getInstance().cardItems.clear();
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete cannot remove a
     * non-empty directory. listFiles gives null on an I/O error and an empty array for an empty
     * directory, and both go straight to deleting the directory itself. A path that does not exist
     * is neither file nor directory, so nothing happens.
     */
    public static void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * Tracking runs only for a non-null holidayId whose id or click code differs from the cached
     * pair; the click code is stored either way. Example: recordChoice("h1", 2) twice sends one
     * SAVE4LATER event, and a following recordChoice("h1", 3) sends PURCHASED.
     */
    public final void recordChoice(String holidayId, int clicked) {
        if (holidayId != null) {
            if (!holidayId.equals(this.holidayId) || clicked != lastClicked) {
                AppPreferences.instance().putString(SessionKeyHelper.getInstance().addSisPrefix("lastHolidayId"), holidayId);
                this.holidayId = holidayId;
                // Codes map 1 to NOTHANKS, 2 to SAVE4LATER and 3 to PURCHASED; 0 and any other
                // value give SEEN.
                String clickedName = "SEEN";
                if (clicked == 1) {
                    clickedName = "NOTHANKS";
                } else if (clicked == 2) {
                    clickedName = "SAVE4LATER";
                } else if (clicked == 3) {
                    clickedName = "PURCHASED";
                }
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("holiday_id", holidayId);
                paramsMap.put("choice_type", clickedName);
                EventTracker.getInstance();
                FPApiStores service = ApiClient.getService(FPApiStores.class);
                ApiClient.request(service.trackingSyleNiaChoice(paramsMap), new EventTrackCallback());
            }
        }
        // Also runs for a null holidayId, so lastClicked can change without any event; a later
        // call with the cached id and that same code then sends nothing.
        AppPreferences.instance().putInt(clicked, SessionKeyHelper.getInstance().addSisPrefix("lastClicked"));
        lastClicked = clicked;
    }

}
