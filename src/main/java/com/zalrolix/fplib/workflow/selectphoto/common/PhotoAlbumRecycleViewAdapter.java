/*
 * Feeds a RecyclerView grid with one source's albums followed by its photos. Adapter positions
 * from 0 up to the album count are albums, and each later position maps to photo index position
 * minus album count. Callers fill it through setAlbumList and setPhotoList or the deduplicating
 * AddAlbum and AddPhoto, and set the cell size with setupImageSize; each of these calls a
 * RecyclerView notify method. getItemViewType picks a cell kind from the source and the position,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder hands each
 * holder its album or photo and a size. For Google Photos showing only albums, one extra
 * disconnect row follows the albums.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.context.AppController;
import app.log.Logger;
import app.display.ScreenUtils;

public class PhotoAlbumRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // variables

    public static final int ITEM_TYPE_LOCAL_PHOTO   = 0;
    public static final int ITEM_TYPE_LOCAL_ALBUM   = 1;
    public static final int ITEM_TYPE_ONLINE_PHOTO  = 2;
    public static final int ITEM_TYPE_ONLEIN_ALBUM  = 3;
    public static final int ITEM_TYPE_FACEBOOK_ALBUM= 4;
    public static final int ITEM_TYPE_DATE_TITLE    = 5;
    public static final int ITEM_TYPE_SHUTTER_STOCK = 6;
    public static final int ITEM_TYPE_GOOGLE_DISCONNECT = 7;

    /**
     * Handed to the local photo, online photo, date-title and disconnect holders when they are
     * created.
     */
    public SelectPhotoMainFragment parentActivity = null;
    /**
     * Decides album sorting, each cell's view type and whether getItemCount adds the disconnect
     * row; it is set only in the constructor.
     */
    public Source mSource = Source.Unknown;


    public ArrayList<Album> mAlbumList = new ArrayList<>();
    public ArrayList<Photo> mPhotoList = new ArrayList<>();

    /**
     * Cell size in pixels, 0 until setupImageSize is called; album and date-title holders are
     * given half of each side.
     */
    public int mImageWidth;
    public int mImageHeight;


    private static final String TAG = "PhotoAlbumRecycleViewAdapter";

    // methods

    public PhotoAlbumRecycleViewAdapter(SelectPhotoMainFragment acti, Source source) {
        mImageWidth = 0;
        mImageHeight = 0;
        parentActivity = acti;
        mSource = source;
    }

    // Replaces each digit with a letter so that names sort by letters rather than digits
    private String setAlbumSortName(@NonNull Album album) {
        // The result is cached in album.sortName, so the comparator builds it at most once per
        // album while that cached value stays non-empty.
        String sortName = album.name;
        String temp;
        for(int n=0; n<10; n++) {
            temp = "" + n;
            sortName = sortName.replace("" + n, "" + (char)('R' + temp.charAt(0)));
        }
        album.sortName = sortName;
        return sortName;
    }

    private void sortAlbumList() {
        // Only Local and Dropbox album lists are reordered; other sources keep the order in which
        // albums were added.
        if (mSource == Source.Local || mSource == Source.Dropbox) {
            Collections.sort(mAlbumList, new Comparator<Album>() {
                @Override
                public int compare(Album left, Album right) {
                    // Google auto-backup albums go first, so an auto-backup album named "Z" sorts
                    // before a plain album named "A".
                    if (left.isAutoBackupOfGoogle && !right.isAutoBackupOfGoogle) {
                        return -1;
                    } else if (!left.isAutoBackupOfGoogle && right.isAutoBackupOfGoogle) {
                        return 1;
                    } else {
                        // Albums with an empty name go to the end, and two such albums compare
                        // equal.
                        if (TextUtils.isEmpty(left.name)) return TextUtils.isEmpty(right.name) ? 0 : 1;
                        if (TextUtils.isEmpty(right.name)) return -1;

                        String leftName = left.sortName;
                        if (TextUtils.isEmpty(leftName)) {
                            leftName = setAlbumSortName(left);
                        }

                        String rightName = right.sortName;
                        if (TextUtils.isEmpty(rightName)) {
                            rightName = setAlbumSortName(right);
                        }

                        // Upper-casing both cached sort names makes the name comparison ignore
                        // case.
                        return leftName.toUpperCase().compareTo(rightName.toUpperCase());
                    }
                }
            });
        }
    }

    public void AddPhoto(Photo photo) {
        boolean exit = false;
        int i = 0;
        // Google Photos ids are matched ignoring case and ids from every other source
        // case-sensitively; both checks also require the same source.
        if (photo.from == Source.Picasa) {
            for(Photo item: mPhotoList) {
                if(item.from == photo.from && item.id.compareToIgnoreCase(photo.id)== 0) {
                    // skip duplicated photo
                    exit = true;
                    break;
                }
                i++;
            }
        }
        else {
            for(Photo item: mPhotoList) {
                // Stored ids must be non-null here, because compareTo is called on them.
                if(item.id.compareTo(photo.id) == 0 && item.from == photo.from) {
                    exit = true;
                    break;
                }
                i++;
            }
        }

        if (!exit) {
            // A new photo goes to the end and the whole grid is refreshed.
            mPhotoList.add(mPhotoList.size(), photo);
            notifyDataSetChanged();
        }
        else {
            // On a duplicate the stored photo is kept and i is its index in the photo list, so its
            // row is i plus the album count; with 3 albums and a match at index 2, row 5 is
            // redrawn.
            notifyItemChanged(i + mAlbumList.size());
        }
    }

    public void AddAlbum(Album album) {
        boolean exit = false;
        for(Album item: mAlbumList) {
            // Stored albums with an empty id or path never count as duplicates.
            if (!TextUtils.isEmpty(item.id) && !TextUtils.isEmpty(item.path)) {
                // A duplicate needs the same id and path, both compared ignoring case, and the
                // same source; it is dropped without any refresh.
                if (item.id.compareToIgnoreCase(album.id) == 0 &&
                        item.from == album.from &&
                        item.path.compareToIgnoreCase(album.path) == 0) {
                    // skip duplicated
                    exit = true;
                    break;
                }
            }
        }

        if (!exit) {
            mAlbumList.add(mAlbumList.size(), album);
            // The list is re-sorted after each add, so a new album's row follows the sort rather
            // than the order of adding.
            sortAlbumList();
            notifyDataSetChanged();
        }
    }

    public void setAlbumList(List<Album> albumList) {
        mAlbumList.clear();
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // show only after it is set again.
        mAlbumList.addAll(albumList);
        sortAlbumList();
        notifyDataSetChanged();
    }

    public void setPhotoList(List<Photo> photoList) {
        mPhotoList.clear();
        mPhotoList.addAll(photoList);
        notifyDataSetChanged();
    }

    public void setupImageSize(int width, int height) {
        // The full refresh is skipped when the size has not changed.
        if(mImageWidth != width || mImageHeight != height) {
            mImageWidth = width;
            mImageHeight = height;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When this holds, the position equal to the album count is the extra row added by
        // getItemCount; with 3 albums, positions 0 to 2 are albums and 3 is the disconnect row.
        if (mSource == Source.Picasa && isInGooglePhotoAlbumsView() && position == mAlbumList.size() ) {
            return ITEM_TYPE_GOOGLE_DISCONNECT;
        }
        else if(mSource == Source.Dropbox || mSource == Source.DropboxListAll) {
            if(position < mAlbumList.size())
                return ITEM_TYPE_ONLEIN_ALBUM;
            else
                return ITEM_TYPE_ONLINE_PHOTO;
        }
        else if(position < mAlbumList.size()) {
            // Facebook has its own album cell; Local, Google Photos, Snapfish and JallaTor use the
            // local album cell; any other source uses the online album cell.
            if(mSource == Source.Facebook )
                return ITEM_TYPE_FACEBOOK_ALBUM;
            else if(mSource == Source.Local || mSource == Source.Picasa
                || mSource == Source.SnapFish || mSource == Source.JallaTor)
                return ITEM_TYPE_LOCAL_ALBUM;
            else
                return ITEM_TYPE_ONLEIN_ALBUM;
        }
        else
        {
            // Photo positions use the local photo cell only for the Local source.
            if(mSource == Source.Local) {
                return ITEM_TYPE_LOCAL_PHOTO;
            }
            else
                return ITEM_TYPE_ONLINE_PHOTO;
        }
    }

    private boolean isInGooglePhotoAlbumsView() {
        // True when albums are listed but no photos are loaded.
        return mAlbumList.size() > 0 && mPhotoList.size() <= 0;
    }

    @Override
    public int getItemCount() {
        if (mSource == Source.Picasa && isInGooglePhotoAlbumsView()) {
            return mAlbumList.size() + mPhotoList.size() + 1;
        }
        else {
            return mAlbumList.size() + mPhotoList.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        Logger.d(TAG, "onCreateViewHolder viewType:" + viewType);

        switch (viewType) {
            case ITEM_TYPE_LOCAL_PHOTO:
                view = LayoutInflater.from(context).inflate(R.layout.fplib_layout_photo_cell, viewGroup, false);
                viewHolder = new LocalPhotoViewHolder(view, parentActivity);
                break;
            case ITEM_TYPE_LOCAL_ALBUM:
                view = LayoutInflater.from(context).inflate(R.layout.fplib_layout_album_cell, viewGroup, false);
                viewHolder = new AlbumViewHolder(view, true);
                break;
            case ITEM_TYPE_ONLINE_PHOTO:
                view = LayoutInflater.from(context).inflate(R.layout.fplib_layout_photo_cell, viewGroup, false);
                viewHolder = new OnlinePhotoViewHolder(view, parentActivity);
                break;
            case ITEM_TYPE_ONLEIN_ALBUM:
                view = LayoutInflater.from(context).inflate(R.layout.fplib_layout_album_cell, viewGroup, false);
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                lp.width = GridLayoutManager.LayoutParams.MATCH_PARENT;
                // Online album cells span the row and are half the image height plus 5 dp tall;
                // with mImageHeight 400 that is 200 px plus 5 dp. The height is read only at
                // creation, so holders made before a later setupImageSize keep the older height.
                lp.height = mImageHeight / 2 + ScreenUtils.dipToPixels(AppController.getInstance().appContext, 5.0F);
                view.setLayoutParams(lp);
                viewHolder = new DriveAlbumViewHolder(view, false);
                break;
            case ITEM_TYPE_FACEBOOK_ALBUM:
                view = LayoutInflater.from(context).inflate(R.layout.fplib_layout_album_cell, viewGroup, false);
                viewHolder = new FacebookAlbumViewHolder(view, false);
                break;
            case ITEM_TYPE_DATE_TITLE:
                view = LayoutInflater.from(context).inflate(R.layout.fplib_layout_datetitle_cell, viewGroup, false);
                viewHolder = new DateTitleViewHolder(view, false, parentActivity);
                break;
            case ITEM_TYPE_SHUTTER_STOCK:
            // The shutter-stock type and any unlisted view type fall back to the local photo cell.
            default:
                view = LayoutInflater.from(context).inflate(R.layout.fplib_layout_photo_cell, viewGroup, false);
                viewHolder = new LocalPhotoViewHolder(view, parentActivity);
                break;
            case ITEM_TYPE_GOOGLE_DISCONNECT:
                view = LayoutInflater.from(context).inflate(R.layout.fplib_layout_google_disconnect, viewGroup, false);
                ViewGroup layout = view.findViewById(R.id.google_disconnect_layout);
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                Size size = ScreenUtils.getScreenSize(context);
                // The width is the shorter screen side, so the panel keeps the same width in
                // portrait and landscape.
                params.width = (size.getWidth() > size.getHeight()) ? size.getHeight () : size.getWidth();
                layout.setLayoutParams(params);
                viewHolder = new GoogleDisconnectViewHolder(view, parentActivity);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        getItemViewType(position);

        // Dispatch goes by holder class, not by view type. Photo and date-title holders read
        // mPhotoList at position minus album count, and album holders read mAlbumList at position.
        // A disconnect holder matches no branch and gets no data.
        if (viewholder instanceof LocalPhotoViewHolder) {
            Logger.d(TAG, "onBindViewHolder at position: " + position);
            LocalPhotoViewHolder photoViewHandler = (LocalPhotoViewHolder)viewholder;
            photoViewHandler.setupImageSize(mImageWidth, mImageHeight);
            photoViewHandler.BinderCustomViewHolder(mPhotoList.get(position - mAlbumList.size()));// photo item
        } else if (viewholder instanceof OnlinePhotoViewHolder) {
            OnlinePhotoViewHolder photoViewHandler = (OnlinePhotoViewHolder)viewholder;
            photoViewHandler.setupImageSize(mImageWidth, mImageHeight);
            photoViewHandler.BinderCustomViewHolder(mPhotoList.get(position - mAlbumList.size()));// photo item
        } else if (viewholder instanceof DriveAlbumViewHolder) {
            DriveAlbumViewHolder albumViewHolder = (DriveAlbumViewHolder) viewholder;
            albumViewHolder.setupImageSize(mImageWidth / 2, mImageHeight / 2);
            albumViewHolder.BinderCustomViewHolder(mAlbumList.get(position));//album item
        } else if (viewholder instanceof AlbumViewHolder || viewholder instanceof FacebookAlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder)viewholder;
            // With the app-wide enabled flag set, album covers get half the cell width and height;
            // otherwise they get the full cell size.
            if (AppController.getInstance().enabled) {
                albumViewHolder.setupImageSize(mImageWidth / 2, mImageHeight / 2);// one fourth
            } else {
                albumViewHolder.setupImageSize(mImageWidth, mImageHeight);
            }

            albumViewHolder.BinderCustomViewHolder(mAlbumList.get(position));//album item
        } else if (viewholder instanceof DateTitleViewHolder) {
            DateTitleViewHolder dateViewHolder = (DateTitleViewHolder) viewholder;
            dateViewHolder.setupImageSize(mImageWidth / 2, mImageHeight / 2);
            dateViewHolder.BinderCustomViewHolder(mPhotoList.get(position - mAlbumList.size()));// photo item
        }

    }

    /**
     * Source and cell size are kept; only the two lists are emptied before the grid refreshes.
     */
    public void clear() {
        if (mAlbumList != null) {
            mAlbumList.clear();
        }

        if (mPhotoList != null) {
            mPhotoList.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Matches by id alone, case-sensitively and regardless of source, and returns the first match
     * as an adapter position; photo index 1 with 4 albums gives 5. It returns -1 when no photo
     * matches.
     */
    public int getPositionFromPhoto(Photo photo){
        for(int i=0; i<getPhotoCount(); i++){
            if(mPhotoList.get(i).id.equals(photo.id)){
                return i+getAlbumCount();
            }
        }
        return -1;
    }

    public int getAlbumCount() {
        return mAlbumList!= null ?mAlbumList.size():0;
    }

    public Photo getItem(int position) {
        // Albums come back as Photo because Album is assignable to Photo. Negative positions and
        // positions past both lists, such as the disconnect row, give null.
        if (position < 0) return null;

        // Album's position
        if (position >= 0 && position < mAlbumList.size()) return mAlbumList.get(position);

        // Photo's position
        position -= mAlbumList.size();
        if (position >= 0 && position < mPhotoList.size()) return mPhotoList.get(position);

        return null;
    }

    public int getPhotoCount() {
        return mPhotoList!= null ? mPhotoList.size():0;
    }

    /**
     * Returns the adapter's live list, not a copy; changes made through it reach the grid only
     * after a notify call.
     */
    @NonNull
    public ArrayList<Photo> getPhotoList() {
        return mPhotoList;
    }

    /**
     * Redraws the row of the first photo whose id matches ignoring case. Photos with empty ids are
     * skipped, and nothing happens when no photo matches.
     */
    public void invalidateDateTitle(String id){
        for(int i=0; i<mPhotoList.size(); i++){
            Photo photo = mPhotoList.get(i);
            if(!TextUtils.isEmpty(photo.id) && photo.id.equalsIgnoreCase(id)){
                notifyItemChanged(i + mAlbumList.size());
                return;
            }
        }
    }

}
