/*
 * Mutable holder for one sound row, whose setters store values as given with no checks.
 */
package com.daltevo.laughingsounds.model;

/**
 * One sound of the list: its name, its raw sound and image resources, and whether it is playing.
 */
public class MusicDetails {
    private String albumName;
    /**
     * Starts false and changes only through setPlaying; nothing here keeps it in step with a
     * player.
     */
    private boolean playing;
    /**
     * Both ids stay 0 until set, and 0 is never a valid Android resource id.
     */
    private int drawableId;
    private int musicId;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }
}
