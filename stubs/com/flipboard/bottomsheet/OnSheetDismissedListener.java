// Stand-in for Flipboard's bottomsheet (com.flipboard:bottomsheet-core/-commons, not served):
// told when the sheet of a BottomSheetLayout goes away.
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
