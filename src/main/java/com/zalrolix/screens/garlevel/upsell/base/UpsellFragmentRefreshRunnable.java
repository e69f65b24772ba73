/*
 * Runnable that, when run, lays out a template preview inside the holder's item view (cast to
 * ViewGroup) for the given view type; the fragment's topMargin and spacing are read at run time,
 * not captured when it is built.
 */
package com.zalrolix.screens.garlevel.upsell.base;

import android.view.ViewGroup;

import overlay.template.OverlayTemplate;

public final class UpsellFragmentRefreshRunnable implements Runnable {
	public final MDBaseUpsellFragment.TemplateHolder holder;
	public final MDBaseUpsellFragment fragment;
	public final OverlayTemplate template;
	public final int viewType;

	public UpsellFragmentRefreshRunnable(MDBaseUpsellFragment.TemplateHolder holder, MDBaseUpsellFragment fragment,
								  OverlayTemplate template, int viewType) {
		this.holder = holder;
		this.fragment = fragment;
		this.template = template;
		this.viewType = viewType;
	}

	@Override
	public final void run() {
		fragment.layoutPreviewInGroup((ViewGroup) holder.itemView, template, fragment.topMargin, fragment.spacing, viewType);
	}
}
