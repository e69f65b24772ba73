/*
 * Used as a Consumer of Photo objects. For each photo, it calls addPhoto on the IxriTra with true,
 * null, the photo and the JSON object the map holds under that photo's id.
 */
package app.calendar2;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class PhotoJsonConsumer implements Consumer {
    /**
     * Maps photo ids to the JSON each photo is added with.
     */
    public final Map photoJson;
    public final IxriTra ixriTra;

    @Override
    public final void accept(Object obj) {
        IxriTra ixriTra = this.ixriTra;
        Map map = this.photoJson;
        Photo photo = (Photo) obj;
        // Throws NullPointerException here if ixriTra is null, before addPhoto runs.
        ixriTra.getClass();
        // A photo with no entry in the map is added with null JSON.
        ixriTra.addPhoto(
                true,
                null,
                photo,
                (JSONObject) map.get(photo.id)
        );
    }

    public PhotoJsonConsumer(IxriTra ixriTra, LinkedHashMap linkedHashMap) {
        this.ixriTra = ixriTra;
        this.photoJson = linkedHashMap;
    }
}
