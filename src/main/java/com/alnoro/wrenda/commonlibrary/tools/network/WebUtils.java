/*
 * Static helpers with no shared state: clearing WebView cookies, rendering HTML, ordered lists of
 * common email domains with maps of their mistyped forms, a connectivity check that HttpUtil also
 * uses to pick its error message, a host check against a fixed set of domains, filling {{key}}
 * placeholders in a JSON response from its own replaceKey object, and parsing URL query strings
 * into maps.
 */
package com.alnoro.wrenda.commonlibrary.tools.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class WebUtils {

    /**
     * Removes all cookies of the WebView cookie manager.
     */
    public static void deleteAllCookies() {
        // Cookies are switched on before removal; removeAllCookies with a null callback gives no
        // notice when it is done, and flush asks the manager to write its store to disk.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Parses the given source as HTML into styled text.
     *
     * @param htmlText the HTML source text
     *
     * @return the styled text.
     */
    public static Spanned fromHtml(String htmlText) {
        // FROM_HTML_MODE_LEGACY puts blank lines between block-level elements, which is the older
        // single-argument behaviour.
        return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Returns the common email domains, in the order used for the given country.
     *
     * @return the list of common email domains
     */
    public static List<String> getCorrectDomains(String localeCountry) {
        // Both branches list the same fourteen domains in different orders: US or IN in any case
        // gets the first order, and any other value, null included, gets the second.
        List<String> correctDomains = new ArrayList<>();
        if ("US".equalsIgnoreCase(localeCountry) || "IN".equalsIgnoreCase(localeCountry)) {
            String[] lsr = {"gmail.com", "yahoo.com", "hotmail.com", "aol.com", "icloud.com", "comcast.net", "live.com", "ymail.com", "outlook.com", "hotmail.co.uk", "yahoo.co.uk", "hotmail.fr", "googlemail.com", "btinternet.com"};
            List<String> listDomain = Arrays.asList(lsr);
            // Copying into an ArrayList gives a growable list, unlike the fixed-size view from
            // Arrays.asList.
            correctDomains.addAll(listDomain);
        } else {
            String[] lsr = {"gmail.com", "hotmail.co.uk", "hotmail.com", "yahoo.co.uk", "icloud.com", "outlook.com", "hotmail.fr", "yahoo.com", "live.com", "googlemail.com", "btinternet.com", "aol.com", "comcast.net", "ymail.com"};
            List<String> listDomain = Arrays.asList(lsr);
            correctDomains.addAll(listDomain);
        }

        return correctDomains;
    }

    /**
     * Maps each of the fourteen domains from getCorrectDomains to one comma-separated string of
     * mistyped forms, mostly with a single letter swapped, dropped or transposed, e.g. gmail.com
     * to gnail.com; the LinkedHashMap keeps the order of the puts for iteration.
     */
    public static Map<String, String> getIllegalDomains(String localeCountry) {
        Map<String, String> illegalDomainMap = new LinkedHashMap<>();
        // One variant can sit under two domains: tmail.com and hmail.com appear for both gmail.com
        // and ymail.com, and gmail.com comes first in iteration.
        illegalDomainMap.put("gmail.com",
                "rmail.com,nmail.com,tmail.com,hmail.com,gnail.com,gkail.com,gjail.com,gmsil.com,gmzil.com,gmqil.com,gmaol.com,gmaul.com,gmakl.com,gmaip.com,gmaim.com,gmaik.com");
        illegalDomainMap.put("yahoo.com", "yaho.com,tahoo.com,uahoo.com,hahoo.com,yshoo.com,yzhoo.com,yqhoo.com,yanoo.com,yatoo.com,yagoo.com,yaboo.com,yahio.com,yahlo.com,yahpo.com,yahoi.com,yahol.com,yahop.com");
        // Casing is kept as written: the hotmail.com, aol.com, hotmail.co.uk and googlemail.com
        // variants start with a capital letter, and the others are lower case.
        illegalDomainMap.put("hotmail.com",
                "Hitmail.com,Hltmail.com,Hptmail.com,Hormail.com,Hogmail.com,Hoymail.com,Hotnail.com,Hotkail.com,Hotjail.com,Hotmsil.com,Hotmzil.com,Hotmqil.com,Hotmaol.com,Hotmaul.com,"
                + "Hotmakl.com,Hotmaip.com,Hotmaim.com,Hotmaik.com");
        illegalDomainMap.put("aol.com", "Ail.com,All.com,Apl.com,Aop.com,Aom.com,Aok.com");
        illegalDomainMap.put("icloud.com",
                "icluod.com,ocloud.com,ucloud.com,kcloud.com,idloud.com,ivloud.com,ixloud.com,icpoud.com,icmoud.com,ickoud.com,icliud.com,icllud.com,iclpud.com,icloid.com,icloyd.com,"
                        + "iclojd.com,icloue.com,iclous.com,iclouc.com,iclouf.com");
        illegalDomainMap.put("comcast.net",
                "comcsat.net,domcast.net,vomcast.net,xomcast.net,cimcast.net,clmcast.net,cpmcast.net,concast.net,cokcast.net,cojcast.net,comdast.net,comvast.net,comxast.net,comcsst.net,"
                        + "comczst.net,comcqst.net,comcaet.net,comcaat.net,comcadt.net,comcawt.net,comcasr.net,comcasg.net,comcasy.net");
        illegalDomainMap.put("live.com", "liev.com,pive.com,mive.com,kive.com,love.com,luve.com,lkve.com,lice.com,libe.com,life.com");
        illegalDomainMap.put("ymail.com", "tmail.com,umail.com,hmail.com,ynail.com,ykail.com,yjail.com,ymsil.com,ymzil.com,ymqil.com,ymaol.com,ymaul.com,ymakl.com,ymaip.com,ymaim.com,ymaik.com");
        illegalDomainMap.put("hotmail.co.uk",
                "Hitmail.co.uk,Hltmail.co.uk,Hptmail.co.uk,Hormail.co.uk,Hogmail.co.uk,Hoymail.co.uk,Hotnail.co.uk,Hotkail.co.uk,Hotjail.co.uk,Hotmsil.co.uk,Hotmzil.co.uk,Hotmqil.co.uk,"
                        + "Hotmaol.co.uk,Hotmaul.co.uk,Hotmakl.co.uk,Hotmaip.co.uk,Hotmaim.co.uk,Hotmaik.co.uk");
        illegalDomainMap.put("yahoo.co.uk",
                "yaho.co.uk,tahoo.co.uk,uahoo.co.uk,hahoo.co.uk,yshoo.co.uk,yzhoo.co.uk,yqhoo.co.uk,yanoo.co.uk,yatoo.co.uk,yagoo.co.uk,yaboo.co.uk,yahio.co.uk,yahlo.co.uk,yahpo.co.uk,"
                        + "yahoi.co.uk,yahol.co.uk,yahop.co.uk");
        illegalDomainMap.put("hotmail.fr",
                "notmail.fr,totmail.fr,gotmail.fr,botmail.fr,hitmail.fr,hltmail.fr,hptmail.fr,hormail.fr,hogmail.fr,hoymail.fr,hotnail.fr,hotkail.fr,hotjail.fr,hotmsil.fr,hotmzil.fr,"
                        + "hotmqil.fr,hotmaol.fr,hotmaul.fr,hotmakl.fr,hotmaip.fr,hotmaim.fr,hotmaik.fr");
        illegalDomainMap.put("outlook.com",
                "uotlook.com,outlok.com,iutlook.com,lutlook.com,putlook.com,oitlook.com,oytlook.com,ojtlook.com,ourlook.com,ouglook.com,ouylook.com,outpook.com,outmook.com,outkook.com,"
                        + "outliok.com,outllok.com,outlpok.com,outloik.com,outlolk.com,outlopk.com,outlooi.com,outlooo.com,outlool.com,outloom.com");
        illegalDomainMap.put("btinternet.com",
                "btniternet.com,btintrenet.com,btitnernet.com,bitnternet.com,ntinternet.com,gtinternet.com,vtinternet.com,brinternet.com,bginternet.com,byinternet.com,btonternet.com,"
                        + "btunternet.com,btknternet.com,btimternet.com,btihternet.com,btibternet.com,btinrernet.com,btingernet.com,btinyernet.com,btinteenet.com,btintetnet.com,btintegnet.com,"
                        + "btintefnet.com,btintermet.com,btinterhet.com,btinterbet.com,btinterner.com,btinterneg.com,btinterney.com");
        illegalDomainMap.put("googlemail.com",
                "Googelmail.com,Goglemail.com,Gioglemail.com,Gloglemail.com,Gpoglemail.com,Goiglemail.com,Golglemail.com,Gopglemail.com,Goorlemail.com,Goonlemail.com,Gootlemail.com,"
                        + "Goohlemail.com,Googpemail.com,Googmemail.com,Googkemail.com,Googlenail.com,Googlekail.com,Googlejail.com,Googlemsil.com,Googlemzil.com,Googlemqil.com,Googlemaol.com,"
                        + "Googlemaul.com,Googlemakl.com,Googlemaip.com,Googlemaim.com,Googlemaik.com");
        return illegalDomainMap;
    }

    /**
     * This method is to judge whether the network is connected.
     *
     * @param context is the context of the calling application.
     *
     * @return whether the network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context is treated as no connection.
        if (null == context) {
            return false;
        }
        final ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // offline.
        final NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

        boolean isConnected = true;
        if (activeNetwork == null) {
            isConnected = false;
        } else {
            // A network that exists but is only connecting or disconnected also counts as offline.
            if (!activeNetwork.isConnected()) {
                isConnected = false;
            }
        }

        return isConnected;
    }

    /**
     * Checks whether the host of the given overlay URL ends with one of the accepted domains.
     *
     * @return true if valid overlay URL otherwise false.
     */
    public static boolean isOverlayUrlValidDomain(String urlstring) {
        // Null or empty input returns false, as does an unparsable string, whose exception is
        // printed, or a URI without a host, such as a relative path or a mailto address.
        if (TextUtils.isEmpty(urlstring)) {
            return false;
        }

        URI oURL = null;
        try {
            oURL = new URI(urlstring);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        String hostname = null;
        if (null != oURL) {
            hostname = oURL.getHost();
        }

        if (TextUtils.isEmpty(hostname)) {
            return false;
        }
        return isHostInDomain(hostname, "orderhub.example") || isHostInDomain(hostname, "mobile.parentco.example") || isHostInDomain(hostname, "mobile.orderhub-uk.example")
                || isHostInDomain(hostname, "orderweb.example")
                || isHostInDomain(hostname, "orderhub-uk.example") || isHostInDomain(hostname, "orderhub-fr.example") || isHostInDomain(hostname, "orderhub-de.example")
                || isHostInDomain(hostname, "orderhub-it.example")
                || isHostInDomain(hostname, "orderhub-es.example") || isHostInDomain(hostname, "orderhub-ca.example") || isHostInDomain(hostname, "orderhub-ie.example")
                || isHostInDomain(hostname, "orderhub-in.example")
                || isHostInDomain(hostname, "orderhub-pl.example") || isHostInDomain(hostname, "orderhub-at.example") || isHostInDomain(hostname, "orderhub-be.example")
                || isHostInDomain(hostname, "orderhub-fi.example")
                || isHostInDomain(hostname, "orderhub-nl.example") || isHostInDomain(hostname, "orderhub-se.example") || isHostInDomain(hostname, "decorsquares.example")
                || isHostInDomain(hostname, "orderweb-in.example");
    }

    private static boolean isHostInDomain(String hostname, String domain) {
        // The added dot makes only whole labels match: a.orderweb.example is inside
        // orderweb.example, but xorderweb.example is not.
        return hostname.equals(domain) || hostname.endsWith("." + domain);
    }

    /**
     * Replaces every {{key}} placeholder in the JSON with the value given for that key in its "replaceKey" object,
     * then puts the "replaceKey" object back.
     *
     * @param jsonResp
     *            The JSONObject to be processed.
     *
     * @return JSONObject with replaced values.
     */
    public static JSONObject replaceKeyOfCDNUrl(JSONObject jsonResp) {
        HashMap<String, String> replaceMapHolder = new HashMap<>();
        JSONObject jsonObject = jsonResp;
        JSONObject replaceKeyObj = null;
        String objectString = "";
        Iterator<String> keys = null;
        String oldKey = "";
        try {
            // Without replaceKey the input comes back untouched; if replaceKey is not a
            // JSONObject, the cast throws, the catch prints it, and the input is again returned
            // unchanged.
            if (jsonResp.has("replaceKey")) {
                replaceKeyObj = (JSONObject) jsonResp.get("replaceKey");
            } else {
                return jsonResp;
            }
            keys = replaceKeyObj.keys();

            while (keys.hasNext()) {
                oldKey = keys.next();
                // getString turns numbers and booleans into text, e.g. 5 becomes "5"; pairs with
                // an empty key or value are left out.
                String newValue = replaceKeyObj.getString(oldKey);
                if (!TextUtils.isEmpty(oldKey) && !TextUtils.isEmpty(newValue)) {
                    replaceMapHolder.put(oldKey, newValue);
                }
            }

            // replaceKey is taken out before the object is turned into text, so the replacements
            // never rewrite its own entries, and it is put back into the caller's object right
            // after.
            jsonResp.remove("replaceKey");

            // If no usable pair remains, there is nothing to replace and the input is returned.
            if (replaceMapHolder.size() <= 0) {
                jsonResp.put("replaceKey", replaceKeyObj);
                return jsonResp;
            }

            objectString = jsonObject.toString();
            jsonResp.put("replaceKey", replaceKeyObj);
            for (String key : replaceMapHolder.keySet()) {
                try {
                    if (objectString.contains(key)) {
                        // A key may be written with or without braces: with replaceKey
                        // {"host":"cdn.a"} or {"{{host}}":"cdn.a"}, both become the regex
                        // \{\{host\}\} and turn "{{host}}/img.png" into "cdn.a/img.png"; the
                        // contains check uses the key as given.
                        String placeholder = key;
                        boolean keyStartsWithLeftCurlyBraces = placeholder.contains("{{");
                        if (keyStartsWithLeftCurlyBraces) {
                            placeholder = placeholder.replaceFirst("\\{\\{", "");
                        }
                        boolean keyEndsWithRightCurlyBraces = placeholder.endsWith("}}");
                        if (keyEndsWithRightCurlyBraces) {
                            placeholder = placeholder.substring(0, placeholder.length() - 2);
                        }
                        // The key goes into the regex and the value into replaceAll without
                        // quoting, so regex symbols in a key, or $ and \ in a value, keep their
                        // regex meaning; an exception for one key is printed and the next key is
                        // still tried.
                        String replaceRegex = "\\{\\{" + placeholder + "\\}\\}";
                        objectString = objectString.replaceAll(replaceRegex, replaceMapHolder.get(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Parsing the edited text yields a new object, so the caller's object keeps its
            // original values; if parsing fails, the catch prints the error and the input, which
            // already has replaceKey back, is returned.
            jsonObject = new JSONObject(objectString);
            jsonObject.put("replaceKey", replaceKeyObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Parses the query parameters of the URL into a map. Values are URL-decoded; pairs without exactly one
     * "=" are skipped.
     *
     * @param url
     *            The input string url.
     *
     * @return the map of parameters <key, value>.
     */
    public static HashMap<String, String> urlGetParameters(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        String[] arr = url.split("\\?");
        arr = arr[arr.length - 1].split("&");
        for (String pair : arr) {
            String[] temp = pair.split("=");
            // A pair is kept only with exactly one = and text after it: "a=1" maps a to 1; "a" and
            // "a=1=2" fail the length check, and "a=1=", which split reports as two parts, fails
            // the endsWith check; "=1" is kept under an empty key.
            if (temp.length == 2 && !pair.endsWith("=")) {
                String key = temp[0];
                String value = temp[1];
                try {
                    // Only the value is decoded, as UTF-8 with + becoming a space; if decoding
                    // fails, the raw text stays, and a repeated key keeps its last value.
                    value = URLDecoder.decode(temp[1], "UTF-8");
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                params.put(key, value);
            }
        }
        return params;
    }

}
