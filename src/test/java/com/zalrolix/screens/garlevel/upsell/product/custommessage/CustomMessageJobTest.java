package com.zalrolix.screens.garlevel.upsell.product.custommessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.RemoteConfig;
import app.cache.TemplateManager;
import app.designer.AppSettings;
import app.layout3.TemplateConfigManager;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import shopserver.ShopServer;

/**
 * Job 39: the message editor of a message card works on the card's design, which comes from the
 * shop's template service when the card is designed.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMessageJobTest {

    private static final String PCU = "message_card";

    private ShopServer server;

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    private static JSONObject screen(String title) throws Exception {
        return new JSONObject().put("title", new JSONObject().put("show", true).put("text", title))
                .put("back", new JSONObject().put("show", true));
    }

    @Test
    public void designFromTemplateServiceTakesTheWrittenMessage() throws Exception {
        server = ShopServerSession.start();
        // The shop's design of the card: one layout with a message caption.
        JSONObject card = new JSONObject().put("default_layout_id", "front").put("width", 600).put("height", 600)
                .put("layouts", new JSONArray().put(new JSONObject().put("layout_id", "front").put("sort", 0)
                        .put("photo_slot", new JSONArray())
                        .put("text_slot", new JSONArray().put(new JSONObject().put("name", "message")
                                .put("x", 0.1).put("y", 0.4).put("w", 0.8).put("h", 0.2).put("max_line", 3).put("color", "#000000")))));
        Map<String, JSONObject> designs = new LinkedHashMap<>();
        designs.put("card1", card);
        synchronized (server.store) {
            server.store.templates.put(PCU, designs);
        }

        // The shop offers the card; its upsell's dynamicOption names the template service's type
        // and the designer screens, the message editor among them (as UpsellListener keeps it).
        RemoteConfig.onUpdateSuccess(new JSONObject().put("products", new JSONObject()
                .put("card_5x7", new JSONObject().put("type", "dynamic").put("configuration", PCU))), false);
        ShopServerSession.await(() -> MDProductFactory.getInstance().hasProducts());
        MDProductFactory.startUpsell(UpsellManager.parseUpsellGroup(new JSONObject().put("products", new JSONArray().put("card_5x7"))));
        JSONObject option = new JSONObject().put("pcu_type", PCU).put("type", "1")
                .put("ui_cells", new JSONObject().put("designer", screen("Design your card"))
                        .put("custom_message_text", screen("Write your message")));
        AppSettings.getInstance().getCatalogEntries().put(PCU, new AppSettings.CatalogEntry(option));
        TemplateConfigManager.getInstance().loadUiCells(PCU, option.getJSONObject("ui_cells"));
        AppSettings.getInstance().selectPcu(PCU);

        MDProductFactory.Product product = UpsellManager.getInstance().currentUpsell.products.get(0);
        boolean[] ready = new boolean[1];
        TemplateManager.getInstance().ensureTemplateReady(product, UpsellManager.getInstance().currentUpsell, new TemplateManager.TemplateCallback() {
            @Override
            public void onTemplateReady(MDProductFactory.Product p, MDProductFactory.ProductGroup group) {
                ready[0] = true;
            }

            @Override
            public void onTemplateError(MDProductFactory.Product p, MDProductFactory.ProductGroup group, String message) {
            }
        });
        ShopServerSession.await(() -> ready[0]);
        // The designer's templates are the shop's: the card with its message caption, which the
        // message editor binds to (the editor's preview of the card is not built yet; see the report).
        assertEquals("card1", AppSettings.getInstance().getTemplateIds().get(0));
        assertEquals("message", AppSettings.getInstance().findLayout("card1", "front").getFirstTextSlot().name);
        assertTrue(AppSettings.getInstance().screenConfigs.containsKey("custom_message_text"));
    }
}
