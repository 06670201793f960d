/*
 * Mutable holder for one game entry: its name, ROM link, image data and a flag for whether it is
 * already downloaded. AppDatabase.getGameList fills it from a database row, and MoreGames reads it
 * for the grid and sets the flag after a download finishes.
 */
package com.sytario.capf;

public class GameListBean {
    private String name = null;
    private String image = null;
    private String romLink = null;
    /**
     * Stays false unless getGameList finds the name in the download table or a download finishes
     * successfully.
     */
    private boolean isDownloaded = false;
    /**
     * getGameList fills this from the image column, while image above is a separate field that it
     * leaves unset.
     */
    private String imageBase64 = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRomLink() {
        return romLink;
    }

    public void setRomLink(String romLink) {
        this.romLink = romLink;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }
}
