/*
 * Stand-in for the app's own shop server (the hosts ending in .example): accounts and sessions,
 * the address book, invitations and rewards. Field names are the ones the app sends and reads
 * (AccountManager, ChangePasswordFragment, AddressApiStore, RewardsManager, Reward,
 * BonusHistoryListener).
 */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class AccountApi {

    static final int PERK_FIRST_ORDER = 1;
    static final int PERK_INVITE = 2;

    private AccountApi() {
    }

    static void register(ShopServer server) {
        server.on("account.login", AccountApi::login);
        server.on("account.create", AccountApi::create);
        server.on("account.forgot_password", AccountApi::forgotPassword);
        server.on("customer.logout", AccountApi::logout);
        server.on("customer.change_info", AccountApi::changeInfo);
        server.on("customer.resend_email_verification", AccountApi::resendVerification);
        server.on("customer.deleting_account_extra_data", AccountApi::deleteAccount);
        server.on("site.generate_session_key", AccountApi::generateSessionKey);
        server.on("customer.get_user_type", AccountApi::userType);
        server.on("customer.get_all_addresses", AccountApi::addresses);
        server.on("customer.update_address", AccountApi::updateAddress);
        server.on("customer.delete_address", AccountApi::deleteAddress);
        server.on("customer.set_referred_from", AccountApi::setReferredFrom);
        server.on("customer.shared", AccountApi::invite);
        server.on("customer.earn_history", AccountApi::earnHistory);
        server.on("perks.get_locked_and_earned", AccountApi::rewards);
        server.on("perks.redeem_reward", AccountApi::redeem);
        server.on("perks.upload_avatar", AccountApi::uploadAvatar);
    }

    static String date(long time) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(time));
    }

    /** The account fields the app keeps after sign-in (AccountManager.accountInfo). */
    static JSONObject accountJson(ShopStore store, ShopStore.Account account, String sessionKey) throws JSONException {
        JSONObject json = new JSONObject();
        if (sessionKey != null) {
            json.put("sessionKey", sessionKey);
        }
        json.put("email", account.email);
        json.put("first_name", account.firstName);
        json.put("last_name", account.lastName);
        json.put("customer_base_id", account.baseId);
        json.put("ext_base_id", account.baseId); // the id shared with the sibling apps (AccountManager.extBaseId)
        json.put("invite_code", account.inviteCode);
        json.put("ref_invite_code", account.refInviteCode);
        json.put("date_created", date(account.created));
        json.put("last_order_no", account.lastOrderNo == null ? JSONObject.NULL : account.lastOrderNo);
        json.put("last_cart_ids", new JSONArray(account.lastCartIds));
        json.put("share_earn_num", account.shares);
        json.put("freeNum", OrderApi.freeNum("4x6"));
        json.put("fp_purchase_count", account.purchaseCount);
        json.put("remain_reprint_count", OrderApi.remainingReprints(store, account));
        json.put("policy_accepted", true);
        json.put("password_exist", account.password != null);
        json.put("email_verify_status", "0");
        json.put("defaultValues", new JSONObject().put("defaultReferId", account.referredFromId).put("defaultPhone", account.phone));
        if (account.avatarUrl != null) {
            json.put("customer_avatar", account.avatarUrl);
        }
        json.put("garlevel_drawer_enable", !store.deals.isEmpty()); // My Deals in the drawer while the store has deals
        HomeApi.addToAccount(json, store);
        return json;
    }

    private static String email(Request request) throws ApiError {
        String email = request.require("email");
        int at = email.indexOf('@');
        if (at < 1 || email.indexOf('.', at) < 0 || email.contains(" ")) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Invalid email", "Please enter a valid email address.");
        }
        return email;
    }

    static JSONObject login(Request request) throws Exception {
        String email = email(request);
        String password = request.require("password");
        ShopStore.Account account = request.store.findAccount(email);
        if (account == null || account.password == null || !account.password.equals(password)) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Sign in failed", "The email or password is not correct.");
        }
        return accountJson(request.store, account, request.store.openSession(account));
    }

    /** Email sign-up, or sign-in with a Facebook id or Google token (their own services vouch). */
    static JSONObject create(Request request) throws Exception {
        String email = email(request);
        String facebookId = request.field("facebook_id", "");
        String googleToken = request.field("google_token", "");
        boolean social = !facebookId.isEmpty() || !googleToken.isEmpty();
        ShopStore store = request.store;
        ShopStore.Account account = store.findAccount(email);
        if (account != null && !social) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Account exists", "An account with this email already exists. Please sign in.");
        }
        String password = null;
        if (!social) {
            password = request.require("password");
            if (password.length() < OrderApi.PASSWORD_MIN) {
                throw new ApiError(ShopServer.ERROR_REQUEST, "Password too short",
                        "Your password needs at least " + OrderApi.PASSWORD_MIN + " characters.");
            }
        }
        String inviteCode = request.field("invite_code", "").trim();
        ShopStore.Account inviter = inviteCode.isEmpty() ? null : store.accountByInviteCode(inviteCode);
        if (!inviteCode.isEmpty() && inviter == null) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Invite code", "The invite code " + inviteCode + " is not valid.");
        }
        if (account == null) {
            account = store.createAccount(email);
            account.password = password;
            account.firstName = request.field("first_name", "").trim();
            account.lastName = request.field("last_name", "").trim();
            if (inviter != null) {
                applyInvite(account, inviter);
            }
        }
        if (!facebookId.isEmpty()) {
            account.facebookId = facebookId;
        }
        if (!googleToken.isEmpty()) {
            account.googleToken = googleToken;
        }
        return accountJson(store, account, store.openSession(account));
    }

    private static void applyInvite(ShopStore.Account account, ShopStore.Account inviter) throws JSONException {
        account.refInviteCode = inviter.inviteCode;
        earn(inviter, PERK_INVITE);
        // the row's date, and its kind and number (the inviter's friends invited so far) where the history reads them
        String today = date(System.currentTimeMillis());
        inviter.bonusHistory.add(new JSONObject()
                .put("description", account.email + " joined with your invite code").put("date", today)
                .put("raw", new JSONObject().put("expired", false).put("date", today)
                        .put("email", account.email).put("type", "INVITE").put("number", String.valueOf(inviter.bonusHistory.size() + 1))));
    }

    static void earn(ShopStore.Account account, int perkId) {
        ShopStore.Perk perk = account.perks.get(perkId);
        if (perk == null) {
            perk = new ShopStore.Perk();
            account.perks.put(perkId, perk);
        }
        if (!perk.earned) {
            perk.earned = true;
            perk.earnedOn = date(System.currentTimeMillis());
        }
    }

    static JSONObject forgotPassword(Request request) throws Exception {
        String email = email(request);
        if (request.store.findAccount(email) == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Unknown email", "We could not find an account for " + email + ".");
        }
        request.store.passwordResets.put(email.toLowerCase(Locale.US), System.currentTimeMillis());
        return new JSONObject().put("title", "Check your email")
                .put("message", "We have sent instructions to reset your password to " + email + ".");
    }

    static JSONObject logout(Request request) throws Exception {
        String key = request.field("_sessionKey");
        if (key != null) {
            request.store.sessions.remove(key);
        }
        return new JSONObject();
    }

    static JSONObject changeInfo(Request request) throws Exception {
        ShopStore.Account account = request.account();
        ShopStore store = request.store;
        String newPassword = request.field("newPassword", "");
        if (!newPassword.isEmpty() && !newPassword.equals(account.password)) {
            if (account.password != null && !account.password.equals(request.field("oldPassword"))) {
                throw new ApiError(ShopServer.ERROR_REQUEST, "Password", "Your current password is not correct.");
            }
            if (newPassword.length() < OrderApi.PASSWORD_MIN) {
                throw new ApiError(ShopServer.ERROR_REQUEST, "Password too short",
                        "Your password needs at least " + OrderApi.PASSWORD_MIN + " characters.");
            }
            account.password = newPassword;
        }
        String email = request.field("email", "").trim();
        if (!email.isEmpty() && !email.equalsIgnoreCase(account.email)) {
            email = email(request).toLowerCase(Locale.US);
            if (store.findAccount(email) != null) {
                throw new ApiError(ShopServer.ERROR_REQUEST, "Email", "Another account already uses " + email + ".");
            }
            String old = account.email;
            String changed = email;
            store.accounts.remove(old);
            account.email = changed;
            store.accounts.put(changed, account);
            store.sessions.replaceAll((key, value) -> value.equals(old) ? changed : value);
            for (ShopStore.Order order : store.orders.values()) {
                if (order.email.equals(old)) {
                    order.email = changed;
                }
            }
        }
        String firstName = request.field("first_name", "").trim();
        String lastName = request.field("last_name", "").trim();
        if (!firstName.isEmpty()) {
            account.firstName = firstName;
        }
        if (!lastName.isEmpty()) {
            account.lastName = lastName;
        }
        if (request.field("phone") != null) {
            account.phone = request.field("phone").trim();
        }
        String inviteCode = request.field("invite_code", "").trim();
        if (!inviteCode.isEmpty() && account.refInviteCode.isEmpty()) {
            ShopStore.Account inviter = store.accountByInviteCode(inviteCode);
            if (inviter == null || inviter == account) {
                throw new ApiError(ShopServer.ERROR_REQUEST, "Invite code", "The invite code " + inviteCode + " is not valid.");
            }
            applyInvite(account, inviter);
        }
        return accountJson(store, account, request.field("_sessionKey")).put("message", "Your account has been updated.");
    }

    static JSONObject resendVerification(Request request) throws Exception {
        ShopStore.Account account = request.account();
        return new JSONObject().put("message", "We have sent a verification email to " + account.email + ".");
    }

    /** queryStatus 1 asks first: with orders still in progress the app must confirm (error 48). */
    static JSONObject deleteAccount(Request request) throws Exception {
        ShopStore.Account account = request.account();
        if ("1".equals(request.field("queryStatus"))) {
            for (ShopStore.Order order : request.store.orders.values()) {
                if (order.email.equals(account.email) && (order.state == 16 || order.state == 8)) {
                    throw new ApiError(ShopServer.ERROR_DELETE_CONFIRM, "Orders in progress",
                            "You have orders in progress. They will still be delivered. Delete your account anyway?");
                }
            }
        }
        request.store.deleteAccount(account);
        return new JSONObject();
    }

    /** Auto-login from a sibling app: key is that app's live session key. */
    static JSONObject generateSessionKey(Request request) throws Exception {
        request.require("from");
        ShopStore.Account account = request.store.accountForSession(request.require("key"));
        if (account == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Sign in", "Please sign in again.");
        }
        return accountJson(request.store, account, request.store.openSession(account));
    }

    /** 0 unknown, 1 registered without orders, 2 free orders only, 3 paid orders. */
    static JSONObject userType(Request request) throws Exception {
        ShopStore.Account account = request.store.findAccount(request.require("email"));
        int type = account == null ? 0 : account.paidPurchaseCount > 0 ? 3 : account.purchaseCount > 0 ? 2 : 1;
        return new JSONObject().put("data", new JSONObject().put("user_type", type));
    }

    static JSONObject addressJson(ShopStore.Address address) throws JSONException {
        return new JSONObject().put("id", address.id).put("first_name", address.firstName).put("last_name", address.lastName)
                .put("addr1", address.addr1).put("addr2", address.addr2).put("addr3", address.addr3)
                .put("via", address.via).put("numero_civico", address.numeroCivico).put("city", address.city)
                .put("county", address.county).put("state", address.state).put("country", address.country)
                .put("zip", address.zip).put("phone", address.phone).put("inmate", address.inmate)
                .put("is_default", address.isDefault ? "1" : "0").put("last_used", address.lastUsed > 0 ? 1 : 0)
                .put("hidden", "N").put("is_prison", address.prison ? "1" : "0");
    }

    private static JSONArray addressList(ShopStore.Account account) throws JSONException {
        JSONArray list = new JSONArray();
        for (ShopStore.Address address : account.addresses.values()) {
            list.put(addressJson(address));
        }
        return list;
    }

    static JSONObject addresses(Request request) throws Exception {
        return new JSONObject().put("addresses", addressList(request.account()));
    }

    static JSONObject updateAddress(Request request) throws Exception {
        ShopStore.Account account = request.account();
        String id = request.field("id", "").trim();
        ShopStore.Address address;
        if (id.isEmpty() || "0".equals(id) || "-1".equals(id)) {
            address = new ShopStore.Address();
            address.id = request.store.nextAddressId();
            address.isDefault = account.addresses.isEmpty();
        } else {
            address = account.addresses.get(id);
            if (address == null) {
                throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Address", "This address no longer exists.");
            }
        }
        String via = request.field("via", "").trim();
        String street = request.field("addr1", "").trim();
        if (street.isEmpty() && via.isEmpty()) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Missing information", "Please fill in the street address.");
        }
        address.firstName = request.require("first_name");
        address.lastName = request.require("last_name");
        address.city = request.require("city");
        address.zip = request.require("zip");
        address.country = request.require("country");
        address.addr1 = street;
        address.addr2 = request.field("addr2", "");
        address.addr3 = request.field("addr3", "");
        address.via = via;
        address.numeroCivico = request.field("numero_civico", "");
        address.county = request.field("county", "");
        address.state = request.field("state", "");
        address.phone = request.field("phone", "");
        address.inmate = request.field("inmate", "");
        address.prison = AddressCheckApi.isFacility(request.store, street, address.zip);
        address.lastUsed = System.currentTimeMillis();
        account.addresses.put(address.id, address);
        String referredFrom = request.field("referredFromId", "");
        if (!referredFrom.isEmpty() && !"0".equals(referredFrom) && !"-1".equals(referredFrom)) {
            account.referredFromId = referredFrom;
            account.referredFromOther = request.field("referredFromOtherText", "");
        }
        return new JSONObject().put("updatedID", address.id).put("addresses", addressList(account));
    }

    static JSONObject deleteAddress(Request request) throws Exception {
        ShopStore.Account account = request.account();
        ShopStore.Address removed = account.addresses.remove(request.require("id"));
        if (removed == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Address", "This address no longer exists.");
        }
        if (removed.isDefault && !account.addresses.isEmpty()) {
            account.addresses.values().iterator().next().isDefault = true;
        }
        return new JSONObject().put("addresses", addressList(account));
    }

    static JSONObject setReferredFrom(Request request) throws Exception {
        ShopStore.Account account = request.account();
        account.referredFromId = request.require("referred_from_id");
        account.referredFromOther = request.field("other", "");
        return new JSONObject();
    }

    /** Invite by email: "email" holds one or more addresses separated by commas. */
    static JSONObject invite(Request request) throws Exception {
        ShopStore.Account account = request.account();
        int count = 0;
        for (String to : request.require("email").split("[,;]")) {
            to = to.trim();
            if (to.isEmpty()) {
                continue;
            }
            if (to.indexOf('@') < 1) {
                throw new ApiError(ShopServer.ERROR_REQUEST, "Invalid email", to + " is not a valid email address.");
            }
            request.store.invitations.add(new String[]{account.email, to});
            count++;
        }
        account.shares += count;
        return accountJson(request.store, account, request.field("_sessionKey"));
    }

    static JSONObject earnHistory(Request request) throws Exception {
        ShopStore.Account account = request.account();
        return new JSONObject().put("historyList", new JSONArray(account.bonusHistory));
    }

    private static JSONObject rewardJson(int perkId, ShopStore.Perk perk) throws JSONException {
        boolean earned = perk != null && perk.earned;
        boolean redeemed = perk != null && perk.redeemed;
        JSONObject json = new JSONObject().put("perk_id", perkId)
                .put("is_locked", earned ? "0" : "1").put("is_earned", earned ? "1" : "0").put("is_redeemed", redeemed ? "1" : "0")
                .put("date_accomplished", earned ? perk.earnedOn : "").put("date_redeemed", redeemed ? perk.redeemedOn : "")
                .put("promo_code", redeemed ? perk.promoCode : "").put("button", 0);
        if (perkId == PERK_FIRST_ORDER) {
            json.put("name", "first_order").put("badge_name", "First order")
                    .put("badge_description", "Place your first order to earn free shipping on a later order.")
                    .put("button_text", redeemed ? "Copy code" : "Redeem").put("button_function", 0);
        } else {
            json.put("name", "invite_friend").put("badge_name", "Invite a friend").put("is_invite_earn", true)
                    .put("badge_description", "Earn free shipping when a friend signs up with your invite code.")
                    .put("button_text", earned ? "Redeem" : "Invite friends").put("button_function", 2);
        }
        return json;
    }

    static JSONObject rewards(Request request) throws Exception {
        ShopStore.Account account = request.account();
        JSONArray available = new JSONArray();
        JSONArray redeemed = new JSONArray();
        for (int perkId : new int[]{PERK_FIRST_ORDER, PERK_INVITE}) {
            ShopStore.Perk perk = account.perks.get(perkId);
            (perk != null && perk.redeemed ? redeemed : available).put(rewardJson(perkId, perk));
        }
        return new JSONObject().put("available", available).put("redeemed", redeemed);
    }

    /** An earned perk becomes a single-use free-shipping code of this account. */
    static JSONObject redeem(Request request) throws Exception {
        ShopStore.Account account = request.account();
        int perkId;
        try {
            perkId = Integer.parseInt(request.require("perk_id"));
        } catch (NumberFormatException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Reward", "Unknown reward.");
        }
        ShopStore.Perk perk = account.perks.get(perkId);
        if (perk == null || !perk.earned) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Reward", "This reward is not unlocked yet.");
        }
        if (perk.redeemed) {
            throw new ApiError(ShopServer.ERROR_PROMO_USED, "Reward", "This reward was already redeemed.");
        }
        ShopStore.Promo promo = new ShopStore.Promo();
        promo.code = "FREESHIP" + account.inviteCode.substring(3) + perkId;
        promo.description = "Free shipping";
        promo.freeShipping = true;
        promo.ownerEmail = account.email;
        request.store.promos.put(promo.code, promo);
        perk.redeemed = true;
        perk.redeemedOn = date(System.currentTimeMillis());
        perk.promoCode = promo.code;
        return new JSONObject().put("title", "Reward redeemed")
                .put("message", "Your promo code " + promo.code + " gives free shipping on your next order.")
                .put("button", new JSONArray().put(new JSONObject().put("button_text", "OK").put("button_uri", "")));
    }

    static JSONObject uploadAvatar(Request request) throws Exception {
        ShopStore.Account account = request.account();
        ShopStore.Upload upload = OrderApi.storeUpload(request, request.files.get("fileData"), account);
        account.avatarUrl = request.baseUrl + "/files/" + upload.guid;
        return new JSONObject().put("data", new JSONObject().put("url", account.avatarUrl));
    }
}
