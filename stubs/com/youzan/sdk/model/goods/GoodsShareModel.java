// Stand-in for the Youzan store SDK's GoodsShareModel (com.youzan.sdk, not served): the share data
// of a store page.
package com.youzan.sdk.model.goods;

/**
 * Title, link, description and image of a page to share.
 */
public class GoodsShareModel {

    private final String title;
    private final String link;
    private final String desc;
    private final String imgUrl;

    public GoodsShareModel(String title, String link, String desc, String imgUrl) {
        this.title = title;
        this.link = link;
        this.desc = desc;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
