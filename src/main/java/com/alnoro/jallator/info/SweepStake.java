/*
 * A serializable settings holder for a sweepstakes feature. It holds a show flag, banner and
 * animation values, download and installed icons as strings with int defaults, an info string and
 * a list of items. Every field is read and written through plain getters and setters with no
 * checks, so any value, including null, is stored as given.
 */
package com.alnoro.jallator.info;

import java.io.Serializable;
import java.util.List;

public class SweepStake implements Serializable {

    private String defaultSweepstakesBannerAnimation;
    /**
     * Starts at -1, while the other int fields start at 0, so a caller can compare against -1 to
     * see that no setter has run.
     */
    private int defaultSweepstakesBannerRes = -1;
    /**
     * isShowSweepstakes reports false until setShowSweepstakes(true) is called.
     */
    private boolean isShowSweepstakes = false;
    /**
     * Java serialization of this object succeeds only if the list assigned here and its items are
     * serializable; the list is null until it is set.
     */
    private List<SweepStakeItem> sweepStakeItemList;
    private String sweepstakesBanner;
    private String sweepstakesBannerAnimation;
    private String sweepstakesDownloadIcon;
    private int sweepstakesDownloadIconDefault;
    private String sweepstakesInfoPo;
    private String sweepstakesInstalledIcon;
    private int sweepstakesInstalledIconDefault;

    public String getDefaultSweepstakesBannerAnimation() {
        return this.defaultSweepstakesBannerAnimation;
    }

    public int getDefaultSweepstakesBannerRes() {
        return this.defaultSweepstakesBannerRes;
    }

    public List<SweepStakeItem> getSweepStakeItemList() {
        // Returns the stored list itself, not a copy, so changes made through it show up in this
        // object.
        return this.sweepStakeItemList;
    }

    public String getSweepstakesBanner() {
        return this.sweepstakesBanner;
    }

    public String getSweepstakesBannerAnimation() {
        return this.sweepstakesBannerAnimation;
    }

    public String getSweepstakesDownloadIcon() {
        return this.sweepstakesDownloadIcon;
    }

    public int getSweepstakesDownloadIconDefault() {
        return this.sweepstakesDownloadIconDefault;
    }

    public String getSweepstakesInfoPo() {
        return this.sweepstakesInfoPo;
    }

    public String getSweepstakesInstalledIcon() {
        return this.sweepstakesInstalledIcon;
    }

    public int getSweepstakesInstalledIconDefault() {
        return this.sweepstakesInstalledIconDefault;
    }

    public boolean isShowSweepstakes() {
        return this.isShowSweepstakes;
    }

    public void setDefaultSweepstakesBannerAnimation(String defaultAnimation) {
        this.defaultSweepstakesBannerAnimation = defaultAnimation;
    }

    public void setDefaultSweepstakesBannerRes(int defaultSweepstakesBannerRes) {
        // Passing -1 returns the field to its initial value.
        this.defaultSweepstakesBannerRes = defaultSweepstakesBannerRes;
    }

    public void setShowSweepstakes(boolean isShowSweepstakes) {
        this.isShowSweepstakes = isShowSweepstakes;
    }

    public void setSweepStakeItemList(List<SweepStakeItem> sweepStakeItemList) {
        // Keeps the caller's list reference, so later changes to that list are seen here.
        this.sweepStakeItemList = sweepStakeItemList;
    }

    public void setSweepstakesBanner(String banner) {
        this.sweepstakesBanner = banner;
    }

    public void setSweepstakesBannerAnimation(String sweepstakesBannerAnimation) {
        this.sweepstakesBannerAnimation = sweepstakesBannerAnimation;
    }

    public void setSweepstakesDownloadIcon(String sweepstakesDownloadIcon) {
        this.sweepstakesDownloadIcon = sweepstakesDownloadIcon;
    }

    public void setSweepstakesDownloadIconDefault(int sweepstakesDownloadIconDefault) {
        this.sweepstakesDownloadIconDefault = sweepstakesDownloadIconDefault;
    }

    public void setSweepstakesInfoPo(String sweepstakesInfoPo) {
        this.sweepstakesInfoPo = sweepstakesInfoPo;
    }

    public void setSweepstakesInstalledIcon(String sweepstakesInstalledIcon) {
        this.sweepstakesInstalledIcon = sweepstakesInstalledIcon;
    }

    public void setSweepstakesInstalledIconDefault(int sweepstakesInstalledIconDefault) {
        this.sweepstakesInstalledIconDefault = sweepstakesInstalledIconDefault;
    }
}
