/*
 * Maps the photos of a left and a right calendar page onto one layout template for the right page,
 * and keeps the slot assignment that scores lowest. findBestArrangement copies both pages' photos,
 * removes duplicates, tags each copy with its source page and records each photo's slot in pairs.
 * For each candidate template it gives every source slot, in turn, the nearest unclaimed slot of
 * matching orientation, collects these as Pairings in an Arrangement, and keeps the Arrangement
 * with the lowest computeScore. applyPhotos runs afterwards: it installs that template on the
 * right page and moves each merged photo into its paired slot.
 */
package com.zalrolix.calendar.mode;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;

import app.calendar2.PhotoSlot;
import app.dispatch2.EnumOrdinalCodec;

import java.util.ArrayList;
import java.util.Collections;

public final class PhotoArrangementPlanner {
    public CALPage page;
    public CALPage leftPage;
    public CALPage rightPage;
    /**
     * Set by findBestArrangement and read by applyPhotos; it stays null until a template search
     * has produced one.
     */
    public Arrangement bestArrangement;
    public ArrayList<PhotoSlot> slots;
    public String name;
    // Copies of all photos; quantity marks the source page (2 = left, 3 = right)
    public ArrayList<CALPhoto> mergedPhotos;
    public ArrayList<SlotEntry> pairs;

    /**
     * Returns n! for n of 1 or more and 0 for zero or negative input; results beyond 12! exceed
     * int range and wrap.
     */
    public static int factorial(int n) {
        if (n <= 0) {
            return 0;
        }
        return n == 1 ? 1 : factorial(n - 1) * n;
    }

    /**
     * Returns the photo's pixel size as it is displayed. Width and height are swapped when
     * imageMeta.rotate lies within about 0.01 radians of a quarter or three-quarter turn, so a
     * 4000x3000 image turned a quarter turn gives 3000x4000. A result of 0x0 means the size is
     * unknown: a missing dimension, a non-positive one or an exception from findItem all end
     * there.
     */
    public static SizeF getOrientedSize(CALPhoto p) {
        int width = 0;
        int height;
        // If either findItem call throws, a dimension stays 0, and that forces the 0x0 result.
        try {
            width = p.findItem().imageWidth;
            height = p.findItem().imageHeight;
        } catch (Exception ex) {
            ex.printStackTrace();
            height = 0;
        }
        float originalWidth;
        float originalHeight;
        if (width > 0 && height > 0) {
            originalWidth = width;
            originalHeight = height;
        } else {
            originalWidth = -1.0f;
            originalHeight = -1.0f;
        }
        boolean isRotated = false;
        if (p != null) {
            CALPhotoEditHelperBase.ImageMeta meta = p.imageMeta;
            if (meta != null) {
                double rotate = meta.rotate;
                // rotated by 90 or 270 degrees swaps width and height
                if (Math.abs(rotate - 1.5707963267948966d) < 0.009999999776482582d
                        || Math.abs(rotate - 4.71238898038469d) < 0.009999999776482582d) {
                    isRotated = true;
                }
            }
        }
        if (originalWidth != -1.0f && originalHeight != -1.0f) {
            return isRotated ? new SizeF(originalHeight, originalWidth) : new SizeF(originalWidth, originalHeight);
        }
        return new SizeF(0.0f, 0.0f);
    }

    /**
     * Installs bestArrangement's template on the right page, clears its slots and photos, then
     * adds a copy of every merged photo, from both pages, in the slot its pairing chose.
     * findBestArrangement must have set bestArrangement and mergedPhotos first.
     */
    public final void applyPhotos() {
        this.rightPage.setTemplate(this.bestArrangement.layout);
        this.rightPage.clearLayoutSlots();
        this.rightPage.clearPhotos();
        ArrayList<CALPhoto> targetPhotos = new ArrayList<>();
        for (CALPhoto p : this.mergedPhotos) {
            // The lookup reads the source-page tag in quantity, so it has to run before quantity
            // is reset; a photo with no matching pairing gets a null slot id.
            String targetSlotId = this.bestArrangement.findPairedId(p.slot, p.quantity);
            // This changes the merged copy itself, so after one call mergedPhotos no longer
            // carries source-page tags.
            p.quantity = 1;
            CALPhoto tp = p.copyPhoto();
            tp.slot = targetSlotId;
            targetPhotos.add(tp);
        }
        for (CALPhoto targetPhoto : targetPhotos) {
            targetPhoto.useFaceInfo = true;
            // Edit info is set up only for photos whose item resolves; the other photos are still
            // added, without it.
            if (targetPhoto.findItem() != null) {
                this.rightPage.initEditInfo(targetPhoto.slot, targetPhoto,
                        new CALPhotoEditHelperBase.SizeSpec(targetPhoto.findItem() == null ? "" : targetPhoto.findItem().itemId,
                                targetPhoto.findItem().imageWidth, targetPhoto.findItem().imageHeight),
                        true, false);
            }
            this.rightPage.addPhoto(targetPhoto);
        }
    }

