/*
 * Builds a settings screen as one ListView whose rows are described by two parallel integer arrays
 * in the companion object: rowTypes holds each position's row kind and rowTitleRes holds the
 * string-array resource with that row's text. onCreateView fills both arrays in a fixed order from
 * remote config, locale and login state: legal links, sign-out and photo-source rows, optional
 * country, language and account rows, then the About group. SettingsAdapter then builds each
 * position's view by switching on its row type. The country spinner can add or remove the language
 * rows while the screen is open, and the options-menu handler writes the chosen country and
 * language to SessionManager2. The arrays are shared statics, so every edit must be applied to
 * both arrays at the same place to keep them the same length and aligned.
 */
package com.alnoro.jallator.workflow.pages.home

import account.AccountManager
import account.ApiUrls
import account.RemoteConfig
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.account.ActionClickListener
import app.account.PageSource
import app.account.ResultCallback2
import app.activity.tracker.GalleryManager
import app.analytics.events.AmpliHolder
import app.analytics.events.SettingsPageDeleteAccountTapped
import app.analytics.tracking.ActivityMenus
import app.analytics.tracking.LocaleHelper
import app.analytics.tracking.SessionManager2
import app.common.AppLog
import app.common.AppUtils
import app.common.GalleryLoginChecker
import app.common.GalleryLoginChecker.GallerySource
import app.drawer.Country
import app.drawer.LanguageOption
import app.gallery6.GallerySourceType
import app.orderconfirm.DialogButtonClickListener
import app.strings.MessageStrings
import app.webpage.WebPageHelper
import com.alnoro.jallator.FBYBaseFragment
import com.alnoro.jallator.PurpleRainApp
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2
import com.zalrolix.fpuk.R
import org.json.JSONArray
import androidx.core.content.res.ResourcesCompat

/**
 * Keeps the spinners, their adapters and the chosen country between getView calls. SettingsAdapter
 * rebuilds the spinner rows whenever the list redraws, and these fields carry the selection across
 * those rebuilds.
 */
