/*
 * Carries one article with its author, its reward price and its like state. It is Serializable, so
 * it can be handed over whole. Only like, like_count and tourist_click have setters, so only they
 * can change once the object is built.
 */
package com.lanletec.cestlavie.model;

import java.io.Serializable;

/**
 * An article of the Le feeds and of the favourites.
 */
public class Article implements Serializable {

    private long article_id;
    /** 10, 20 or 30; 10 opens the reward reader. */
    private int category;
    private String title;
    private String summary;
    private String image;
    private String detail_url;
    private String share_url;
    private String author_name;
    private String author_image;
    private String author_summary;
    /**
     * The reward price is kept as text; any arithmetic on it needs parsing first.
     */
    private String reward_price;
    /** 1 when the current user has liked it. */
    private int like;
    /**
     * The count is an int here, while XieHou keeps its like count as text.
     */
    private int like_count;
    /** Client-side only: 1 once tapped here. */
    private int tourist_click;

    public long getArticle_id() {
        return article_id;
    }

    public int getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImage() {
        return image;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_image() {
        return author_image;
    }

    public String getAuthor_summary() {
        return author_summary;
    }

    public String getReward_price() {
        return reward_price;
    }

    public int getLike() {
        return like;
    }

    /**
     * Setting like leaves like_count unchanged. A caller toggling a like must change both fields
     * to keep them in step.
     */
    public void setLike(int like) {
        this.like = like;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getTourist_click() {
        return tourist_click;
    }

    /**
     * Changes only the client-side marker, nothing else on the article.
     */
    public void setTourist_click(int tourist_click) {
        this.tourist_click = tourist_click;
    }
}
