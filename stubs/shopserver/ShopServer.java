/*
 * Stand-in for the app's own shop server (the hosts ending in .example), which can't be reached
 * here. A test starts it on 127.0.0.1 at a free port and points the app at url() through the
 * app's developer server setting (a CUSTOM server item in the develop-mode file).
 *
 * It answers the way the app calls it: POST <url>/api/?_method=<name>&_device=... (the old API
 * and the new API, whose interceptor moves the path into _method) or POST <url>/api/<name>, with a
 * form or multipart body; the session travels as the _sessionKey field. Every answer is a JSON
 * object with "result" and "ts"; failures carry "error", "message" and "title". Uploaded photos
 * are served back under <url>/files/<guid>, the store's designs of a product type (the instant book's, a dynamic
 * template product's) as a zip under <url>/templates/<product type>.zip with their pictures at the server's address,
 * the live chat page under <url>/livechat/, invoices under <url>/invoice/<order>.jpg, the bank's page of a Trustly
 * payment under <url>/trustly/ and plain pictures of the store's items under <url>/art/<name>.png (the previews it drew, with their lines; a picture that
 * lies over the customer's photos with its see-through window; an offer's question with its answers in their bands), and
 * as a gif that plays once under <url>/art/<name>.gif.
 * Instagram's graph calls, which the app sends to the server's address with an access_token, are
 * answered by InstagramApi.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopServer {

    /** One API method: reads the request, answers with the fields to send besides "result". */
    interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** A refusal the app reads: error code, message and title, plus any extra fields. */
    static final class ApiError extends Exception {
        final int code;
        final String title;
        final JSONObject extra = new JSONObject();

        ApiError(int code, String title, String message) {
            super(message);
            this.code = code;
            this.title = title;
        }

        ApiError with(String key, Object value) {
            try {
                extra.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }

    /** Error codes the app tells apart. */
    static final int ERROR_REQUEST = 1;
    static final int ERROR_NOT_FOUND = 2;
    static final int ERROR_SESSION = 3;
    static final int ERROR_PROMO_USED = 5;
    static final int ERROR_MISSING_FILES = 11;
    static final int ERROR_PAYMENT = 20;
    static final int ERROR_PROMO = 21;
    static final int ERROR_DELETE_CONFIRM = 48;

    static final class Part {
        String fileName;
        String contentType;
        byte[] data;
    }

    static final class Request {
        String method;
        /** scheme, host and port the app used, for links back to this server. */
        String baseUrl;
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        ShopStore store;

        String field(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String field(String name, String fallback) {
            String value = field(name);
            return value == null ? fallback : value;
        }

        List<String> all(String name) {
            List<String> values = fields.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        String require(String name) throws ApiError {
            String value = field(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(ERROR_REQUEST, "Missing information", "Please fill in " + name + ".");
            }
            return value.trim();
        }

        ShopStore.Account accountOrNull() {
            return store.accountForSession(field("_sessionKey"));
        }

        /** The signed-in account; an unknown session key is the app's "session expired". */
        ShopStore.Account account() throws ApiError {
            String key = field("_sessionKey");
            if (key == null || key.isEmpty()) {
                throw new ApiError(ERROR_REQUEST, "Sign in", "Please sign in first.");
            }
            ShopStore.Account account = store.accountForSession(key);
            if (account == null) {
                throw new ApiError(ERROR_SESSION, "Session expired", "Your session has expired. Please sign in again.");
            }
            return account;
        }

        /** The fields the caller filled in (not the app's own "_" fields), the first value of each. */
        JSONObject filledIn() throws JSONException {
            JSONObject form = new JSONObject();
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                if (!field.getKey().startsWith("_")) {
                    form.put(field.getKey(), field.getValue().get(0));
                }
            }
            return form;
        }

        void add(String name, String value) {
            List<String> values = fields.get(name);
            if (values == null) {
                values = new ArrayList<>();
                fields.put(name, values);
            }
            values.add(value);
        }
    }

    public final ShopStore store = new ShopStore();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    /** Registers each API's methods; an API that has store data of its own puts it in the store. */
    public ShopServer() {
        try {
            AccountApi.register(this);
            OrderApi.register(this);
            AddressCheckApi.register(this);
            TemplateApi.register(this);
            InstantBookApi.register(this);
            CalendarApi.register(this);
            CatalogApi.register(this);
            SupportApi.register(this);
            StockApi.register(this);
            InstagramApi.register(this);
            HolidayApi.register(this);
            SiteApi.register(this);
            CampaignApi.register(this);
            ProductUnitApi.register(this);
            AiApi.register(this);
            HomeApi.register(this);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void on(String method, Handler handler) {
        handlers.put(method, handler);
    }

    /** Starts on 127.0.0.1 at a free port. */
    public static ShopServer start() throws IOException {
        ShopServer server = new ShopServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", server::serve);
        server.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "shop-server");
            thread.setDaemon(true);
            return thread;
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    /** The address to give the app as its server, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/templates/") && path.endsWith(".zip")) {
                serveDesigns(exchange, path.substring("/templates/".length(), path.length() - ".zip".length()));
                return;
            }
            if (path.startsWith("/art/") && path.endsWith(".png")) {
                String name = path.substring("/art/".length(), path.length() - ".png".length());
                String[] lines = store.pictures.get(name);
                int[] window = store.windows.get(name);
                int[][] answers = store.answers.get(name);
                sendBytes(exchange, "image/png", answers != null ? answers(lines, answers) : lines != null ? picture(Color.WHITE, lines, "png")
                        : window != null ? art(name, window) : art(name));
                return;
            }
            if (path.startsWith("/art/") && path.endsWith(".gif")) {
                sendBytes(exchange, "image/gif", gif(path.substring("/art/".length(), path.length() - ".gif".length())));
                return;
            }
            if (path.startsWith("/invoice/") && path.endsWith(".jpg")) {
                String[] lines;
                synchronized (store) {
                    lines = SiteApi.invoiceLines(store, path.substring("/invoice/".length(), path.length() - ".jpg".length()));
                }
                sendBytes(exchange, "image/jpeg", lines == null ? null : picture(Color.WHITE, lines, "jpg"));
                return;
            }
            if (path.startsWith("/livechat/")) {
                String page = SupportApi.chatPage(exchange.getRequestURI().getRawQuery());
                sendBytes(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/trustly/")) {
                String page = OrderApi.trustlyPage(exchange.getRequestURI().getRawQuery());
                sendBytes(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (InstagramApi.serve(this, exchange, path)) {
                return;
            }
            if (!path.startsWith("/api")) {
                send(exchange, 404, error(new ApiError(ERROR_NOT_FOUND, "Not found", "No such page: " + path)));
                return;
            }
            Request request = parse(exchange);
            if (request.method == null || request.method.isEmpty()) {
                String rest = path.substring("/api".length());
                request.method = rest.startsWith("/") ? rest.substring(1) : rest;
            }
            Handler handler = handlers.get(request.method);
            if (handler == null) {
                send(exchange, 404, error(new ApiError(ERROR_NOT_FOUND, "Not found", "Unknown method " + request.method)));
                return;
            }
            JSONObject answer;
            synchronized (store) {
                try {
                    answer = handler.handle(request);
                    answer.put("result", true);
                } catch (ApiError e) {
                    answer = error(e);
                }
            }
            send(exchange, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject answer = new JSONObject();
            try {
                answer.put("result", false).put("error", ERROR_REQUEST).put("message", String.valueOf(e));
            } catch (JSONException ignored) {
            }
            send(exchange, 500, answer);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.store = store;
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
        decodeForm(exchange.getRequestURI().getRawQuery(), request);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            decodeMultipart(body, type, request);
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), request);
        }
        request.method = request.field("_method");
        return request;
    }

    private static void decodeForm(String text, Request request) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            request.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become fields, parts with a file name become files. */
    private static void decodeMultipart(byte[] body, String type, Request request) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = new byte[next - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    Part part = new Part();
                    part.fileName = fileName;
                    part.data = data;
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            part.contentType = line.substring("content-type:".length()).trim();
                        }
                    }
                    request.files.put(name, part);
                } else {
                    request.add(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
    }

    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + param + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + key.length());
        return end < 0 ? null : headers.substring(at + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void serveFile(HttpExchange exchange, String guid) throws IOException {
        ShopStore.Upload upload = store.uploads.get(guid);
        if (upload == null) {
            sendBytes(exchange, null, null);
            return;
        }
        sendBytes(exchange, upload.contentType != null ? upload.contentType : "image/jpeg", upload.data);
    }

    /** The instant book designs of a product type, as the zip the app downloads from template_url. */
    private void serveDesigns(HttpExchange exchange, String type) throws IOException, JSONException {
        byte[] zip;
        synchronized (store) {
            zip = InstantBookApi.designZip(store, type, url());
        }
        sendBytes(exchange, "application/zip", zip);
    }

    /** The colour of a store item's picture, from its name. */
    static Color colour(String name) {
        return new Color(0x404040 | (name.hashCode() & 0xbfbfbf));
    }

    /** The picture of a store item (a box, a design): a plain 300x200 picture in a colour of its name. */
    static byte[] art(String name) throws IOException {
        return picture(colour(name), new String[0], "png");
    }

    /**
     * A plain picture of the size (width, height) with see-through windows (each x, y, width, height), where the photo (or
     * text) under it shows.
     */
    static byte[] art(String name, int[] window) throws IOException {
        BufferedImage image = new BufferedImage(window[0], window[1], BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(colour(name));
        graphics.fillRect(0, 0, window[0], window[1]);
        graphics.setComposite(AlphaComposite.Clear);
        for (int i = 2; i + 3 < window.length; i += 4) {
            graphics.fillRect(window[i], window[i + 1], window[i + 2], window[i + 3]);
        }
        graphics.dispose();
        return encoded(image, "png");
    }

    /** The picture of a store item as a gif that plays through once: two 300x200 frames (its colour, then lighter), half a second each. */
    static byte[] gif(String name) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            Color color = colour(name);
            for (Color frame : new Color[]{color, color.brighter()}) {
                BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(frame);
                graphics.fillRect(0, 0, 300, 200);
                graphics.dispose();
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree(format);
                IIOMetadataNode control = (IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0);
                control.setAttribute("delayTime", "50");
                metadata.setFromTree(format, tree);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    /** A white picture (bands[0]: width, height) with the question (lines[0]) at its top and each answer written in its band. */
    static byte[] answers(String[] lines, int[][] bands) throws IOException {
        BufferedImage image = new BufferedImage(bands[0][0], bands[0][1], BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, bands[0][0], bands[0][1]);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, bands[0][0] / 18));
        graphics.setColor(Color.BLACK);
        graphics.drawString(lines[0], (bands[0][0] - graphics.getFontMetrics().stringWidth(lines[0])) / 2, bands[0][1] / 8);
        for (int i = 1; i < bands.length; i++) {
            int[] band = bands[i];
            graphics.setColor(new Color(band[4]));
            graphics.fillRect(band[0], band[1], band[2], band[3]);
            graphics.setColor(new Color(band[5]));
            graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, band[3] / 2));
            FontMetrics metrics = graphics.getFontMetrics();
            graphics.drawString(lines[i], band[0] + (band[2] - metrics.stringWidth(lines[i])) / 2,
                    band[1] + (band[3] + metrics.getAscent() - metrics.getDescent()) / 2);
        }
        graphics.dispose();
        return encoded(image, "png");
    }

    /** A 300x200 picture in the colour, with the lines written on it, as png or jpg. */
    static byte[] picture(Color color, String[] lines, String format) throws IOException {
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 300, 200);
        graphics.setColor(Color.BLACK);
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], 10, 20 + 16 * i);
        }
        graphics.dispose();
        return encoded(image, format);
    }

    /** The image encoded as png or jpg. */
    static byte[] encoded(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** Sends the bytes with their content type, or 404 when there are none. */
    private static void sendBytes(HttpExchange exchange, String contentType, byte[] data) throws IOException {
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static JSONObject error(ApiError e) {
        try {
            JSONObject answer = new JSONObject(e.extra.toString());
            return answer.put("result", false).put("error", e.code).put("message", e.getMessage()).put("title", e.title);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        try {
            answer.put("ts", System.currentTimeMillis() / 1000);
        } catch (JSONException ignored) {
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
