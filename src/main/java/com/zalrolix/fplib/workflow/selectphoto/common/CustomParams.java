package com.zalrolix.fplib.workflow.selectphoto.common;

/**
 * Extra facts about a photo selection that the select check may weigh: whether the user tapped
 * the photo itself, rather than selecting it with others (select all, swipe, restore).
 */
public class CustomParams {

    private final boolean fromClick;

    public CustomParams(boolean fromClick) {
        this.fromClick = fromClick;
    }

    public boolean isFromClick() {
        return fromClick;
    }
}
