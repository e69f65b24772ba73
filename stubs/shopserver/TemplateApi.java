/*
 * Stand-in for the app's own shop server (the hosts ending in .example): its template service,
 * books.get_templates, which hands out the designs of a product type (pcu_type) from the store's
 * templates. The answer holds them under "templates" by template id, the section that the app's
 * template parsers read (TemplateManager, TemplateConfigManager.loadTemplates), with a dynamic
 * product unit's catalog entry as "dynamicOption" (its designer screens, their pictures on this
 * server at its address); the same designs also
 * as the address of their zip ("package", served under <url>/templates/) with their order
 * ("weight"), which a dynamic template product reads instead. A design's pictures on this server
 * ("/art/...", a journal's cover over its photo) are answered with the server's address, and a
 * design's picture over the photo (the pop socket's) also in the overlays section. The calendar's
 * layout sync, which sends template_lib_ver, is answered by CalendarApi.
 */
package shopserver;

import java.util.Map;

import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class TemplateApi {

    private TemplateApi() {
    }

    static void register(ShopServer server) {
        server.on("books.get_templates", TemplateApi::templates);
    }

    static JSONObject templates(Request request) throws Exception {
        if (request.field("template_lib_ver") != null) {
            return CalendarApi.layoutSync(request);
        }
        String type = request.require("pcu_type");
        Map<String, JSONObject> designs = request.store.templates.get(type);
        if (designs == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Designs", "No designs for " + type + ".");
        }
        JSONObject templates = new JSONObject();
        JSONObject weight = new JSONObject();
        // A design's picture over the photo (the pop socket's, "overlay") also goes into the overlays section under the
        // design's id, where the app reads it.
        JSONObject overlays = new JSONObject();
        for (Map.Entry<String, JSONObject> design : designs.entrySet()) {
            JSONObject template = (JSONObject) CatalogApi.atServer(design.getValue(), request.baseUrl);
            templates.put(design.getKey(), template);
            overlays.putOpt(design.getKey(), template.optJSONObject("overlay"));
            weight.put(design.getKey(), weight.length());
        }
        // A dynamic product unit's designs come with its catalog entry, and also as the zip of its
        // designs with their order ("weight"), the form a dynamic template product loads (UpsellListener).
        return new JSONObject().put("templates", templates).putOpt("overlays", overlays.length() > 0 ? overlays : null)
                .putOpt("dynamicOption", CatalogApi.atServer(request.store.dynamicPcus.get(type), request.baseUrl))
                .put("package", request.baseUrl + "/templates/" + type + ".zip").put("weight", weight);
    }
}
