/*
 * Holds one ContentCategory value, with no other fields or methods.
 */
package app.gallery

import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory

class CategoryParam(val category: ContentCategory)
