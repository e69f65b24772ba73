/*
 * Shows one address in a list cell through an alternative layout. It fills in the inherited name,
 * address-lines and check-button fields, plus its own edit button, address block and divider. Any
 * exception while binding is caught and printed, so some fields may stay null. setSelectMode
 * switches the cell between showing its controls and a select layout that hides them and moves the
 * address block.
 */
package com.alnoro.jallator.workflow.bpages.shoppingaddress;

import app.display.ScreenUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView;
import com.zalrolix.fpuk.R;

/**
 * Address cell view
 */
public class AddressCellViewB extends AddressCellView {

    private TextView editButton;
    private LinearLayout addressLayout;
    private View dividerView;

    public AddressCellViewB(Context context) {
        super(context);
    }

    public AddressCellViewB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressCellViewB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context) {
        try {
            inflateView(context);
            userNameView = findViewById(R.id.txtUserName);
            addressLinesView = findViewById(R.id.txtAddressLines);
            checkButton = findViewById(R.id.checkButton);
            editButton = findViewById(R.id.btn_edit);
            addressLayout = findViewById(R.id.layoutAddress);
            // The check button stops taking focus and starts with the unchecked image.
            dividerView = findViewById(R.id.slidming_menu_div);
            checkButton.setFocusable(false);
            checkButton.setImageResource(R.drawable.checkshoppingcartoff);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void inflateView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.address_cell_view_b, this);
    }

    /**
     * Select mode hides the check button, edit button and divider, and anchors the address block's
     * start to the check button's end. Because that button is then gone, ConstraintLayout applies
     * the 20 dp gone margin. Otherwise the block anchors to the left-margin guideline with no gone
     * margin.
     */
    public void setSelectMode(boolean isSelect) {
        checkButton.setVisibility(isSelect ? View.GONE : View.VISIBLE);
        editButton.setVisibility(isSelect ? View.GONE : View.VISIBLE);

        dividerView.setVisibility(isSelect ? View.GONE : View.VISIBLE);
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) addressLayout.getLayoutParams();
        p.startToEnd = (isSelect ? R.id.checkButton : R.id.guideline_left_margin);
        p.goneLeftMargin = (isSelect ? ScreenUtils.dipToPixels(20) : 0);
    }
}
