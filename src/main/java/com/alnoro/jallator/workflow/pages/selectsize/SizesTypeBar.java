/*
 * A RelativeLayout that stores an integer group type through a plain getter and setter, and also
 * has focus and font-scale helpers.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.widget.RelativeLayout;

public class SizesTypeBar extends RelativeLayout {

    /**
     * Stays 0 until setGroupType is called.
     */
    public int groupType ;

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setSizeViewFocus(int index) {
        switch (index) {
            case 0:
                throw null;
            case 1:
                throw null;
            case 2:
                throw null;
        }
    }

    /**
     * Any Exception caught in the try block is printed, and the method then returns a scale of 1.
     */
    public float getSystemFontScale(){
        try {
            getResources().getConfiguration();
            throw null;

        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;

    }

    public SizesTypeBar() {
        super(null);
        throw null;
    }

}
