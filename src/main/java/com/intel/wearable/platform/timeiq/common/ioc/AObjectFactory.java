package com.intel.wearable.platform.timeiq.common.ioc;

import java.lang.reflect.Constructor;

/**
 * Defines the interface available from any object factory.<br>
 * Any method this class defines as package-private is used in the context of {@link ClassFactory} only.
 * <p>
 * It also defines a package-private constructObject function that constructs an instance of a Class using either the no-arguments constructor (no matter its protection level) or if that does not exist, the empty constructor
 * </p>
 */
public abstract class AObjectFactory {
    /**
     * Returns an instance of object based on the factory implementation
     *
     * @return Instance of the class based on the implementation
     */
    public abstract Object getObject();

    /**
     * Removes instance for re-construction on next call to {@link #getObject()}
     */
    abstract void removeObject();

    /**
     * Constructs an object of given type based on the Factory implementation method described within the factory itself
     *
     * @param c Type of object to construct
     * @return Instance of the given type
     */
    Object constructObject(final Class c) {
        // A class with no no-argument constructor fails at this lookup, and the catch below turns
        // that into ClassFactoryResolveException.
        try {
            Constructor constructor = c.getDeclaredConstructor();
            Object instance;
            if (constructor != null) {
                // Allows private and package-private no-argument constructors to be invoked.
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } else {
                instance = c.newInstance();
            }
            return instance;
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown by the constructor itself, is
            // wrapped with the implementation class named in the message.
            throw new ClassFactoryResolveException(c, e);
        }
    }

    /**
     * Converts current factory to SingletonFactory
     *
     * @return a new {@code SingletonFactory} instance
     */
    public AObjectFactory asSingleton() {
        // Default for factories that do not override: conversion is refused with
        // ClassFactoryRegisterException.
        throw new ClassFactoryRegisterException(getClass(), SingletonFactory.class);
    }

    /**
     * Converts current factory to MultiInstanceFactory
     *
     * @return a new {@code MultiInstanceFactory} instance
     */
    public AObjectFactory asMultiInstance() {
        throw new ClassFactoryRegisterException(getClass(), MultiInstanceFactory.class);
    }
}
