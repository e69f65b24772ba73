package com.zalrolix.fplib.workflow.selectphoto.instagram;

import java.util.List;

/**
 * One page of the Instagram media list, as Gson reads it from the Graph API reply.
 */
public class MediaListObject {

    public List<DataBean> data;
    public Paging paging;

    /**
     * One post: media_type is IMAGE, VIDEO or CAROUSEL_ALBUM.
     */
    public static class DataBean {
        public String id;
        public String media_type;
        public String media_url;
        public String timestamp;
    }

    /**
     * next is the url of the following page; empty on the last page.
     */
    public static class Paging {
        public String next;
        public String previous;
    }
}