    /**
     * Keeps only the slots whose orientation matches the photo placed in the given slot;
     * returns the full list if none match or the photo size is unknown.
     */
    public final ArrayList<PhotoSlot> filterSlotsByFit(ArrayList<PhotoSlot> cls, PhotoSlot photoSlot) {
        // The photo is looked up on whichever page lists photoSlot, and the left page is checked
        // first.
        ArrayList<PhotoSlot> ls = this.leftPage.getPhotoSlots();
        ArrayList<PhotoSlot> rs = this.rightPage.getPhotoSlots();
        CALPage targetPage;
        if (ls != null && ls.contains(photoSlot)) {
            targetPage = this.leftPage;
        } else if (rs != null && rs.contains(photoSlot)) {
            targetPage = this.rightPage;
        } else {
            targetPage = null;
        }
        SizeF ori = new SizeF(0.0f, 0.0f);
        if (targetPage != null) {
            ori = getOrientedSize(targetPage.findPhotoBySlot(photoSlot.caption));
        }
        ArrayList<PhotoSlot> newCls = new ArrayList<>();
        if (!(ori.width <= 0.0f) || !(ori.height <= 0.0f)) {
            for (PhotoSlot cl : cls) {
                float oriWidth = ori.width;
                float oriHeight = ori.height;
                // Squares count as landscape for both photo and slot. A 3000x3000 photo keeps
                // slots with width >= height, and a 3000x4000 photo keeps only slots taller than
                // wide.
                if (oriWidth >= oriHeight && cl.width >= cl.height) {
                    newCls.add(cl);
                    continue;
                }
                if (oriWidth < oriHeight && cl.width < cl.height) {
                    newCls.add(cl);
                }
            }
            if (newCls.size() > 0) {
                cls = newCls;
            }
        }
        return cls;
    }

