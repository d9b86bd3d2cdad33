/*
 * Lazily constructs one implementation object on the first getObject and returns that same object
 * until removeObject clears it. The next call after clearing builds a fresh one.
 */
package com.intel.wearable.platform.timeiq.common.ioc;

/**
 * Used to construct an instance once. Type is constructed either by non-Argument constructor or Empty constructor
 */
public class SingletonFactory extends AObjectFactory {

    /**
     * Volatile so that threads skipping the lock see a fully published instance.
     */
    protected volatile Object m_instance;
    protected final Object m_lock = new Object();
    protected final Class m_impType;

    public SingletonFactory(final Class implType) {
        m_impType = implType;
    }

    @Override
    public Object getObject() {
        if (m_instance == null) {
            synchronized (m_lock) {
                // Checked again under the lock so that two threads racing past the first check
                // construct only once.
                if (m_instance == null) {
                    m_instance = constructObject(m_impType);

                }
            }
        }

        return m_instance;
    }

    @Override
    void removeObject() {
        // Locked so a clear cannot interleave with an in-progress construction.
        synchronized (m_lock) {
            m_instance = null;
        }
    }

    @Override
    public AObjectFactory asSingleton() {
        return this;
    }

    @Override
    public AObjectFactory asMultiInstance() {
        // The cached instance is dropped; the new factory constructs on every call.
        return new MultiInstanceFactory(m_impType);
    }
}
