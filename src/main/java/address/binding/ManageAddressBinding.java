/*
 * Wraps the fragment_manage_address layout's NestedScrollView root, one button and a RecyclerView.
 * bind builds the object only when both children are found, and otherwise throws with the first
 * missing ID.
 */
package address.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class ManageAddressBinding implements ViewBinding {
    @NonNull
    public final NestedScrollView rootView;

    @NonNull
    public final AppCompatButton btnAddNewAddress;

    @NonNull
    public final RecyclerView recycleView;

    /**
     * Stores the three references unchecked; bind ensures they are non-null.
     */
    public ManageAddressBinding(@NonNull NestedScrollView rootView,
                                @NonNull AppCompatButton btnAddNewAddress,
                                @NonNull RecyclerView recycleView) {
        this.rootView = rootView;
        this.btnAddNewAddress = btnAddNewAddress;
        this.recycleView = recycleView;
    }

    /**
     * Rootview.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static ManageAddressBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the root, not parent, is returned. The optional addView then
        // attaches it, and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_manage_address, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ManageAddressBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out with id still holding that lookup's ID, skipping the
        // constructor call.
        missingId:
        {
            id = R.id.btn_add_new_address;
            AppCompatButton btnAddNewAddress = ViewBindings.findChildViewById(rootView, id);
            if (btnAddNewAddress == null) {
                break missingId;
            }

            id = R.id.recycleView;
            RecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
            if (recycleView == null) {
                break missingId;
            }

            // The cast runs only after both lookups succeed, so a root of another type throws
            // ClassCastException here.
            return new ManageAddressBinding((NestedScrollView) rootView, btnAddNewAddress,
                    recycleView);
        }
        // Gives a package:id/entry name; a missing recycleView ID yields a message ending in
        // id/recycleView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
