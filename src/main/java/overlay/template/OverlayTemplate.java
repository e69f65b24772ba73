/*
 * Builds OverlayTemplate values that place a photo on a product overlay image, each with an image
 * address, an overall width and height, a placement rectangle and an eight-entry margins row.
 * createTemplate first looks for an "overlays" object in the product's JSON. When one exists, it
 * picks the horizontal or vertical element by the requested size, or by the bitmap's shape when no
 * size is given. Otherwise it builds a size description and hands off to createUpsellTemplate with
 * the current upsell's product type. That method chooses a table row from the photo-size check, or
 * from the caller's index, and copies that row from the static per-product tables, some of which
 * split by country through CountryCheck.
 */
package overlay.template;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import app.colors.BitmapUtils;
import app.layout3.TemplateElement;
import app.photoedit.PhotoEditState;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import pricing.CountryCheck;

import org.json.JSONObject;

/**
 * Adds the overlay image address and both JSON overlay elements to the layout fields (bitmap,
 * rect, width, height, margins) that the factory methods fill in and that this class inherits from
 * PageLayout.
 */
public final class OverlayTemplate extends PageLayout {
  public String imageUrl;
  /**
   * Set only on the JSON path of createTemplate, together with horizontalLayout. Both are kept
   * even though only one of them feeds the layout fields, and either one may be null.
   */
  public TemplateElement verticalLayout;
  public TemplateElement horizontalLayout;
  
  /**
   * A blank final filled by the static block below. Only the static methods read it, so assigning
   * it there rather than inline changes nothing for callers.
   */
  public static final RectF[] easelRects;
  
  /**
   * For each product, the Widths, Heights, Rects, Margins and Drawables arrays run in parallel and
   * share one row index. Here rows 0 and 1 are the same and row 2 differs: 1034 by 1142 for rows 0
   * and 1, 1256 by 1034 for row 2.
   */
  public static final int[] easelWidths = new int[]{1034, 1034, 1256};
  public static final int[] canvasProWidths = new int[]{1100, 1100, 1100};
  
  public static final int[] easelHeights = new int[]{1142, 1142, 1034};
  public static final int[] canvasProHeights = new int[]{1300, 1300, 1300};
  
  /**
   * Canvas values used by case 5 only when PhotoEditState reports a deeplink deluxe session.
   * Otherwise the sOriginal helpers at the end of the class supply them.
   */
  public static final RectF[] canvasProRects = new RectF[]{
          new RectF(230.0F, 152.0F, 912.0F, 1148.0F),
          new RectF(230.0F, 152.0F, 912.0F, 1148.0F),
          new RectF(116.0F, 272.0F, 1032.0F, 1026.0F)
  };
  static {
    easelRects = new RectF[]{
            new RectF(126.0F, 19.0F, 919.0F, 1124.0F),
            new RectF(126.0F, 19.0F, 919.0F, 1124.0F),
            new RectF(160.0F, 137.0F, 1232.0F, 905.0F)
    };
  }
  
  /**
   * Each row holds eight ints that are assigned to margins as they stand. Their meaning is defined
   * by whatever reads PageLayout margins, not here.
   */
  public static final int[][] easelMargins = {{0, 18, -50, 18, 0, -50, 31, -10},
                                              {0, 18, -50, 18, 0, -50, 31, -10},
                                              {0, 0, -28, 0, 0, -15, 5, 0}};
  public static final int[][] canvasProMargins = {{0, 0, -56, 27, -56, -30, 0, 0},
                                                  {0, 0, -56, 27, -56, -30, 0, 0},
                                                  {0, 0, -70, 40, -70, -42, 0, 0}};

  public static final int[] easelDrawables = new int[]{R.drawable.pcu_overlay_easel_portrait,
                                                       R.drawable.pcu_overlay_easel_portrait,
                                                       R.drawable.pcu_overlay_easel_landscape};
  
  /**
   * US frame rectangles. They differ from frameRects only in the bottom edge, 724 against 823.
   * Case 9 picks between the two with CountryCheck.isUS(), and the frame has no drawable table.
   */
  public static final RectF[] frameRectsUs = new RectF[]{new RectF(345.0F, 310.0F, 760.0F, 724.0F),
                                                         new RectF(345.0F, 310.0F, 760.0F, 724.0F),
                                                         new RectF(345.0F, 310.0F, 760.0F, 724.0F)};
  
