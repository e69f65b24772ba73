package com.zalrolix.calendar.mode;

public class CALPageInnerTextOnly extends CALPageInner {

    /**
     * Switched by onModeSwitched. The dedication is shown only while it is true.
     */
    public boolean textOnlyMode = false;

    public CALPageInnerTextOnly(IxriTra.IxriTraType type) {
        super(type);
    }

    @Override
    public final boolean canShowDedication() {
        return this.textOnlyMode;
    }

    @Override
    public final void onModeSwitched(boolean enabled) {
        this.textOnlyMode = enabled;
    }
}
