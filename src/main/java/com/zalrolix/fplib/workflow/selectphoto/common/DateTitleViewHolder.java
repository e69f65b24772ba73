/*
 * Binds a date header row: it writes the header's text and, unless the fragment is in
 * single-select or recent mode, shows a checkbox icon that is checked only when every photo under
 * that date is selected. Mode and selection state are read from the fragment given at construction
 * on each call to BinderCustomViewHolder, so the icon follows the fragment's current selection.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fpuk.R;

import androidx.core.graphics.drawable.DrawableCompat;

import app.context.AppController;

import app.log.Logger;

public class DateTitleViewHolder extends RecyclerView.ViewHolder implements IBinderCustomViewHolder {
    private static final String TAG = "DateTitleViewHolder";

    /**
     * Set only through setupImageSize.
     */
    public int width; // holder width.
    public int height; // holder height.

    public SelectPhotoMainFragment parentActivity;

    /**
     * DrawableCompat.wrap makes the tint list apply on all API levels; callers must use the
     * returned wrapper, not the drawable they passed in.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * The fragment is kept so that each bind can query the selection mode and which dates are
     * fully selected.
     */
    public DateTitleViewHolder(View view, boolean padding, SelectPhotoMainFragment activity) {
        super(view);
        parentActivity = activity;
    }

    @Override
    public void BinderCustomViewHolder (Object data){
        try {
            // Data that is not a Photo throws here; the catch below logs it and leaves the row
            // unbound.
            Photo dateTitle = (Photo)data;

            TextView dateTitleTextView = itemView.findViewById(R.id.date_title);

            // With an empty id the text is not touched, so a recycled row keeps its earlier title.
            if( dateTitle != null && ! TextUtils.isEmpty(dateTitle.id) ){
                dateTitleTextView.setText( dateTitle.id );
            }

            ImageView imageSelectIcon = itemView.findViewById(R.id.date_select_status);
            // Hides the checkbox and sets the left padding to 4 px, so the title is not indented
            // where the icon was.
            if (parentActivity.isSingleSelectMode() || parentActivity.isRecentMode()){
                imageSelectIcon.setVisibility(View.GONE);
                dateTitleTextView.setPadding(4,dateTitleTextView.getPaddingTop(),dateTitleTextView.getPaddingRight(),dateTitleTextView.getPaddingBottom());
            }else{
                // Without a date key there is nothing to look up, so the icon keeps whatever it
                // last showed.
                if( TextUtils.isEmpty(dateTitle.dateTitle) ){
                    return;
                }

                if( !parentActivity.isAllSameDateTileSelected(dateTitle.dateTitle) ){
                    // Clears any background from an earlier checked state before the gray empty
                    // circle is shown.
                    imageSelectIcon.setBackgroundResource(0);
                    imageSelectIcon.setImageResource(R.drawable.ic_checkbox_circle_white);
                    imageSelectIcon.setImageDrawable(tintDrawable( imageSelectIcon.getDrawable() , AppController.getInstance().appContext.getResources().getColorStateList( R.color.clrGray ) ));
                }else{
                    imageSelectIcon.setImageResource(R.drawable.ic_checkbox_marked_blue);
                }
            }
        }catch (Exception e){
            // Any failure during binding is logged and swallowed, so a bad row never stops the
            // list.
            Logger.e(TAG, e.toString());
        }
    }

    public void setupImageSize(int imageWidth, int imageHeight) {
        width = imageWidth;
        height = imageHeight;
    }

}
