package com.alnoro.jallator.info;

import java.io.Serializable;

/**
 * One partner app in the drawer's sweepstakes list. name, img, link and need_show come from the
 * server's "sweepstakes" array (read with Gson); appName, localRes, subTitle and showSubTitle are
 * filled in on the client from the name.
 */
public class SweepStakeItem implements Serializable {
    public String name;
    public String img;
    public String link;
    /**
     * 1 shows the download icon, anything else the installed icon.
     */
    public int need_show;

    public String appName;
    public int localRes;
    public String subTitle;
    public boolean showSubTitle;

    public boolean isShowSubTitle() {
        return showSubTitle;
    }

    public void setShowSubTitle(boolean showSubTitle) {
        this.showSubTitle = showSubTitle;
    }

    @Override
    public String toString() {
        return "SweepStakeItem{name=" + name + ", link=" + link + ", need_show=" + need_show + "}";
    }
}