  public static final RectF[] frameRects = new RectF[]{new RectF(345.0F, 310.0F, 760.0F, 823.0F),
                                                       new RectF(345.0F, 310.0F, 760.0F, 823.0F),
                                                       new RectF(345.0F, 310.0F, 760.0F, 823.0F)};
  
  public static final int[] frameWidths = new int[]{1096, 1096, 1096};
  public static final int[] frameHeights = new int[]{1145, 1145, 1145};
  
  public static final int[][] frameMargins = {{0, 0, 0, 0, 0, 0, 0, 0},
                                              {0, 0, 0, 0, 0, 0, 0, 0},
                                              {0, 0, 0, 0, 0, 0, 0, 0}};
  
  /**
   * The plate tables hold the same values in all three rows, so the photo-size row has no effect
   * on a plate.
   */
  public static final RectF[] plateRects = new RectF[]{new RectF(106.0F, 105.0F, 927.0F, 925.0F),
                                                       new RectF(106.0F, 105.0F, 927.0F, 925.0F),
                                                       new RectF(106.0F, 105.0F, 927.0F, 925.0F)};
  
  public static final int[] plateWidths = new int[]{1040, 1040, 1040};
  public static final int[] plateHeights = new int[]{1040, 1040, 1040};
  
  public static final int[][] plateMargins = {{0, 0, 0, 0, 0, 0, 0, 0},
                                              {0, 0, 0, 0, 0, 0, 0, 0},
                                              {0, 0, 0, 0, 0, 0, 0, 0}};

  public static final int[] plateDrawables = new int[]{R.drawable.pcu_overlay_plate,
                                                       R.drawable.pcu_overlay_plate,
                                                       R.drawable.pcu_overlay_plate};
  
  /**
   * The plaque has no drawable table, so case 11 leaves imageUrl null. Row 2 is wider than it is
   * tall (663 by 533), and rows 0 and 1 are the reverse.
   */
  public static final RectF[] plaqueRects = new RectF[]{new RectF(118.0F, 148.0F, 407.0F, 509.0F),
                                                        new RectF(118.0F, 148.0F, 407.0F, 509.0F),
                                                        new RectF(163.0F, 117.0F, 526.0F, 407.0F)};
  
  public static final int[] plaqueWidths = new int[]{533, 533, 663};
  public static final int[] plaqueHeights = new int[]{664, 664, 533};

  public static final int[][] plaqueMargins = {{0, 0, 0, 0, 0, 0, 0, 0},
                                               {0, 0, 0, 0, 0, 0, 0, 0},
                                               {0, 0, 0, 0, 0, 0, 0, 0}};
  
  public static final int[] posterDrawables = new int[]{R.drawable.pcu_overlay_poster_portrait,
                                                        R.drawable.pcu_overlay_poster_portrait,
                                                        R.drawable.pcu_overlay_poster_landscape};
  
  /**
   * Poster placement rows: the portrait rows start near the top edge (y 16) and the landscape row
   * starts near the left edge (x 15), inside a 900 by 900 overlay.
   */
  public static final RectF[] posterRects = new RectF[]{new RectF(158.0F, 16.0F, 748.0F, 892.0F),
                                                        new RectF(158.0F, 16.0F, 748.0F, 892.0F),
                                                        new RectF(15.0F, 159.0F, 892.0F, 746.0F)};
  
  public static final int[] posterWidths = new int[]{900, 900, 900};
  public static final int[] posterHeights = new int[]{900, 900, 900};

  public static final int[][] posterMargins = {{0, 0, 0, 0, 0, 0, 0, 0},
                                               {0, 0, 0, 0, 0, 0, 0, 0},
                                               {0, 0, 0, 0, 0, 0, 0, 0}};
  
  /**
   * UK tote tables, three identical rows each, so any index from 0 to 2 selects the same values.
   */
  public static final int[] toteDrawablesUk = new int[]{R.drawable.pcu_overlay_tote_uk,
                                                        R.drawable.pcu_overlay_tote_uk,
                                                        R.drawable.pcu_overlay_tote_uk};
  public static final RectF[] toteRectsUk = {new RectF(8.0F, 343.0F, 830.0F, 1082.0F),
                                             new RectF(8.0F, 343.0F, 830.0F, 1082.0F),
                                             new RectF(8.0F, 343.0F, 830.0F, 1082.0F)
  };
  public static final int[][] toteMarginsUk = {{10, 0, 0, 0, 0, 0, 10, 0},
                                               {10, 0, 0, 0, 0, 0, 10, 0},
                                               {10, 0, 0, 0, 0, 0, 10, 0}};
  public static final int[] toteWidthsUk = new int[]{840, 840, 840};
  public static final int[] toteHeightsUk = new int[]{1030, 1030, 1030};
  