    /**
     * Changes both pages in place: duplicates are removed, and the right page may be rewritten.
     * Returns the stored bestArrangement, which keeps its earlier value when every merged photo
     * comes from the right page.
     */
    public final Arrangement findBestArrangement(CALPage left, CALPage right) {
        this.leftPage = left;
        this.rightPage = right;
        right.getTemplate();
        ArrayList<CALPhoto> leftPhotos = this.leftPage.photos;
        ArrayList<CALPhoto> rightPhotos = this.rightPage.photos;
        // The duplicate pass loops over these copies, not over the page lists, while it removes
        // photos from the pages.
        ArrayList<CALPhoto> cLeftPhotos = new ArrayList<>();
        for (CALPhoto p : leftPhotos) {
            cLeftPhotos.add(p.copyPhoto());
        }
        ArrayList<CALPhoto> cRightPhotos = new ArrayList<>();
        for (CALPhoto p : rightPhotos) {
            cRightPhotos.add(p.copyPhoto());
        }
        // A photo on both pages is kept only once, preferring the edited copy
        for (CALPhoto lp : cLeftPhotos) {
            for (CALPhoto rp : cRightPhotos) {
                if (lp.photoId.equalsIgnoreCase(rp.photoId)) {
                    CALPhotoEditHelperBase.ImageMeta leftMeta = lp.imageMeta;
                    CALPhotoEditHelperBase.ImageMeta rightMeta = rp.imageMeta;
                    boolean leftHasEditInfo = lp.imageEdited;
                    boolean rightHasEditInfo = rp.imageEdited;
                    boolean leftEdited = leftMeta != null && !leftMeta.isIdentity(leftHasEditInfo);
                    boolean rightEdited = rightMeta != null && !rightMeta.isIdentity(rightHasEditInfo);
                    // Photos match by photoId, ignoring case. A side counts as edited when its
                    // imageMeta is present and not identity. Equal edit status on both sides drops
                    // the right page's photo; otherwise the page holding the unedited copy loses
                    // it.
                    if (!leftEdited && !rightEdited || leftEdited && rightEdited) {
                        this.rightPage.removePhotoById(rp.photoId);
                        continue;
                    }
                    if (!leftEdited) {
                        this.leftPage.removePhotoById(lp.photoId);
                        continue;
                    }
                    if (!rightEdited) {
                        this.rightPage.removePhotoById(rp.photoId);
                    }
                }
            }
        }
        // Built from the page lists after the duplicate removals.
        ArrayList<CALPhoto> mergedPhotos = new ArrayList<>();
        for (CALPhoto p : this.leftPage.photos) {
            CALPhoto copy = p.copyPhoto();
            copy.quantity = 2;
            mergedPhotos.add(copy);
        }
        for (CALPhoto p : this.rightPage.photos) {
            CALPhoto copy = p.copyPhoto();
            copy.quantity = 3;
            mergedPhotos.add(copy);
        }
        this.mergedPhotos = mergedPhotos;
        // pairs holds one SlotEntry per merged photo, in the same order, with that photo's slot on
        // its own page.
        ArrayList<SlotEntry> correspondence = new ArrayList<>();
        for (CALPhoto p : this.mergedPhotos) {
            int qua = p.quantity;
            String sid = p.slot;
            SlotEntry sentry;
            if (qua == 2) {
                sentry = new SlotEntry();
                sentry.slot = this.leftPage.getPhotoSlot(sid);
                sentry.kind = qua;
            } else if (qua == 3) {
                sentry = new SlotEntry();
                sentry.slot = this.rightPage.getPhotoSlot(sid);
                sentry.kind = qua;
            } else {
                sentry = null;
            }
            if (sentry != null) {
                correspondence.add(sentry);
            }
        }
        this.pairs = correspondence;
        // pk starts at 1, meaning no tag seen yet; the first tag replaces it and each later tag
        // must equal it. Tags 2,2 give sameKind true and 2,2,3 give false; a single photo or none
        // leaves it false, so a template search follows.
        int pk = 1;
        boolean sameKind = false;
        for (CALPhoto p : this.mergedPhotos) {
            int k = p.quantity;
            if (pk == 1) {
                pk = k;
                continue;
            }
            if (pk != k) {
                sameKind = false;
                break;
            }
            sameKind = true;
        }
        // When every photo came from the left page, the right page takes the left page's template
        // and receives copies in their original slots, and no arrangement is computed.
        if (sameKind && pk == 2) {
            this.rightPage.setTemplate(this.leftPage.getTemplate());
            this.rightPage.clearLayoutSlots();
            this.rightPage.clearPhotos();
            for (CALPhoto p : this.mergedPhotos) {
                CALPhoto copy = p.copyPhoto();
                copy.slot = p.slot;
                this.rightPage.addPhoto(copy);
            }
        }
        if (!sameKind) {
            ArrayList<TemplateLayout> fittingTemplates = new ArrayList<>();
            IxriTra book = BookManager.getInstance().currentBook;
            // The shape code is 1 for a rectangle calendar book and 0 otherwise, including when no
            // book is open.
            int shape = book != null && book.type == IxriTra.IxriTraType.RectangleCalendar ? 1 : 0;
            int photoCount = this.mergedPhotos.size();
            LayoutTemplateManager manager = LayoutTemplateManager.getInstance();
            CALPage targetPage = this.rightPage;
            CALPage.PageLayoutMode layoutMode = targetPage.layoutMode;
            ArrayList<TemplateLayout> matchedTemplates = manager.queryTemplates(shape, photoCount,
                    targetPage.getTemplate().layoutType, layoutMode);
            // Photos of unknown size are counted in neither orientation.
            int portraitCount = 0;
            int landscapeCount = 0;
            for (CALPhoto p : this.mergedPhotos) {
                SizeF ori = getOrientedSize(p);
                if (ori.width > 0.0f && ori.height > 0.0f) {
                    if (ori.width >= ori.height) {
                        landscapeCount++;
                        continue;
                    }
                    portraitCount++;
                }
            }
            for (TemplateLayout ptemplate : matchedTemplates) {
                ArrayList<PhotoSlot> templateSlots = ptemplate.getPhotoSlots(this.rightPage.layoutMode);
                int landscapeSlots = 0;
                int portraitSlots = 0;
                if (templateSlots != null) {
                    for (PhotoSlot sl : templateSlots) {
                        if (sl.width >= sl.height) {
                            landscapeSlots++;
                            continue;
                        }
                        portraitSlots++;
                    }
                }
                // A template fits when it has at least as many landscape and portrait slots as
                // there are photos of each kind; 2 landscape and 1 portrait photo need at least 2
                // and at least 1. If no template fits, every matched template is still tried.
                if (landscapeSlots >= landscapeCount && portraitSlots >= portraitCount) {
                    fittingTemplates.add(ptemplate);
                }
            }
            ArrayList<TemplateLayout> candidates = fittingTemplates.size() <= 0 ? matchedTemplates : fittingTemplates;
            ArrayList<Arrangement> arrangements = new ArrayList<>();
            for (TemplateLayout t : candidates) {
                // Lists each page's slots tagged 2 or 3; they are used only to find which page a
                // pairs entry belongs to.
                ArrayList<SlotEntry> leftEntries = new ArrayList<>();
                ArrayList<PhotoSlot> lslots = this.leftPage.getPhotoSlots();
                if (lslots != null) {
                    for (PhotoSlot slot : lslots) {
                        SlotEntry entry = new SlotEntry();
                        entry.slot = slot;
                        entry.kind = 2;
                        leftEntries.add(entry);
                    }
                }
                ArrayList<SlotEntry> rightEntries = new ArrayList<>();
                ArrayList<PhotoSlot> rslots = this.rightPage.getPhotoSlots();
                if (rslots != null) {
                    for (PhotoSlot slot : rslots) {
                        SlotEntry entry = new SlotEntry();
                        entry.slot = slot;
                        entry.kind = 3;
                        rightEntries.add(entry);
                    }
                }
                Arrangement arrg = new Arrangement();
                arrg.mode = 1;
                arrg.layout = t;
                this.leftPage.getPhotoSlots();
                this.rightPage.getPhotoSlots();
                // The list is cloned so that removing claimed slots below leaves the template's
                // own list unchanged.
                ArrayList<PhotoSlot> nCSlots = (ArrayList<PhotoSlot>) t.getPhotoSlots(this.rightPage.layoutMode).clone();
                ArrayList<SlotEntry> resultPairs = this.pairs;
                ArrayList<SlotEntry> aPairs = new ArrayList<>();
                aPairs.addAll(resultPairs);
                // Entries nearest to a fitting template slot choose first, so the greedy
                // assignment serves the tightest matches before the others.
                Collections.sort(aPairs, new DistanceComparator(this, nCSlots));
                for (SlotEntry gentry : aPairs) {
                    // kind stays 1 when the entry's slot and tag match no slot in either page's
                    // current slot list.
                    int kind = 1;
                    for (SlotEntry epentry : leftEntries) {
                        if (epentry.slot.equals(gentry.slot) && epentry.kind == gentry.kind) {
                            kind = 2;
                            break;
                        }
                    }
                    if (kind == 1) {
                        for (SlotEntry eentry : rightEntries) {
                            if (eentry.slot.equals(gentry.slot) && eentry.kind == gentry.kind) {
                                kind = 3;
                                break;
                            }
                        }
                    }
                    // Takes the nearest remaining slot of matching orientation, or any remaining
                    // slot when none matches. With no slots left, the pairing gets a null target
                    // and a distance of Float.MAX_VALUE, and remove(null) then changes nothing.
                    float minDist = Float.MAX_VALUE;
                    PhotoSlot minSlot = null;
                    for (PhotoSlot cs : filterSlotsByFit(nCSlots, gentry.slot)) {
                        float dist = gentry.slot.distanceTo(cs);
                        if (dist < minDist) {
                            minDist = dist;
                            minSlot = cs;
                        }
                    }
                    arrg.addPairing(new Pairing(gentry.slot, minSlot, minDist, kind));
                    nCSlots.remove(minSlot);
                }
                arrangements.add(arrg);
            }
            // Ascending order puts the lowest score at index 0; if no templates were found,
            // bestArrangement becomes null.
            Collections.sort(arrangements, new AltScoreComparator());
            this.bestArrangement = arrangements.size() > 0 ? arrangements.get(0) : null;
        }
        return this.bestArrangement;
    }

