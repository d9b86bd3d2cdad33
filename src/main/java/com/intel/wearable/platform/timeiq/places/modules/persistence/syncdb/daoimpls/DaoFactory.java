package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DaoFactory {
    
    /**
     * Keyed by the DB object class. The first dao registered for a class stays in place.
     */
    private static Map<Class<? extends ITSOBaseDBObject>, IGenericDaoImpl<? extends ITSOBaseDBObject>> m_daoMap = new HashMap<>();

    /**
     * thread safe method used to insert new daos into this factory
     * @param daoObjClass  a class of the DB object being used by the dao, this field is used as its identifier.
     * @param dao initiated dao implementation of a dao, registration is done by using this object
     */
    public static synchronized <T extends ITSOBaseDBObject> void putDao(Class<T> daoObjClass, IGenericDaoImpl<T> dao) {
        //putIfAbsent 
        if(!m_daoMap.containsKey(daoObjClass) &&  dao!=null){
            // A null dao, or a class that is already registered, leaves the map unchanged.
            m_daoMap.put(daoObjClass, dao);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends ITSOBaseDBObject> IGenericDaoImpl<T> getDaoBySourceType(Class<T> sourceType){
        
        // The unchecked cast holds because putDao only pairs a Class<T> with an
        // IGenericDaoImpl<T>. An unregistered class gives null.
        return (IGenericDaoImpl<T>) m_daoMap.get(sourceType);
        
    }

    @SuppressWarnings("unchecked")
    public static <T extends ITSOBaseDBObject> IGenericDaoImpl<T> getDaoByDaoType(DaoType daoType) throws ClassNotFoundException {
        IGenericDaoImpl<T> result; 
        if(daoType!=null){
            // Throws NoSuchElementException for a DaoType the convertor does not map.
            Class<T> clazz = (Class<T>) Class.forName(DaoTypeToClassConvertor.getDaoClassByDaoType(daoType).getName());
            result = getDaoBySourceType(clazz);
        }
        else {
            result = null;
        }
            
        return result;
        
    }

    public static <T extends ITSOBaseDBObject> boolean isDaoRegistered(Class<T> deserializeClass) {
        return m_daoMap.containsKey(deserializeClass);
    }
    
    public static Collection<IGenericDaoImpl<? extends ITSOBaseDBObject>> getSystemDoas(){
        // Returns the map's live view, not a copy, so later putDao or clear calls show through it.
        return m_daoMap.values();
    }

    public static Set<Class<? extends ITSOBaseDBObject>> getSystemDoasDeserializeClasses() {
        return m_daoMap.keySet();
    }

    public static synchronized void clearDaoFacroty(){
        m_daoMap.clear();
    }

}