  /**
   * The US tote tables have only two rows. A US case 13 therefore needs an index of 0 or 1, either
   * passed in or returned by the photo-size check.
   */
  public static final int[] toteDrawablesUs = new int[]{R.drawable.pcu_overlay_tote_us_16x16,
                                                        R.drawable.pcu_overlay_tote_us_18x18};
  public static final RectF[] toteRectsUs = {new RectF(32.0F, 468.0F, 615.0F, 1048.0F),
                                             new RectF(11.0F, 424.0F, 635.0F, 1045.0F)
  };
  public static final int[][] toteMarginsUs = {{18, 0, -18, 0, -18, 0, 18, 0},
                                               {17, 0, -17, 0, -17, 0, 17, 0}};
  public static final int[] toteWidthsUs = new int[]{648, 648};
  public static final int[] toteHeightsUs = new int[]{1080, 1080};

  /**
   * The ornament tables repeat one row three times. The rectangle is a 408 by 408 square inside a
   * 1100 by 1300 overlay.
   */
  public static final RectF[] ornamentRects = new RectF[]{new RectF(344.0F, 689.0F, 752.0F, 1097.0F),
                                                          new RectF(344.0F, 689.0F, 752.0F, 1097.0F),
                                                          new RectF(344.0F, 689.0F, 752.0F, 1097.0F)};
  
  public static final int[] ornamentWidths = new int[]{1100, 1100, 1100};
  public static final int[] ornamentHeights = new int[]{1300, 1300, 1300};
  
  public static final int[] ornamentDrawables = new int[]{R.drawable.pcu_overlay_ornament,
                                                          R.drawable.pcu_overlay_ornament,
                                                          R.drawable.pcu_overlay_ornament};

  public static final int[][] ornamentMargins = {{0, 0, 0, 0, 0, 0, 0, 0},
                                                 {0, 0, 0, 0, 0, 0, 0, 0},
                                                 {0, 0, 0, 0, 0, 0, 0, 0}};
  
  /**
   * The large poster has no drawable table, so case 17 leaves imageUrl null. Its dimensions are
   * about twice those of the other products.
   */
  public static final RectF[] largePosterRects = new RectF[]{new RectF(226.0F, 206.0F, 1980.0F, 2644.0F),
                                                             new RectF(226.0F, 206.0F, 1980.0F, 2644.0F),
                                                             new RectF(226.0F, 206.0F, 1980.0F, 2644.0F)};
  
  public static final int[] largePosterWidths = new int[]{2180, 2180, 2180};
  public static final int[] largePosterHeights = new int[]{2850, 2850, 2850};
  
  public static final int[][] largePosterMargins = {{0, 0, 0, 0, 0, 0, 0, 0},
                                                    {0, 0, 0, 0, 0, 0, 0, 0},
                                                    {0, 0, 0, 0, 0, 0, 0, 0}};
  
  /**
   * The grocery tables repeat one row, with the photo area spanning 57 to 851 across and 259 to
   * 1139 down a 904 by 1200 overlay.
   */
  public static final RectF[] groceryRects = new RectF[]{new RectF(57.0F, 259.0F, 851.0F, 1139.0F),
                                                         new RectF(57.0F, 259.0F, 851.0F, 1139.0F),
                                                         new RectF(57.0F, 259.0F, 851.0F, 1139.0F)};
  
  public static final int[] groceryWidths = new int[]{904, 904, 904};
  public static final int[] groceryHeights = new int[]{1200, 1200, 1200};
  
  public static final int[] groceryDrawables = new int[]{R.drawable.pcu_overlay_grocery,
                                                         R.drawable.pcu_overlay_grocery,
                                                         R.drawable.pcu_overlay_grocery};

  public static final int[][] groceryMargins = {{0, 0, 0, 0, 0, 0, 0, 0},
                                                {0, 0, 0, 0, 0, 0, 0, 0},
                                                {0, 0, 0, 0, 0, 0, 0, 0}};
  
