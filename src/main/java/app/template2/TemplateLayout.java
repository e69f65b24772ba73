/*
 * Builds, at construction, two fixed lists of fifteen photo slots, one for portrait and one for
 * landscape, each entry made by addSlot from design pixel coordinates. getSlots picks a list by
 * Android orientation constant, and slotIdForSize maps a print size string to the id of the first
 * slot of that size. Slot ids restart at photo_slot_0 in each list, so an id names a slot only
 * within one orientation.
 */
package app.template2;

import android.content.res.Configuration;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 模板版式：竖版与横版两组图片槽位，每个槽位包含尺寸单元（如 8x10）、在设计稿中的坐标与大小、偏移量以及边界矩形。
 *
 * <p>坐标与大小按设计稿尺寸（designWidth / designHeight）归一化为相对值。</p>
 */
public final class TemplateLayout {
    /**
     * getSlots returns these lists themselves, so changes made by a caller alter what later
     * callers of this instance get.
     */
    public ArrayList<PhotoSlot> portraitSlots;
    public ArrayList<PhotoSlot> landscapeSlots;

    // 设计稿尺寸（参考坐标系），用于将像素坐标归一化
    public int designWidth = 1125;
    public int designHeight = 1125;

    /**
     * Field initializers run before this body, so every slot is normalized by 1125; changing
     * designWidth or designHeight later does not renormalize existing slots.
     */
    public TemplateLayout() {
        portraitSlots = new ArrayList<>();
        landscapeSlots = new ArrayList<>();

        // ===== 竖版(portrait)版式 =====
        portraitSlots.clear();
        // Portrait groups: slot 0 is 8x10, slots 1 to 2 are 5x7, 3 to 6 are 4x6 and 7 to 14 are
        // 2x3; each group repeats one offsets pattern, but every call passes its own new array.
        addSlot(portraitSlots, 0, 8f, 10f, 62f, 122f, 434f, 542f,
                new int[]{0, 22, -22, 0, 0, -41, 22, -19});
        addSlot(portraitSlots, 1, 5f, 7f, 515f, 67f, 261f, 365f,
                new int[]{8, 0, 0, 4, -4, -7, 0, -9});
        addSlot(portraitSlots, 2, 5f, 7f, 785f, 72f, 261f, 365f,
                new int[]{8, 0, 0, 4, -4, -7, 0, -9});
        addSlot(portraitSlots, 3, 4f, 6f, 582f, 465f, 222f, 333f,
                new int[]{10, 0, 0, 8, -8, -31, 0, -35});
        addSlot(portraitSlots, 4, 4f, 6f, 806f, 465f, 222f, 333f,
                new int[]{10, 0, 0, 8, -8, -31, 0, -35});
        addSlot(portraitSlots, 5, 4f, 6f, 567f, 773f, 222f, 333f,
                new int[]{10, 0, 0, 8, -8, -31, 0, -35});
        addSlot(portraitSlots, 6, 4f, 6f, 798f, 772f, 222f, 333f,
                new int[]{10, 0, 0, 8, -8, -31, 0, -35});
        addSlot(portraitSlots, 7, 2f, 3f, 35f, 674f, 130f, 194f,
                new int[]{0, 14, -20, 0, 0, -36, 20, -22});
        addSlot(portraitSlots, 8, 2f, 3f, 148f, 660f, 130f, 194f,
                new int[]{0, 14, -20, 0, 0, -36, 20, -22});
        addSlot(portraitSlots, 9, 2f, 3f, 57f, 834f, 130f, 194f,
                new int[]{0, 14, -20, 0, 0, -36, 20, -22});
        addSlot(portraitSlots, 10, 2f, 3f, 170f, 820f, 130f, 194f,
                new int[]{0, 14, -20, 0, 0, -36, 20, -22});
        addSlot(portraitSlots, 11, 2f, 3f, 283f, 704f, 130f, 194f,
                new int[]{0, 14, -20, 0, 0, -36, 20, -22});
        addSlot(portraitSlots, 12, 2f, 3f, 394f, 690f, 130f, 194f,
                new int[]{0, 14, -20, 0, 0, -36, 20, -22});
        addSlot(portraitSlots, 13, 2f, 3f, 305f, 865f, 130f, 194f,
                new int[]{0, 14, -20, 0, 0, -36, 20, -22});
        addSlot(portraitSlots, 14, 2f, 3f, 416f, 850f, 130f, 194f,
                new int[]{0, 14, -20, 0, 0, -36, 20, -22});

        // ===== 横版(landscape)版式 =====
        landscapeSlots.clear();

        // Landscape keeps the same id groups with the unit pair swapped: slot 0 is 10 by 8 units,
        // 1 to 2 are 7 by 5, 3 to 6 are 6 by 4 and 7 to 14 are 3 by 2.
        addSlot(landscapeSlots, 0, 10f, 8f, 498f, 97f, 524f, 419f,
                new int[]{0, 22, -43, 0, -21, -22, 22, 0});
        addSlot(landscapeSlots, 1, 7f, 5f, 709f, 533f, 350f, 250f,
                new int[]{2, 0, -8, 6, -9, 0, 0, -3});
        addSlot(landscapeSlots, 2, 7f, 5f, 706f, 794f, 350f, 250f,
                new int[]{2, 0, -8, 6, -9, 0, 0, -3});
        addSlot(landscapeSlots, 3, 6f, 4f, 83f, 582f, 323f, 215f,
                new int[]{7, 0, -34, 10, -39, 0, 0, -7});
        addSlot(landscapeSlots, 4, 6f, 4f, 378f, 595f, 323f, 215f,
                new int[]{7, 0, -34, 10, -39, 0, 0, -7});
        addSlot(landscapeSlots, 5, 6f, 4f, 80f, 802f, 323f, 215f,
                new int[]{7, 0, -34, 10, -39, 0, 0, -7});
        addSlot(landscapeSlots, 6, 6f, 4f, 377f, 811f, 323f, 215f,
                new int[]{7, 0, -34, 10, -39, 0, 0, -7});
        addSlot(landscapeSlots, 7, 3f, 2f, 147f, 92f, 187f, 125f,
                new int[]{0, 22, -33, 0, -22, -22, 11, 0});
        addSlot(landscapeSlots, 8, 3f, 2f, 301f, 71f, 187f, 125f,
                new int[]{0, 22, -33, 0, -22, -22, 11, 0});
        addSlot(landscapeSlots, 9, 3f, 2f, 160f, 199f, 187f, 125f,
                new int[]{0, 22, -33, 0, -22, -22, 11, 0});
        addSlot(landscapeSlots, 10, 3f, 2f, 315f, 177f, 187f, 125f,
                new int[]{0, 22, -33, 0, -22, -22, 11, 0});
        addSlot(landscapeSlots, 11, 3f, 2f, 118f, 330f, 187f, 125f,
                new int[]{0, 22, -33, 0, -22, -22, 11, 0});
        addSlot(landscapeSlots, 12, 3f, 2f, 271f, 308f, 187f, 125f,
                new int[]{0, 22, -33, 0, -22, -22, 11, 0});
        addSlot(landscapeSlots, 13, 3f, 2f, 131f, 437f, 187f, 125f,
                new int[]{0, 22, -33, 0, -22, -22, 11, 0});
        addSlot(landscapeSlots, 14, 3f, 2f, 286f, 415f, 187f, 125f,
                new int[]{0, 22, -33, 0, -22, -22, 11, 0});
    }

