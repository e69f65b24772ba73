/*
 * Connects the photo picker to a user's Instagram media. It builds an OAuth authorization URL and
 * watches the login web view's finished pages for the redirect that carries a code. It exchanges
 * that code for an access token and keeps the token in a private preferences file. When signed in,
 * enumPhotos pages through the Graph API media list on a background task, expands carousel posts
 * into their child images and streams each Photo to the weak-referenced receiver before reporting
 * the album finished. The token, redirect URL and app id live in the companion object, so every
 * instance and the static helpers share them.
 */
package com.zalrolix.fplib.workflow.selectphoto.instagram

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.account2.AccountListeners
import app.context.AppController
import app.event.HomeEvent
import app.log.Logger
import app.util2.BackgroundTask
import app.util2.SecurePrefs
import apiclient.ApiClient
import apiclient.ApiObserver
import com.google.gson.Gson
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver
import com.zalrolix.fplib.workflow.selectphoto.common.MimeTypeUtil
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.viewpagerindicator.AnalyticsHolder
import net.welroto.HttpJsonClient
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The receiver is held through a WeakReference, so every callback first checks isReceiverExist
 * before dereferencing it.
 */
class InstagramGalleryProvider(receiver: IGalleryReceiver) : BaseGalleryProvider() {
    /**
     * Guards enumPhotos so only one enumeration runs at a time. It is set on entry and cleared
     * either on the cached path or in onPostExecute; if it stayed true, every later enumPhotos
     * call would return false at once.
     */
    private var isEnumThreadRunning = false
    /**
     * Holds the list from the last completed network fetch and stays null until one finishes. A
     * non-forced enumPhotos call replays it only when it is non-empty, so an empty list makes the
     * next call fetch again.
     */
    private var cachedPhotos: ArrayList<Photo>? = null
    /**
     * Reset to 0 each time enumPhotos starts a network fetch.
     */
    @JvmField
    var page_index = 0
    /**
     * Each construction overwrites the shared companion redirect URL and app id from config, so
     * getLoginURL and pageFinished see current values.
     */
    init {
        cRedirectURL = AppController.getInstance().config.instagramRedirectUrl
        cAppID = AppController.getInstance().config.instagramAppId
        super.receiver = WeakReference(receiver)
    }

