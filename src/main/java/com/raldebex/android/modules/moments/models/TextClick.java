package com.raldebex.android.modules.moments.models;

/**
 * A clickable span of a moment's text: the matched text and where it starts and ends.
 */
public class TextClick {
    private String text;
    private int startPosition;
    private int endPosition;

    public void setText(String text) {
        this.text = text;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }
}
