/*
 * Feeds a RecyclerView list of fonts, with one extra spacer row after the last font. Each font
 * becomes either a text row drawn in its own typeface, or a preview row that shows an image or,
 * when no image path is set, the family name. View types tie the three row kinds together:
 * getItemViewType picks 0, 1 or 2, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills it by holder class. The public selectedIndex is shared with the holders'
 * click handlers. Those handlers move it and refresh rows, so the selected row binds with a gray
 * background.
 */
package app.font;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.colors.BitmapUtils;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.font2.FontConfig;
import app.imageloading2.ImageLoader;
import app.drawer.DispatchingClickListener;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.CustomizerMenuView;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragmentHolder;

import java.util.ArrayList;

public final class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter position of the selected font. The value -1 matches no position, so no row is gray.
     * Click handlers write to it directly.
     */
    public int selectedIndex = -1;
    public final ArrayList<FontConfig> fonts = new ArrayList<>();
    /**
     * Receives font choices. The text-row click casts it to EditMessageFragmentHolder, so a
     * listener of any other class fails there.
     */
    public final CustomizerMenuView.CustomizerClickListener menuListener;

    public FontAdapter(CustomizerMenuView.CustomizerClickListener listener) {
        this.menuListener = listener;
    }

    @Override
    public final int getItemCount() {
        // The extra row is the spacer, so an empty list still shows one row. With 3 fonts,
        // positions 0 to 2 are fonts and 3 is the spacer.
        return fonts.size() + 1;
    }

    /**
     * Empty row shown after the last font.
     */
    public static final class SpacerHolder extends RecyclerView.ViewHolder {
        private static final int VIEW_TYPE = 1;

        public SpacerHolder(@NonNull ViewGroup parent) {
            // A bare TextView with no text or listener. onBindViewHolder returns early for it, so
            // it only adds 20dp of blank height.
            super(new TextView(parent.getContext()));
            ((TextView) this.itemView).setMinHeight(ScreenUtils.dp2px(20));
        }
    }


    @Override
    public final int getItemViewType(int position) {
        // This check must come before fonts.get, which would throw for the spacer position.
        if (position == fonts.size()) {
            return SpacerHolder.VIEW_TYPE;
        }
        FontConfig font = fonts.get(position);
        return font.isRealScript() ? FontPreviewHolder.VIEW_TYPE_IMAGE : FontTextHolder.VIEW_TYPE_TEXT;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SpacerHolder) {
            // Returning here keeps fonts.get(position) from running on the spacer position, which
            // is one past the end of the list.
            return;
        }

        FontConfig font = fonts.get(position);
        boolean selected = (selectedIndex == position);
        if (holder instanceof FontTextHolder) {
            FontTextHolder textHolder = (FontTextHolder) holder;
            // Stores the bound font so the click handler reports the font shown now, not one from
            // before the holder was recycled.
            textHolder.font = font;

            TextView tvFont = textHolder.label;
            tvFont.setText(font.fontName);
            Typeface typeface = font.getTypeface();
            tvFont.setTypeface(typeface);

            // Both branches set a color because holders are reused. Without the else, a recycled
            // row would keep the gray of an earlier selected font.
            if (selected) {
                holder.itemView.setBackgroundColor(AppState.getResource().getColor(R.color.gray_dc));
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

        } else if (holder instanceof FontPreviewHolder) {
            FontPreviewHolder previewHolder = (FontPreviewHolder) holder;
            previewHolder.font = font;

            // TextUtils.isEmpty covers both null and empty. Either case falls back to showing
            // fontFamily as text.
            if (TextUtils.isEmpty(font.shadowColorName)) {
                previewHolder.previewImage.setVisibility(ImageView.GONE);
                previewHolder.fontName.setVisibility(TextView.VISIBLE);
                previewHolder.fontName.setText(font.fontFamily);
            } else {
                previewHolder.previewImage.setVisibility(ImageView.VISIBLE);
                previewHolder.fontName.setVisibility(TextView.GONE);
                ImageLoader.getInstance().displayImageWithOptions(
                        font.shadowColorName,
                        previewHolder.previewImage,
                        BitmapUtils.getThumbnailDisplayOptions(false)
                );

                // scale the 72px preview image to 48dp
                int size = ScreenUtils.dp2px(48);
                int imgSize = 72;
                // The float cast avoids integer division. If dp2px(48) returns 96, the ratio is
                // 96/72 = 1.33, where int math would give 1.
                float ratio = size / (float) imgSize;

                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postScale(ratio, ratio);
                previewHolder.previewImage.setImageMatrix(matrix);
                // Clears any text a recycled holder may still hold.
                previewHolder.fontName.setText(null);
            }

            if (selected) {
                holder.itemView.setBackgroundColor(AppState.getResource().getColor(R.color.gray_dc));
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is the spacer and 2 is the preview. Any other value, including 0, gets a text
        // holder.
        if (viewType == SpacerHolder.VIEW_TYPE) {
            return new SpacerHolder(parent);
        }
        if (viewType == FontPreviewHolder.VIEW_TYPE_IMAGE) {
            return new FontPreviewHolder(parent, FontAdapter.this);
        } else {
            return new FontTextHolder(parent, FontAdapter.this);
        }
    }

    /**
     * for fonts shown as text
     */
    public static final class FontTextHolder extends RecyclerView.ViewHolder {
        private static final int VIEW_TYPE_TEXT = 0;

        public final TextView label;
        public FontConfig font;

        public FontTextHolder(@NonNull ViewGroup parent, @NonNull final FontAdapter adapter) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.md_item_font_selection, parent, false));

            label = itemView.findViewById(R.id.tvFontSelection);
            label.setOnClickListener(v -> {
                // As on a preview row: the old and the new row are refreshed, and a non-null font
                // goes to the menu listener.
                int previousIndex = adapter.selectedIndex;
                adapter.selectedIndex = getBindingAdapterPosition();
                adapter.notifyItemChanged(previousIndex);
                adapter.notifyItemChanged(adapter.selectedIndex);
                if (font != null) {
                    ((EditMessageFragmentHolder) adapter.menuListener).onFontSelected(font);
                }
            });
        }
    }

    /**
     * for fonts shown as a preview image
     */
    public static final class FontPreviewHolder extends RecyclerView.ViewHolder {
        private static final int VIEW_TYPE_IMAGE = 2;

        public final ImageView previewImage;
        public final TextView fontName;

        public FontConfig font = null;

        public FontPreviewHolder(@NonNull ViewGroup parent, @NonNull final FontAdapter adapter) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.md_item_rs_font_selection, parent, false));

            previewImage = itemView.findViewById(R.id.iv_font);
            fontName = itemView.findViewById(R.id.fontName);
            // The whole row is clickable, unlike the text row where only the label listens. The
            // click goes through DispatchingClickListener with this holder and the adapter.
            itemView.setOnClickListener(new DispatchingClickListener(6, this, adapter));
        }
    }
}
