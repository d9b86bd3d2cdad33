/*
 * Gives, per entity class, the collection name, database role and config, and maps the DAO classes
 * to their configs.
 */
package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

import java.util.Map;

public interface IDBSourceDefinition {

    String getDbCollectionName(Class<? extends ITSOBaseDBObject> sourceType);
    Map<Class<? extends ITSOBaseDBObject>,Config> getDaoClasses();
    Config getConfig(Class<? extends ITSOBaseDBObject> sourceType);
    DataBaseControl getDbControl(Class<? extends ITSOBaseDBObject> sourceType);

    /**
     * Config is immutable: its cached flag is fixed at construction.
     */
    class Config {
        private final boolean isCached;
        public Config(boolean isCached){
            this.isCached = isCached;
        }
        public boolean isCached() {
            return isCached;
        }
    }
}
