/*
 * Builds a full-screen developer popup whose body is a list of groups. Each group is a header with
 * switch rows backed by a ServerDevelopMode and its DevelopItems. The constructor picks the
 * item-name arrays for the app variant and the list of built-in server names. Groups are then
 * added through addModeView, which also fixes the row-to-item mapping the switch listeners rely
 * on. Switch changes and URL edits write straight into the shared item objects. SERVER and UUID
 * groups act as single-choice groups, while other groups toggle their items independently.
 */
package app.elrebex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.core3.AppState;
import app.core3.InstalledIdManager;
import app.drawer.DispatchingClickListener;
import app.product.ProductType;
import app.product.ServerKind;
import pricing.CountryCheck;

import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode.DevelopItem;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode.GROUP_TYPE;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class ElreBexPopup extends PopupWindow {
    public static Pattern urlPattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
    public FragmentActivity activity;
    public ProductType appName = AppState.getAppName();
    public String[] debugItems;
    /**
     * Set to the CUSTOM row's URL field by addModeView, as customSwitch is set to that row's
     * switch. Both stay null when no CUSTOM row was built.
     */
    public EditText domainText = null;
    public SwitchCompat customSwitch = null;
    /**
     * Built-in server names: every ServerKind name plus SYLENIA CUSTOM. SERVER rows whose name is
     * not in this list are treated as downloaded servers and show their URL.
     */
    public String[] knownServers;
    public LinearLayout itemContainer;
    public PopupListener listener;
    /**
     * Shared with DevelopServerCallback, which swaps in merged SERVER items and redraws every
     * group from this list.
     */
    public ArrayList<ServerDevelopMode> modes = new ArrayList<>();
    public String[] toggleItems;
    /**
     * Read once at construction. It chooses the us or eu host variant for downloaded and custom
     * URLs.
     */
    public boolean usRegion = CountryCheck.isUS();
    public String[] uuidActions;

    public interface PopupListener {
        void onPasswordInput(String password);

        void setDebugFlags(boolean bDisabledLunch, boolean bShowPurchaseEventFlagInExpress, boolean bDisabledSmartyStreetFeature, boolean bDisableBraintreeFeature, boolean bSkipAutoSending);

        void setOverlayDebugFlags(boolean bShowOverlay, boolean bShowFaceRect, boolean bShowAddressDebugFlag, boolean bShowPayScreenshotMode);

        void resetAppData();

        void showPopup();
    }

    /**
     * Listener attached to each switch of one group. It relies on the container child at index i
     * being the row for mode.items at index i.
     */
    public static final class DevelopSwitchListener implements CompoundButton.OnCheckedChangeListener {
        public LinearLayout container;
        public ServerDevelopMode mode;

        /**
         * Finds the row holding the given switch and records its state on the item at the same
         * index. Used for groups whose items toggle independently.
         */
        public final void checkOnlyItem(CompoundButton buttonView, boolean isChecked) {
            int childCount = this.container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = this.container.getChildAt(i);
                SwitchCompat switchButton = child.findViewById(R.id.cbox_action);
                if (buttonView.equals(switchButton)) {
                    switchButton.setChecked(isChecked);
                    this.mode.items.get(i).isChecked = isChecked;
                    return;
                }
            }
        }

        public DevelopSwitchListener(ServerDevelopMode mode, LinearLayout container) {
            this.mode = mode;
            this.container = container;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // For single-choice groups, the first pass clears every row. The second checks
                // only the tapped switch, stores each row's state on its item, and enables the URL
                // field only on the chosen row.
                if (this.mode.type == GROUP_TYPE.SERVER || this.mode.type == GROUP_TYPE.UNIVERSALLY_UNIQUE_IDENTIFIER) {
                    int childCount = this.container.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View v = this.container.getChildAt(i);
                        SwitchCompat cb = v.findViewById(R.id.cbox_action);
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                        }
                    }
                    int childCount2 = this.container.getChildCount();
                    for (int i = 0; i < childCount2; i++) {
                        View v = this.container.getChildAt(i);
                        SwitchCompat cb = v.findViewById(R.id.cbox_action);
                        cb.setChecked(buttonView.equals(cb));
                        this.mode.items.get(i).isChecked = buttonView.equals(cb);
                        // The SYLENIA CUSTOM field stays editable whatever is selected.
                        if (!this.mode.items.get(i).name.equalsIgnoreCase("SYLENIA CUSTOM")) {
                            v.findViewById(R.id.item_domain).setEnabled(buttonView.equals(cb));
                        }
                    }
                } else {
                    checkOnlyItem(buttonView, true);
                }
            } else if (this.mode.type == GROUP_TYPE.SERVER || this.mode.type == GROUP_TYPE.UNIVERSALLY_UNIQUE_IDENTIFIER) {
                int childCount = this.container.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = this.container.getChildAt(i);
                    this.mode.items.get(i).isChecked = false;
                    if (!this.mode.items.get(i).name.equalsIgnoreCase("SYLENIA CUSTOM")) {
                        v.findViewById(R.id.item_domain).setEnabled(false);
                    }
                }
            } else {
                checkOnlyItem(buttonView, false);
            }
        }
    }

    public ElreBexPopup(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_secret_lab, null);
        this.itemContainer = popupView.findViewById(R.id.develop_item);
        popupView.findViewById(R.id.iv_back).setOnClickListener(v -> dismiss());
        popupView.findViewById(R.id.tv_apply).setOnClickListener(new com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 8));
        // A theme colour of 0 keeps the layout's own title background.
        if (AppState.getThemeColor() != 0) {
            popupView.findViewById(R.id.rel_title).setBackgroundColor(AppState.getThemeColor());
        }
        setContentView(popupView);
        // -1 is MATCH_PARENT, so the popup covers the whole window. The background value
        // Integer.MIN_VALUE is 0x80000000, black at about half alpha, which dims what lies behind.
        setWidth(-1);
        setHeight(-1);
        setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));
        // Focusable so the URL fields can take keyboard input.
        setFocusable(true);
        // The debug item lists depend on the app variant
        switch (this.appName.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                this.uuidActions = new String[]{"Copy UUID", "Reset First Launch/UUID/Deeplink", "Reset First Launch/UUID/Deeplink with NO auto Login"};
                this.debugItems = new String[]{"Show Overlay Url", "Face Detection Area", "Show Address Debug Dialog", "Show Payment Screenshot"};
                this.toggleItems = new String[]{"Disable CC luhn test", "Tracking purchase log", "Disable SmartyStreet feature", "Disable Braintree", "Skip Auto Sending"};
                break;
            case 4:
                this.uuidActions = new String[]{"Copy UUID", "Reset First Launch/UUID/Deeplink", "Reset First Launch/UUID/Deeplink with NO auto Login"};
                this.debugItems = new String[]{"Show Overlay Url", "Face Detection area", "Text view border", "Raster area border", "Template ID", "Self Service Error Code", "Address Debug Dialog", "Show Payment Screenshot"};
                this.toggleItems = new String[]{"Disable CC Luhn Test", "Tracking purchase log", "Clear templates", "Disable SmartyStreet feature", "Disable Braintree", "Skip Auto Sending"};
                break;
            default:
                break;
        }
        int count = ServerKind.values().length;
        // One slot per ServerKind plus "SYLENIA CUSTOM". Server names outside this list are
        // treated as downloaded servers.
        this.knownServers = new String[(count + 1)];
        // With n ServerKind values, slots 0 to n-1 hold their names and slot n holds SYLENIA
        // CUSTOM. For three kinds the array has four entries.
        for (int i = 0; i < count; i++) {
            this.knownServers[i] = ServerKind.values()[i].toString();
        }
        this.knownServers[count] = "SYLENIA CUSTOM";
    }

    /**
     * Inflates one group and appends it to the container. A null mode is ignored.
     */
    public final void addModeView(ServerDevelopMode mode) {
        if (mode != null) {
            LinearLayout devMode = (LinearLayout) View.inflate(this.activity, R.layout.item_server_mode, null);
            ((TextView) devMode.findViewById(R.id.item_header)).setText(mode.header);
            LinearLayout items = devMode.findViewById(R.id.content_items);
            boolean isSomeDevelopItemChecked = false;
            // Looks for any checked item. If there is none, a group whose header matches SERVER
            // gets its LIVE item checked, so that server starts selected.
            Iterator<DevelopItem> it = mode.items.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (it.next().isChecked) {
                        isSomeDevelopItemChecked = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!isSomeDevelopItemChecked) {
                for (DevelopItem item : mode.items) {
                    if (TextUtils.equals(mode.header, GROUP_TYPE.SERVER.toString()) && "LIVE".equalsIgnoreCase(item.name)) {
                        item.isChecked = true;
                    }
                }
            }
            int count = mode.items.size();
            // Rows are added in item order, which keeps each row index equal to its item index for
            // DevelopSwitchListener.
            for (int i = 0; i < count; i++) {
                DevelopItem item = mode.items.get(i);
                View itemView = View.inflate(this.activity, R.layout.item_server_mode_content, null);
                items.addView(itemView);
                ((TextView) itemView.findViewById(R.id.item_name)).setText(item.name);
                SwitchCompat sw = itemView.findViewById(R.id.cbox_action);
                // The listener is attached before setChecked, so restoring a checked item already
                // runs the group's selection logic over the rows added so far.
                sw.setOnCheckedChangeListener(new DevelopSwitchListener(mode, items));
                sw.setChecked(item.isChecked);
                // In the UUID group, the two reset actions named in uuidActions get a fixed
                // content description.
                if (mode.type == GROUP_TYPE.UNIVERSALLY_UNIQUE_IDENTIFIER) {
                    if (this.uuidActions[1].equals(item.name) || this.uuidActions[2].equals(item.name)) {
                        sw.setContentDescription("uuid reset");
                    }
                }
                if (mode.type == GROUP_TYPE.UNIVERSALLY_UNIQUE_IDENTIFIER && "Copy UUID".equals(item.name)) {
                    // Copy UUID is a tap-only row without a switch.
                    sw.setVisibility(View.GONE);
                    itemView.setFocusableInTouchMode(false);
                    // Tapping copies the installed id to the clipboard under the label UUID.
                    itemView.setOnClickListener(v -> {
                        ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("UUID", InstalledIdManager.getInstalledId()));
                    });
                }
                // SERVER rows whose name is not built in are downloaded servers. They show their
                // URL tag and handle taps through a DispatchingClickListener instead of taking
                // focus.
                if (TextUtils.equals(mode.header, GROUP_TYPE.SERVER.toString()) && !Arrays.asList(this.knownServers).contains((mode.items.get(i)).name)) {
                    TextView tv = itemView.findViewById(R.id.item_debugUrl);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(item.tag);
                    itemView.setFocusableInTouchMode(false);
                    itemView.setOnClickListener(new DispatchingClickListener(2, this, item));
                }
                // The CUSTOM row edits its URL in place. The field is filled with the tag, or a
                // region-specific placeholder when the tag is empty. Edits go to item.tag through
                // ItemTagWatcher, and the field is editable only while its switch is on.
                if (TextUtils.equals(mode.header, GROUP_TYPE.SERVER.toString()) && "CUSTOM".equalsIgnoreCase((mode.items.get(i)).name)) {
                    EditText customDomainText = itemView.findViewById(R.id.item_domain);
                    customDomainText.setText(!TextUtils.isEmpty(item.tag) ? item.tag : "https://relxxxx-api.preview-" + (this.usRegion ? "us" : "eu") + ".example");
                    customDomainText.setVisibility(View.VISIBLE);
                    customDomainText.setEnabled(sw.isChecked());
                    customDomainText.addTextChangedListener(new ItemTagWatcher(item));
                    this.domainText = customDomainText;
                    this.customSwitch = sw;
                }
                // SYLENIA CUSTOM has no switch. Its URL field is always editable and writes
                // straight to the item's tag.
                if (TextUtils.equals(mode.header, GROUP_TYPE.SERVER.toString()) && "SYLENIA CUSTOM".equalsIgnoreCase((mode.items.get(i)).name)) {
                    sw.setVisibility(View.GONE);
                    EditText syleniaDomainText = itemView.findViewById(R.id.item_domain);
                    syleniaDomainText.setText(!TextUtils.isEmpty(item.tag) ? item.tag : "");
                    syleniaDomainText.setVisibility(View.VISIBLE);
                    syleniaDomainText.setEnabled(true);
                    syleniaDomainText.addTextChangedListener(new HolidayTagWatcher(item));
                }
            }
            this.itemContainer.addView(devMode);
        }
    }

    /**
     * Builds a group whose header is the type's name and whose items are all unchecked, one item
     * per given name, in order.
     */
    public static ServerDevelopMode createModeGroup(GROUP_TYPE type, String[] itemNames) {
        ServerDevelopMode devMode = new ServerDevelopMode();
        devMode.type = type;
        devMode.header = type.name;
        for (String itemName : itemNames) {
            DevelopItem item = new DevelopItem();
            item.name = itemName;
            item.isChecked = false;
            devMode.items.add(item);
        }
        return devMode;
    }

    /**
     * Checks the LIVE item of the first group in modes without unchecking any other item. It needs
     * modes to be non-empty, and it only has an effect if that group holds a LIVE item.
     */
    public final void selectLiveServer() {
        for (DevelopItem item : (this.modes.get(0)).items) {
            if (TextUtils.equals(item.name, "LIVE")) {
                item.isChecked = true;
            }
        }
    }
}
