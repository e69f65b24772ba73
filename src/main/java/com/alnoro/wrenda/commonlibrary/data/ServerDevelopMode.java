/*
 * Developer-settings model: a serializable group with a header, a type and a list of named,
 * checkable items that carry a tag, saved as a whole list to a file under the app's cache
 * directory. Static helpers read that file and choose server hosts. setServerInfo sets the app's
 * ServerKind from the first checked item in a SERVER group, and getUrl turns a kind plus the
 * country and product into the master API base URL. getSyleNiaUrl does the same for the holiday
 * card API, and in its override and in getUrl's CUSTOM case an item's tag is taken as the URL.
 * Each lookup re-reads the file, and a missing or unreadable file falls back to fixed hosts.
 */
package com.alnoro.wrenda.commonlibrary.data;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.core3.AppState;

import app.product.ProductType;
import app.product.ServerKind;

import app.display.FileUtils2;

import app.security.prefs.FileStorage;

import pricing.CountryCheck;

public class ServerDevelopMode implements Serializable {


	/**
	 * Kept fixed so lists written to the file before can still be deserialized.
	 */
	private static final long serialVersionUID = -4830348482610839296L;

	public String header;

    /**
     * Each constant carries a display label in its own name field, which is separate from the
     * enum's name(); e.g. UNIVERSALLY_UNIQUE_IDENTIFIER has the label "UNIVERSALLY UNIQUE
     * IDENTIFIER".
     */
    public static enum GROUP_TYPE{

        SERVER("SERVER"),
        UNIVERSALLY_UNIQUE_IDENTIFIER("UNIVERSALLY UNIQUE IDENTIFIER"),
        SHOW_HIDE_ACTION("SHOW/HIDE ACTION"),
        OTHER_ACTION("OTHER ACTION"),
        NONE("NONE");

        public String name;

        GROUP_TYPE(String name) {
            this.name = name;
        }

    };
    /**
     * Only groups of type SERVER are read by the lookups below.
     */
    public GROUP_TYPE type = GROUP_TYPE.NONE;

    public List<DevelopItem> items = new ArrayList<DevelopItem>();
    public static class DevelopItem implements Serializable {

        //switch on/off
        public String name;
        /**
         * In a SERVER group, the first checked item chooses the server kind by its name, and in
         * the CUSTOM case it also supplies its tag as the URL.
         */
        public boolean isChecked;

        // value attached to the item, e.g. a custom server URL
        public String tag;
    }

    /**
     * Fills the %s of the stage and pre holiday card hosts.
     */
    private static String syleNiaServerDomain = "fpholidaycard";

    /**
     * The cache directory plus a hidden folder named "." followed by the product code, so each
     * product keeps its own list.
     */
    private static String getFilePath() {
        return FileUtils2.getCachePath(AppState.getApplication())
                + File.separator + "." + AppState.getAppName().code;
    }

