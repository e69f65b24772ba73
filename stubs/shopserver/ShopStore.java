/*
 * Stand-in for the app's own shop server (the hosts ending in .example): its in-memory data.
 * Accounts, sessions, addresses, uploaded photos, orders, promo codes, perks, product templates
 * and the events the app reports. Nothing is written to disk; a new ShopServer starts empty.
 */
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ShopStore {

    public static final class Account {
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String phone = "";
        public String facebookId;
        public String googleToken;
        public final String baseId = UUID.randomUUID().toString();
        public final String inviteCode;
        public String refInviteCode = "";
        public String referredFromId = "-1";
        public String referredFromOther = "";
        public String avatarUrl;
        public final long created = System.currentTimeMillis();
        public String lastOrderNo;
        public final List<String> lastCartIds = new ArrayList<>();
        public int purchaseCount;
        public int paidPurchaseCount;
        public int shares;
        public final Map<String, Address> addresses = new LinkedHashMap<>();
        /** perk id to its state: earned, redeemed and the code a redeemed perk gave. */
        public final Map<Integer, Perk> perks = new LinkedHashMap<>();
        public final List<JSONObject> bonusHistory = new ArrayList<>();
        /** The last push the shop sent the customer, as sent (type, order_id, msg_id, message); the start's register answers it. */
        public JSONObject lastPush;

        Account(String email, String inviteCode) {
            this.email = email;
            this.inviteCode = inviteCode;
        }
    }

    public static final class Address {
        public String id;
        public String firstName, lastName, addr1, addr2, addr3, via, numeroCivico;
        public String city, county, state, country, zip, phone, inmate;
        public boolean isDefault, prison;
        public long lastUsed;
    }

    public static final class Perk {
        public boolean earned;
        public boolean redeemed;
        public String earnedOn;
        public String redeemedOn;
        public String promoCode;
    }

    /**
     * An Instagram account whose photos the app lists through the shop (InstagramApi): the code that
     * Instagram's sign-in hands back for it, the access token the shop exchanges that code for, and
     * its posts, newest first.
     */
    public static final class InstagramAccount {
        public final String username;
        public final String code = UUID.randomUUID().toString();
        public final String token = UUID.randomUUID().toString();
        public final List<InstagramMedia> media = new ArrayList<>();

        InstagramAccount(String username) {
            this.username = username;
        }

        /** Adds a post (IMAGE, VIDEO or CAROUSEL_ALBUM) taken now, as the newest. */
        public InstagramMedia post(String type) {
            InstagramMedia post = new InstagramMedia(type);
            media.add(0, post);
            return post;
        }
    }

    /** One Instagram post or a picture of an album post (its children). */
    public static final class InstagramMedia {
        private static final java.util.concurrent.atomic.AtomicLong ids = new java.util.concurrent.atomic.AtomicLong(17841400000000001L);
        public final String id = String.valueOf(ids.getAndIncrement());
        public final String type;
        public final long taken = System.currentTimeMillis();
        public final List<InstagramMedia> children = new ArrayList<>();

        InstagramMedia(String type) {
            this.type = type;
        }

        public InstagramMedia child(String type) {
            InstagramMedia child = new InstagramMedia(type);
            children.add(child);
            return child;
        }
    }

    public static final class Upload {
        public String guid;
        public String fileName;
        public String contentType;
        public byte[] data;
        public String cartId;
        public String itemId;
        public String email;
        public String datetime;
        /**
         * The content check's verdict (photo.identify): the stand-in has no image classifier, so a
         * photo is restricted only when a test marks its upload so; a new upload is not restricted.
         */
        public boolean restricted;
    }

    public static final class Order {
        public int number;
        public String email;
        public String cartId;
        public long placed;
        /** 16 submitted, 8 printing, 6 shipped, 9 cancelled: the states the app knows. */
        public int state = 16;
        public String addressId;
        public JSONObject address;
        /** The cart the app uploaded, as it sent it. */
        public JSONObject cart;
        /** The priced order as returned at checkout (items, totals, promo). */
        public JSONObject quote;
        public final List<String> guids = new ArrayList<>();
        public String trackingNo;
        public long shipped;
        public String cancelReason;
        public int reprintOf;

        public String id() {
            return "FP" + number;
        }
    }

    /** A promo code: a free-shipping or a percent-off code, single use when owned by one account. */
    public static final class Promo {
        public String code;
        public String description;
        public boolean freeShipping;
        public int percentOff;
        public boolean firstOrderOnly;
        public String ownerEmail;
        public boolean used;
        /** When its popup runs (from, until). */
        public long start = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        public long end = start + 31L * 24 * 60 * 60 * 1000;
    }

    /** A message to the app's users: title, text, link buttons (name to link), whether it blocks the app. */
    public static final class Message {
        public String title;
        public String text;
        public final Map<String, String> links = new LinkedHashMap<>();
        public boolean block;
        public long posted = System.currentTimeMillis();
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /** Read without the store lock when the photos are served back. */
    public final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final Map<String, Promo> promos = new LinkedHashMap<>();
    /** email to the time its password reset was asked for. */
    public final Map<String, Long> passwordResets = new LinkedHashMap<>();
    /** device id to push token. */
    public final Map<String, String> pushTokens = new LinkedHashMap<>();
    /** Every tracking call: the method and the fields it sent. */
    public final List<JSONObject> events = new ArrayList<>();
    /** Every checkout call: the fields the app sent (rdoPaymentOption, cc_num, cc_exp, cc_cvv2, ...). */
    public final List<JSONObject> checkouts = new ArrayList<>();
    /** invitations sent by email: inviter email and the address invited. */
    public final List<String[]> invitations = new ArrayList<>();
    /**
     * The product designs the template service hands out: pcu_type to its templates by template
     * id, each as the app's template parser reads it (layouts, photo and text slots).
     */
    public final Map<String, Map<String, JSONObject>> templates = new LinkedHashMap<>();
    /** The instant books laid out from the photos of an order, by book id. */
    public final Map<String, JSONObject> books = new LinkedHashMap<>();
    /** The shop's products by sku, as MDProductFactory.parseProduct reads them, each with its "price". */
    public final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Print sizes in the product list, by size key (the retro print's border_color); priced as prints, OrderApi.SIZES. */
    public final Map<String, JSONObject> printProducts = new LinkedHashMap<>();
    /** My Deals in order, as MDProductFactory.createGarleVel reads them (products, item_title, pcu_name). */
    public final List<JSONObject> deals = new ArrayList<>();
    /** The dynamic product units by name: each one's catalog entry with its designer screens (ui_cells). */
    public final Map<String, JSONObject> dynamicPcus = new LinkedHashMap<>();
    /** The feedback forms sent (site.create_feedback): their fields and attachment names. */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** The stock-image library: id, category, description, contributor id (StockApi). */
    public final List<String[]> stockImages = new ArrayList<>();
    /** Stock contributors: id to display name. */
    public final Map<String, String> stockContributors = new LinkedHashMap<>();
    /** Free reprints an account gets a year (remain_reprint_count). */
    public int freeReprints = 2;
    /** Holiday-card designs of the season: id, caption, default message (HolidayApi). */
    public final List<String[]> cardDesigns = new ArrayList<>();
    /** Address-stamp designs: id, caption, name line, address line. */
    public final List<String[]> stampDesigns = new ArrayList<>();
    /** Holiday-card prices: from quantity, retail and sale price each. */
    public final List<double[]> cardPrices = new ArrayList<>();
    /** Customers' copies of stamp designs by ucdid (ucdid, design_id, design_data). */
    public final Map<String, JSONObject> customDesigns = new LinkedHashMap<>();
    /** Holiday-card carts: cart id to its cookie. */
    public final Map<String, String> holidayCarts = new LinkedHashMap<>();
    /** Words the name check refuses (service.check_bad_words). */
    public final List<String> blockedWords = new ArrayList<>();
    /** The app versions: older than oldestVersion must upgrade, older than newestVersion may. */
    public String oldestVersion = "1.0";
    public String newestVersion = "1.6.4.0";
    /**
     * The AI message writer's settings (ai.get_configs, as ChatGPTConfigResponse reads them): its
     * button and title texts, prompt examples, how many messages it keeps, ...
     */
    public final JSONObject aiMessageSettings = new JSONObject();
    /** Whether the live chat is open (preferences switch_enable_livechat). */
    public boolean liveChat = true;
    /** The calendar designs (themes) by id, as CalendarConfig reads them, each with its holiday line. */
    public final Map<String, JSONObject> calendarDesigns = new LinkedHashMap<>();
    /** The background colours the calendar designs use, by colour. */
    public final Map<String, JSONObject> calendarColors = new LinkedHashMap<>();
    /** The calendar layout library: ids of the layouts the app ships, to their sort order. */
    public final Map<String, Integer> calendarLayouts = new LinkedHashMap<>();
    /** Layout ids taken out of the library, sent to apps on an older version. */
    public final List<String> retiredCalendarLayouts = new ArrayList<>();
    public int calendarLibrary = 1;
    /** Whether the calendar size page shows the calendars' prices (preferences calendarSpecific garlevelShowPrice). */
    public boolean calendarShowPrice = true;
    /** Holidays: group, rule ("MM-dd", "MM-mon1", "MM-monL", "easter+n", see CalendarApi.day) and name. */
    public final List<String[]> holidays = new ArrayList<>();
    /** The photo sources the app's picker offers, in order (preferences photoSourceArray); empty: none sent. */
    public final List<String> photoSources = new ArrayList<>();
    /**
     * The offers the shop makes after a print order, in order (post_upsell and garlevel of the
     * checkout answer): each its products and, for a partner app, its button (cta_button_name,
     * cta_button_url, pca_url_suffix); those whose products the shop sells and the cart did not
     * take are made, the first as post_upsell.
     */
    public final List<JSONObject> postPurchaseOffers = new ArrayList<>();
    /**
     * Whether the shop runs the drawer's campaigns (CampaignApi) for its customers: each while the
     * store sells its products, and the campaign menu while it has deals.
     */
    boolean drawerCampaigns = true;
    /** The drawer's items the shop runs, in order (preferences drawer_list): id, text, pcu_name. */
    public final List<JSONObject> drawerItems = new ArrayList<>();
    /** The message the shop shows in the app (preferences inAppMsg); none: null. */
    public Message message;
    /** Series of products (site.get_product_data): pcu name to its groups, each group name to its skus. */
    public final Map<String, Map<String, List<String>>> series = new LinkedHashMap<>();
    /** Pictures drawn for previews, by name: the lines written on them (served under /art/). */
    public final Map<String, String[]> pictures = new ConcurrentHashMap<>();
    /** Product pictures that lie over the customer's photos, by name: width, height and each see-through window's x, y, width, height. */
    public final Map<String, int[]> windows = new ConcurrentHashMap<>();
    /**
     * Pictures of an offer's question with its answers (their lines in pictures: the question, then each answer), by name:
     * the picture's width and height, then each answer's band x, y, width, height, colour and text colour.
     */
    public final Map<String, int[][]> answers = new ConcurrentHashMap<>();
    /** The customer's photos sent for personalised books (books.upload): guid to the book's sku. */
    public final Map<String, String> bookPhotos = new LinkedHashMap<>();
    /** Carts handed on to a partner app (app.upload_cartpca): the app, the device and the cart sent. */
    public final List<JSONObject> partnerCarts = new ArrayList<>();
    /** Instagram accounts that sign in through the shop (InstagramApi). */
    public final List<InstagramAccount> instagramAccounts = new ArrayList<>();

    /** The home page's banner line (preferences banners_on_home); none: null. */
    public String homeBanner;
    /** The cart's banner line, which links its promo page (banners_on_shopping_cart); none: null. */
    public String cartBanner;
    /** The partner apps the drawer links (preferences <app>link): app (pb, pt, fc, gift, ink) to its link. */
    public final Map<String, String> partnerApps = new LinkedHashMap<>();
    /** The products of the ink app's drawer offer to a customer new to ink (inkcards_pca_md_drawer). */
    public final List<String> inkOffer = new ArrayList<>();
    /**
     * Correctional facilities (the address check's prison_map_addrs, as AddressStore.handlePrisonAddressMap
     * reads them): facility_name, addr1, addr2, city, state, zip, the print sizes it refuses
     * (print_size_block, e.g. "print_8x10" or "posters") and how many prints go in one envelope (print_split_count).
     */
    public final List<JSONObject> facilities = new ArrayList<>();

    private int nextOrder = 100001;
    private int nextAddress = 1;

    public ShopStore() {
        Promo welcome = new Promo();
        welcome.code = "WELCOME";
        welcome.description = "Free shipping on your first order";
        welcome.freeShipping = true;
        welcome.firstOrderOnly = true;
        promos.put(welcome.code, welcome);
        Promo save = new Promo();
        save.code = "SAVE20";
        save.description = "20% off your prints";
        save.percentOff = 20;
        promos.put(save.code, save);
    }

    /** The shop runs none of the drawer's campaigns (CampaignApi), only those a test starts. */
    public synchronized void stopDrawerCampaigns() {
        drawerCampaigns = false;
    }

    public InstagramAccount addInstagramAccount(String username) {
        InstagramAccount account = new InstagramAccount(username);
        instagramAccounts.add(account);
        return account;
    }

    public Account findAccount(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.US));
    }

    public Account createAccount(String email) {
        String key = email.trim().toLowerCase(Locale.US);
        Account account = new Account(key, "INV" + (1000 + accounts.size()));
        accounts.put(key, account);
        return account;
    }

    public Account accountByInviteCode(String code) {
        for (Account account : accounts.values()) {
            if (account.inviteCode.equalsIgnoreCase(code)) {
                return account;
            }
        }
        return null;
    }

    public String openSession(Account account) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, account.email);
        return key;
    }

    public Account accountForSession(String sessionKey) {
        return sessionKey == null ? null : findAccount(sessions.get(sessionKey));
    }

    public void deleteAccount(Account account) {
        accounts.remove(account.email);
        sessions.values().removeIf(account.email::equals);
    }

    public String nextAddressId() {
        return String.valueOf(nextAddress++);
    }

    public Order newOrder() {
        Order order = new Order();
        order.number = nextOrder++;
        orders.put(order.number, order);
        return order;
    }

    /** Takes "FP100001" or "100001". */
    public Order findOrder(String id) {
        if (id == null) {
            return null;
        }
        try {
            return orders.get(Integer.parseInt(id.trim().replace("FP", "")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Order orderForCart(String cartId) {
        for (Order order : orders.values()) {
            if (cartId != null && cartId.equals(order.cartId) && order.reprintOf == 0) {
                return order;
            }
        }
        return null;
    }

    /** Marks an order shipped with a tracking number, as the print lab would. */
    public synchronized void ship(String orderId) {
        Order order = findOrder(orderId);
        if (order != null && order.state != 9) {
            order.state = 6;
            order.shipped = System.currentTimeMillis();
            order.trackingNo = "TRK" + order.number;
        }
    }
}
