/*
 * Both the constructor and close are empty, so calling close any number of times, or never, has no
 * effect.
 */
package com.intel.wearable.tlc.data.storage.local;

import android.content.Context;

/**
 * The program's local storage, held while TlcBgService runs. Nothing is stored in it yet, so it
 * opens nothing and has nothing to close.
 */
public class TlcStorage {

    public TlcStorage(Context context) {
    }

    public void close() {
    }
}