class SettingsFragment : FBYBaseFragment() {
    /**
     * Replaced each time the language detail row is bound. The country listener refills it in
     * place when the new country has several languages, so it stays null until that row has been
     * drawn at least once.
     */
    var languageAdapter: CountrySpinnerAdapter? = null
    /**
     * Spinner from the most recently bound language row. onOptionsItemSelected reads its selected
     * position and uses the current language when it is null.
     */
    var languageSpinner: Spinner? = null
    /**
     * Adapter over Country.CountryList(""). It is created only when that list is non-empty.
     */
    var countryAdapter: EditSpinnerAdapter? = null
    /**
     * Spinner from the most recently bound country row. onOptionsItemSelected takes the new
     * country from its selected position, and uses the current country when it is null.
     */
    var countrySpinner: Spinner? = null
    /**
     * Position in SessionManager2's country list picked in the country spinner, or -1 before the
     * country row has been bound. onCreateView resets it, so each new view starts from the current
     * country. The language row reads it to decide which country's languages to list.
     */
    var selectedCountryIndex = -1
    /**
     * Index of the last photo-source row, or of the sign-out row when no source rows were added.
     * getView adds a divider under that row.
     */
    var sourcesEndIndex = 0
    /**
     * Set in onCreateView before the adapter is created. getView and createDivider read it, so
     * using either before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var hostActivity: FragmentActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Adds the menu item only when there is something to choose: more than one country, or more
     * than one locale in the current country. onOptionsItemSelected applies the same test before
     * it changes anything.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val bCountry: Boolean = SessionManager2.sharedManager().countries.size > 1
        val bLanguage: Boolean = SessionManager2.sharedManager().getCurrentCountry().locales.size > 1
        if (bLanguage || bCountry) {
            ActivityMenus.CommonMenuCreation(menu, R.string.TXT_DONE, -1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The same two tests as the menu code. For example, a session with one country that has
        // two locales gives bCountry false and bLanguage true, so only the language rows are
        // added.
        val bCountry: Boolean = SessionManager2.sharedManager().countries.size > 1
        val bLanguage: Boolean = SessionManager2.sharedManager().getCurrentCountry().locales.size > 1
        // Makes the country and language rows start from the session's current country, not from a
        // choice left over from an earlier view.
        selectedCountryIndex = -1
        // Remote config wins. The bundled default_photo_sources array is used only when the config
        // returns null or an empty array. If building the fallback throws, the error is logged and
        // sources keeps its old value, which leads to no source rows.
        var sources = RemoteConfig.getPhotoSources()
        if (sources == null || sources.length() < 1) {
            try {
                val arrDef =
                    PurpleRainApp.getLastInstance().getResources()
                        .getStringArray(R.array.default_photo_sources)
                // Wraps the resource's string array, so the parsing loop below reads it through
                // getString just like the remote JSON.
                sources = JSONArray(arrDef)
            } catch (e: java.lang.Exception) {
                AppLog.error(e.toString())
            }
        }
        // Recognised photo sources, in the order they were listed. It only decides which account
        // rows appear; the order of the rows themselves is fixed further down.
        val arrSources: MutableList<GallerySource> = ArrayList()
        // Names match case-insensitively, unknown names are ignored, and a failing entry is
        // skipped without stopping the loop.
        if (sources != null && sources.length() > 0) {
            for (i in 0 until sources.length()) {
                try {
                    val sourceName = sources.getString(i)
                    if (sourceName.compareTo("Local", true) == 0) {
                        arrSources.add(GallerySource.Local)
                    } else if (sourceName.compareTo("Facebook", true) == 0) {
                        arrSources.add(GallerySource.Facebook)
                    } else if (sourceName.compareTo(
                            "Instagram",
                            true
                        ) == 0
                    ) {
                        arrSources.add(GallerySource.Instagram)
                    } else if (sourceName.compareTo(
                            "Dropbox",
                            true
                        ) == 0
                    ) {
                        arrSources.add(GallerySource.Dropbox)
                    } else if (sourceName.compareTo(
                            "Picasa",
                            true
                        ) == 0
                    ) {
                        arrSources.add(GallerySource.Picasa)
                    } else if (sourceName.compareTo(
                            "OneDrive",
                            true
                        ) == 0
                    ) {
                        arrSources.add(GallerySource.OneDrive)
                    } else if (sourceName.compareTo(
                            "GoogleDrive",
                            true
                        ) == 0
                    ) {
                        arrSources.add(GallerySource.GoogleDrive)
                    } else if (sourceName.compareTo(
                            "JallaTor",
                            true
                        ) == 0
                    ) {
                        // The JallaTor source counts only for a logged-in user. No settings row is
                        // ever built from it here.
                        if (AccountManager.hasLogin()) {
                            arrSources.add(GallerySource.JallaTor)
                        }
                    } else if (sourceName.compareTo(
                            "SnapFish",
                            true
                        ) == 0
                    ) {
                        arrSources.add(GallerySource.SnapFish)
                    }
                } catch (e: java.lang.Exception) {
                }
            }
        }
        // The arrays are static, so a previous view's rows would remain without this reset. Both
        // arrays are rebuilt from empty on every onCreateView.
        rowTypes = intArrayOf()
        rowTitleRes = intArrayOf()
        // Appending to a fresh empty array puts the Subject header at position 0 in every layout.
        rowTypes =
            appendRowValue(
                ROW_Subject,
                intArrayOf()
            )
        rowTitleRes =
            appendRowValue(
                R.array.settings_legal,
                intArrayOf()
            )
        rowTypes =
            appendRowValue(
                ROW_PrivacyPolicy,
                rowTypes
            )
        rowTitleRes =
            appendRowValue(
                R.array.settings_privacy_policy,
                rowTitleRes
            )
        // The California privacy row is added only for the US locale, directly after Privacy
        // Policy.
        if (LocaleHelper.isUS()) {
            rowTypes =
                appendRowValue(
                    ROW_CaliforniaPrivacyRights,
                    rowTypes
                )
            rowTitleRes =
                appendRowValue(
                    R.array.settings_california_privacy_rights,
                    rowTitleRes
                )
        }
        rowTypes =
            appendRowValue(
                ROW_Terms,
                rowTypes
            )
        rowTitleRes =
            appendRowValue(
                R.array.settings_terms_use,
                rowTitleRes
            )
        // The conduct policy row needs both the US locale and the remote switch.
        if (LocaleHelper.isUS() && RemoteConfig.isConductPolicyOn()) {
            rowTypes =
                appendRowValue(
                    ROW_Conduct_Policy,
                    rowTypes
                )
            rowTitleRes =
                appendRowValue(
                    R.array.settings_conduct_policy,
                    rowTitleRes
                )
        }
        // The sweepstake terms row is added for US or UK when the remote switch is on. Being
        // appended last, it ends the legal group whenever it is present.
        if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
            if (RemoteConfig.iskSweepStakeSwitchOn()) {
                rowTypes =
                    appendRowValue(
                        ROW_SweepStake_Terms,
                        rowTypes
                    )
                rowTitleRes =
                    appendRowValue(
                        R.array.settings_sweet_stake,
                        rowTitleRes
                    )
            }
        }
        // The sign-out row follows the legal group. getView draws it as a header, and the
        // photo-source rows with switches follow it.
        rowTypes =
            appendRowValue(
                ROW_Signout,
                rowTypes
            )
        rowTitleRes =
            appendRowValue(
                R.array.settings_signout,
                rowTitleRes
            )
        // Source rows are appended in a fixed order: Facebook, Instagram, SnapFish, Google,
        // Dropbox, OneDrive. The order of names in the config does not change this.
        if (arrSources.contains(GallerySource.Facebook)) {
            rowTypes =
                appendRowValue(
                    ROW_Facebook,
                    rowTypes
                )
            rowTitleRes =
                appendRowValue(
                    R.array.settings_facebook,
                    rowTitleRes
                )
        }
        if (arrSources.contains(GallerySource.Instagram)) {
            rowTypes =
                appendRowValue(
                    ROW_Instagram,
                    rowTypes
                )
            rowTitleRes =
                appendRowValue(
                    R.array.settings_instagram,
                    rowTitleRes
                )
        }
        if (arrSources.contains(GallerySource.SnapFish)) {
            rowTypes =
                appendRowValue(
                    ROW_SnapFish,
                    rowTypes
                )
            rowTitleRes =
                appendRowValue(
                    R.array.settings_snapfish,
                    rowTitleRes
                )
        }
        // Picasa and GoogleDrive share one Google row, so listing both still yields one row.
        if (arrSources.contains(GallerySource.Picasa) || arrSources.contains(
                GallerySource.GoogleDrive
            )
        ) {
            rowTypes =
                appendRowValue(
                    ROW_Google,
                    rowTypes
                )
            rowTitleRes =
                appendRowValue(
                    R.array.settings_google,
                    rowTitleRes
                )
        }
        if (arrSources.contains(GallerySource.Dropbox)) {
            rowTypes =
                appendRowValue(
                    ROW_Dropbox,
                    rowTypes
                )
            rowTitleRes =
                appendRowValue(
                    R.array.settings_dropbox,
                    rowTitleRes
                )
        }
        if (arrSources.contains(GallerySource.OneDrive)) {
            rowTypes =
                appendRowValue(
                    ROW_OneDrive,
                    rowTypes
                )
            rowTitleRes =
                appendRowValue(
                    R.array.settings_onedrive,
                    rowTitleRes
                )
        }
        // Taken before the About rows are appended, so it is the last source row. For example,
        // Subject, PrivacyPolicy, Terms, Signout, Facebook and Dropbox give sizes 6 and an index
        // of 5. Rows added later go before About, which comes after this index, so the index stays
        // valid.
        sourcesEndIndex = rowTitleRes.size - 1

        // About
        rowTypes =
            appendRowValue(
                ROW_About,
                rowTypes
            )
        // The About group (About, JallaTor, Version) always closes the list. The optional rows
        // below are placed in front of About.
        rowTitleRes =
            appendRowValue(
                R.array.about_about,
                rowTitleRes
            )
        rowTypes =
            appendRowValue(
                ROW_JallaTor,
                rowTypes
            )
        rowTitleRes =
            appendRowValue(
                R.array.about_jallator,
                rowTitleRes
            )
        rowTypes =
            appendRowValue(
                ROW_Version,
                rowTypes
            )
        rowTitleRes =
            appendRowValue(
                R.array.about_version,
                rowTitleRes
            )

        // Country && language
        if (bCountry) {
            // Each insert goes directly before About, so two inserts keep their call order. For
            // example, [..., About, JallaTor, Version] becomes [..., Country, Country_Detail,
            // About, JallaTor, Version]. rowTitleRes receives the matching resources anchored on
            // about_about, so both arrays stay aligned.
            rowTypes =
                insertRowBefore(
                    ROW_Country,
                    ROW_About,
                    rowTypes
                )
            rowTypes =
                insertRowBefore(
                    ROW_Country_Detail,
                    ROW_About,
                    rowTypes
                )
            rowTitleRes =
                insertRowBefore(
                    R.array.settings_country,
                    R.array.about_about,
                    rowTitleRes
                )
            rowTitleRes =
                insertRowBefore(
                    R.array.settings_country_detail,
                    R.array.about_about,
                    rowTitleRes
                )
        }
        // Placed after the country rows because they are inserted before About after those rows.
        if (bLanguage) {
            rowTypes =
                insertRowBefore(
                    ROW_Language,
                    ROW_About,
                    rowTypes
                )
            rowTypes =
                insertRowBefore(
                    ROW_Language_Detail,
                    ROW_About,
                    rowTypes
                )
            rowTitleRes =
                insertRowBefore(
                    R.array.settings_language,
                    R.array.about_about,
                    rowTitleRes
                )
            rowTitleRes =
                insertRowBefore(
                    R.array.settings_language_detail,
                    R.array.about_about,
                    rowTitleRes
                )
        }
        // Account rows come last among the inserted rows, directly before About. The delete row
        // uses the legal-row layout in getView.
        if (AccountManager.hasLogin()) {
            rowTypes =
                insertRowBefore(
                    ROW_ManageAcount,
                    ROW_About,
                    rowTypes
                )
            rowTypes =
                insertRowBefore(
                    ROW_DeleteAcount,
                    ROW_About,
                    rowTypes
                )
            rowTitleRes =
                insertRowBefore(
                    R.array.settings_manage_account,
                    R.array.about_about,
                    rowTitleRes
                )
            rowTitleRes =
                insertRowBefore(
                    R.array.settings_delete_account,
                    R.array.about_about,
                    rowTitleRes
                )
        }


        // UI creation
        hostActivity = getActivity()!!
        // hostActivity was assigned just above with a non-null assertion, which throws if the
        // fragment is not attached to an activity.
        val l = inflater.inflate(R.layout.activity_about_list, container, false)
        val list = l.findViewById<View>(R.id.about_list) as ListView
        list.setAdapter(SettingsAdapter())
        // Enables onCreateOptionsMenu, which still adds the item only when a country or language
        // choice exists.
        setHasOptionsMenu(true)
        return l
    }

    /**
     * Binds each list position to a view according to rowTypes at that position. Some rows reuse a
     * recycled view; others are inflated fresh each time. Some get a divider appended below them
     * inside a vertical LinearLayout.
     */
    inner class SettingsAdapter : BaseAdapter() {
        /**
         * Gives plain field access to the enclosing fragment.
         */
        @JvmField val outer: SettingsFragment = this@SettingsFragment
        /**
         * Returns the string-array resource id of the row, not its text.
         */
        override fun getItem(position: Int): Any {
            return rowTitleRes[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Row count comes from rowTitleRes, and getView indexes rowTypes with the same position.
         * Both arrays must therefore stay the same length.
         */
        override fun getCount(): Int {
            return rowTitleRes.size
        }

        /**
         * View ids mark the kind of row: 1 for a header TextView, 2 for the About and Version
         * items, 3 for a photo-source switch row. Only header rows reuse convertView, and only
         * when its id is 1. Wrapped rows are LinearLayouts without an id, so they are never
         * reused.
         */
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View? {
            var v = convertView
            val type = rowTypes[position]
            // The legal rows and the delete-account row share one layout and one click listener.
            // The listener branches on row type.
            if (ROW_PrivacyPolicy == type || ROW_CaliforniaPrivacyRights == type || ROW_Terms == type
                || ROW_Conduct_Policy == type || ROW_SweepStake_Terms == type || ROW_DeleteAcount == type
            ) {
                // Always inflated fresh. This row is styled differently per type (the delete row
                // hides parts and turns red), so reusing a view could carry one row's styling into
                // another.
                v = LayoutInflater.from(hostActivity).inflate(R.layout.setting_legal_item, parent, false)
                val itemHeader = v.findViewById<View>(R.id.item_header) as TextView?
                val item_divider = v.findViewById<View>(R.id.item_divider)
                val imageView = v.findViewById<View>(R.id.ctrl_switch)
                item_divider.setVisibility(View.VISIBLE)
                imageView.setVisibility(View.VISIBLE)
                if (itemHeader != null) {
                    // Each row's title is the first entry of its string array.
                    val text = hostActivity.resources.getStringArray(rowTitleRes[position])[0]
                    itemHeader.setText(text)
                    // Under French, legal row headers use a text size of 17.
                    if (app.core3.LocaleHelper.isLaunguageFR()) {
                        itemHeader.setTextSize(17.0f)
                    }
                }
                // The position is stored as a tag, so the shared listener can find the row type
                // when the row is clicked.
                v!!.setTag(position)
                v!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val index = view.getTag() as Int
                        // The type is read from rowTypes at click time. This still works after the
                        // country spinner has inserted or removed rows.
                        val type = rowTypes[index]
                        if (type == ROW_PrivacyPolicy) {
                            ActivityMenus.StartCommonWebViewActivity(
                                getActivity(),
                                ApiUrls.urlForStaticPage("privacy_policy.php"),
                                LocaleHelper.getString(R.string.TXT_TAB_PRIVACY)
                            )
                        } else if (type == ROW_CaliforniaPrivacyRights) {
                            ActivityMenus.StartCommonWebViewActivity(
                                getActivity(),
                                ApiUrls.urlForStaticPage("cpr.php"),
                                LocaleHelper.getString(R.string.TXT_CALIFORNIA_PRIVACY_RIGHTS)
                            )
                        } else if (type == ROW_Terms) {
                            // Both branches open the same terms URL. Only the page title string
                            // differs.
                            if (LocaleHelper.isUS()) {
                                ActivityMenus.StartCommonWebViewActivity(
                                    getActivity(), WebPageHelper.termsPageUrl(),
                                    LocaleHelper.getString(R.string.TXT_TERMS_SETTING)
                                )
                            } else {
                                ActivityMenus.StartCommonWebViewActivity(
                                    getActivity(), WebPageHelper.termsPageUrl(),
                                    LocaleHelper.getString(R.string.TXT_TAB_TERMS)
                                )
                            }
                        } else if (type == ROW_SweepStake_Terms) {
                            ActivityMenus.StartCommonWebViewActivity(
                                getActivity(), RemoteConfig.getSweepStakeTermsUrl(),
                                LocaleHelper.getString(R.string.TXT_TAB_SWEET_STAKE)
                            )
                        } else if (type == ROW_Conduct_Policy) {
                            ActivityMenus.StartCommonWebViewActivity(
                                getActivity(), RemoteConfig.getConductPolicyUrl(),
                                LocaleHelper.getString(R.string.TXT_TAB_CONDUCT_POLICY)
                            )
                        } else if (type == ROW_DeleteAcount) {
                            // If the fragment has been detached, the click is ignored before any
                            // analytics event is sent.
                            if (getActivity() == null) {
                                return
                            }
                            // The analytics event is recorded when the row is tapped, before the
                            // user confirms in the dialog.
                            val amplitude = AmpliHolder.getAmpli()
                            amplitude.track(SettingsPageDeleteAccountTapped())
                            val activity = getActivity()
                            val pageSrc: PageSource = PageSource.SettingsPage
                            // Callback for the deletion request. It is handed to
                            // ActionClickListener, so it can only run after the user confirms.
                            val callback: ResultCallback2 = object : ResultCallback2 {
                                /*
     success interface
     */
                                override fun onSuccess() {
                                    // After a successful deletion the user is logged out. If the
                                    // host is StartActivity its drawer is reloaded, and a dialog
                                    // confirms the deletion. Each UI step is skipped when the
                                    // fragment has no activity any more.
                                    AccountManager.logoutByDeleteUser()
                                    if (getActivity() != null) {
                                        if (getActivity() is StartActivity) {
                                            (getActivity() as StartActivity?)!!.reloadDrawer()
                                        }
                                    }
                                    val activity = getActivity()
                                    if (activity != null) {
                                        AlertDialog.Builder(activity).setCancelable(false)
                                            .setTitle(R.string.TXT_ACCOUNT_DELETE).setMessage(R.string.TXT_ACCOUNT_DELETE_TIP)
                                            .setPositiveButton(
                                                R.string.TXT_OK
                                            ) { dialog, _ -> dialog.dismiss() }.create().show()
                                    }
                                }

                                /*
     error interface
     */
                                override fun onError(errorMsg: String?) {
                                    val activity = getActivity()
                                    // Nothing is shown for a null or empty error message, or when
                                    // the fragment is detached.
                                    if (activity != null && errorMsg != null && errorMsg.length != 0) {
                                        AlertDialog.Builder(activity).setCancelable(false).setMessage(errorMsg)
                                            .setPositiveButton(R.string.TXT_OK, DialogButtonClickListener(5)).create()
                                            .show()
                                    }
                                }
                            }
                            // First asks for confirmation. Cancel only closes the dialog; Continue
                            // hands the callback to ActionClickListener.
                            if (activity != null) {
                                val alertDialog = AlertDialog.Builder(activity)
                                alertDialog.setCancelable(false).setTitle(R.string.TXT_DELETE_ACCOUNT).setMessage(R.string.TXT_DELETE_ACCOUNT_WARN)
                                    .setNegativeButton(
                                        R.string.TXT_CANCEL
                                    ) { dialog, _ -> dialog.dismiss() }
                                    .setPositiveButton(
                                        R.string.navigate_continue,
                                        ActionClickListener(0, activity, callback, pageSrc)
                                    )
                                    .create().show()
                            }
                        }
                    }
                })
                // The delete row hides the divider and switch image that were made visible above,
                // turns its title red, and gets a divider below it.
                if (ROW_DeleteAcount == rowTypes[position]) {
                    item_divider.setVisibility(View.INVISIBLE)
                    imageView.setVisibility(View.INVISIBLE)
                    if (itemHeader != null) {
                        itemHeader.setTextColor(getResources().getColor(R.color.colorRed))
                    }
                    val view = LinearLayout(hostActivity)
                    view.setOrientation(LinearLayout.VERTICAL)
                    view.addView(v)
                    view.addView(createDivider(this@SettingsFragment))
                    v = view
                }
                // Puts a divider under whichever row ends the legal group. With the sweepstake
                // switch on for US or UK, that is the sweepstake row. Otherwise, with the US
                // conduct switch on, it is the conduct row. In all other cases it is Terms. These
                // tests match the ones onCreateView used to append those rows.
                if ((LocaleHelper.isUK() || LocaleHelper.isUS()) && RemoteConfig.iskSweepStakeSwitchOn()) {
                    if (ROW_SweepStake_Terms == rowTypes[position]) {
                        val view = LinearLayout(hostActivity)
                        view.orientation = LinearLayout.VERTICAL
                        view.addView(v)
                        view.addView(createDivider(this@SettingsFragment))
                        v = view
                    }
                } else if (LocaleHelper.isUS() && RemoteConfig.isConductPolicyOn()) {
                    if (ROW_Conduct_Policy == rowTypes[position]) {
                        val view = LinearLayout(hostActivity)
                        view.setOrientation(LinearLayout.VERTICAL)
                        view.addView(v)
                        view.addView(createDivider(this@SettingsFragment))
                        v = view
                    }
                } else if (ROW_Terms == rowTypes[position]) {
                    val view = LinearLayout(hostActivity)
                    view.setOrientation(LinearLayout.VERTICAL)
                    view.addView(v)
                    view.addView(createDivider(this@SettingsFragment))
                    v = view
                }
            } else if (ROW_Signout == rowTypes[position]) {
                // Header rows reuse a recycled view only if it is a header (id 1). Otherwise they
                // inflate a new one. The layout's root must be a TextView for the cast below.
                if (v == null || v.getId() != 1) {
                    v = LayoutInflater.from(hostActivity).inflate(R.layout.activity_about_list_subject, parent, false)
                    v.setId(1)
                }
                (v as TextView).setText(
                    hostActivity.resources.getStringArray(rowTitleRes[position]).get(
                        0
                    )
                )
            } else if (ROW_Subject == type) {
                if (v == null || v.getId() != 1) {
                    v = LayoutInflater.from(hostActivity).inflate(R.layout.activity_about_list_subject, parent, false)
                    v.setId(1)
                }
                (v as TextView).setText(
                    hostActivity.resources.getStringArray(rowTitleRes[position]).get(
                        0
                    )
                )
            } else if (ROW_ManageAcount == rowTypes[position] || ROW_Country == rowTypes[position] || ROW_Language == rowTypes[position]) {
                if (v == null || v.getId() != 1) {
                    v = LayoutInflater.from(hostActivity).inflate(R.layout.activity_about_list_subject, parent, false)
                    v.setId(1)
                }
                (v as TextView).setText(
                    hostActivity.resources.getStringArray(rowTitleRes[position]).get(
                        0
                    )
                )
            } else if (ROW_Country_Detail == rowTypes[position]) {
                // The country row is rebuilt on every bind, and each rebuild swaps in a new
                // spinner, adapter and listener.
                v = LayoutInflater.from(hostActivity).inflate(R.layout.setting_select_country_item, parent, false)
                val view = v.findViewById<View>(R.id.item_header) as TextView?
                if (view != null) {
                    val text = hostActivity.resources.getStringArray(rowTitleRes[position]).get(0)
                    view.setText(text)
                }
                // The field is overwritten, so onOptionsItemSelected reads the spinner that was
                // bound most recently.
                countrySpinner = v.findViewById<View>(R.id.setting_country_spinner) as Spinner?
                val c_as =
                    Country.CountryList("")
                // When the country list is empty, the spinner gets no adapter or listener. The row
                // still gets its divider.
                if (c_as.size > 0) {
                    countryAdapter =
                        EditSpinnerAdapter(
                            hostActivity,
                            c_as
                        )
                    // Touching the adapter's views opens the spinner's drop-down through
                    // performClick.
                    countryAdapter!!.touchListener = object : EditSpinnerAdapter.SpinnerTouchListener {
                        override fun onTouchReleased() {
                            countrySpinner!!.performClick()
                        }
                    }
                    try {
                        countrySpinner!!.setAdapter(countryAdapter)
                        countrySpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                try {
                                    // Acts only when the selected item's id differs from the
                                    // stored index. Re-selecting the stored country therefore
                                    // leaves the rows as they are. The stored value is a position,
                                    // so the comparison assumes the adapter's ids match positions.
                                    if (id != selectedCountryIndex.toLong()) {
                                        selectedCountryIndex = position
                                        // Uses the spinner position as an index into
                                        // SessionManager2's country list. The two lists must be in
                                        // the same order.
                                        val country_1 = SessionManager2.sharedManager().countries[position]
                                        val langs = LanguageOption.LanguageList(country_1)
                                        // With more than one language, the language rows are added
                                        // before About. insertRowBefore returns the array
                                        // unchanged when the rows are already there, so repeated
                                        // selections add nothing. New rows land after any account
                                        // rows, which are already before About.
                                        if (langs.size > 1) {
                                            rowTypes =
                                                insertRowBefore(
                                                    ROW_Language,
                                                    ROW_About,
                                                    rowTypes
                                                )
                                            rowTypes =
                                                insertRowBefore(
                                                    ROW_Language_Detail,
                                                    ROW_About,
                                                    rowTypes
                                                )
                                            rowTitleRes =
                                                insertRowBefore(
                                                    R.array.settings_language,
                                                    R.array.about_about,
                                                    rowTitleRes
                                                )
                                            rowTitleRes =
                                                insertRowBefore(
                                                    R.array.settings_language_detail,
                                                    R.array.about_about,
                                                    rowTitleRes
                                                )
                                            // Redraws the list with the new arrays. The visible
                                            // language spinner is then refilled with the new
                                            // country's languages.
                                            notifyDataSetChanged()
                                            if (languageAdapter != null) {
                                                languageAdapter!!.clear()
                                                languageAdapter!!.addAll(langs)
                                                languageAdapter!!.notifyDataSetChanged()
                                            }
                                        } else {
                                            // With one language or none, both language rows and
                                            // their resources are removed, so the list shrinks by
                                            // two rows.
                                            rowTypes =
                                                removeRowValue(
                                                    ROW_Language,
                                                    rowTypes
                                                )
                                            rowTypes =
                                                removeRowValue(
                                                    ROW_Language_Detail,
                                                    rowTypes
                                                )
                                            rowTitleRes =
                                                removeRowValue(
                                                    R.array.settings_language,
                                                    rowTitleRes
                                                )
                                            rowTitleRes =
                                                removeRowValue(
                                                    R.array.settings_language_detail,
                                                    rowTitleRes
                                                )
                                            notifyDataSetChanged()
                                        }
                                    }
                                } catch (e: Exception) {
                                    AppLog.error(e.toString())
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        })
                        // On first bind, selects the current country. Its 1-based id minus one is
                        // the spinner position. Later binds restore the stored choice, so a redraw
                        // keeps the user's selection.
                        if (selectedCountryIndex == -1) {
                            countrySpinner!!.setSelection(Country.getCurrentCountryID() - 1)
                            selectedCountryIndex = Country.getCurrentCountryID() - 1
                        } else {
                            countrySpinner!!.setSelection(selectedCountryIndex)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The country row always gets a divider below it.
                val rowWithDivider = LinearLayout(hostActivity)
                rowWithDivider.setOrientation(LinearLayout.VERTICAL)
                rowWithDivider.addView(v)
                rowWithDivider.addView(createDivider(this@SettingsFragment))
                v = rowWithDivider
            } else if (ROW_Language_Detail == rowTypes[position]) {
                v = LayoutInflater.from(hostActivity).inflate(R.layout.setting_select_country_item, parent, false)
                val view = v.findViewById<View>(R.id.item_header) as TextView?
                if (view != null) {
                    val text = hostActivity.resources.getStringArray(rowTitleRes[position]).get(0)
                    view.setText(text)
                }
                languageSpinner = v.findViewById<View>(R.id.setting_country_spinner) as Spinner?
                var countryObj = SessionManager2.sharedManager().getCurrentCountry()
                // Lists the languages of the country picked in the spinner. Before any pick, it
                // lists those of the session's current country.
                if (selectedCountryIndex != -1) {
                    val country_1 = SessionManager2.sharedManager().countries[selectedCountryIndex]
                    countryObj = country_1
                }
                val langs = LanguageOption.LanguageList(countryObj)
                // With no languages, the row is returned bare, with no spinner adapter and no
                // divider.
                if (langs.size < 1) {
                    return v
                }
                languageAdapter =
                    CountrySpinnerAdapter(
                        hostActivity,
                        langs
                    )
                // Touching the adapter's views opens the language drop-down through performClick.
                languageAdapter!!.touchListener = object : EditSpinnerAdapter.SpinnerTouchListener {
                    override fun onTouchReleased() {
                        languageSpinner!!.performClick()
                    }
                }
                try {
                    if (languageSpinner != null) {
                        languageSpinner!!.setAdapter(languageAdapter)
                        languageSpinner!!.setContentDescription(
                            MessageStrings.getMessage(MessageStrings.keyPleaseSelectLanguage)
                        )
                        languageSpinner!!.setLabelFor(android.R.id.text1)
                        // Selecting a language changes nothing straight away.
                        // onOptionsItemSelected reads the spinner position when the menu item is
                        // chosen.
                        languageSpinner!!.setOnItemSelectedListener(NoOpItemSelectedListener())
                        // Starts on the current language of the listed country. Its 1-based id
                        // minus one is the position.
                        languageSpinner!!.setSelection(LanguageOption.getCurrentLanguageID(countryObj) - 1)
                        // A single language is shown but cannot be clicked.
                        if (languageAdapter!!.getCount() == 1) {
                            languageSpinner!!.setClickable(false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val rowWithDivider = LinearLayout(hostActivity)
                rowWithDivider.setOrientation(LinearLayout.VERTICAL)
                rowWithDivider.addView(v)
                rowWithDivider.addView(createDivider(this@SettingsFragment))
                v = rowWithDivider
            } else if (ROW_About == type) {
                if (v == null || v.getId() != 1) {
                    v = LayoutInflater.from(hostActivity).inflate(R.layout.activity_about_list_subject, parent, false)
                    v.setId(1)
                }
                (v as TextView).setText(
                    hostActivity.resources.getStringArray(rowTitleRes[position]).get(
                        0
                    )
                )
            } else if (ROW_JallaTor == type) {
                // Inflated fresh and marked with id 2. The header is the first string. The second
                // string is a format pattern that takes one integer and is rendered as HTML, with
                // links made clickable by LinkMovementMethod.
                v = LayoutInflater.from(hostActivity).inflate(R.layout.activity_about_list_item, parent, false)
                v.setId(2)
                val strings = hostActivity.resources.getStringArray(rowTitleRes[position])
                val header = v.findViewById<View>(R.id.item_header) as TextView
                header.setText(strings[0])
                val view = v.findViewById<View>(R.id.item_body) as TextView
                view.setMovementMethod(LinkMovementMethod.getInstance())
                view.setText(Html.fromHtml(String.format(strings[1], 2023)))
            } else if (ROW_Version == type) {
                // Bound the same way as the JallaTor row first. The body text is then replaced by
                // the app's full version.
                v = LayoutInflater.from(hostActivity).inflate(R.layout.activity_about_list_item, parent, false)
                v.setId(2)
                val strings = hostActivity.resources.getStringArray(rowTitleRes[position])
                val header = v.findViewById<View>(R.id.item_header) as TextView
                header.setText(strings[0])
                val view = v.findViewById<View>(R.id.item_body) as TextView
                view.setMovementMethod(LinkMovementMethod.getInstance())
                view.setText(Html.fromHtml(String.format(strings[1], 2023)))
                if (ROW_Version == rowTypes[position]) {
                    try {
                        // If reading the version throws, the formatted text set just above stays
                        // in place.
                        val text = AppUtils.getAppFullVersion(hostActivity)
                        view.setText(text)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // Version is the last row, so it hides its divider and shows the shadow view
                    // when the layout has one.
                    val v_div = v.findViewById<View>(R.id.item_divider)
                    v_div.setVisibility(View.INVISIBLE)
                    val shdow = v.findViewById<View>(R.id.item_shdow)
                    if (shdow != null) {
                        shdow.setVisibility(View.VISIBLE)
                    }
                }
            } else {
                // Photo source rows with a sign-out switch
                if (v != null && v.getId() == 3) {
                    // A recycled switch row is not returned as it is; a fresh row is bound below
                    // with this position's title and switch state.
                    v = null
                }
                // The last source row is wrapped with a divider below it, ending the source group.
                // Other source rows are returned unwrapped.
                if (position == sourcesEndIndex) {
                    val view = LinearLayout(hostActivity)
                    view.setOrientation(LinearLayout.VERTICAL)
                    view.addView(createSwitchRow(parent, position))
                    view.addView(createDivider(this@SettingsFragment))
                    return view
                }
                v = createSwitchRow(parent, position)
            }
            return v
        }

        /**
         * Listener that ignores selections, so changing the language spinner takes effect only
         * when the menu item is chosen.
         */
        inner class NoOpItemSelectedListener : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        @NonNull
        fun createSwitchRow(parent: ViewGroup?, position: Int): View {
            val v: View = LayoutInflater.from(hostActivity)
                .inflate(R.layout.activity_about_list_item_switch, parent, false)
            // Id 3 lets getView recognise this row in convertView and throw it away instead of
            // reusing it.
            v.setId(3)
            val strings = hostActivity.resources.getStringArray(rowTitleRes[position])
            val header = v.findViewById<View>(R.id.item_header) as TextView
            header.setText(strings[0])
            val btnSwitch = v.findViewById<View>(R.id.ctrl_switch) as Button
            btnSwitch.setTag(position)
            val isLoginSource: Boolean
            // When SelectPhotoV2 is enabled, login state comes from GalleryManager through
            // isSourceEnabled; otherwise it comes from GalleryLoginChecker. Both are looked up
            // with the source mapped from this row.
            if (SelectPhotoV2.isEnableSelectPhotoV2()) {
                isLoginSource = isSourceEnabled(photoSourceForRow(position))
            } else {
                isLoginSource = GalleryLoginChecker.getLoginStatus(photoSourceForRow(position))
            }
            // A disabled button means there is nothing to sign out of for that source.
            btnSwitch.setEnabled(isLoginSource)
            btnSwitch.setOnClickListener(SignoutClickListener(this))
            if (position == 1) {
                // Hide divider for the row at position 1
                val div = v.findViewById<View>(R.id.item_divider)
                if (div != null) {
                    div.setVisibility(View.INVISIBLE)
                }
            }
            return v
        }
    }

    override fun release() {}

    override fun onResume() {
        super.onResume()
    }

    /**
     * Commits the spinner choices. Nothing happens unless the item id is navigate_next and a
     * country or language choice exists. The method returns true for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val bCountry: Boolean = SessionManager2.sharedManager().countries.size > 1
        val bLanguage: Boolean = SessionManager2.sharedManager().getCurrentCountry().locales.size > 1
        if (item.getItemId() == R.id.navigate_next) {
            if (bCountry || bLanguage) {
                // Without a bound country spinner, the current country is kept. Its 1-based id
                // minus one indexes the country list.
                var index = Country.getCurrentCountryID() - 1
                if (countrySpinner != null) {
                    index = countrySpinner!!.getSelectedItemPosition()
                }
                val c_temp = SessionManager2.sharedManager().countries[index]
                // A country with a single locale always uses its first locale. Only when there are
                // several is the language spinner consulted.
                var l_temp = c_temp.locales[0]
                val bLanguage_temp: Boolean = c_temp.locales.size > 1
                if (bLanguage_temp) {
                    // Without a bound language spinner, the country's current language is used,
                    // again as a 1-based id minus one.
                    var index = LanguageOption.getCurrentLanguageID(c_temp) - 1
                    if (languageSpinner != null) {
                        index = languageSpinner!!.getSelectedItemPosition()
                    }
                    l_temp = c_temp.locales[index]
                }
                // Country codes are compared ignoring case. For example, a code that differs only
                // in letter case does not count as a change.
                val bChageContry = !c_temp.countryCode.equals(
                    SessionManager2.sharedManager().getCurrentCountry().countryCode, ignoreCase = true
                )
                // The region is written only if the language or the country changed. Choosing the
                // same pair again leaves the session alone.
                if (!l_temp.language.equals(
                        SessionManager2.sharedManager().getLanguage(),
                        ignoreCase = true
                    ) || bChageContry
                ) {
                    // Changing the country logs the user out before the new region is set. A
                    // change of language alone keeps the login.
                    if (bChageContry) {
                        AccountManager.logoutByUserByLocale()
                    }
                    SessionManager2.sharedManager().setRegion(c_temp, l_temp)
                }
                // The drawer is reloaded after any commit, even when nothing changed, provided the
                // host is StartActivity.
                if (getActivity() != null && getActivity() is StartActivity) {
                    (getActivity() as StartActivity?)!!.reloadDrawer()
                }
            }
        }
        return true
    }

    /**
     * Holds the row-type codes, the two shared row arrays and array helpers that always return new
     * arrays rather than change their input.
     */
    companion object {
        /**
         * Row-type codes are only compared for equality and never ordered. Each must be unique so
         * that the duplicate check in insertRowBefore and the filter in removeRowValue find
         * exactly the intended rows.
         */
        private const val ROW_Signout = 0
        private const val ROW_Facebook = 1
        private const val ROW_Instagram = 2
        private const val ROW_Dropbox = 3
        private const val ROW_Google = 4
        private const val ROW_OneDrive = 6
        private const val ROW_About = 10
        private const val ROW_JallaTor = 11
        private const val ROW_Version = 12
        private const val ROW_SnapFish = 13
        private const val ROW_Subject = 14
        private const val ROW_PrivacyPolicy = 15
        private const val ROW_CaliforniaPrivacyRights = 16
        private const val ROW_ManageAcount = 17
        private const val ROW_Terms = 18
        private const val ROW_Country = 19
        private const val ROW_Country_Detail = 20
        private const val ROW_Language = 21
        private const val ROW_Language_Detail = 22
        private const val ROW_SweepStake_Terms = 23
        private const val ROW_Conduct_Policy = 24
        private const val ROW_DeleteAcount = 25

        /**
         * Shared by every instance of the fragment and rebuilt by each onCreateView.
         * photoSourceForRow reads it by list position.
         */
        var rowTypes =
            intArrayOf() // Row type of each list position
        var rowTitleRes = intArrayOf() // String-array resource of each list position
        /**
         * Copies the array without any entry equal to value, so every occurrence is removed. For
         * example, removing 21 from [14, 21, 22, 21, 10] gives [14, 22, 10]. If value is absent,
         * the result is an equal copy.
         */
        fun removeRowValue(
            value: Int,
            array: IntArray
        ): IntArray {
            // Remove if exists
            val intArray: MutableList<Int> = ArrayList()
            for (i in array) {
                if (i != value) {
                    intArray.add(i)
                }
            }
            val newValues = IntArray(intArray.size)
            for (i in newValues.indices) {
                newValues[i] = intArray[i]
            }
            return newValues
        }

        /**
         * Returns a new array one entry longer, with value at the end. For example, appending 18
         * to [14, 15] gives [14, 15, 18]. Appending to an empty array gives a single entry.
         */
        fun appendRowValue(
            value: Int,
            array: IntArray
        ): IntArray {
            val intArray: MutableList<Int> = ArrayList()
            for (i in array) {
                intArray.add(i)
            }
            intArray.add(value)
            val newValues = IntArray(intArray.size)
            for (i in newValues.indices) {
                newValues[i] = intArray[i]
            }
            return newValues
        }

        /**
         * Returns a copy with newValue placed directly before the first beforeValue. For example,
         * inserting 19 before 10 in [14, 0, 10, 11, 12] gives [14, 0, 19, 10, 11, 12]. If
         * beforeValue is absent, an unchanged copy comes back.
         */
        fun insertRowBefore(
            newValue: Int,
            beforeValue: Int,
            refArray: IntArray
        ): IntArray {

            // Already has newValue
            for (v in refArray) {
                // If newValue is already present, the same array instance is returned. Repeated
                // inserts, such as from repeated country selections, therefore add nothing.
                if (v == newValue) return refArray
            }
            // Insert
            val intArray: MutableList<Int> = ArrayList()
            // startIndex stays at the size when beforeValue is never found. In that case the loop
            // has already copied every entry and the check below adds nothing more.
            var startIndex = refArray.size
            for (i in refArray.indices) {
                if (refArray[i] == beforeValue) {
                    intArray.add(newValue)
                    startIndex = i
                    break
                }
                intArray.add(refArray[i])
            }
            // When beforeValue was found at startIndex, this copies it and the entries after it.
            // In onCreateView the About anchor is always followed by the JallaTor and Version
            // rows.
            if (startIndex < refArray.size - 1) {
                for (j in startIndex until refArray.size) {
                    intArray.add(refArray[j])
                }
            }
            val newValues = IntArray(intArray.size)
            for (i in newValues.indices) {
                newValues[i] = intArray[i]
            }
            return newValues
        }

        @JvmStatic
        fun photoSourceForRow(row: Int): GallerySource {
            // Maps a list position to its photo source through rowTypes. Any row that is not a
            // source row, including header and legal rows, gives Unknown.
            when (rowTypes[row]) {
                ROW_Facebook -> return GallerySource.Facebook
                // The shared Google row reports GoogleDrive even when only Picasa was configured.
                // isSourceEnabled handles both through the same Google Photos login.
                ROW_Google -> return GallerySource.GoogleDrive
                ROW_Instagram -> return GallerySource.Instagram
                ROW_Dropbox -> return GallerySource.Dropbox
                ROW_OneDrive -> return GallerySource.OneDrive
                ROW_SnapFish -> return GallerySource.SnapFish
                else -> return GallerySource.Unknown
            }
        }

        @JvmStatic
        fun isSourceEnabled(source: GallerySource): Boolean {
            // Checks login through GalleryManager. Any source not listed, including SnapFish and
            // Unknown, returns false, which leaves its switch disabled in the SelectPhotoV2 path.
            when (source) {
                GallerySource.Facebook -> return GalleryManager.isSourceLoggedIn(
                    GallerySourceType.GALLERY_SOURCE_FACEBOOK
                )

                GallerySource.GoogleDrive, GallerySource.Picasa -> return GalleryManager.isSourceLoggedIn(
                    GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
                )

                GallerySource.Instagram -> return GalleryManager.isSourceLoggedIn(
                    GallerySourceType.GALLERY_SOURCE_INSTAGRAM
                )

                GallerySource.Dropbox -> return GalleryManager.isSourceLoggedIn(
                    GallerySourceType.GALLERY_SOURCE_DROPBOX
                )

                GallerySource.OneDrive -> return GalleryManager.isSourceLoggedIn(
                    GallerySourceType.GALLERY_SOURCE_ONEDRIVE
                )

                else -> return false
            }
        }

        /**
         * Builds the gap view placed under grouped rows. It uses the fragment's hostActivity, so
         * it can only be called after onCreateView.
         */
        fun createDivider(thiz: SettingsFragment): TextView {
            val divider = TextView(thiz.hostActivity)
            divider.setBackground(
                ResourcesCompat.getDrawable(
                    thiz.hostActivity.getResources(),
                    R.drawable.back_card_metro,
                    null
                )
            )
            // The height is 10 dp, converted to pixels for the current screen.
            divider.setHeight(AppUtils.dipToPixels(10))
            return divider
        }
    }
}
