package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Article;

import java.util.List;

import totem.net.BaseResponse;

/**
 * A page of articles (/article/list, /favorite/article_list).
 */
public class ArticleResponse extends BaseResponse {

    /** 0 when no further page follows. */
    private int has_more;

    private List<Article> data;

    public int getHas_more() {
        return has_more;
    }

    public List<Article> getData() {
        return data;
    }
}
