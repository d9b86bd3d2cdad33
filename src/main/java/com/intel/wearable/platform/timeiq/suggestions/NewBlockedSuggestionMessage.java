/*
 * Message that carries the ID of a blocked suggestion, set once at construction.
 */
package com.intel.wearable.platform.timeiq.suggestions;

public class NewBlockedSuggestionMessage {
    private final String id;

    public NewBlockedSuggestionMessage(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