  /**
   * These rectangles have negative edges (top -21 or left -22), so the photo area reaches past the
   * overlay's edge. Row 1 is the portrait layout (869 by 1200), and rows 0 and 2 are landscape
   * (1200 by 869).
   */
  public static final RectF[] puzzleRects = new RectF[]{new RectF(17.0F, -21.0F, 1178.0F, 893.0F),
                                                        new RectF(-22.0F, 19.0F, 891.0F, 1179.0F),
                                                        new RectF(17.0F, -21.0F, 1178.0F, 893.0F)};
  
  public static final int[] puzzleWidths = new int[]{1200, 869, 1200};
  public static final int[] puzzleHeights = new int[]{869, 1200, 869};
  
  public static final int[][] puzzleMargins = {{0, 0, 0, 0, 0, 0, 0, 0},
                                               {0, 0, 0, 0, 0, 0, 0, 0},
                                               {0, 0, 0, 0, 0, 0, 0, 0}};
  
  public static final int[] puzzleDrawables = new int[]{R.drawable.pcu_overlay_puzzle_landscape,
                                                        R.drawable.pcu_overlay_puzzle_portrait,
                                                        R.drawable.pcu_overlay_puzzle_landscape};
  
  public static final Point[] puzzleCorners = {new Point(1027, 818),
                                               new Point(1088, 692),
                                               new Point(1088, 817),
                                               new Point(1027, 561),
                                               new Point(1148, 563),
                                               new Point(1148, 499)
  };

  /**
   * US puzzle tables, used in case 19 when CountryCheck.isUS() is true. They keep the same row
   * pattern as the non-US ones: landscape in rows 0 and 2, portrait in row 1.
   */
  public static final int[] puzzleDrawablesUs = new int[]{R.drawable.pcu_overlay_puzzle_landscape_us,
                                                          R.drawable.pcu_overlay_puzzle_portrait_us,
                                                          R.drawable.pcu_overlay_puzzle_landscape_us};
  public static final RectF[] puzzleRectsUs = new RectF[]{new RectF(11.0F, 13.0F, 1195.0F, 890.0F),
                                                          new RectF(13.0F, 11.0F, 890.0F, 1195.0F),
                                                          new RectF(11.0F, 13.0F, 1195.0F, 890.0F)
  };
  public static final int[][] puzzleMarginsUs = {{0, 0, 0, 0, 0, 0, 0, 0},
                                                 {0, 0, 0, 0, 0, 0, 0, 0},
                                                 {0, 0, 0, 0, 0, 0, 0, 0}};
  public static final int[] puzzleWidthsUs = new int[]{1211, 906, 1211};
  public static final int[] puzzleHeightsUs = new int[]{906, 1211, 906};
  
  public static final Point puzzleCorner = new Point(106, 106);
  
  /**
   * Magnet rows swap orientation: rows 0 and 1 are 737 by 1100 and row 2 is 1100 by 737, with each
   * rectangle laid out to match.
   */
  public static final RectF[] magnetRects = new RectF[]{new RectF(40.0F, 60.0F, 695.0F, 1046.0F),
                                                        new RectF(40.0F, 60.0F, 695.0F, 1046.0F),
                                                        new RectF(60.0F, 40.0F, 1041.0F, 684.0F)};
  
  public static final int[] magnetWidths = new int[]{737, 737, 1100};
  public static final int[] magnetHeights = new int[]{1100, 1100, 737};
  
  public static final int[][] magnetMargins = {{0, 0, 0, 0, 0, 0, 0, 0},
                                               {0, 0, 0, 0, 0, 0, 0, 0},
                                               {0, 0, 0, 0, 0, 0, 0, 0}};
  
  public static final int[] magnetDrawables = new int[]{R.drawable.pcu_overlay_magnet_portrait,
                                                        R.drawable.pcu_overlay_magnet_portrait,
                                                        R.drawable.pcu_overlay_magnet_landscape};
  
  /**
   * The tile tables hold a single row, and case 31 reads row 0 whatever index is passed.
   */
  public static final RectF[] tileRects = new RectF[]{new RectF(56.0F, 62.0F, 437.0F, 440.0F)};
  
  public static final int[] tileWidths = new int[]{500};
  public static final int[] tileHeights = new int[]{506};
  
  public static final int[][] tileMargins = {{0, 0, 0, 0, 0, 0, 0, 0}};
  
  public static final int[] tileDrawables = new int[]{R.drawable.pcu_overlay_tile};
  
