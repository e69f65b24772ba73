package com.zalrolix.fplib.workflow.selectphoto.common;

import android.graphics.Bitmap;

import java.util.List;

/**
 * What a gallery provider reports to the screen that shows its albums and photos.
 */
public interface IGalleryReceiver {

	void gotAlbum(Album album);

	/**
	 * Called once an album has been listed completely.
	 */
	boolean finishGotAlbum(Album album);

	void gotPhoto(Album album, Photo photo);

	/**
	 * For a receiver that shows one source in several pages; pos names the page.
	 */
	default void gotPhoto(Album album, Photo photo, int pos) {
		gotPhoto(album, photo);
	}

	void gotPhotos(Album album, Source source, List<Photo> photos);

	void gotCachePhotos(Album album, Source source, List<Photo> photos);

	void gotThumb(Album album, Photo photo, Bitmap thumb);

	void gotCover(Album album, Bitmap cover);

	void refreshGrid();

	void release();

	void loginSuccess();

	void loginFailed();

	void relogin();

	void processError();
}
