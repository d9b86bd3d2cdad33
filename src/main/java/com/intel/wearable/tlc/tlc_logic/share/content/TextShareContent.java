package com.intel.wearable.tlc.tlc_logic.share.content;

/**
 * A shared text (TEXT) or list of lines (LIST): something to do.
 */
public class TextShareContent extends SharedContent {

    private final String text;

    public TextShareContent(ShareType shareType, String text) {
        super(shareType);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
