/*
 * Stand-in for the app's own shop server (the hosts ending in .example): its template service,
 * books.get_templates, which hands out the designs of a product type (pcu_type) from the store's
 * templates. The answer holds them under "templates" by template id, the section that the app's
 * template parsers read (TemplateManager, TemplateConfigManager.loadTemplates), with a dynamic
 * product unit's catalog entry as "dynamicOption" (its designer screens). The calendar's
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
        for (Map.Entry<String, JSONObject> design : designs.entrySet()) {
            templates.put(design.getKey(), design.getValue());
        }
        // A dynamic product unit's designs come with its catalog entry (read by UpsellListener).
        return new JSONObject().put("templates", templates).putOpt("dynamicOption", request.store.dynamicPcus.get(type));
    }
}