    /**
     * Takes slot position and size in design pixels and stores them divided by the design size.
     * Example with the default 1125: portrait slot 0 at x 62 with width 434 gives normX ≈ 0.055
     * and normWidth ≈ 0.386. bounds keeps the raw pixel size, 434 by 542, with origin 0,0 rather
     * than the slot position.
     */
    public final void addSlot(ArrayList list, int idx, float wUnits, float hUnits,
                              float x, float y, float w, float h, int[] offsets) {
        PhotoSlot s = new PhotoSlot();
        s.id = "photo_slot_" + idx;
        s.widthUnits = wUnits;
        s.heightUnits = hUnits;
        // 归一化：将设计稿像素坐标除以画布尺寸，得到 0~1 的相对坐标
        s.normX = x / designWidth;
        s.normY = y / designHeight;
        s.normWidth = w / designWidth;
        s.normHeight = h / designHeight;
        // The array is stored by reference, not copied.
        s.offsets = offsets;
        s.bounds = new RectF(0, 0, w, h);
        list.add(s);
    }

    /**
     * 根据orientation来获取图片的位置和尺寸信息
     */
    public final ArrayList getSlots(int orientationConstant) {
        // Any value other than ORIENTATION_LANDSCAPE, including ORIENTATION_UNDEFINED, selects the
        // portrait list.
        boolean isLandscape = orientationConstant == Configuration.ORIENTATION_LANDSCAPE;
        return isLandscape ? landscapeSlots : portraitSlots;
    }

    /**
     * 根据相片规格找出对应插槽槽位（简化）
     */
    public static String slotIdForSize(String size) {
        // Null and empty input both give null.
        if (TextUtils.isEmpty(size)) {
            return null;
        }

        // Matching ignores case, so "5X7" also works. Each size maps to the first slot of its
        // group, e.g. 4x6 to photo_slot_3 though slots 3 to 6 share that size, and the same id
        // serves both orientations.
        if ("8x10".equalsIgnoreCase(size)) {
            return "photo_slot_0";
        }

        if ("5x7".equalsIgnoreCase(size)) {
            return "photo_slot_1";
        }

        if ("4x6".equalsIgnoreCase(size)) {
            return "photo_slot_3";
        }

        if ("2x3".equalsIgnoreCase(size)) {
            return "photo_slot_7";
        }

        return null;
    }
}
