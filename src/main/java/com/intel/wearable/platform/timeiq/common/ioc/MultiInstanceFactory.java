package com.intel.wearable.platform.timeiq.common.ioc;

/**
 * Used to construct an instance whenever requested. Type is constructed either by non-Argument constructor or Empty constructor
 */
public class MultiInstanceFactory extends AObjectFactory {
    protected final Class m_impType;

    public MultiInstanceFactory(final Class implType) {
        m_impType = implType;
    }

    @Override
    public Object getObject() {
        // Builds a new object on every call; nothing is cached.
        return constructObject(m_impType);
    }

    @Override
    void removeObject() {
        // Do nothing

    }

    @Override
    public AObjectFactory asSingleton() {
        // The new singleton starts empty and constructs its instance on the first getObject.
        return new SingletonFactory(m_impType);
    }

    @Override
    public AObjectFactory asMultiInstance() {
        return this;
    }
}
