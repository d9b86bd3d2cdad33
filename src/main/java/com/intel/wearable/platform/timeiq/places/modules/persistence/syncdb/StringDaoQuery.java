/*
 * Wraps a fixed SQL string as an IGenericDaoQuery whose getQuery returns it unchanged.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoQuery;

public class StringDaoQuery implements IGenericDaoQuery<String>
{
   private String m_query;
    public StringDaoQuery(String query)
    {
        m_query  = query;
    }
    @Override
    public String getQuery() {
        return m_query;
    }
}
