/*
 * Declares the contract for a caption controller: a FontConfig model, a title, a BaseCaptionAlign
 * style, and show, hide, reset and refresh calls.
 */
package app.caption2;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption.BaseCaptionAlign;

import java.util.Collections;
import java.util.List;

import app.font2.FontConfig;
import bralaro.SizeOption;

public interface CaptionPresenter {
	/**
	 * Implementations without selectable sizes can keep this empty list and the no-op
	 * onItemSelected below.
	 */
	default List<SizeOption> getItems() {return Collections.emptyList();}
	FontConfig getModel();
	void setTitle2(String title);
	void reset();
	String getTitle();
	void show2();
	void hide();
	void setModel(FontConfig model);
	BaseCaptionAlign getStyle();
	void setStyle(BaseCaptionAlign style);

	void refresh();

	default void onItemSelected(SizeOption so) {}
}
