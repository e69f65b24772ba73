/*
 * Stand-in for the app's own shop server (the hosts ending in .example): customer support.
 * livechat.open_chat answers whether the chat takes the country's customers ("accept") and the
 * chat page ("redirect_url", which FeedbackInitScreenActivity hands to LiveChatManager and the
 * chat screen opens with the customer's details appended); the page is served under
 * <url>/livechat/. site.create_feedback keeps the feedback form as a ticket of the store (its
 * fields and the names of the attached files) and answers the title and message that
 * FeedbackResponseCallback shows.
 */
package shopserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class SupportApi {

    /** The countries the chat team serves. */
    static final List<String> CHAT_COUNTRIES = Arrays.asList("GB", "UK", "IE", "US");

    private SupportApi() {
    }

    static void register(ShopServer server) {
        server.on("livechat.open_chat", SupportApi::openChat);
        server.on("site.create_feedback", SupportApi::feedback);
    }

    static JSONObject openChat(Request request) throws Exception {
        String country = request.field("country", "").trim().toUpperCase(Locale.US);
        if (!request.store.liveChat || !CHAT_COUNTRIES.contains(country)) {
            return new JSONObject().put("accept", false).put("title", "Live chat")
                    .put("message", "Live chat is not available" + (country.isEmpty() ? "" : " in " + country) + ". Please email us instead.");
        }
        return new JSONObject().put("accept", true).put("redirect_url", request.baseUrl + "/livechat/?country=" + country);
    }

    /** The chat page the chat screen loads: the shop's greeting to the customer named in the link. */
    static String chatPage(String query) {
        String name = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("name=")) {
                name = " " + URLDecoder.decode(pair.substring("name=".length()), StandardCharsets.UTF_8)
                        .replace("<", "&lt;");
            }
        }
        return "<!DOCTYPE html><html><head><title>Live chat</title></head><body><p>Hello" + name
                + ", how can we help?</p><form><input name=\"message\"><button>Send</button></form></body></html>";
    }

    static JSONObject feedback(Request request) throws Exception {
        String name = request.require("requester");
        request.require("email");
        request.require("desc");
        JSONObject ticket = new JSONObject();
        for (Map.Entry<String, List<String>> field : request.fields.entrySet()) {
            if (!field.getKey().startsWith("_")) {
                ticket.put(field.getKey(), field.getValue().get(0));
            }
        }
        JSONArray attachments = new JSONArray();
        for (Map.Entry<String, ShopServer.Part> file : request.files.entrySet()) {
            if (file.getValue().data.length == 0) {
                throw new ApiError(ShopServer.ERROR_REQUEST, "Attachment", file.getValue().fileName + " is empty.");
            }
            attachments.put(file.getValue().fileName);
        }
        ticket.put("attachments", attachments);
        request.store.feedback.add(ticket);
        String order = request.field("specificOrder", request.field("orderID", ""));
        return new JSONObject().put("title", "Thank you, " + name.trim().split(" ")[0])
                .put("message", "We have received your message" + (order.isEmpty() ? "" : " about order " + order)
                        + ". Your ticket number is " + request.store.feedback.size() + "; we will reply to "
                        + request.field("email") + ".");
    }
}
