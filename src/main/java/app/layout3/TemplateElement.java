/*
 * Describes one template element loaded from JSON: image URLs, an original box, offsets that grow
 * it into a padded box, margins, free-transform areas and preview images. fromJson derives three
 * rectangles from the box and offsets, and the host-aware overload then rewrites url for elements
 * that carry a utd_url. The Android rects and the source JSON are transient. Custom writeObject
 * and readObject carry them as float arrays and a string after the default fields, and
 * FreeTransform does the same for its Rect.
 */
package app.layout3;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TemplateElement implements Serializable {
    public String url = "";
    public String utdUrl = "";
    public String sampleUrl = "";

    // 原始尺寸, 及位置
    public float width = 0;
    public float height = 0;
    public float left = 0;
    public float top = 0;
    public float right = 0;
    public float bottom = 0;
    // 补充offset for pad calc
    public float offsetLeft = 0;
    public float offsetRight = 0;
    public float offsetTop = 0;
    public float offsetBottom = 0;
    // padding
    public int[] margins = new int[8];

    // 补充偏移的区域
    public transient RectF paddedRect = new RectF(1, 1, 1, 1);
    public transient RectF rect = new RectF(1, 1, 1, 1);
    public transient RectF normalizedRect =  new RectF(1, 1, 1, 1);

    public transient JSONObject json; // source json
    public String operationArea = "";

    /**
     * One free-transform area with its own margins; an entry in free_transform that is not an
     * object becomes a default instance.
     */
    public static final class FreeTransform implements Serializable {
        public transient Rect area = new Rect();

        @Deprecated public ArrayList<String> labels = new ArrayList<>();
        public int[] margins = new int[8];
        
        public FreeTransform() {}

        public FreeTransform(JSONObject jobj) {
            // area keeps an empty Rect unless area is an array; missing items in the array read as
            // 0.
            JSONArray jarea = jobj.optJSONArray("area");
            if (jarea != null) {
                area = new Rect(jarea.optInt(0), jarea.optInt(1), jarea.optInt(2), jarea.optInt(3));
            }
            
            JSONArray jmr = jobj.optJSONArray("margins");
            if (jmr != null) {
                int margins[] = new int[8];
                for (int i= 0; i< jmr.length() && i < 8; ++i) {
                    margins[i] = jmr.optInt(i);
                }
                this.margins = margins;
            }
        }

        /**
         * Rect is not Serializable, so area travels as four ints after the default fields.
         * readObject reads them in the same order, and a null area round-trips as null.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeObject(area == null ? null : new int[]{area.left, area.top, area.right, area.bottom});
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            int[] a = (int[]) in.readObject();
            area = a == null ? null : new Rect(a[0], a[1], a[2], a[3]);
        }
    }

    public ArrayList<FreeTransform> freeTransforms = new ArrayList<>();

    public ArrayList previewList = new ArrayList();

    public String text = "";

    public String previewUrl = "";

    /**
     * Missing width, height or edge keys read as NaN through optDouble, while the four offsets
     * default to 0.
     */
    public static TemplateElement fromJson(@NonNull JSONObject jobj) {
        TemplateElement element = new TemplateElement();
        element.json = jobj;
        element.url = jobj.optString("url");
        element.utdUrl = jobj.optString("utd_url");
        element.sampleUrl = jobj.optString("sample_url");

        element.width = (float)jobj.optDouble("width");
        element.height = (float)jobj.optDouble("height");
        element.left = (float)jobj.optDouble("left");
        element.top = (float)jobj.optDouble("top");
        element.right = (float)jobj.optDouble("right");
        element.bottom = (float)jobj.optDouble("bottom");

        element.text = jobj.optString("text");
        element.operationArea = jobj.optString("operation_area");

        element.offsetLeft = (float)jobj.optDouble("offset_left", 0);
        element.offsetTop = (float)jobj.optDouble("offset_top", 0);
        element.offsetRight = (float)jobj.optDouble("offset_right", 0);
        element.offsetBottom = (float)jobj.optDouble("offset_bottom", 0);

        element.rect.set(element.left, element.top, element.right, element.bottom);
        element.paddedRect.set(element.left + element.offsetLeft, element.top + element.offsetTop,
                element.right + element.offsetRight, element.bottom + element.offsetBottom);
        // Expresses the padded box in units of the original box. For example, a rect of
        // (0,0,100,50) with offsets -10, 0, 10, 5 gives paddedRect (-10,0,110,55) and
        // normalizedRect (-0.1, 0, 1.1, 1.1). A zero-width or zero-height rect yields infinite or
        // NaN values.
        element.normalizedRect = new RectF( (element.paddedRect.left - element.rect.left) / element.rect.width(),
                (element.paddedRect.top - element.rect.top)/ element.rect.height(),
                (element.paddedRect.right - element.rect.left)/ element.rect.width(),
                (element.paddedRect.bottom - element.rect.top)/ element.rect.height());

        JSONArray jmt = jobj.optJSONArray("margins");
        if (jmt != null) {
            int margins[] = new int[8];
            for (int i= 0; i< jmt.length() && i < 8; ++i) {
                margins[i] = jmt.optInt(i);
            }
            element.margins = margins;
        }

        TextUtils.isEmpty(element.url);

        // freeTransforms and previewList are replaced only when their arrays are non-empty;
        // otherwise they keep their initial empty lists.
        if (jobj.has("free_transform")) {
            JSONArray jfarray = jobj.optJSONArray("free_transform");
            if (jfarray != null && jfarray.length() > 0) {
                if (element.freeTransforms == null) {
                    element.freeTransforms = new ArrayList<>();
                }

                element.freeTransforms.clear();
                for (int i = 0; i < jfarray.length(); ++i) {
                    JSONObject jft = jfarray.optJSONObject(i);
                    FreeTransform ft = jft == null ? new FreeTransform() : new FreeTransform(jft);
                    element.freeTransforms.add(ft);
                }
            }
        }

        if (jobj.has("preview_list")){
            JSONArray _array = jobj.optJSONArray("preview_list");
            if(_array!=null &&  _array.length()>0){
                element.previewList.clear();
                for (int i = 0; i <  _array.length(); i++) {
                    element.previewList.add(_array.optString(i));
                }
            }
        }

        element.previewUrl= jobj.optString("preview_url");

        return element;
    }

    /**
     * kitTemplate supplies the element fields and utd_url, while jobj supplies only subtype. For
     * example, host "h", subtype "s" and utd_url "o.png" give "h/utd/overlay/s/o.png". An empty
     * utd_url keeps the plain url.
     */
    public static TemplateElement fromJson(@NonNull JSONObject kitTemplate, JSONObject jobj, String host) {
        TemplateElement element = fromJson(kitTemplate);
        if (!TextUtils.isEmpty(element.utdUrl)) {
            element.url = String.format("%s/utd/overlay/%s/%s", host, jobj.optString("subtype"), kitTemplate.optString("utd_url"));
        }

        return element;
    }

    private static float[] toArray(RectF r) {
        return r == null ? null : new float[]{r.left, r.top, r.right, r.bottom};
    }

    private static RectF toRect(float[] a) {
        return a == null ? null : new RectF(a[0], a[1], a[2], a[3]);
    }

    /**
     * The transient fields are written after the default fields, as float arrays and a JSON
     * string; readObject must read them back in exactly this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(toArray(paddedRect));
        out.writeObject(toArray(rect));
        out.writeObject(toArray(normalizedRect));
        out.writeObject(json == null ? null : json.toString());
    }

    /**
     * Initializers of transient fields do not run on deserialization, so these reads are what
     * restore the rects and json. A stored JSON string that fails to parse surfaces as an
     * IOException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        paddedRect = toRect((float[]) in.readObject());
        rect = toRect((float[]) in.readObject());
        normalizedRect = toRect((float[]) in.readObject());
        String js = (String) in.readObject();
        try {
            json = js == null ? null : new JSONObject(js);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
