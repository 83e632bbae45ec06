package com.zalrito.www.cropwidegt;

/**
 * 游戏中心的一项：图标、标题、描述和下载地址
 */
public class Game {
    private String iconUrl;
    private String title;
    private String description;
    private String downloadUrl;

    public Game(String iconUrl, String title, String description, String downloadUrl) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.description = description;
        this.downloadUrl = downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