    /**
     * Reports success without doing any work, because all photos are listed under the single album
     * that getRootAlbum builds.
     */
    override fun enumAlbums(): Boolean { return true }
    /**
     * Delegates to getSignStatus, which also clears a stored token that is flagged as expired.
     */
    override fun didLogin(): Boolean { return getSignStatus() }
    /**
     * Reloads the shared token from preferences first, so a sign-in finished elsewhere is seen. It
     * returns an authorize URL only when not signed in and null otherwise. The format fills its
     * three placeholders in order: app id, URL-encoded redirect and scope
     * "user_profile,user_media". The redirect is encoded because it travels as a query parameter.
     */
    override fun getLoginURL(): String? {
        accessToken = readToken()
        if (!getSignStatus()) {
            try {
                return String.format(cLoginURLFormat, cAppID,
                    URLEncoder.encode(cRedirectURL, "UTF-8"), cScope)
            } catch (e: UnsupportedEncodingException) {
                // UTF-8 is always supported on the JVM, so this path is not expected. If it were
                // taken, the method would fall through and return null.
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Receives each URL that the login web view finishes loading. The URL is decoded first, so the
     * "?code=" test matches even when the redirect arrives percent-encoded. If decoding fails the
     * URL becomes empty, and neither branch below matches.
     */
    override fun pageFinished(url: String?) {
        var url = url
        try { url = URLDecoder.decode(url, "UTF-8") } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            url = ""
        }

        // A redirect that carries a code starts the token exchange. The test uses contains, so the
        // redirect URL may appear anywhere in the loaded address.
        if (url!!.contains("$cRedirectURL?code=")) {
            getToken(url, cRedirectURL, this)
        } else if (url.startsWith(cRedirectURL!!) && url.indexOf("error") != -1) {
            if (isReceiverExist()) {
                receiver!!.get()!!.loginFailed()
            }
        }
    }

    /**
     * Builds a fresh Album on every call with the fixed id cAlbumRecent200, an empty name and a
     * zero count. enumPhotos falls back to it when it is given no album.
     */
    override fun getRootAlbum(): Album {
        val album = Album()
        album.from = Source.Instagram
        album.id = cAlbumRecent200
        album.name = ""
        album.count = 0
        return album
    }

    override fun enumAlbumsWithoutNotification(): Boolean { return false }
    override fun isEnumeratingPhotos(): Boolean { return isEnumThreadRunning }
    /**
     * The method has three outcomes. It returns false when an enumeration is already running. It
     * returns true after replaying the cache synchronously. It returns false after starting the
     * background fetch, whose photos arrive later through the receiver. Example: a first call with
     * forceRetrive false and no cache fetches from the network, and a later non-forced call
     * replays the cached photos at once.
     */
    override fun enumPhotos(albumEntry: Album?, forceRetrive: Boolean): Boolean {
        if (isEnumThreadRunning) return false
        isEnumThreadRunning = true
        // Replay runs on the caller's thread. It calls gotPhoto once per cached photo in stored
        // order, then finishGotAlbum.
        if (!forceRetrive) {
            if (null != cachedPhotos && cachedPhotos!!.size > 0) {
                for (p in cachedPhotos!!) {
                    if (isReceiverExist())
                        receiver!!.get()!!.gotPhoto(albumEntry, p)
                }
                // This is always true here, because the branch requires a non-empty cache.
                albumEntry!!._hasPhotos = (cachedPhotos!!.size > 0)

                if (isReceiverExist())
                    receiver!!.get()!!.finishGotAlbum(albumEntry)

                // No task runs on this path, so the flag must be cleared here or all later calls
                // would be refused.
                isEnumThreadRunning = false

                return true
            }
        }

        page_index = 0
        // From here on, every callback of this run uses currentAlbum, whether it was passed in or
        // built by getRootAlbum.
        val currentAlbum = albumEntry ?: getRootAlbum()
        if (isReceiverExist()) {
            // Called before the task starts, so it comes before every gotPhoto of this run.
            receiver!!.get()!!.refreshGrid()
        }
        // doInBackground collects photos and hands each one to publishProgress, and
        // onProgressUpdate forwards them to the receiver. onPostExecute then reports the album
        // finished and clears the running flag.
        object : BackgroundTask() {
            private fun getPhotos(responeText: String?, picList: ArrayList<Photo>): JSONObject? {
                var nextpage: JSONObject? = null
                val respone = HttpJsonClient.dejsonContaineErrorResponse(responeText)
                if (respone == null) return null
                if (respone.optJSONObject("meta") != null && respone.optJSONObject("meta").optString("error_type")
                        .equals("OAuthAccessTokenException", ignoreCase = true)) {
                    setTokenExpired(true)
                    signout()
                    if (isReceiverExist()) {
                        receiver!!.get()!!.relogin()
                    }
                    return null
                }
                val photoArray = respone.getJSONArray("data")
                for (i in 0 until photoArray.length()) {
                    val _photoRow = photoArray.getJSONObject(i)
                    val _type = _photoRow.optString("type")
                    if ("video" == _type) {//Support video or not
                        continue
                    }
                    val caption = _photoRow.getString("caption")
                    var username = _photoRow.getJSONObject("user").optString("username")

                    val id = _photoRow.getString("id")
                    val largePath = _photoRow.getJSONObject("images").getJSONObject("standard_resolution")
                        .getString("url")
                    val thumbPath = _photoRow.getJSONObject("images").getJSONObject("thumbnail").getString("url")
                    val mediumPath = _photoRow.getJSONObject("images").getJSONObject("low_resolution")
                        .getString("url")
                    var link = _photoRow.getString("link")
                    if (!TextUtils.isEmpty(username)) {
                        link = link.replace("/$username/", "/")
                    }
                    val width = _photoRow.getJSONObject("images").getJSONObject("standard_resolution").getInt("width")
                    val height = _photoRow.getJSONObject("images").getJSONObject("standard_resolution").getInt("height")
                    val imgProperty = Photo()
                    imgProperty.from = Source.Instagram
                    imgProperty.name = caption
                    imgProperty.path = largePath
                    imgProperty.id = largePath
                    imgProperty.lowResPath = mediumPath
                    imgProperty.thumbPath = mediumPath

                    imgProperty.width = width
                    imgProperty.height = height
                    if (_photoRow.optString("created_time") != null) {
                        try {
                            imgProperty.timestamp = _photoRow.getString("created_time").toLong() * 1000
                            imgProperty.takenTime = imgProperty.timestamp
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (_photoRow.optJSONObject("caption") != null) {
                        imgProperty.comment = _photoRow.getJSONObject("caption").optString("text")
                    }

                    if (_photoRow.optJSONObject("location") != null) {
                        imgProperty.location = _photoRow.optJSONObject("location").optString("name")
                    }
                    if (_photoRow.optJSONObject("likes") != null) {
                        imgProperty.likesCount = _photoRow.optJSONObject("likes").optInt("count")
                    }

                    val imgProperty1080 = handle1080SizeByMediaSize(imgProperty, link)
                    imgProperty1080.lowResPath = imgProperty1080.path
                    picList.add(imgProperty1080)
                    publishProgress(imgProperty1080)
                }
                try {
                    nextpage = respone.getJSONObject("pagination")
                } catch (e: Exception) {
                }

                return nextpage
            }

            private fun handle1080SizeByMediaSize(imgProperty: Photo, link: String): Photo {
                var lImgPPath = imgProperty.path
                imgProperty.pathFallBack = lImgPPath
                if (!TextUtils.isEmpty(link)) {
                    // the post link with "media?size=l" serves the large version of the image
                    lImgPPath = link + "media?size=l"
                }
                imgProperty.path = lImgPPath
                return imgProperty
            }

            /**
             * If the first page request fails, the early return skips the cache update, so
             * cachedPhotos keeps whatever an earlier run stored.
             */
            override fun doInBackground() {
                var imgList: ArrayList<Photo>? = null
                try {
                    imgList = ArrayList()
                    val res = getMediaList() ?: return
                    // Gson fills List fields with ArrayList by default, which is what makes this
                    // cast hold.
                    var pictures = res.data as ArrayList<MediaListObject.DataBean?>
                    var pagenation = res.paging
                    var nextUrl: String? = null
                    // The first pass works on the page already fetched, and each later pass
                    // fetches paging.next. Example: page one points to A, A points to B, and B has
                    // no next link, so the loop makes three page requests plus one children
                    // request per carousel post.
                    do {
                        if (!TextUtils.isEmpty(nextUrl)) {
                            // If a page request fails, ret is null and the !! throws. The catch
                            // below then ends paging, and the photos gathered so far are still
                            // cached.
                            val ret = getNextPage(nextUrl)
                            pictures = ret!!.data as ArrayList<MediaListObject.DataBean?>
                            pagenation = ret.paging
                        }
                        for (bean in pictures) {
                            // A carousel post costs one extra children request. Only its IMAGE
                            // children are kept, so videos inside it are skipped.
                            if (bean!!.media_type.equals("CAROUSEL_ALBUM", ignoreCase = true)) {
                                // an album post: its images are fetched as children
                                val res_app = getMediaIds(bean.id)
                                if (res_app != null && res_app.data != null) {
                                    for (bean_app in res_app.data) {
                                        if (bean_app.media_type.equals("IMAGE", ignoreCase = true)) {
                                            processImage(bean_app, imgList)
                                        }
                                    }
                                }
                            } else {
                                // Outside carousels only IMAGE items are kept, and any other media
                                // type is dropped.
                                if (bean.media_type.equals("IMAGE", ignoreCase = true)) {
                                    processImage(
                                        bean, imgList
                                    )
                                }
                            }

                        }

                        // An empty or missing next link ends the loop. A missing paging object
                        // throws and ends it through the catch.
                        nextUrl = pagenation.next

                    } while (!TextUtils.isEmpty(nextUrl))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The album flag is only ever set to true here and is never reset to false by a
                // run that finds nothing.
                if (null != imgList && imgList.size > 0) {
                    currentAlbum._hasPhotos = true
                }
                // This replaces the cache with this run's list even when that list is empty, so an
                // empty result makes the next call refetch.
                cachedPhotos = imgList
            }

            /**
             * Maps one Graph media item to a Photo. The Graph item has a single URL, which serves
             * as path, low-res, thumbnail and fallback. It returns false, and adds nothing, when
             * the URL is empty or when the base provider's isNoHEIC or isNoPNG filters reject the
             * file type.
             */
            private fun processImage(
                bean_app: MediaListObject.DataBean?,
                imgList: ArrayList<Photo>?
            ): Boolean {
                val simpleimage = Photo()
                simpleimage.from = Source.Instagram
                simpleimage.id = bean_app!!.id
                // The media id doubles as the display name.
                simpleimage.name = simpleimage.id
                // An unparseable or missing timestamp becomes 0, and takenTime copies that value.
                simpleimage.timestamp = parseTimeStamp(bean_app.timestamp)
                simpleimage.takenTime = simpleimage.timestamp
                simpleimage.lowResPath = bean_app.media_url
                simpleimage.thumbPath = bean_app.media_url
                // This check comes before the add, so a photo with no URL never reaches the list
                // or the receiver.
                if (TextUtils.isEmpty(bean_app.media_url)) {
                    return false
                }
                simpleimage.path = bean_app.media_url
                simpleimage.mimeType = MimeTypeUtil.getMimeTypeUri(simpleimage.path)
                // This is a substring test anywhere in the URL, query string included. Mixed case
                // such as ".Png" is not matched.
                simpleimage.isPNG =
                    simpleimage.path.contains(".png") || simpleimage.path.contains(".PNG")
                // HEIC and HEIF are matched in lowercase only.
                if (isNoHEIC()
                    && (simpleimage.path.contains(".heic") || simpleimage.path.contains(".heif"))
                ) {
                    return false
                }
                if (isNoPNG() && simpleimage.isPNG) {
                    return false
                }
                // The fallback is the same URL as the path, because the Graph item offers no
                // second size.
                simpleimage.pathFallBack = simpleimage.path
                imgList!!.add(simpleimage)
                // The photo is added to the list before it is published, so the cache and the
                // receiver see the same set.
                publishProgress(simpleimage)
                return true
            }

            /**
             * The finish callback is skipped when the run signed the user out; an OAuthException
             * in getMediaList posts relogin instead. The running flag is cleared in every case.
             */
            override fun onPostExecute() {
                if (isReceiverExist() && didLogin()) {
                    receiver!!.get()!!.finishGotAlbum(currentAlbum)
                }
                isEnumThreadRunning = false
            }

            /**
             * The cast holds because processImage publishes only Photo objects.
             */
            override fun onProgressUpdate(value: Any?) {
                if (isReceiverExist()) {
                    receiver!!.get()!!.gotPhoto(currentAlbum, value as Photo)
                }
            }

            private fun handle1080SizeImage(photo: Photo): Photo {
                return photo
            }
        }.execute()
        // False here means the results will arrive asynchronously, which tells the caller this
        // path apart from the cached one.
        return false
    }

    /**
     * A paging URL already carries the fields and the token, so it is requested as is. It returns
     * null for an empty URL or a failed request; otherwise it returns whatever Gson maps from the
     * body.
     */
    private fun getNextPage(url: String?): MediaListObject? {
        if (TextUtils.isEmpty(url)) return null
        var res: JSONObject? = null
        try {
            res = HttpJsonClient.get(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (res != null) Gson().fromJson(res.toString(), MediaListObject::class.java) else null
    }

    /**
     * Builds the first-page request from cFields and the shared accessToken. It returns the parsed
     * list only when the body has no error key.
     */
    private fun getMediaList(): MediaListObject? {
        val url = String.format("https://graph.instagram.com/me/media?fields=%s&access_token=%s", cFields, accessToken)
        var res: JSONObject? = null
        try {
            res = HttpJsonClient.getContainsError(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (res == null) return null
        // optString returns "" when the key is absent, and the JSON text when error is an object,
        // so an empty result means success.
        if (TextUtils.isEmpty(res.optString("error"))) {
            return Gson().fromJson(res.toString(), MediaListObject::class.java)
        } else {
            val error = res.optJSONObject("error")
            if (error != null && !TextUtils.isEmpty(error.optString("type"))) {
                // Only an OAuthException type signs the user out. Other error types just return
                // null, and the stored token is kept.
                if (error.optString("type").compareTo("OAuthException", ignoreCase = true) == 0) {
                    signout()
                    // Relogin is posted to the application's main handler with a 100 ms delay
                    // instead of being called on this thread. If the app or its handler is null,
                    // nothing is posted.
                    val delaytoRelogin = Runnable {
                        if (isReceiverExist()) {
                            receiver!!.get()!!.relogin()
                        }
                    }
                    val application = AppController.getInstance().app
                    application?.mainHandler?.postDelayed(delaytoRelogin, 100L)
                }
            }
            return null
        }
    }

    /**
     * Fetches the children of a carousel post with a fixed field list. It returns null when the id
     * is empty or the request fails.
     */
    private fun getMediaIds(id: String): MediaListObject? {
        if (TextUtils.isEmpty(id)) return null
        val url = String.format("https://graph.instagram.com/%s/children?fields=%s&access_token=%s", id,
            "id,media_type,media_url,permalink,thumbnail_url,timestamp,username", accessToken)
        var res: JSONObject? = null
        try {
            res = HttpJsonClient.get(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (res != null) Gson().fromJson(res.toString(), MediaListObject::class.java) else null
    }

    private fun getMedia(id: String): MediaListObject.DataBean? {
        if (TextUtils.isEmpty(id)) return null
        val url = String.format("https://graph.instagram.com/%s?fields=%s&access_token=%s", id, cFields, accessToken)
        var res: JSONObject? = null
        try {
            res = HttpJsonClient.get(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (res != null) Gson().fromJson(res.toString(), MediaListObject.DataBean::class.java) else null
    }

    /**
     * The Z pattern letter accepts RFC 822 offsets such as +0000, and the result is epoch
     * milliseconds. A new SimpleDateFormat is built on every call, because that class must not be
     * shared across threads. Null input throws a NullPointerException, which the Throwable catch
     * turns into 0.
     */
    private fun parseTimeStamp(strTime: String?): Long {
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        try {
            return format.parse(strTime).time
        } catch (e: ParseException) {
            e.printStackTrace()
        } catch (e: Throwable) {
        }
        return 0
    }

    private fun checkError(jsonObj: JSONObject?): Boolean {
        if (jsonObj == null) return true
        val hasError = jsonObj.has("error") || jsonObj.has("error_type")
        if (hasError) {
            setTokenExpired(true)
            signout()
            if (isReceiverExist()) {
                receiver!!.get()!!.relogin()
            }
            return true
        }
        return false
    }

    /**
     * Its state is shared by every provider instance and by callers that have no instance, such as
     * sGetToken.
     */
    companion object {
        private const val TAG = "InstagramGalleryProvider"
        /**
         * Sent as the scope parameter of the authorize URL.
         */
        @JvmField
        var cScope = "user_profile,user_media"
        @JvmField
        var cAppID: String? = null

        /**
         * Its placeholders take, in order, the app id, the encoded redirect URL and the scope.
         */
        @JvmField
        var cLoginURLFormat =
            "https://api.instagram.com/oauth/authorize?app_id=%s&redirect_uri=%s&scope=%s&response_type=code"

        // after authentication, instagram will redirect client back to this URL
        @JvmField
        var cRedirectURL: String? = null
        @JvmField
        var cQueryFormat =
            "https://api.instagram.com/v1/users/self/media/recent?count=%d&access_token=%s"
        /**
         * Written by getSignStatus, the token exchange and signout, and read whenever a Graph
         * request URL is built.
         */
        private var accessToken: String? = null
        @JvmField
        var cQueryFormatPB = "https://graph.instagram.com/me/media?fields=%s&access_token=%s"
        /**
         * The media fields requested for the first page.
         */
        @JvmField
        var cFields = "id,caption,media_type,media_url,permalink,thumbnail_url,timestamp,username"
        /**
         * Serves as the id of the single album that getRootAlbum returns.
         */
        @JvmField
        var cAlbumRecent200: String? = "aLbumrEcent200"
        /**
         * The token, its save time, the expired flag and the logged-in flag all live in this one
         * private preferences file.
         */
        const val kInstagramPrefName = "instagram--pref"
        const val kInstagramToken = "instagram-Token"
        const val kInstagramTokenTs = kInstagramToken + "-ts"
        private const val kInstagramIsExpired = "instagram-is-expired"
        private const val kInstagramHasLoggedIn = "instagram-has-loggedin"

        /**
         * An expired flag clears the stored token, which notifies listeners, and returns false.
         * The flag itself stays set until a later code exchange succeeds, so every call returns
         * false until then. Otherwise it reloads the shared token and returns true only when it is
         * non-empty.
         */
        @JvmStatic
        fun getSignStatus(): Boolean {
            if (isTokenExpired()) {
                saveToken(null, true)
                return false
            }
            accessToken = readToken()
            return accessToken != null && accessToken!!.length > 0
        }

        /**
         * Exchanges the code from the redirect URL for an access token. The result is stored in
         * the shared static accessToken, and onFinish decides success from that field once this
         * exchange has set it.
         */
        private fun getToken(url: String?, redirectUrl: String?, provider: InstagramGalleryProvider?) {
            // Any "#_" text is removed from the code before it is compared, stored and exchanged.
            if (TextUtils.isEmpty(url)) return
            val params = WebUtils.urlGetParameters(url)
            var code = params["code"] as String
            code = code.replace("#_", "")
            // the same authorization code came back a second time
            if (SecurePrefs.instance().getString("last_saved_code", "") == code) {
                val evt = HomeEvent()
                val tracker = AnalyticsHolder.listener
                tracker?.onEvent(evt)
            }
            SecurePrefs.instance().putString("last_saved_code", code)
            // The code and redirect are sent through the app's FPApiStores service rather than
            // straight to Instagram. The redirect must match the one used in the authorize URL, as
            // OAuth requires.
            ApiClient.request(
                ApiClient.getService(
                    FPApiStores::class.java
                ).getInstagramAccessToken(code, redirectUrl),
                object : ApiObserver<JSONObject>() {
                    // Becomes true only when onSuccess reads a reply with no error and nothing
                    // throws.
                    private var exchanged = false

                    // The service wraps Instagram's reply under "jsonObj". A missing wrapper or an
                    // error key returns early with exchanged still false, so onFinish reports a
                    // failed login.
                    override fun onSuccess(res: JSONObject?) {
                        try {
                            val httpJsonObj = res!!.optJSONObject("jsonObj")
                            if (httpJsonObj == null) {
                                return
                            } else if (httpJsonObj.has("error")) {
                                return
                            }
                            accessToken = httpJsonObj.optString("access_token", null)
                            if (!TextUtils.isEmpty(accessToken)) accessToken =
                                accessToken!!.replace("#_", "")
                            exchanged = true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Only logs the message. The outcome is reported by onFinish.
                    override fun onFailure(errorMsg: String?) {
                        Logger.d("get_instragram_access_token", errorMsg)
                    }

                    // On success it saves the token with listener notification and clears the
                    // expired flag. With a provider, it also sets the logged-in flag and calls
                    // loginSuccess. sGetToken passes no provider, so its callers get only the
                    // saved token and the cleared flag.
                    override fun onFinish() {
                        if (exchanged && !TextUtils.isEmpty(accessToken)) {
                            saveToken(accessToken, true)
                            setTokenExpired(false)
                            if (provider != null) {
                                registerTokenForInstagram()
                                if (provider.isReceiverExist()) {
                                    provider.receiver!!.get()!!.loginSuccess()
                                }
                            }
                        } else {
                            if (provider != null) {
                                if (provider.isReceiverExist()) {
                                    provider.receiver!!.get()!!.loginFailed()
                                }
                            }
                        }
                    }
                }
            )
        }

        /**
         * Entry point for callers that hold no provider. It loads the redirect URL from config
         * when no instance has set it yet.
         */
        @JvmStatic
        fun sGetToken(url: String?) {
            if (cRedirectURL == null) {
                cRedirectURL = AppController.getInstance().config.instagramRedirectUrl;
            }
            getToken(url, cRedirectURL, null)
        }

        /**
         * Clears the logged-in flag, the shared token and the stored token, and notifies listeners
         * with null. Web cookies are deleted, so the web view's Instagram session does not survive
         * sign-out.
         */
        @JvmStatic
        fun signout() {
            AppController.getInstance().appContext.getSharedPreferences(
                kInstagramPrefName,
                Context.MODE_PRIVATE
            )
                .edit().putBoolean(kInstagramHasLoggedIn, false).commit()
            WebUtils.deleteAllCookies()
            accessToken = null
            saveToken(null, true)
        }

        /**
         * An expired flag first clears the stored token, so this returns null in that case.
         * Otherwise it returns the saved token or null.
         */
        @JvmStatic
        fun readToken(): String? {
            if (isTokenExpired()) {
                saveToken(null, true)
            }
            return AppController.getInstance().appContext.getSharedPreferences(
                kInstagramPrefName,
                Context.MODE_PRIVATE
            )
                .getString(kInstagramToken, null)
        }

        /**
         * A null token also removes the save timestamp; a non-null one stamps the current time in
         * milliseconds. commit writes synchronously before listeners are notified, so listeners
         * that read the preferences see the new value. The listener list is iterated under its own
         * lock.
         */
        @JvmStatic
        fun saveToken(token: String?, notify: Boolean) {
            val sp: SharedPreferences = AppController.getInstance().appContext.getSharedPreferences(kInstagramPrefName,
                Context.MODE_PRIVATE)
            val edit: SharedPreferences.Editor = sp.edit()
            edit.putString(kInstagramToken, token)
            if (token == null) {
                edit.remove(kInstagramTokenTs)
            } else {
                edit.putLong(kInstagramTokenTs, System.currentTimeMillis())
            }
            edit.commit()
            if (notify) {
                val listeners = AccountListeners.listeners
                synchronized(listeners) {
                    for (listener in listeners) {
                        listener.instagramAccountChanged(token)
                    }
                }
            }
        }

        /**
         * Defaults to false when the flag has never been written.
         */
        @JvmStatic
        fun isTokenExpired(): Boolean {
            return AppController.getInstance().appContext.getSharedPreferences(
                kInstagramPrefName,
                Context.MODE_PRIVATE
            )
                .getBoolean(kInstagramIsExpired, false)
        }

        /**
         * Written synchronously with commit. The token exchange clears it once a new token is
         * saved.
         */
        @JvmStatic
        fun setTokenExpired(expired: Boolean) {
            AppController.getInstance().appContext.getSharedPreferences(
                kInstagramPrefName,
                Context.MODE_PRIVATE
            )
                .edit()
                .putBoolean(kInstagramIsExpired, expired)
                .commit()
        }

        /**
         * True after registerTokenForInstagram and false after signout. It defaults to false.
         */
        @JvmStatic
        fun hasLoggedIn(): Boolean {
            return AppController.getInstance().appContext.getSharedPreferences(
                kInstagramPrefName,
                Context.MODE_PRIVATE
            )
                .getBoolean(kInstagramHasLoggedIn, false)
        }

        /**
         * Sets the logged-in flag only while getSignStatus finds a usable token. An expired or
         * empty token leaves the flag as it was.
         */
        @JvmStatic
        fun registerTokenForInstagram() {
            if (getSignStatus()) {
                AppController.getInstance().appContext
                    .getSharedPreferences(kInstagramPrefName, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(kInstagramHasLoggedIn, true)
                    .commit()
            }
        }

        /**
         * json: {accountname:true}
         */
        @JvmStatic
        fun loadBannerStatusByAccount(accountName: String?): Boolean {
            // An empty name, an empty map, a missing key or a map that fails to parse all yield
            // false. Example: with the map {"a":true}, "a" gives true and "b" gives false.
            var shouldBanner = false
            if (TextUtils.isEmpty(accountName)) {
                Logger.e(TAG, "loadBannerStatusByAccount--->email==null")
                return false
            }
            val strJsonMap = SecurePrefs.instance().getString("instagram_accountbanner_map", "")
            try {
                if (!TextUtils.isEmpty(strJsonMap)) {
                    val json = JSONObject(strJsonMap)
                    shouldBanner = json.optBoolean(accountName)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return shouldBanner
        }

        /**
         * Reads, updates and writes back the whole map, keeping the other accounts' entries. If
         * the stored map fails to parse, the JSONException skips the write, so nothing is saved.
         */
        @JvmStatic
        fun saveBannerStatusByAccount(accountName: String?, shouldBanner: Boolean) {
            if (TextUtils.isEmpty(accountName)) {
                Logger.e(TAG, "saveBannerStatusByAccount--->email==null")
                return
            }
            val strJsonMap = SecurePrefs.instance().getString("instagram_accountbanner_map", "")
            try {
                var json = JSONObject()
                if (!TextUtils.isEmpty(strJsonMap)) {
                    json = JSONObject(strJsonMap)
                }
                json.put(accountName, shouldBanner)
                SecurePrefs.instance().putString("instagram_accountbanner_map", json.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * json: {accountname:true}
         */
        @JvmStatic
        fun loadOverlayStatusByAccount(accountName: String?): Boolean {
            // Same rules as the banner map, but read from its own SecurePrefs key.
            var shouldOverlay = false
            if (TextUtils.isEmpty(accountName)) {
                Logger.e(TAG, "loadOverlayStatusByAccount--->email==null")
                return false
            }
            val strJsonMap = SecurePrefs.instance().getString("instagram_accountoverlay_map", "")
            try {
                if (!TextUtils.isEmpty(strJsonMap)) {
                    val json = JSONObject(strJsonMap)
                    shouldOverlay = json.optBoolean(accountName)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return shouldOverlay
        }

        /**
         * Same read, update and write-back as the banner save, applied to the overlay map.
         */
        @JvmStatic
        fun saveOverlayStatusByAccount(accountName: String?, shouldOverlay: Boolean) {
            if (TextUtils.isEmpty(accountName)) {
                Logger.e(TAG, "saveOverlayStatusByAccount--->email==null")
                return
            }
            val strJsonMap = SecurePrefs.instance().getString("instagram_accountoverlay_map", "")
            try {
                var json = JSONObject()
                if (!TextUtils.isEmpty(strJsonMap)) {
                    json = JSONObject(strJsonMap)
                }
                json.put(accountName, shouldOverlay)
                SecurePrefs.instance().putString("instagram_accountoverlay_map", json.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Unlike the other loaders, this defaults to true: a missing key or an unreadable map
         * gives true, and only a stored value changes it. An empty name still returns false.
         */
        @JvmStatic
        fun loadFirstEnterMyBooksStatusByAccount(accountName: String?): Boolean {
            var shouldOverlay = true
            if (TextUtils.isEmpty(accountName)) {
                Logger.e(TAG, "loadFirstEnterMyBooksStatusByAccount--->email==null")
                return false
            }
            val strJsonMap = SecurePrefs.instance().getString("firstclick_mybooks_map", "")
            try {
                if (!TextUtils.isEmpty(strJsonMap)) {
                    val json = JSONObject(strJsonMap)
                    if (json.has(accountName)) {
                        shouldOverlay = json.optBoolean(accountName)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return shouldOverlay
        }

        /**
         * Stores the flag in the first-click map with the same read, update and write-back. A map
         * that fails to parse blocks the write.
         */
        @JvmStatic
        fun saveFirstEnterMyBooksStatusByAccount(accountName: String?, shouldOverlay: Boolean) {
            if (TextUtils.isEmpty(accountName)) {
                Logger.e(TAG, "loadFirstEnterMyBooksStatusByAccount--->email==null")
                return
            }
            val strJsonMap = SecurePrefs.instance().getString("firstclick_mybooks_map", "")
            try {
                var json = JSONObject()
                if (!TextUtils.isEmpty(strJsonMap)) {
                    json = JSONObject(strJsonMap)
                }
                json.put(accountName, shouldOverlay)
                SecurePrefs.instance().putString("firstclick_mybooks_map", json.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
