package taskmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.CartUploadJobsTest;
import app.core.CartUploader;
import app.identify.PornIdentifyHandler;
import app.identify.PornIdentifyManager;
import app.identify.PornIdentifyPhoto;
import app.tasks2.TaskInfo;
import app.tasks2.TaskQuery;
import shopserver.ShopServer;

/**
 * Job 128: background tasks run with status LiveData. A content-check task that the server
 * refuses fails; with its one attempt used up it ends FAILED and is not run again. A failing
 * upload is run again until its attempts are used up.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerJobsTest {

    private final List<String> answered = new CopyOnWriteArrayList<>();

    private final PornIdentifyHandler handler = new PornIdentifyHandler() {
        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPhotoResult(PornIdentifyPhoto photo, JSONObject output) {
            answered.add(photo.guiId);
        }

        @Override
        public void showPhotos(BaseActivity activity, @NonNull ArrayList photos, boolean hasRemovals, boolean sizeChecked) {
        }
    };

    private ShopServer server;
    private StartActivity home;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        PurpleRainApp.getLastInstance().handleCartAction(1);
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    @Test
    public void failingTaskEndsFailedAfterItsAttempts() throws Exception {
        // A photo the server never received: its content check is refused.
        PornIdentifyPhoto photo = new PornIdentifyPhoto();
        photo.cartId = "cart1";
        photo.itemId = "item-gone";
        photo.guiId = "gone";
        photo.filePath = "/sdcard/DCIM/gone.jpg";
        photo.totalQuantity = 1;
        ArrayList<PornIdentifyPhoto> toCheck = new ArrayList<>();
        toCheck.add(photo);

        TaskQuery.Builder query = new TaskQuery.Builder();
        query.getTaskIds().add("gone");
        LiveData<List<TaskInfo>> status = TaskManagerImpl.TaskManagerProvider.INSTANCE
                .getInstance(home).getWorkInfosLiveData(query.build());
        List<TaskInfo.TaskState> seen = new CopyOnWriteArrayList<>();
        status.observeForever(list -> {
            for (TaskInfo info : list) {
                seen.add(info.state);
            }
        });

        PornIdentifyManager.showPronIdentifyResult(home, new ArrayList<>(), toCheck, handler);
        ShopServerSession.await(() -> !seen.isEmpty() && seen.get(seen.size() - 1) == TaskInfo.TaskState.FAILED);

        // The attempt is used up: the task is not enqueued or run again.
        int settled = seen.size();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The server's refusal reached the handler from the one run only.
        assertEquals(1, answered.size());
        assertEquals("gone", answered.get(0));
        for (TaskInfo.TaskState state : seen.subList(settled, seen.size())) {
            assertEquals(TaskInfo.TaskState.FAILED, state);
        }
        List<TaskInfo> infos = TaskManagerImpl.TaskManagerProvider.INSTANCE.getInstance(home)
                .getWorkInfos(query.build());
        assertEquals(1, infos.size());
        assertEquals(TaskInfo.TaskState.FAILED, infos.get(0).state);
    }

    @Test
    public void failingUploadIsRetriedUntilItsAttemptsAreUsed() throws Exception {
        // A device photo in the cart whose file is gone before it goes up: every attempt fails.
        CartUploadJobsTest.pick("gone.jpg");
        new File(home.getFilesDir(), "gone.jpg").delete();
        TaskQuery.Builder query = new TaskQuery.Builder();
        query.getTaskIds().add(Cart.getUploadPhotoList().get(0).getCartItemKey());

        CartUploader.uploadAppCart(home);
        // A local photo gets five attempts; only the last failure ends the task FAILED.
        ShopServerSession.await(() -> {
            List<TaskInfo> infos = TaskManagerImpl.TaskManagerProvider.INSTANCE.getInstance(home).getWorkInfos(query.build());
            return infos.size() == 1 && infos.get(0).state == TaskInfo.TaskState.FAILED;
        }, 30000);
    }
}
