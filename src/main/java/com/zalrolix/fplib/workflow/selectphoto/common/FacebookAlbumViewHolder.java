/*
 * Binds an album cell whose cover comes from Facebook. When the album already has a path, the
 * cover loads directly. Otherwise the cover URL is first fetched with a Graph API request: the
 * profile picture for the "me" album, or the picture field of the cover photo for other albums.
 * The request's callback stores the URL on the album and loads it. Because the requests and image
 * loads finish later, the callbacks compare the image view's tag with the album before touching
 * the cell, so a recycled holder is not overwritten.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.zalrolix.fpuk.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

public class FacebookAlbumViewHolder extends AlbumViewHolder {
    public FacebookAlbumViewHolder(View view, boolean padding) {
        super(view, padding);
    }

    @Override
    public void BinderCustomViewHolder (Object data){

        // 设置进度条状态为不可见
        final ProgressBar pb = itemView.findViewById(R.id.loading);
        if(pb != null){
            // Hidden at first; it is shown again only while a cover is being fetched or loaded.
            pb.setVisibility(View.INVISIBLE);
        }

        if(data == null) return;

        final Album album = (Album)data;

        // Album标题，去掉路径。
        View texLayout = itemView.findViewById(R.id.text_layout);
        if(texLayout != null) {
            TextView textView = texLayout.findViewById(R.id.albumTitle);

            TextView textViewCount = itemView.findViewById(R.id.albumCount);

            // The count is written only when it is positive. Otherwise the text is cleared.
            if (textViewCount != null) {
                textViewCount.setText( album.count > 0 ? String.valueOf( album.count ) : "" );
            }

            // An empty name leaves the title text as it was.
            if (textView != null && ! TextUtils.isEmpty(album.name)) {
                String albumName = null;

                // 如果Album名称中包含"/"则取最后一个"/"后面的子串为名称。
                if (album.name.lastIndexOf("/") != -1 && ! TextUtils.isEmpty(album.name)) {
                    albumName = album.name.substring(album.name.lastIndexOf("/") + 1, album.name.length());
                } else {
                    albumName = album.name;
                }

                textView.setText( albumName );
                textView.setVisibility(View.VISIBLE);
            }
        }

        final ImageView vwImg = itemView.findViewById(R.id.albumCover);

        if(vwImg != null) {
            // The tag is what every later callback compares against to decide whether this holder
            // still shows this album.
            vwImg.setTag(album);
            vwImg.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

            vwImg.setVisibility(View.VISIBLE);

            // One listener is shared by the direct load and by both Graph callbacks, so the
            // spinner and text updates behave the same on every path.
            final ImageLoadListener imageLoadingListener = new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    pb.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(null);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    pb.setVisibility(View.GONE);
                    // The cell is taken as the grandparent of the cover image, and its text layout
                    // is made visible once a cover is shown.
                    View cell = (View)view.getParent().getParent();
                    View texLayout = cell.findViewById(R.id.text_layout);

                    texLayout.setVisibility(View.VISIBLE);

                    TextView textView = texLayout.findViewById(R.id.albumTitle);
                    TextView textViewCount = cell.findViewById(R.id.albumCount);

                    Album album = (Album)view.getTag();
                    // Title and count are rewritten only when the loaded URI is still this album's
                    // path. With no slash, lastIndexOf gives -1 and substring(0) keeps the whole
                    // name.
                    if(album != null && album.path != null && album.path.equals(imageUri)){
                        textView.setText(album.name == null ? null : album.name.substring(album.name.lastIndexOf("/") + 1));
                        textViewCount.setText(String.valueOf(album.count));
                    }
                }
            };

            // A known path skips the Graph request; an empty or null path needs the cover URL
            // fetched first.
            if(album.path != null && album.path.length() > 0){
                this.loadImageByPath(options, album.path, vwImg, imageLoadingListener);
            }else{
                pb.setVisibility(View.VISIBLE);
                vwImg.setImageBitmap(null);

                // Empty albums have no cover to look up.
                if (album._hasPhotos == false && album.count == 0) {
                    pb.setVisibility(View.INVISIBLE);
                    return;
                }

                String token = AccessToken.getCurrentAccessToken() != null
                        ? AccessToken.getCurrentAccessToken().getToken() : null;
                if (token != null) {
                    // For the "me" album, redirect=false makes the endpoint return JSON with
                    // data.url instead of the image itself.
                    if(album.id.equals("me")){
                        Bundle params = new Bundle();
                        params.putString("fields", "url");
                        params.putString("type","large");
                        params.putString("redirect","false");
                        GraphRequest request = GraphRequest.newGraphPathRequest(
                                AccessToken.getCurrentAccessToken(),
                                "me/picture",
                                new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        JSONObject obj = response.getJSONObject();
                                        if(obj == null){
                                            // Without a JSON body the path falls back to a bundled
                                            // drawable URI, so the cover is never left empty.
                                            album.path = "drawable://2131232302";
                                        }else{
                                            try {
                                                String url = obj.getJSONObject("data").getString("url");
                                                album.path = url;
                                            } catch (JSONException e) {
                                                album.path = "drawable://2131232302";
                                                e.printStackTrace();
                                            }
                                        }
                                        // thumbPath mirrors path, and the checks below use it to
                                        // decide whether to hide the spinner.
                                        album.thumbPath = album.path;

                                        // The response arrives asynchronously; the cover is loaded
                                        // only if the image view is still tagged with this album.
                                        if(album != null && vwImg.getTag().equals( album) && album.path != null && album.path.length() > 0){
                                            FacebookAlbumViewHolder.this.loadImageByPath(options, album.path, vwImg, imageLoadingListener);
                                        }else if(album == null || (album != null && vwImg.getTag().equals( album ) && album.thumbPath == null)){
                                            pb.setVisibility(View.GONE);
                                        }
                                    }
                                }
                        );

                        // Params will never be null
                        request.setParameters(params);
                        // The callback runs after this method has returned, possibly after the
                        // holder has been rebound.
                        request.executeAsync();
                    }else{
                        Bundle params = new Bundle();
                        // Other albums ask for the picture field of their cover photo's node,
                        // found by coverPhotoID.
                        params.putString("fields", "picture");

                        GraphRequest request = GraphRequest.newGraphPathRequest(
                                AccessToken.getCurrentAccessToken(),
                                album.coverPhotoID,
                                new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        JSONObject obj = response.getJSONObject();

                                        // path is replaced only by a non-empty picture URL;
                                        // otherwise the album keeps its earlier path.
                                        if (obj != null && !TextUtils.isEmpty(obj.optString("picture"))) {
                                            album.path = obj.optString("picture");
                                            album.thumbPath = album.path;
                                        }

                                        if (album != null && vwImg.getTag().equals(album) && album.path != null && album.path.length() > 0) {
                                            FacebookAlbumViewHolder.this.loadImageByPath(options, album.path, vwImg, imageLoadingListener);
                                        } else if (album == null || (album != null && vwImg.getTag().equals(album) && album.thumbPath == null)) {
                                            pb.setVisibility(View.GONE);
                                        }
                                    }
                                }
                        );

                        request.setParameters(params);
                        request.executeAsync();
                    }
                }
            }
        }
    }
}
