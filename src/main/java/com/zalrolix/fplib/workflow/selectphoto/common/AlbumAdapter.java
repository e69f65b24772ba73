/*
 * Fills album grid cells from the adapter's Album list. setupImageSize stores a cell size and asks
 * the grid to redraw, and getView then applies that size to each cell it binds, reusing recycled
 * cells.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrolix.fpuk.R;

/** Grid adapter of albums: one folder cell per Album (title and, if showCount, photo count), sized by setupImageSize. */
public class AlbumAdapter extends ArrayAdapter<Album> {

    protected int width;
    protected int height;
    protected final boolean showCount;

    public AlbumAdapter(Context context, boolean showCount) {
        super(context, 0);
        this.showCount = showCount;
    }

    public void setupImageSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Redraws the cells already on screen so they pick up the new size.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(getContext()).inflate(R.layout.fplib_layout_album_cell, parent, false);
        }
        // Until setupImageSize gives a positive width and height, cells keep the size from their
        // layout file.
        if (width > 0 && height > 0) {
            cell.setLayoutParams(new AbsListView.LayoutParams(width, height));
        }
        Album album = getItem(position);
        TextView title = cell.findViewById(R.id.albumTitle);
        if (title != null) {
            title.setText(album.name);
        }
        TextView count = cell.findViewById(R.id.albumCount);
        if (count != null) {
            count.setText(String.valueOf(album.count));
            // INVISIBLE rather than GONE, so the count still takes its space and cells with a
            // hidden count lay out like the others.
            count.setVisibility(showCount ? View.VISIBLE : View.INVISIBLE);
        }
        return cell;
    }
}
