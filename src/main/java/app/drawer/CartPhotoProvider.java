/*
 * Converts every Cart item into a selection Photo, copying id, source, file path, preview and
 * dimensions; an empty cart gives an empty list.
 */
package app.drawer;

import app.context.PhotoProvider;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class CartPhotoProvider implements PhotoProvider {
  @Override
  public ArrayList getPhotos() {
    boolean unusedWelcome = StartActivity.welcomeActive;
    ArrayList photos = new ArrayList();
    Collection cartItems = Cart.getInstance().getItems();
    Iterator it = cartItems.iterator();
    while (it.hasNext()) {
      Cart.CartItem item = (Cart.CartItem)it.next();
      Photo photo = new Photo();
      photo.id = item.photoId;
      // The cart source is mapped to a Photo source through its title string.
      photo.from = Source.getSource(item.source.getTitle());
      photo.path = item.uri;
      // The single preview path serves as both the low-resolution path and the thumbnail path.
      photo.lowResPath = item.preview;
      photo.thumbPath = item.preview;
      photo.width = item.imageWidth;
      photo.height = item.imageHeight;
      photo.latestmodifieditemstamp = item.lastModified;
      photos.add(photo);
    }

    return photos;
  }
}
