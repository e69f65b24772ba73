/*
 * Binds a folder cell for a drive album with a static folder icon and no remote cover load. The
 * spinner is hidden, the count is hidden, and the title shows only the last path segment of the
 * album name.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrolix.fpuk.R;

public class DriveAlbumViewHolder extends AlbumViewHolder {
    public DriveAlbumViewHolder(View view, boolean padding) {
        super(view, padding);
    }

    @Override
    public void BinderCustomViewHolder (Object data){

        // 设置进度条状态为不可见
        ProgressBar pb = itemView.findViewById(R.id.loading);
        // No cover image is loaded here, so the spinner stays hidden.
        if(pb != null){
            pb.setVisibility(View.INVISIBLE);
        }

        // Null data leaves the cell with only the spinner hidden.
        if(data == null) return;

        Album album = (Album)data;

        // Album标题，去掉路径。
        View texLayout = itemView.findViewById(R.id.text_layout);
        if(texLayout != null) {
            TextView textView = texLayout.findViewById(R.id.albumTitle);

            TextView textViewCount = itemView.findViewById(R.id.albumCount);

            // This cell never shows an item count.
            textViewCount.setVisibility(View.GONE);

            textViewCount.setVisibility(View.GONE);

            if (textView != null) {
                String albumName = null;

                if(album.name != null){
                    // Keeps the text after the last slash: "Shared/Trips" becomes "Trips", and a
                    // name with no slash is used as it is. A null name leaves the title null.
                    int slash = album.name.lastIndexOf("/");
                    if (slash != -1) {
                        albumName = album.name.substring(slash + 1, album.name.length());
                    } else {
                        albumName = album.name;
                    }
                }

                textView.setText( albumName );
                textView.setVisibility(View.VISIBLE);
            }
        }

        ImageView vwImg = itemView.findViewById(R.id.albumCover);

        if(vwImg != null) {
            // The album is stored as the tag so that other code can tell which album the cover
            // belongs to.
            vwImg.setTag(album);
            // Sized from this holder's width and height, which must be set before binding.
            vwImg.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            vwImg.setImageResource(R.drawable.folder);
            vwImg.setVisibility(View.VISIBLE);
        }
    }
}