    /**
     * One candidate mapping of source slots onto a template's slots, together with its score
     * parts. areaRatio, aspectRatio and weightedPairCost recompute while cached is true and
     * otherwise return their stored value; addPairing sets cached to true.
     */
    public final class Arrangement {
        public boolean cached;
        public int mode;
        public ArrayList<Pairing> pairings;
        public float aspectCache;
        public float areaCache;
        public float weightCache;
        public TemplateLayout layout;

        public final void addPairing(Pairing pairing) {
            if (this.pairings == null) {
                this.pairings = new ArrayList<>();
            }
            this.pairings.add(pairing);
            this.cached = true;
        }

        /**
         * Counts the pairings tagged 2, as countRight counts those tagged 3. Both need at least
         * one pairing added first, because pairings starts as null.
         */
        public final int countLeft() {
            int n = 0;
            for (Pairing pair : this.pairings) {
                if (pair.kind == 2) {
                    n++;
                }
            }
            return n;
        }

        public final int countRight() {
            int n = 0;
            for (Pairing pair : this.pairings) {
                if (pair.kind == 3) {
                    n++;
                }
            }
            return n;
        }

        /**
         * Lower is better. A mode whose ordinal is not 0 scores weightedPairCost squared times the
         * square root of aspectRatio, so cost 3 and aspect 4 give 9 × 2 = 18. For ordinal 0, two
         * pairings score by aspect alone. More than one pairing from each side adds areaRatio to
         * the aspect plus ten times the cost; any other case uses the square root of areaRatio
         * instead of areaRatio.
         */
        public final float computeScore() {
            int ordinal = EnumOrdinalCodec.ordinal(this.mode);
            if (ordinal != 0) {
                double sqrt = Math.sqrt(aspectRatio());
                return (float) (Math.pow(weightedPairCost(), 2.0d) * sqrt);
            }
            if (this.pairings.size() == 2) {
                return aspectRatio();
            }
            if (countLeft() > 1 && countRight() > 1) {
                float aspect = aspectRatio();
                float sum = areaRatio() + aspect;
                return weightedPairCost() * 10.0f + sum;
            }
            double aspect = aspectRatio();
            return (float) (Math.sqrt(areaRatio()) + aspect + weightedPairCost() * 10.0f);
        }

