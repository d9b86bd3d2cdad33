/*
 * Base of the two shared content kinds; each subclass passes its ShareType up, so callers check
 * getShareType before casting.
 */
package com.intel.wearable.tlc.tlc_logic.share.content;

/**
 * A text shared from another app, as SharedContentParser read it.
 */
public abstract class SharedContent {

    private final ShareType shareType;

    protected SharedContent(ShareType shareType) {
        this.shareType = shareType;
    }

    public ShareType getShareType() {
        return shareType;
    }
}
