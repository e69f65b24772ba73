/*
 * Carries the host app's settings into the photo library: its product type, the ids, keys and
 * redirect URLs of each photo source, and option flags. The host sets the fields directly, and the
 * accessors return them unchanged.
 */
package app.context;

import app.product.ProductType;

/**
 * What the host app hands the photo library (AppController.init): its product, its ids for the
 * photo sources, and the library's options.
 */
public class FpLibConfig {
    public ProductType productType;
    public ProductType appName;
    public String clientId;
    public String appId;
    public String appIdStage;
    public String redirectUrl;
    public String instagramAppId;
    public String instagramRedirectUrl;
    public String dropboxAppKey;
    public String googleClientId;
    public String googleApiKey;
    public String googleRedirectUrl;
    /**
     * This is the only flag that starts true. Every other option stays off until the host sets it.
     */
    public boolean enabled = true;
    public boolean helpHidden;
    public boolean selectPhotoRadioMode;
    public boolean allPhotoSources;
    public boolean galleryLib;
    public boolean fullResolution;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * False until the host sets productType.
     */
    public boolean hasProductType() {
        return productType != null;
    }

    public boolean isHelpHidden() {
        return helpHidden;
    }

    public boolean isSelectPhotoRadioMode() {
        return selectPhotoRadioMode;
    }

    public boolean supportsAllPhotoSources() {
        return allPhotoSources;
    }

    public boolean useGalleryLib() {
        return galleryLib;
    }

    public boolean useFullResolution() {
        return fullResolution;
    }
}
