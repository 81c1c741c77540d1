/*
 * Serializable carrier for one push message. It holds the message id, title and text, the type,
 * the H5 game and notice URLs, the package name and the game-download details. Ints default to 0
 * and strings to null until set. Because the whole object is serialized into an Intent extra,
 * every field travels with it, whether or not it has a getter.
 */
package com.sylerel.model;

import java.io.Serializable;

/**
 * A push message; it travels as the "pushbean" extra of the notification's click intent.
 */
public class PushBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps a serialized bean readable after compatible changes to the
     * class; changing it makes earlier serialized forms fail to read.
     */
    private static final long serialVersionUID = 1L;
    /**
     * An int id; the message is identified by this number, not by its title.
     */
    private int messageID;
    private String title;
    private String content;
    private int type;
    private String h5GameUrl;
    private String h5NoticeUrl;
    private String packageName;
    private String gameDownLoadUrl;
    private int gameDownLoadType;
    private int gameDownLoadShow;
    private int gameDownLoadClick;
    private int size;
    private String gameDownLoadTitle;
    /**
     * An int flag rather than a boolean, so any value can be stored.
     */
    private int isBrowser;

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setH5GameUrl(String h5GameUrl) {
        this.h5GameUrl = h5GameUrl;
    }

    public void setH5NoticeUrl(String h5NoticeUrl) {
        this.h5NoticeUrl = h5NoticeUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setGameDownLoadUrl(String gameDownLoadUrl) {
        this.gameDownLoadUrl = gameDownLoadUrl;
    }

    public void setGameDownLoadType(int gameDownLoadType) {
        this.gameDownLoadType = gameDownLoadType;
    }

    public void setGameDownLoadShow(int gameDownLoadShow) {
        this.gameDownLoadShow = gameDownLoadShow;
    }

    public void setGameDownLoadClick(int gameDownLoadClick) {
        this.gameDownLoadClick = gameDownLoadClick;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setGameDownLoadTitle(String gameDownLoadTitle) {
        this.gameDownLoadTitle = gameDownLoadTitle;
    }

    public void setIsBrowser(int isBrowser) {
        this.isBrowser = isBrowser;
    }
}