  /**
   * US wooden heart rectangles. Case 23 picks the rectangle, drawable and margins by country,
   * while width and height come from the shared tables.
   */
  public static final RectF[] woodenHeartRectsUs = new RectF[]{new RectF(2.0F, 100.0F, 1192.0F, 1184.0F),
                                                               new RectF(2.0F, 100.0F, 1192.0F, 1184.0F),
                                                               new RectF(2.0F, 100.0F, 1192.0F, 1184.0F)
  };
  public static final RectF[] woodenHeartRects = new RectF[]{new RectF(53.0F, 71.0F, 1217.0F, 1140.0F),
                                                             new RectF(53.0F, 71.0F, 1217.0F, 1140.0F),
                                                             new RectF(53.0F, 71.0F, 1217.0F, 1140.0F)
  };
  public static final int[][] woodenHeartMarginsUs = {{0, 0, 0, 0, 0, 0, 0, 0},
                                                      {0, 0, 0, 0, 0, 0, 0, 0},
                                                      {0, 0, 0, 0, 0, 0, 0, 0}};
  /**
   * Only the non-US wooden heart margins are non-zero; the US rows are all zeros.
   */
  public static final int[][] woodenHeartMargins = {{-8, 8, -43, -81, 107, -55, 123, 100},
                                                    {-8, 8, -43, -81, 107, -55, 123, 100},
                                                    {-8, 8, -43, -81, 107, -55, 123, 100}};
  public static final int[] woodenHeartWidths = new int[]{1242, 1242, 1242};
  public static final int[] woodenHeartHeights = new int[]{1216, 1216, 1216};
  
  public static final int[] woodenHeartDrawables = new int[]{R.drawable.pcu_overlay_woodenheart,
                                                             R.drawable.pcu_overlay_woodenheart,
                                                             R.drawable.pcu_overlay_woodenheart};
  public static final int[] woodenHeartDrawablesUs = new int[]{R.drawable.pcu_overlay_woodenheart_us,
                                                               R.drawable.pcu_overlay_woodenheart_us,
                                                               R.drawable.pcu_overlay_woodenheart_us};

  /**
   * Returns a template from the product's JSON overlays when present, or from the built-in tables
   * otherwise. On the JSON path, at least one of "horizontal" or "vertical" must be a JSON object,
   * because the chosen element is read without a null check.
   */
  public static OverlayTemplate createTemplate(SizeF size, MDProductFactory.Product product, Bitmap bitmap) {
    TemplateElement verticalElement = null;
    // optJSONObject returns null when the key is missing or its value is not an object, so a
    // product without usable overlays goes to the table path.
    if (product != null && product.json.optJSONObject("overlays") != null) {
      OverlayTemplate overlayTemplate = new OverlayTemplate();
      JSONObject overlays = product.json.optJSONObject("overlays");
      TemplateElement templateElement;
      if (overlays.optJSONObject("horizontal") != null) {
          templateElement = TemplateElement.fromJson(overlays.optJSONObject("horizontal"));
      } else {
          templateElement = null;
      }
      if (overlays.optJSONObject("vertical") != null) {
          verticalElement = TemplateElement.fromJson(overlays.optJSONObject("vertical"));
      }
      TemplateElement selectedElement;
      // A requested size wins over the bitmap. Because the test is a strict greater-than, a square
      // size such as 8 by 8 picks the vertical element, while 10 by 8 picks the horizontal one.
      if (size != null) {
          if (size.width > size.height) {
              selectedElement = templateElement;
          } else {
              selectedElement = verticalElement;
          }
      } else {
          // Without a size, the bitmap's dimensions decide the shape. When the bitmap is also
          // null, zeros go to getImageShape.
          float bitmapWidth = 0.0F;
          float bitmapHeight = 0.0F;
          if (bitmap != null) {
              bitmapWidth = bitmap.getWidth();
              bitmapHeight = bitmap.getHeight();
          }
          // The first image shape takes the horizontal overlay
          if (BitmapUtils.getImageShape(bitmapWidth, bitmapHeight).ordinal() == 0) {
              selectedElement = templateElement;
          } else {
              selectedElement = verticalElement;
          }
      }
      // Fall back to whichever overlay is present
      if (selectedElement == null) {
          if (verticalElement != null) {
              selectedElement = verticalElement;
          } else if (templateElement != null) {
              selectedElement = templateElement;
          }
      }
      // Width and height are cast to int, so a fractional value such as 1034.7 becomes 1034. The
      // margins array is the element's own instance.
      overlayTemplate.imageUrl = selectedElement.url;
      overlayTemplate.bitmap = bitmap;
      overlayTemplate.horizontalLayout = templateElement;
      overlayTemplate.verticalLayout = verticalElement;
      overlayTemplate.width = (int)selectedElement.width;
      overlayTemplate.height = (int)selectedElement.height;
      // Unlike the table path, this builds a new RectF from the element's four edges, so the
      // template owns its rectangle.
      overlayTemplate.rect = new RectF(selectedElement.left, selectedElement.top, selectedElement.right, selectedElement.bottom);
      overlayTemplate.margins = selectedElement.margins;
      return overlayTemplate;
    } 
    // Table path: a null size leaves the description null, and createUpsellTemplate then falls
    // back to row 0.
    UpsellSizeCatalog.UpsellSizeDescription upsellSizeDescription = null;
    if (size != null) {
        float width = size.width;
        float height = size.height;
        // Each dimension is truncated before multiplying, so 8.5 by 11 gives an area argument of 8
        // * 11 = 88. The "1*1" label and 105 are passed unchanged.
        upsellSizeDescription = UpsellSizeCatalog.createSizeDescription("1*1", (int)width * (int)height, (int)width, (int)height, (int)width, (int)height, 105);
    }
    // The product type comes from the UpsellManager singleton's current upsell, not from the
    // product argument.
    return createUpsellTemplate(bitmap, upsellSizeDescription, UpsellManager.getInstance().currentUpsell.productType);
  }
  
