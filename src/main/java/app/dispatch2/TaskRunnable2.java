package app.dispatch2;

import android.widget.FrameLayout;

import app.binding2.UpsellTilesPcuPreviewBinding;
import app.imageloading.TilesPCUPreviewAdapter;

import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUPreviewFragment;
import com.zalrolix.views.quadavik.QuadaVik;

/**
 * Runs one small task on a target object and an argument, selected by id.
 */
public final class TaskRunnable2 implements Runnable {
    public final int id;
    public final Object target;
    public final Object argument;

    public TaskRunnable2(int i, Object obj, Object obj2) {
        this.id = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 28:
                // Once the "add tile" overlay of page 0 is laid out, the editable tile is built at
                // its size; it is the fragment's preview, whose slots the overlay's tap fills.
                TilesPCUPreviewFragment fragment = ((TilesPCUPreviewAdapter) this.target).getFragment();
                UpsellTilesPcuPreviewBinding binding = (UpsellTilesPcuPreviewBinding) this.argument;
                int width = binding.overlay.getWidth();
                int height = binding.overlay.getHeight();
                QuadaVik tile = new QuadaVik(binding.overlay.getContext());
                binding.photoLayout.removeAllViews();
                binding.photoLayout.addView(tile, new FrameLayout.LayoutParams(width, height));
                fragment.quadaVik = tile;
                fragment.setupPreview(width, height, false);
                break;
            default:
                break;
        }
    }
}
