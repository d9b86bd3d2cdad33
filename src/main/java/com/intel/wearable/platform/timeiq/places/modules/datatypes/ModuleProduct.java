/*
 * Holds one module output as a ModuleProductType tag plus a string payload, and converts it to and
 * from a flat map under the keys m_type and m_content. getClassOfType tells a reader which class
 * the payload belongs to for each tag. equals and hashCode use both fields, so two products match
 * only when tag and content both match.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

import java.util.HashMap;
import java.util.Map;

public class ModuleProduct implements IMappable {
    public static final String MODULE_PRODUCT_TYPE_FIELD = "m_type";
    public static final String CONTENT_FIELD = "m_content";
    ModuleProductType m_type; // type of the product
    String m_content; // actual content of the product

    /**
     * Leaves both fields null so the object can be filled afterwards by initObjectFromMap.
     */
    public ModuleProduct(){}

    public ModuleProduct(ModuleProductType type, String content){
        m_type = type;
        m_content = content;
    }

    public ModuleProductType getType() {
        return m_type;
    }

    public String getContent() {
        return m_content;
    }

    /**
     * Both visit tags map to Visit and MOT_CHANGED maps to MotInfo; a null type throws
     * NullPointerException at the switch, and a tag with no case here would return null.
     */
    public static Class getClassOfType(ModuleProductType type){
        Class cls = null;
        switch (type){
            case VISIT_START:
            case VISIT_END:
                cls = Visit.class;
                break;
            case MOT_CHANGED:
                cls = MotInfo.class;
                break;
        }
        return cls;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // A missing type key throws NullPointerException from valueOf, and a name that matches
            // no constant throws IllegalArgumentException; a null map leaves the fields unchanged.
            m_type = ModuleProductType.valueOf((String)map.get(MODULE_PRODUCT_TYPE_FIELD));
            m_content = (String)map.get(CONTENT_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> result = new HashMap<>();
        // Null fields are left out of the map rather than stored as null values.
        if (m_type != null) {
            result.put(MODULE_PRODUCT_TYPE_FIELD, m_type.name());
        }
        if (m_content != null){
            result.put(CONTENT_FIELD, m_content.toString());
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModuleProduct)) return false;
        ModuleProduct that = (ModuleProduct) o;
        return (m_content != null ? m_content.equals(that.m_content) : that.m_content == null) && m_type == that.m_type;
    }

    @Override
    public int hashCode() {
        int result = m_type != null ? m_type.hashCode() : 0;
        result = 31 * result + (m_content != null ? m_content.hashCode() : 0);
        return result;
    }
}
