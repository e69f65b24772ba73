/*
 * A RecyclerView adapter over a list given at construction. The list is kept by reference, so the
 * row count and the bound elements follow whatever the list holds at bind time. Every holder a
 * subclass creates must extend OptionsViewHolder, because onBindViewHolder casts to it and hands
 * over the position and options.get(position).
 */
package options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Base adapter for option rows: subclasses create the holders, and each row is bound to the
 * option at its position.
 */
public abstract class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Typed as ArrayList<?> so subclasses can pass a list of any element type; elements reach
     * holders as Object.
     */
    public final ArrayList<?> options;

    public OptionsAdapter(Context context, ArrayList<?> options) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((OptionsViewHolder) holder).bind(position, options.get(position));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public abstract static class OptionsViewHolder extends RecyclerView.ViewHolder {
        public OptionsViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * option is the list element at index; a subclass casts it to the type its list holds.
         */
        public abstract void bind(int index, Object option);
    }
}
