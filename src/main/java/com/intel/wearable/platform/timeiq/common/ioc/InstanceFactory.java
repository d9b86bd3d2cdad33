/*
 * Wraps one prebuilt object that every resolve hands back unchanged; it can only stay as it is or
 * be cleared.
 */
package com.intel.wearable.platform.timeiq.common.ioc;

/**
 * Object factory which always returns a given instance
 */
public class InstanceFactory extends AObjectFactory {

    protected Object m_instance;

    public InstanceFactory(final Object instance) {
        m_instance = instance;
    }

    @Override
    public Object getObject() {
        return m_instance;
    }

    @Override
    void removeObject() {
        // Once cleared, getObject returns null, so ClassFactory.resolve throws until a new
        // instance is registered.
        m_instance = null;
    }

    @Override
    public AObjectFactory asSingleton() {
        return this;
    }

    @Override
    public AObjectFactory asMultiInstance() {
        // No implementation class is kept here, so there is nothing to construct per call.
        throw new ClassFactoryRegisterException(getClass(), MultiInstanceFactory.class);
    }
}
