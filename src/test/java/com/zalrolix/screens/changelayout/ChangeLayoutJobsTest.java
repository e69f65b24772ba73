/*
 * Robolectric tests drive the change-layout screen for template "tpl1", which has two layouts, and
 * check what it leaves on the item. setUp loads the TEMPLATES JSON into TemplateConfigManager,
 * selects pcu "pcu1", registers a DynamicItem under "tpl1" and starts StartActivity as the host.
 * openChangeLayout registers a result launcher on that host, has the screen's companion start the
 * screen, and builds it from the started intent, keeping its controller in changeLayout. Each test
 * then swipes the preview pager, taps Done, presses Back or recreates the screen. It checks the
 * result code, the "layoutId" extra and the item's layoutId.
 */
package com.zalrolix.screens.changelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.cart.dynamic.DynamicItemManager;
import app.designer.AppSettings;
import app.layout3.TemplateConfigManager;

/**
 * Job 38: a design page's layout is changed from the change-layout screen; Done gives the item the
 * layout shown and keeps its photos in the slots the layout still has.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLayoutJobsTest {

    /** The product's templates, as the template service sends them: one page with two layouts. */
    private static final String TEMPLATES = "{\"tpl1\":{\"default_layout_id\":\"one\",\"layouts\":["
            + "{\"layout_id\":\"one\",\"sort\":0,\"photo_slot\":[{\"name\":\"p1\"}]},"
            + "{\"layout_id\":\"two\",\"sort\":1,\"photo_slot\":[{\"name\":\"p1\"},{\"name\":\"p2\"}]}]}}";

    private StartActivity home;
    private ActivityController<SelectPhotoChangeLayoutActivity> changeLayout;
    /**
     * Collects every ActivityResult delivered to the "change_layout" launcher.
     */
    private final ArrayList<ActivityResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PurpleRainApp.getLastInstance().handleCartAction(1);
        // Loaded under "pcu1", which the next line selects, so the screen finds tpl1's two
        // layouts.
        TemplateConfigManager.getInstance().loadTemplates(new JSONObject(TEMPLATES), "pcu1", 1);
        AppSettings.getInstance().selectPcu("pcu1");
        // The screen changes this same DynamicItem object, so the item fetched before opening the
        // screen already shows the new layoutId after Done.
        DynamicItemManager.getInstance().itemsByKey.put("tpl1", new DynamicItem("tpl1", "sku1"));
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Takes anything the host started during setup off the queue, so openChangeLayout's
        // getNextStartedActivity returns the change-layout intent.
        shadowOf(home).getNextStartedActivity();
    }

    /**
     * Advances the main looper 20 times by 50 ms, one second in all, so that delayed work such as
     * pager settling has run.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private SelectPhotoChangeLayoutActivity openChangeLayout() {
        // The key given here must match the one passed to showChangeLayout below.
        ActivityResultLauncher<Intent> launcher = home.getActivityResultRegistry()
                .register("change_layout", new ActivityResultContracts.StartActivityForResult(), results::add);
        SelectPhotoChangeLayoutActivity.Companion.showChangeLayout(launcher, home, "tpl1", "change_layout");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SelectPhotoChangeLayoutActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume on the intent showChangeLayout made.
        changeLayout = Robolectric.buildActivity(SelectPhotoChangeLayoutActivity.class, intent).setup();
        idle();
        return changeLayout.get();
    }

    @Test
    public void pickOtherLayoutAndDone() {
        DynamicItem item = DynamicItemManager.getInstance().getItem("tpl1");
        assertEquals("one", item.layoutId);
        SelectPhotoChangeLayoutActivity screen = openChangeLayout();
        CommonChangeLayoutFragment fragment = (CommonChangeLayoutFragment) screen.fragment;
        // Both layouts from TEMPLATES are in the preview, and it starts on index 0.
        assertEquals(2, fragment.preview.getData().size());
        assertEquals(0, fragment.preview.getCurrentIndex());

        // The user swipes to the next layout.
        RecyclerView pager = (RecyclerView) fragment.preview.getRecyclerView();
        // Scrolling by one child's width moves the pager by one page, to index 1.
        pager.scrollBy(pager.getChildAt(0).getWidth(), 0);
        idle();
        assertEquals(1, fragment.preview.getCurrentIndex());
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar's first menu item acts as Done. It should finish with RESULT_OK and the
        // shown layout "two".
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("two", shadowOf(screen).getResultIntent().getStringExtra("layoutId"));
        assertEquals("two", item.layoutId);
    }

    @Test
    public void backLeavesLayoutUnchanged() {
        SelectPhotoChangeLayoutActivity screen = openChangeLayout();
        CommonChangeLayoutFragment fragment = (CommonChangeLayoutFragment) screen.fragment;
        RecyclerView pager = (RecyclerView) fragment.preview.getRecyclerView();
        pager.scrollBy(pager.getChildAt(0).getWidth(), 0);
        idle();
        // After the swipe the photo picker is half-screen, so two Backs are needed to leave the
        // screen.
        assertEquals(com.zalrolix.fplib.workflow.selectphoto.SelectPhotoBottomView.SELECTPHOTO_STATUS.HALFSCREEN, screen.fragment.picker.getSelectPhotoStatus());
        screen.onBackPressed(); // the first Back closes the half-screen photo picker
        idle();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Even though the preview showed index 1, cancelling keeps the item on "one".
        assertEquals("one", DynamicItemManager.getInstance().getItem("tpl1").layoutId);
    }

    @Test
    public void rotationKeepsOneLayoutPage() {
        // Stores the controller in changeLayout, which the recreate below uses.
        openChangeLayout();
        // The user turns the device, and the screen is made again from its saved state.
        SelectPhotoChangeLayoutActivity screen = changeLayout.recreate().get();
        idle();
        ViewGroup content = screen.findViewById(R.id.fl_content);
        // Exactly one child means recreation did not stack a second layout page on the restored
        // one.
        assertEquals(1, content.getChildCount());
        assertEquals(2, ((CommonChangeLayoutFragment) screen.fragment).preview.getData().size());
    }
}
