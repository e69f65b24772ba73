/*
 * Holds one mutable Photo reference passed in at construction.
 */
package app.eventbus;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class PhotoHolder
{
	public Photo photo;

	public PhotoHolder(Photo photo)
	{
		this.photo = photo;
	}
}
