/*
 * Draws an image span that keeps its drawable behind a weak reference so later draw calls can
 * reuse it. It also works out the image's vertical place in the line before painting.
 */
package app.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public final class CachedImageSpan extends ImageSpan {
	/**
	 * Filled lazily by draw. If the drawable is collected, the next draw fetches it again from
	 * getDrawable.
	 */
	public WeakReference<Drawable> cachedDrawable;

	public CachedImageSpan(@NonNull Drawable d) {
		super(d, ALIGN_CENTER);
	}

	@Override
	public final void draw(@NonNull final Canvas canvas,
	                       final CharSequence text,
	                       final int start,
	                       final int end,
	                       final float x,
	                       final int top,
	                       final int y,
	                       final int bottom,
	                       @NonNull final Paint paint) {
		final Drawable drawable = cachedDrawable != null
				? cachedDrawable.get() : null;
		final Drawable b = drawable == null ? getDrawable() : drawable;
		// The reference is replaced only when it was missing or had been cleared.
		if (drawable == null) {
			cachedDrawable = new WeakReference<>(b);
		}

		canvas.save();

		// The default places the drawable's bottom on the line bottom. Baseline alignment lifts it
		// further by the font descent.
		int transY = bottom - b.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
			transY -= paint.getFontMetricsInt().descent;
		} else if (mVerticalAlignment == ALIGN_CENTER) {
			// Centering example: top 10, bottom 50 and drawable height 20 give 10 + 20 - 10 = 20.
			transY = top + (bottom - top) / 2 - b.getBounds().height() / 2;
		}

		canvas.translate(x, transY);
		b.draw(canvas);
		// Restoring undoes the translate, so text and spans drawn afterwards use the untranslated
		// origin.
		canvas.restore();
	}
}
