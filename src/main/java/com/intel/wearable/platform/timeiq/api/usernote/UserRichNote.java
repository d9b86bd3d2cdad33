package com.intel.wearable.platform.timeiq.api.usernote;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A note of the user: a name, a tag and a list of text items, with the time it was added and the
 * time it was last changed. Notes are built with a {@link UserRichNoteBuilder}.
 */
public class UserRichNote implements IMappable {

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String TAG = "tag";
    private static final String ITEMS = "items";
    private static final String TIMESTAMP = "timestamp";
    private static final String ADDED_TIME = "addedTime";

    private String id;
    private String name;
    private String tag;
    private List<String> items = new ArrayList<>();
    private long timestamp;
    private long addedTime;

    public UserRichNote() {
    }

    private UserRichNote(UserRichNoteBuilder builder) {
        id = builder.id;
        name = builder.name;
        tag = builder.tag;
        items = new ArrayList<>(builder.items);
        timestamp = builder.timestamp;
        addedTime = builder.addedTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public List<String> getItems() {
        return items;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getAddedTime() {
        return addedTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserRichNote that = (UserRichNote) o;

        if (timestamp != that.timestamp) return false;
        if (addedTime != that.addedTime) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
        return items != null ? items.equals(that.items) : that.items == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (int) (addedTime ^ (addedTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "UserRichNote{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", tag='" + tag + '\'' +
                ", items=" + items +
                ", timestamp=" + timestamp +
                ", addedTime=" + addedTime +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        id = MapConversionUtils.getString(map, ID);
        name = MapConversionUtils.getString(map, NAME);
        tag = MapConversionUtils.getString(map, TAG);
        items = new ArrayList<>();
        Object itemsObject = map.get(ITEMS);
        if (itemsObject instanceof Collection) {
            for (Object item : (Collection<?>) itemsObject) {
                items.add(item != null ? item.toString() : null);
            }
        }
        timestamp = MapConversionUtils.getLong(map, TIMESTAMP, 0);
        addedTime = MapConversionUtils.getLong(map, ADDED_TIME, 0);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(ID, id);
        map.put(NAME, name);
        map.put(TAG, tag);
        map.put(ITEMS, new ArrayList<>(items));
        map.put(TIMESTAMP, timestamp);
        map.put(ADDED_TIME, addedTime);
        return map;
    }

    /**
     * Builds a note. A new builder gives the note a new id; a builder made from a note keeps that
     * note's id and its other fields.
     */
    public static class UserRichNoteBuilder {
        private final String id;
        private String name;
        private String tag;
        private final List<String> items = new ArrayList<>();
        private long timestamp;
        private long addedTime;

        public UserRichNoteBuilder() {
            id = UUID.randomUUID().toString();
        }

        public UserRichNoteBuilder(UserRichNote userRichNote) {
            id = userRichNote.id;
            name = userRichNote.name;
            tag = userRichNote.tag;
            if (userRichNote.items != null) {
                items.addAll(userRichNote.items);
            }
            timestamp = userRichNote.timestamp;
            addedTime = userRichNote.addedTime;
        }

        public UserRichNoteBuilder name(String name) {
            this.name = name;
            return this;
        }

        public UserRichNoteBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public UserRichNoteBuilder addItems(List<String> items) {
            if (items != null) {
                this.items.addAll(items);
            }
            return this;
        }

        public UserRichNoteBuilder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public UserRichNoteBuilder addedTime(long addedTime) {
            this.addedTime = addedTime;
            return this;
        }

        public UserRichNote build() {
            return new UserRichNote(this);
        }
    }
}
