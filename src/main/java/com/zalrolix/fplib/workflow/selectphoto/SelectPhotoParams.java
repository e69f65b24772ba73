/*
 * Serializable holder for picker options, so it can be passed in an Intent or Bundle.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import java.io.Serializable;

public class SelectPhotoParams implements Serializable {
    public String banner;
    public boolean enableRecentPhoto;
    public boolean fromGarleVel;
    public String action;
}