  /**
   * Passing -1 makes the four-argument overload compute the row from the photo-size check.
   */
  public static OverlayTemplate createUpsellTemplate(Bitmap bitmap, UpsellSizeCatalog.UpsellSizeDescription sizeDescription, ProductType productType) {
    return createUpsellTemplate(bitmap, sizeDescription, productType, -1);
  }
  
  /**
   * Picks a table row, then copies that row's values for the given product type into a new
   * template. A non-negative index must stay within the product's tables, which hold three rows,
   * or two for US totes and one for tiles.
   */
  public static OverlayTemplate createUpsellTemplate(Bitmap bitmap, UpsellSizeCatalog.UpsellSizeDescription sizeDescription, ProductType productType, int index) {

    OverlayTemplate overlayTemplate = new OverlayTemplate();
    // The template's bitmap ends up equal to the argument, including null.
    overlayTemplate.bitmap = null;
    int photoSizeOrdinal = 0;
    // With a bitmap, the check uses both description and bitmap. Without one, only the description
    // is used. With neither, the row defaults to 0.
    if (bitmap != null) {
      photoSizeOrdinal = PageLayout.checkPhotoSize(sizeDescription, bitmap).ordinal();
      overlayTemplate.bitmap = bitmap;
    } else if (sizeDescription != null) {
      photoSizeOrdinal = PageLayout.checkPhotoSize(sizeDescription).ordinal();
    }
    // A caller-supplied index of 0 or more overrides the computed ordinal.
    if (index < 0)
        index = photoSizeOrdinal;

    // Cases are ProductType ordinals
    switch (productType.ordinal()) {
      // Any product type not listed returns the template with only its bitmap set: no URL,
      // rectangle or margins, and a width and height left at whatever PageLayout gives by default.
      default:
          break;
      case 2:
        overlayTemplate.imageUrl = "drawable://" + easelDrawables[index];
        // The static table instance is shared rather than copied. Modifying rect or
        // margins on a template would alter every later template of this product.
        overlayTemplate.rect = easelRects[index];
        overlayTemplate.width = easelWidths[index];
        overlayTemplate.height = easelHeights[index];
        overlayTemplate.margins = easelMargins[index];
        break;
      case 16:
        overlayTemplate.imageUrl = "drawable://" + ornamentDrawables[index];
        overlayTemplate.rect = ornamentRects[index];
        overlayTemplate.width = ornamentWidths[index];
        overlayTemplate.height = ornamentHeights[index];
        overlayTemplate.margins = ornamentMargins[index];
        break;
      case 20:
        overlayTemplate.imageUrl = "drawable://" + magnetDrawables[index];
        overlayTemplate.rect = magnetRects[index];
        overlayTemplate.width = magnetWidths[index];
        overlayTemplate.height = magnetHeights[index];
        overlayTemplate.margins = magnetMargins[index];
        break;
      case 10:
        overlayTemplate.imageUrl = "drawable://" + plateDrawables[index];
        overlayTemplate.rect = plateRects[index];
        overlayTemplate.width = plateWidths[index];
        overlayTemplate.height = plateHeights[index];
        overlayTemplate.margins = plateMargins[index];
        break;
      // No drawable is assigned for the plaque, so callers receive a null imageUrl.
      case 11:
        overlayTemplate.rect = plaqueRects[index];
        overlayTemplate.width = plaqueWidths[index];
        overlayTemplate.height = plaqueHeights[index];
        overlayTemplate.margins = plaqueMargins[index];
        break;
      // Only the rectangle depends on the country here. Width, height and margins come from shared
      // tables.
      case 9:
        if (CountryCheck.isUS()) {
            overlayTemplate.rect = frameRectsUs[index];
        } else {
            overlayTemplate.rect = frameRects[index];
        }
        overlayTemplate.width = frameWidths[index];
        overlayTemplate.height = frameHeights[index];
        overlayTemplate.margins = frameMargins[index];
        break;
      case 12:
        overlayTemplate.imageUrl = "drawable://" + posterDrawables[index];
        overlayTemplate.rect = posterRects[index];
        overlayTemplate.width = posterWidths[index];
        overlayTemplate.height = posterHeights[index];
        overlayTemplate.margins = posterMargins[index];
        break;
      case 17:
        overlayTemplate.rect = largePosterRects[index];
        overlayTemplate.width = largePosterWidths[index];
        overlayTemplate.height = largePosterHeights[index];
        overlayTemplate.margins = largePosterMargins[index];
        break;
      // In the non-deluxe branch, each helper call builds fresh arrays, so this case gets new
      // RectF and margins instances rather than shared ones. Each helper checks the country on its
      // own.
      case 5:
          if (PhotoEditState.getInstance().isDeeplinkDeluxe()) {
            overlayTemplate.rect = canvasProRects[index];
            overlayTemplate.width = canvasProWidths[index];
            overlayTemplate.height = canvasProHeights[index];
            overlayTemplate.margins = canvasProMargins[index];
          } else {
            overlayTemplate.rect = sOriginalDrawableRects_Canvas()[index];
            overlayTemplate.width = sOriginalWidth_Canvas()[index];
            overlayTemplate.height = sOriginalHeight_Canvas()[index];
            overlayTemplate.margins = sOriginalMargins_Canvas()[index];
          }
        break;
      case 13:
        // CountryCheck.isUS() is read once per field, so all five reads assume the answer stays
        // the same during this case. The US tables have only rows 0 and 1.
        overlayTemplate.imageUrl = "drawable://" + (CountryCheck.isUS() ? toteDrawablesUs[index] : toteDrawablesUk[index]);
        overlayTemplate.rect = CountryCheck.isUS() ? toteRectsUs[index] : toteRectsUk[index];
        overlayTemplate.width = CountryCheck.isUS() ? toteWidthsUs[index] : toteWidthsUk[index];
        overlayTemplate.height = CountryCheck.isUS() ? toteHeightsUs[index] : toteHeightsUk[index];
        overlayTemplate.margins = CountryCheck.isUS() ? toteMarginsUs[index] : toteMarginsUk[index];
        break;
      case 18:
        overlayTemplate.imageUrl = "drawable://" + groceryDrawables[index];
        overlayTemplate.rect = groceryRects[index];
        overlayTemplate.width = groceryWidths[index];
        overlayTemplate.height = groceryHeights[index];
        overlayTemplate.margins = groceryMargins[index];
        break;
      case 19:
            // When there is no bitmap, an index of 0, whether computed or passed in, is moved to
            // row 2. For example, a null bitmap with a description whose check returns ordinal 0
            // ends up reading the landscape row 2 of the puzzle tables.
            if (null == bitmap && index == 0)
                index = 2;

        overlayTemplate.imageUrl = "drawable://" + (CountryCheck.isUS() ? puzzleDrawablesUs[index] : puzzleDrawables[index]);
        overlayTemplate.rect = CountryCheck.isUS() ? puzzleRectsUs[index] : puzzleRects[index];
        overlayTemplate.width = CountryCheck.isUS() ? puzzleWidthsUs[index] : puzzleWidths[index];
        overlayTemplate.height = CountryCheck.isUS() ? puzzleHeightsUs[index] : puzzleHeights[index];
        overlayTemplate.margins = CountryCheck.isUS() ? puzzleMarginsUs[index] : puzzleMargins[index];
        break;
      case 23:
        // The drawable, rectangle and margins follow the country, while width and height come from
        // the shared 1242 by 1216 tables.
        overlayTemplate.imageUrl = "drawable://" + (CountryCheck.isUS() ? woodenHeartDrawablesUs[index] : woodenHeartDrawables[index]);
        overlayTemplate.rect = CountryCheck.isUS() ? woodenHeartRectsUs[index] : woodenHeartRects[index];
        overlayTemplate.width = woodenHeartWidths[index];
        overlayTemplate.height = woodenHeartHeights[index];
        overlayTemplate.margins = CountryCheck.isUS() ? woodenHeartMarginsUs[index] : woodenHeartMargins[index];
        break;

      // The single tile row is used regardless of index, so the photo-size result has no effect
      // here.
      case 31:
        overlayTemplate.imageUrl = "drawable://" + tileDrawables[0];
        overlayTemplate.rect = tileRects[0];
        overlayTemplate.width = tileWidths[0];
        overlayTemplate.height = tileHeights[0];
        overlayTemplate.margins = tileMargins[0];
        break;
      // Returns early with a new template, so the bitmap set above is not carried over. Fractional
      // size values are truncated (8.9 becomes 8), and without a description the width and height
      // are 4 and 6.
      case 24: {
            // A fresh template that carries only the size
            OverlayTemplate sizeOnlyTemplate = new OverlayTemplate();
            sizeOnlyTemplate.width = null == sizeDescription ? 4 : (int)sizeDescription.width;
            sizeOnlyTemplate.height = null == sizeDescription ? 6 : (int)sizeDescription.height;
            return sizeOnlyTemplate;
      }
    }

    // Every listed case except 24 returns this instance, with its bitmap set from the argument.
    return overlayTemplate;
  }
  
