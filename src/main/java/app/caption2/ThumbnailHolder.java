/*
 * Mutable holder pairing a container view, its ImageView and a label.
 */
package app.caption2;

import android.view.ViewGroup;
import android.widget.ImageView;

public final class ThumbnailHolder {

	public ViewGroup container = null;
	public ImageView thumbnail = null;
	public String label = "";

}
