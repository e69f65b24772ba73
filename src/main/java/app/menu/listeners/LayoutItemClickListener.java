/*
 * Handles a tap on a layout grid item. If the tapped view's tag holds a TemplateLayout, the layout
 * is reported to the menu tab view's change listener and selected there by identifier. The item's
 * photoThumb view, if present, is then marked selectable and selected.
 */
package app.menu.listeners;

import android.view.View;

import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALLayoutBorderImageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALLayoutMenuTabView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALLayoutView;
import com.zalrolix.fplib.workflow.selectphoto.common.GridView.TwoWayAdapterView;
import com.zalrolix.fpuk.R;

public final class LayoutItemClickListener implements TwoWayAdapterView.OnItemClickListener
{
	public final CALLayoutView layoutView;

	public LayoutItemClickListener(CALLayoutView layoutView)
	{
		this.layoutView = layoutView;
	}

	@Override
	public final void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
	{
		CALLayoutBorderImageView thumb = view
				.findViewById(R.id.photoThumb);
		// The tag must be a TemplateLayout or null; any other type throws ClassCastException.
		TemplateLayout layout = (TemplateLayout) view.getTag();
		if (layout != null)
		{
			LayoutMenuCallback handler = this.layoutView.menuCallback;
			if (handler != null)
			{
				// The menu callback must be a CALLayoutMenuTabView, or this cast throws.
				CALLayoutMenuTabView ltv = (CALLayoutMenuTabView) handler;
				if (ltv.layoutChangedListener != null)
					ltv.layoutChangedListener.onLayoutChanged(layout);
				ltv.selectTemplate(layout.getIdentifier());
			}
		}

		// The thumbnail is highlighted even when the tag is null or no callback is set.
		if (thumb != null)
		{
			thumb.setCanSelected(true);
			thumb.setSelection(true);
		}
	}
}
