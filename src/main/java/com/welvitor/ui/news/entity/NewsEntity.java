/*
 * Plain holder of a news item's string fields, each with a getter and a setter. Unlike
 * ComplaintEntity and MenuEntity it is not Serializable, so putSerializable cannot carry it.
 */
package com.welvitor.ui.news.entity;

/**
 * One news or notice item.
 */
public class NewsEntity {
    private String id;
    private String flag;
    private String newsType;
    /**
     * NewsAdapter shows title, source and releaseDate; every field stays null until set.
     */
    private String title;
    private String source;
    private String content;
    /**
     * Kept as text, so any date format is shown exactly as given.
     */
    private String releaseDate;
    private String link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
