/*
 * Inflates address_cell_view into this vertical layout and keeps its name, address and check-mark
 * views. setCellMode turns the mode into check-mark visibility, clickability and the enabled
 * state. setChecked swaps the check-mark image. bindAddress fills both text views through join,
 * which drops empty parts. Mode and address are set separately, and neither call depends on the
 * other.
 */
package com.alnoro.wrenda.commonlibrary.view.address;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fpuk.R;

/**
 * One shipping address as a cell: the recipient's name and the address lines, with a check mark
 * that only the selectable (normal) mode shows.
 */
public class AddressCellView extends LinearLayout {

    public enum CellMode {
        /** Selectable, with the check mark. */
        CELL_NORMAL,
        /** Shown only, not tappable. */
        CELL_NOTOUCH,
        /** An order's address in the self-service screens. */
        CELL_SELFSERVICE,
        /**
         * Like CELL_SELFSERVICE, these fall into setCellMode's non-normal case: no check mark, not
         * clickable, still enabled.
         */
        CELL_REPRINT,
        CELL_REPRINT_ORDER_CONFIRM
    }

    public TextView userNameView;
    public TextView addressLinesView;
    public ImageView checkButton;
    /**
     * The constructors never call setCellMode, so until it is called the check mark shows as the
     * layout defines it.
     */
    public CellMode cellMode = CellMode.CELL_NORMAL;

    public AddressCellView(Context context) {
        super(context);
        initView(context);
    }

    public AddressCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddressCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor runs this after its super call. The check button is null-checked wherever
     * it is used, but bindAddress uses both text views without a check.
     */
    protected void initView(Context context) {
        inflateView(context);
        userNameView = findViewById(R.id.txtUserName);
        addressLinesView = findViewById(R.id.txtAddressLines);
        checkButton = findViewById(R.id.checkButton);
    }

    protected void inflateView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.address_cell_view, this);
    }

    public void setCellMode(CellMode mode) {
        cellMode = mode;
        // CELL_NORMAL gives a visible check mark, clickable and enabled. CELL_NOTOUCH gives
        // hidden, not clickable and disabled. Every other mode gives hidden, not clickable but
        // enabled.
        boolean selectable = mode == CellMode.CELL_NORMAL;
        if (checkButton != null) {
            checkButton.setVisibility(selectable ? View.VISIBLE : View.GONE);
        }
        setClickable(selectable);
        setEnabled(mode != CellMode.CELL_NOTOUCH);
    }

    /** Shows the check mark as ticked or not. */
    public void setChecked(boolean checked) {
        if (checkButton != null) {
            checkButton.setImageResource(checked ? R.drawable.checkshoppingcarton : R.drawable.checkshoppingcartoff);
        }
    }

    /**
     * Shows the address; false when there is no usable address to show.
     */
    public boolean bindAddress(ShippingAddress address) {
        // Returns early and leaves the views showing whatever they held before.
        if (address == null || TextUtils.isEmpty(address.address1)) {
            return false;
        }
        // If displayName and both name parts are empty, the name shows as an empty string.
        String name = TextUtils.isEmpty(address.displayName)
                ? join(" ", address.firstName, address.lastName) : address.displayName;
        userNameView.setText(name);
        String cityLine = join(" ", address.zipCode, address.city);
        // An empty part is dropped, not left as a blank line. For example, zip "12345", city
        // "Springfield" and an empty state give the line "12345 Springfield", with no trailing
        // comma.
        addressLinesView.setText(join("\n", address.address1, address.address2, address.address3,
                join(", ", cityLine, address.state), address.country));
        return true;
    }

    /**
     * Skips null and empty parts and puts the separator only between kept ones. With no kept parts
     * it returns "". For example, join(", ", "", "CA") gives "CA".
     */
    public static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
