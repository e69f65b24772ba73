/*
 * Handles layout changes in one of two modes chosen by index. Index 0 treats target as a
 * PreviewView and runs its a() when the view's size changed. Any other index treats target as a
 * q_2 and recomputes its flag A from the space left after padding and the measured children c, d,
 * i and k. The index given to the constructor must match the target's type, or the cast throws
 * ClassCastException.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.x0_2;
import androidx.camera.view.PreviewView;

import util.Threads;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int index;
    public final Object target;

    public LayoutChangeListener(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        int i10 = this.index;
        int i11 = 0;
        int i12 = 0;
        switch (i10) {
            case 0:
                PreviewView previewView = (PreviewView) this.target;
                int i13 = PreviewView.r;
                previewView.getClass();
                // The size changed if the new width (right minus left) or height differs from the
                // old one. For example, left 0 and right 100 against an old left 0 and right 80
                // compares 100 with 80, so the update runs.
                if (i4 - i2 != i8 - i6 || i5 - i3 != i9 - i7) {
                    i11 = 1;
                }
                // A pure move with the same width and height skips the update.
                if (i11 != 0) {
                    previewView.a();
                    Threads.checkMainThread();
                    previewView.getDisplay();
                    previewView.getViewPort();
                    break;
                }
                break;
            default:
                androidx.media3.ui.q_2 controller = (androidx.media3.ui.q_2) this.target;
                // This is the inner size of a, without its padding. For example, width 400 with 16
                // padding on each side gives 368.
                int width = controller.a.getWidth() - controller.a.getPaddingLeft() - controller.a.getPaddingRight();
                int height = controller.a.getHeight() - controller.a.getPaddingBottom() - controller.a.getPaddingTop();
                int size = androidx.media3.ui.q_2.d(controller.c);
                View view2 = controller.c;
                // When c is null its padding counts as 0, so i14 is just d(c).
                if (view2 != null) {
                    int paddingLeft = view2.getPaddingLeft();
                    i12 = controller.c.getPaddingRight() + paddingLeft;
                }
                int i14 = size - i12;
                View view3 = controller.c;
                int i15;
                // i15 is c's height plus its top and bottom margins when its params carry margins,
                // or 0 when c is absent.
                if (view3 == null) {
                    i15 = 0;
                } else {
                    i15 = view3.getHeight();
                    ViewGroup.LayoutParams layoutParams = view3.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        i15 += marginParams.topMargin + marginParams.bottomMargin;
                    }
                }
                View view4 = controller.c;
                int i16;
                if (view4 != null) {
                    int paddingTop = view4.getPaddingTop();
                    // Removes c's vertical padding to give i16.
                    i16 = i15 - (controller.c.getPaddingBottom() + paddingTop);
                } else {
                    i16 = i15;
                }
                int size2 = androidx.media3.ui.q_2.d(controller.i);
                // The required width is the larger of c's adjusted measure and d(i) plus d(k). For
                // example, i14 = 120, d(i) = 50 and d(k) = 80 gives 130.
                int max = Math.max(i14, androidx.media3.ui.q_2.d(controller.k) + size2);
                View view5 = controller.d;
                int i17;
                // i17 is d's height plus its margins, or 0 when d is null.
                if (view5 == null) {
                    i17 = 0;
                } else {
                    i17 = view5.getHeight();
                    ViewGroup.LayoutParams layoutParams2 = view5.getLayoutParams();
                    if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParams2 = (ViewGroup.MarginLayoutParams) layoutParams2;
                        i17 += marginParams2.topMargin + marginParams2.bottomMargin;
                    }
                }
                // True when the inner width is at most the required width, or the inner height is
                // at most twice i17 plus i16. For example, height 300, i17 = 100 and i16 = 120
                // gives 300 <= 320, so the result is true.
                boolean z = width <= max || height <= (i17 * 2) + i16;
                // The l_2 task is posted only when A flips, so repeated layouts with the same
                // outcome post nothing.
                if (controller.A != z) {
                    controller.A = z;
                    view.post(new androidx.media3.ui.l_2(controller, 2));
                }
                // Only a width change counts here; a height change alone does not set i11.
                if (i4 - i2 != i8 - i6) {
                    i11 = 1;
                }
                // The x0_2 task is posted only when A is false and the width changed.
                if (!controller.A && i11 != 0) {
                    view.post(new x0_2(controller, 9));
                }
                break;
        }
    }
}
