/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the AI message writer.
 * - ai.get_configs: the writer's settings from the store (ShopStore.aiMessageSettings: button and
 *   title texts, prompt examples, how many messages it keeps, ...) under "value", as
 *   ChatGPTConfigResponse reads them, with its pictures (plain colours) under <url>/art/.
 * - ai.generate_magic_message: the shop's AI text service can't be had here. This plain stand-in
 *   writes no text of its own making: it puts the request's prompt into a greeting and cuts it to
 *   max_length characters (at a word where it can), answered as "magic_message".
 * - norriro.remove_image_background_with_binary_v2: the photo's cut-out, from the photo uploaded
 *   ("Filedata"), as CallbackDispatcher reads it: a PNG in base64 under "data". The shop's person
 *   finder can't be had here; a school photo is taken before a plain backdrop, which fills its
 *   edges, so this stand-in takes the backdrop's colour as the average of the photo's outermost
 *   pixels and makes every pixel near that colour see-through, keeping the rest (the person) as it
 *   is, at the photo's size.
 */
package shopserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class AiApi {

    private AiApi() {
    }

    static void register(ShopServer server) throws JSONException {
        server.on("ai.get_configs", AiApi::configs);
        server.on("ai.generate_magic_message", AiApi::message);
        server.on("norriro.remove_image_background_with_binary_v2", AiApi::cutout);
        JSONObject settings = server.store.aiMessageSettings;
        settings.put("feature_button_text", "MagicMessage").put("chatgpt_tab_name", "MagicMessage")
                .put("btn_get_the_message", "Write my message").put("btn_get_another_message", "Write another one")
                .put("prompt_input_title", "Who is your card for?").put("prompt_input_title_second", "Try a few more words")
                .put("input_description", "Say who it's for and what for, and we'll write the message.")
                .put("input_description_html", "Say <b>who</b> it's for and <b>what</b> for, and we'll write the message.")
                .put("input_description_second_html", "Not quite it? Add a detail and write another one.")
                .put("cta_btn_name", "Use this message").put("cta_name_description", "You can still change it on your card.")
                .put("how_it_works", "Your words go into a friendly message that fits your card.")
                .put("empty_prompt_alert_message", "Tell us a few words about your card first.")
                .put("chatgpt_network_error", "We couldn't write a message just now. Please try again.")
                .put("sentiment_title", "Pick a mood").put("sentiment_description", "Warm, funny or heartfelt")
                .put("max_results_count", 5).put("prompt_text_max_length", 200).put("message_animation_interval", 40)
                .put("loading_info", new JSONObject().put("animation_interval", 500)
                        .put("content", new JSONArray().put("Finding the words...").put("Almost there...")))
                .put("prompt_example_map", new JSONArray()
                        .put(new JSONObject().put("category_id", 1).put("prompt", "My gran's 90th birthday, she loves her garden")
                                .put("examples", new JSONArray().put("Happy 90th, Gran!")))
                        .put(new JSONObject().put("category_id", 2).put("prompt", "Thank you to our neighbours for the flowers")
                                .put("examples", new JSONArray().put("Thank you so much!"))));
    }

    static JSONObject configs(Request request) throws Exception {
        JSONObject value = new JSONObject(request.store.aiMessageSettings.toString())
                .put("banner_image_url", request.baseUrl + "/art/aimessage_banner.png")
                .put("btn_magicmessage_url", request.baseUrl + "/art/aimessage_button.png");
        return new JSONObject().put("value", value);
    }

    static JSONObject message(Request request) throws Exception {
        String prompt = request.require("prompt");
        int max;
        try {
            max = Integer.parseInt(request.field("max_length", "0").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Message", "max_length is not a number.");
        }
        String text = "Dear you, " + prompt + ". With love.";
        // max_length 0: the card names no limit.
        if (max > 0 && text.length() > max) {
            int cut = text.lastIndexOf(' ', max);
            text = text.substring(0, cut > 0 ? cut : max).trim();
        }
        return new JSONObject().put("magic_message", text);
    }

    /** How far (red, green and blue differences added up) a pixel may be from the backdrop's colour to count as backdrop. */
    private static final int BACKDROP_TOLERANCE = 60;

    static JSONObject cutout(Request request) throws Exception {
        ShopServer.Part part = request.files.get("Filedata");
        BufferedImage photo = part == null ? null : ImageIO.read(new ByteArrayInputStream(part.data));
        if (photo == null) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Photo problem", "The photo could not be read.");
        }
        int width = photo.getWidth();
        int height = photo.getHeight();
        long[] sum = new long[3];
        int edge = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                    int rgb = photo.getRGB(x, y);
                    sum[0] += rgb >> 16 & 0xff;
                    sum[1] += rgb >> 8 & 0xff;
                    sum[2] += rgb & 0xff;
                    edge++;
                }
            }
        }
        BufferedImage cutout = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = photo.getRGB(x, y);
                long distance = Math.abs((rgb >> 16 & 0xff) - sum[0] / edge) + Math.abs((rgb >> 8 & 0xff) - sum[1] / edge)
                        + Math.abs((rgb & 0xff) - sum[2] / edge);
                cutout.setRGB(x, y, distance <= BACKDROP_TOLERANCE ? 0 : rgb | 0xff000000);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(cutout, "png", out);
        return new JSONObject().put("data", Base64.getEncoder().encodeToString(out.toByteArray()));
    }
}