        /**
         * Returns the target caption of the first pairing whose tag equals quantity and whose
         * source caption equals cid ignoring case, or null when none matches.
         */
        public final String findPairedId(String cid, int quantity) {
            for (Pairing pair : this.pairings) {
                if (pair.kind == quantity && pair.source.caption.equalsIgnoreCase(cid)) {
                    return pair.target.caption;
                }
            }
            return null;
        }

        /**
         * Multiplies, over all pairings, the larger slot area divided by the smaller, so 1 means
         * no slot changed area. A 200x100 source paired with a 100x100 target adds a factor of 2.
         * Pairs with a zero area are skipped. Mode ordinals 0 and 1 compute the same value, and
         * any other ordinal gives 1.
         */
        public final float areaRatio() {
            if (!this.cached) {
                return this.areaCache;
            }
            this.cached = true;
            switch (EnumOrdinalCodec.ordinal(this.mode)) {
                case 0:
                    this.areaCache = 1.0f;
                    for (Pairing pair : this.pairings) {
                        PhotoSlot cs = pair.source;
                        PhotoSlot ct = pair.target;
                        float sourceArea = cs.width * cs.height;
                        float targetArea = ct.width * ct.height;
                        if (sourceArea != 0.0f && targetArea != 0.0f) {
                            this.areaCache *= sourceArea >= targetArea ? sourceArea / targetArea : sourceArea < targetArea ? targetArea / sourceArea : 1.0f;
                        }
                    }
                    break;
                case 1:
                    this.areaCache = 1.0f;
                    for (Pairing pair : this.pairings) {
                        PhotoSlot cs = pair.source;
                        PhotoSlot ct = pair.target;
                        float sourceArea = cs.width * cs.height;
                        float targetArea = ct.width * ct.height;
                        if (sourceArea != 0.0f && targetArea != 0.0f) {
                            this.areaCache *= sourceArea >= targetArea ? sourceArea / targetArea : sourceArea < targetArea ? targetArea / sourceArea : 1.0f;
                        }
                    }
                    break;
                default:
                    this.areaCache = 1.0f;
                    break;
            }
            return this.areaCache;
        }