    public static void saveServerDevelopModelInfoToFile(ArrayList<ServerDevelopMode> inList) {
        try {
            // Failures are printed and ignored, so the caller is not told whether the list was
            // saved.
            FileStorage.saveSerializableObjectToFile(AppState.getApplication(),
                    inList, getFilePath() +File.separator+"serverList.txt");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static ArrayList<ServerDevelopMode> getServerDevelopModelInfoFromFile() {

        try {
            Object temp= FileStorage.readSerializableObjectFromFile(AppState.getApplication(),
                            getFilePath() +File.separator+"serverList.txt");

            // Only the first element's type is checked; an empty list makes get(0) throw
            // IndexOutOfBoundsException, which is caught, and null is returned.
            if(temp != null &&  temp instanceof ArrayList && ((ArrayList) temp).get(0) instanceof ServerDevelopMode) {
                 return (ArrayList<ServerDevelopMode> ) temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }



    /**
     * Reads the file on every call. An item named "SYLENIA CUSTOM" (case-insensitive) in a
     * SERVER group with a non-empty tag overrides the host even when unchecked, and the first
     * match wins.
     */
    public static String getSyleNiaUrl(ServerKind kind) {

        ArrayList<ServerDevelopMode> list = getServerDevelopModelInfoFromFile();

        if (list != null) {
            for (ServerDevelopMode group : list) {

                if (group.type == GROUP_TYPE.SERVER) {

                    for (DevelopItem item : group.items) {
                        // Items with an empty or null tag are skipped, so a "SYLENIA CUSTOM" item
                        // without a tag falls through to the host for the kind.
                        if (!TextUtils.isEmpty(item.tag)) {
                            if ("SYLENIA CUSTOM".equalsIgnoreCase(item.name)) {
                                return  item.tag;
                            }
                        }
                    }
                }
            }
        }


        // holiday Card api server
        String globalServer;
        if(ServerKind.STAGE == kind) {

            if (CountryCheck.isUS()) {
                // syleNiaServerDomain fills the %s in the host name.
                globalServer = "https://"+String.format("photo-%s.stage.backend.example", syleNiaServerDomain);
            } else {
                globalServer = "https://"+String.format("stiuk-%s.stage.backend.example", syleNiaServerDomain);
            }
        } else if(ServerKind.PRE == kind) {

            if (CountryCheck.isUS()) {
                globalServer = "https://"+String.format("photo-%s.pre.backend.example", syleNiaServerDomain);
            } else {
                globalServer = "https://"+String.format("stiuk-%s.pre-eu.backend.example", syleNiaServerDomain);
            }
        } else if (ServerKind.LIVE == kind) {
            if (CountryCheck.isUS()) {
                globalServer = "https://api.shop-us.example";

            } else {
                globalServer = "https://api.greetings-uk.example";
            }
        } else {

            // Any other kind, including CUSTOM and null, gets the US live host.
            globalServer = "https://api.shop-us.example";
        }
        return globalServer;
    }



   public static String getUrl(ServerKind kind) {

        // master api server
        String globalServer;
       if(ServerKind.STAGE == kind) {

           if (CountryCheck.isUS()) {
               String master = "fp-master";
               globalServer = String.format("https://%s-api.yastage.backend.example", master);
           } else {
               String master = "fp-master";
               globalServer = String.format("https://%s-api.yastage-eu.backend.example", master);
           }
       } else if(ServerKind.PRE == kind) {

           if (CountryCheck.isUS()) {
               String master = "pre-fp.backend.example";

               globalServer = String.format("https://%s", master);
           } else {
               globalServer = "https://pre-fpeu.backend.example";
           }

       } else if (ServerKind.LIVE == kind) {
           // For LIVE, the host is chosen by product type and then by country.
           if (AppState.getAppName() == ProductType.PhotoBooks) {
               if (CountryCheck.isUS()) {
                   globalServer = "https://pb.shop-us.example";

               } else {
                   globalServer = "https://pb.shop-uk.example";
               }

           } else if (AppState.getAppName() == ProductType.JallaTor) {
               if (CountryCheck.isUS()) {
                   globalServer = "https://fp.shop-us.example";

               } else {
                   globalServer = "https://fp.shop-uk.example";
               }

           } else if (AppState.getAppName() == ProductType.EasyTitle) {
               // This branch tests isUK instead of isUS, so every country other than the UK gets
               // the api.walldecor host.
               if (CountryCheck.isUK()) {
                   globalServer = "https://api-eu.walldecor.example";

               } else {
                   globalServer = "https://api.walldecor.example";
               }

           } else if (AppState.getAppName() == ProductType.PhotoTitles) {
               if (CountryCheck.isUS()) {
                   globalServer = "https://pt.shop-us.example";

               } else {
                   globalServer = "https://pt.shop-uk.example";
               }

           } else if (AppState.getAppName() == ProductType.FPCards) {
               // FPCards always gets the UK host, and InkCards and Postagram always get the US
               // host, whatever the country.
               globalServer = "https://fp.shop-uk.example";
           } else if (AppState.getAppName() == ProductType.InkCards || AppState.getAppName() == ProductType.Postagram) {
               globalServer = "https://fp.shop-us.example";
           } else {
               globalServer = "https://fp.shop-us.example";
           }
       } else if (ServerKind.CUSTOM == kind) {

           // Scans SERVER groups in file order and returns the tag of the first checked item
           // unchanged, even when it is null or empty.
           ArrayList<ServerDevelopMode> list = getServerDevelopModelInfoFromFile();
           if (list != null) {

               for (ServerDevelopMode group : list) {

                   if (group.type == GROUP_TYPE.SERVER) {

                       for (DevelopItem item : group.items) {
                           if (item.isChecked) {
                               return item.tag;
                           }
                       }
                   }
               }
           }

           // Reached when there is no list or no checked item.
           globalServer = "https://fp.shop-us.example";

       } else {

           globalServer = "https://fp.shop-us.example";
       }
       return globalServer;
    }

    /**
     * With no readable list, or with no checked item in any SERVER group, the kind stays LIVE.
     */
    public static void setServerInfo() {


        ArrayList<ServerDevelopMode> list = getServerDevelopModelInfoFromFile();
        if (list == null) {
            AppState.setServerKind(ServerKind.LIVE);
            return;
        }

        for (ServerDevelopMode group : list) {

            if (group.type == GROUP_TYPE.SERVER) {

                for (DevelopItem item : group.items) {
                    if (item.isChecked) {
                        // The item's display name is handed to ServerKind.getServerKind, which
                        // decides the kind; the first checked item found wins.
                        AppState.setServerKind(ServerKind.getServerKind(item.name));
                        return;
                    }
                }
            }
        }

        AppState.setServerKind(ServerKind.LIVE);

    }

}
