package com.privavio.eventbus;

/**
 * Posted when a picture has been cropped: the code of the screen that asked for it and the path
 * of the cropped file (null when nothing was saved).
 */
public class CropEvent {

    private int sourceTagCode;
    private String path;

    public CropEvent(int sourceTagCode, String path) {
        this.sourceTagCode = sourceTagCode;
        this.path = path;
    }

    public int getSourceTagCode() {
        return sourceTagCode;
    }

    public String getPath() {
        return path;
    }
}