        /**
         * Sums the pairing distances. A pairing whose kind ordinal is 1 is scaled by 0.2 when
         * countLeft <= countRight, and one with ordinal 2 when countRight < countLeft. Distances
         * 10 and 5, with only the first scaled, give 2 + 5 = 7.
         */
        public final float weightedPairCost() {
            if (!this.cached) {
                return this.weightCache;
            }
            int fixedLeft = countLeft();
            int fixedRight = countRight();
            float cost = 0.0f;
            for (Pairing pair : this.pairings) {
                float distv = pair.distance;
                int kindOrdinal = EnumOrdinalCodec.ordinal(pair.kind);
                // distances from the page holding fewer photos weigh less
                if (kindOrdinal != 1 ? kindOrdinal == 2 && fixedRight < fixedLeft : fixedLeft <= fixedRight) {
                    distv *= 0.2f;
                }
                cost += distv;
            }
            this.weightCache = cost;
            return cost;
        }

        /**
         * Multiplies, over all pairings, the larger width-to-height ratio divided by the smaller;
         * a 4:3 source in a square target adds 1.333. In mode ordinal 0 that factor is
         * square-rooted, 1.333 to about 1.155, when the kind ordinal is 1 and countLeft is 1, or
         * the kind ordinal is 2 and countRight is 1. Mode ordinal 1 never takes roots.
         */
        public final float aspectRatio() {
            if (!this.cached) {
                return this.aspectCache;
            }
            this.cached = true;
            switch (EnumOrdinalCodec.ordinal(this.mode)) {
                case 0:
                    this.aspectCache = 1.0f;
                    for (Pairing pair : this.pairings) {
                        PhotoSlot cs = pair.source;
                        PhotoSlot ct = pair.target;
                        float sourceRatio = cs.width / cs.height;
                        float targetRatio = ct.width / ct.height;
                        if (sourceRatio != 0.0f && targetRatio != 0.0f) {
                            float factor;
                            if (sourceRatio >= targetRatio) {
                                factor = sourceRatio / targetRatio;
                            } else if (sourceRatio < targetRatio) {
                                factor = targetRatio / sourceRatio;
                            } else {
                                factor = 1.0f;
                            }
                            int kindOrdinal = EnumOrdinalCodec.ordinal(pair.kind);
                            if (kindOrdinal != 1) {
                                if (kindOrdinal == 2 && countRight() == 1) {
                                    factor = (float) Math.sqrt(factor);
                                }
                            } else if (countLeft() == 1) {
                                factor = (float) Math.sqrt(factor);
                            }
                            this.aspectCache *= factor;
                        }
                    }
                    break;
                case 1:
                    this.aspectCache = 1.0f;
                    for (Pairing pair : this.pairings) {
                        PhotoSlot cs = pair.source;
                        PhotoSlot ct = pair.target;
                        float sourceRatio = cs.width / cs.height;
                        float targetRatio = ct.width / ct.height;
                        if (sourceRatio != 0.0f && targetRatio != 0.0f) {
                            this.aspectCache *= sourceRatio >= targetRatio ? sourceRatio / targetRatio : sourceRatio < targetRatio ? targetRatio / sourceRatio : 1.0f;
                        }
                    }
                    break;
                default:
                    this.aspectCache = 1.0f;
                    break;
            }
            return this.aspectCache;
        }
    }

    /**
     * Links a source slot to the template slot chosen for it, with their distance and the
     * source-page tag; the three-argument constructor sets the tag to 1.
     */
    public final class Pairing {
        public PhotoSlot source;
        public PhotoSlot target;
        public float distance;
        public int kind;

        public Pairing(PhotoSlot source, PhotoSlot target, float distance) {
            this.source = source;
            this.target = target;
            this.distance = distance;
            this.kind = 1;
        }

        public Pairing(PhotoSlot source, PhotoSlot target, float distance, int kind) {
            this.source = source;
            this.target = target;
            this.distance = distance;
            this.kind = kind;
        }
    }

    /**
     * A slot paired with the tag of the page it came from, which findBestArrangement sets to 2 for
     * left and 3 for right.
     */
    public final class SlotEntry {
        public PhotoSlot slot;
        public int kind;
    }
}