  /**
   * Builds new arrays on every call. US and UK share one set and every other country gets another.
   * Row 2 is the landscape layout in both sets.
   */
  public static RectF[] sOriginalDrawableRects_Canvas() {
    return (CountryCheck.isUS() || CountryCheck.isUK())
              ? new RectF[]{
                  new RectF(267.0F, 236.0F, 934.0F, 1065.0F),
                  new RectF(267.0F, 236.0F, 934.0F, 1065.0F),
                  new RectF(164.0F, 315.0F, 994.0F, 983.0F)
              }
              :new RectF[]{
                  new RectF(122.0F, 23.0F, 497.0F, 544.0F),
                  new RectF(122.0F, 23.0F, 497.0F, 544.0F),
                  new RectF(86.0F, 41.0F, 652.0F, 491.0F)
              };
  }
  
  /**
   * Heights for the non-deluxe canvas. Paired with sOriginalWidth_Canvas, US and UK give 1100 by
   * 1300 for every row, and other countries give 600 by 560, or 650 by 522 in row 2.
   */
  public static int[] sOriginalHeight_Canvas() {
    return (CountryCheck.isUS() || CountryCheck.isUK())
            ? new int[]{1300, 1300, 1300}
            : new int[]{560,  560,  522};
  }
  
  /**
   * Margin rows for the non-deluxe canvas. Rows 0 and 1 match and row 2 differs in both country
   * sets, and each call returns new arrays.
   */
  public static int[][] sOriginalMargins_Canvas() {
    return (CountryCheck.isUS() || CountryCheck.isUK())
            ? new int[][]{{0, 0, -67, 25, -67, -30, 0, 0}, {0, 0, -67, 25, -67, -30, 0, 0}, {0, 0, -14, 34, -10, -37, 0, 0}}
            :new int[][]{{0, 0, -44,  0, -44, -30, 0, 0}, {0, 0, -44,  0, -44, -30, 0, 0}, {0, 0, -76, 0, -76, -21, 0, 0}};
  }
  
  /**
   * Widths for the non-deluxe canvas, read at the same row as the height, rectangle and margins
   * helpers so that the four values describe one layout.
   */
  public static int[] sOriginalWidth_Canvas() {
    return (CountryCheck.isUS() || CountryCheck.isUK())
            ? new int[]{1100, 1100, 1100}
            : new int[]{600,  600,  650};
  }
}
