package com.intel.wearable.platform.timeiq.common.ioc;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The main Class factory class.<br />
 * Mapping of class to implementation class is configured here. Similar to any IOC pattern implementation
 * <p>
 * To mediate a TimeIQ class from its implementation, the class needs to be registered and its resolver needs to be placed where the class is desired.
 * <p/>
 *
 * <pre>
 * ClassFactory.getInstance().register(&lt;&lt;TimeIQ class&gt;&gt;, &lt;&lt;Implementation Class&gt;&gt;);
 * </pre>
 * <p>
 * In order to get a class implementation, use the resolve function:
 *
 * <pre>
 * MyClass aClass = ClassFactory.getInstance().resolve(MyClass.class);
 *
 * </pre>
 *
 * Prefer to use this over using the APK's native classes. classes that are not to be used out of this APK can remain public/defualt access modifiers.
 * <p>
 * Given that all classes are used by using this Dictionary / Factory, then for external Client, the application can un-obfuscate its code and all the other classes can remain obfuscated.
 * </p>
 * <p>
 * When using a class that extends another class (or implements an interface), make sure you register that class by its {@code SuperClass}
 * </p>
 */
public class ClassFactory {

    /**
     * Eagerly created, process-wide instance; clearAll, register and unRegister all change this
     * one shared map.
     */
    private static ClassFactory m_instance = new ClassFactory();
    /**
     * Keyed by the registered type, not the implementation. One factory per key, so a later
     * registration replaces an earlier one.
     */
    protected Map<Class, AObjectFactory> m_map = new HashMap<>();

    /**
     * Injection entry for the class factory
     *
     * @return returns a singleton instance of the {@code ClassFactory}
     */
    public static ClassFactory getInstance() {
        return m_instance;
    }

    /**
     * implemented for Testing purposes only
     */
    public void clearAll() {
        // After this, resolve throws for every type until types are registered again.
        this.m_map.clear();
    }

    // ---- Register ---- //

    /**
     * Registers type with an implementation type<br />
     * The implementation type will later be constructed in runtime when resolving type.
     *
     * @param type     Mediator class between other classes of the APK
     * @param implType Implementation class of the given type
     * @return returns an instance of {@code RegisterContext} in order to register the type to either a singleton or multi-instance factory
     */
    public <I, C extends I> RegisterContext register(final Class<I> type, final Class<C> implType) {
        // Class registrations always start as SingletonFactory; use the returned context to switch
        // to multi-instance.
        return registerInternal(type, implType, null);
    }

    /**
     * Registers type with an implementation instance<br />
     * The implementation instance wil be returned to its type request of the application
     *
     * @param type Mediator class between other classes of the APK
     * @param <I>  Indicates object type to register
     * @param <C>  Indicates object implementation type
     * @return returns an instance of {@code RegisterContext} in order to register the type to either a singleton or multi-instance factory
     */
    public <I, C extends I> RegisterContext register(final Class<I> type, final C instance) {
        // Validation checks the instance's runtime class. A null instance throws
        // NullPointerException here, before anything is stored.
        return registerInternal(type, (Class<C>) instance.getClass(), instance);
    }

    /**
     * Registers type as its own implementation type
     *
     * @param type Class to register and construct on resolving
     */
    public RegisterContext register(final Class type) {
        // The type is both key and implementation, so it must itself pass validateImplementation:
        // no interface, abstract or inner class.
        return registerInternal(type, type, null);
    }

    /**
     * Unregister an existing registered type
     *
     * @param type Mediator class between other classes of the APK
     */
    public void unRegister(final Class type) {
        // No effect if the type was not registered.
        unRegisterInternal(type);
    }

    /**
     * Clears the type instance if available (singleton type only) <br>
     * Use with care and only with singleton objects, otherwise, unexpected behavior may occur. <br>
     * 1) Using this method with multi instance classes would result in a use-less code, since object is construct on-demand. <br>
     * 2) Using this method with instances classes would result in a never-ending single instance (till new instance
     * inserted)
     *
     * @param type Mediator class between other classes of the APK
     */
    public void clearInstance(final Class type) {
        // A singleton rebuilds on the next resolve and a multi-instance factory ignores this. An
        // instance factory drops its object, so resolve then throws and tryResolve returns null.
        clearInstanceInternal(type);
    }

    // ---- Resolver ---- //

    /**
     * Tries to resolve {@code type} implementation, if has been set.<br />
     * IOC approach the resolving allows the application to use the registered by using {@link ClassFactory#register(Class, Class)}. The resolved type is aware of the sub-tree of classes it needs to pull from the ClassFactory, thus, instructing the rest of the application where the class it's implementation architecture.
     * The following approach is encouraged: <br />
     * Resolve a type that was registered with the ClassFactory. <br />
     * <p>
     * For other application classes, resolve them from within the parent Class POJO's constructor/initializer)
     * </p>
     * This resolver would return null when type is not registered instead of throwing {@code ClassFactoryResolveException}
     *
     * @param type Mediator class between other classes of the APK
     * @param <I>  Indicates object type to register
     * @return Type implementation instance
     */
    public <I> I tryResolve(final Class<I> type) {
        // Returns null only when the type is unregistered or its factory yields null. Construction
        // failures still throw, whatever allowNull is.
        return (I) resolveInternal(type, true);
    }

    /**
     * Resolves {@code type} implementation, if has been set.<br />
     * IOC approach the resolving allows the application to use the registered by using {@link ClassFactory#register(Class, Class)}. The resolved type is aware of the sub-tree of classes it needs to pull from the ClassFactory, thus, instructing the rest of the application where the class it's implementation architecture.
     * The following approach is encouraged: <br />
     * Resolve a type that was registered with the ClassFactory. <br />
     * If it is not registered, Class Factory will throw an Exception. Registering and resolving simultaneously. <br />
     * <p>
     * For other application classes, resolve them from within the parent Class POJO's constructor/initializer)
     * </p>
     *
     * @param type Mediator class between other classes of the APK
     * @param <I>  Indicates object type to register
     * @return Type implementation instance
     */
    public <I> I resolve(final Class<I> type) {
        // Throws ClassFactoryResolveException when the type is unregistered or its factory yields
        // null.
        return (I) resolveInternal(type, false);
    }

    // ----- Internals ----- //

    // ---- Register ---- //

    /**
     * Registers type to implementation class type<br />
     * The implementation type will later be constructed in runtime when resolving type.
     *
     * @param type     Mediator class between other classes of the APK
     * @param implType Implementation class of the given type
     * @param instance Object instance (should be null if {@code implType} is used)
     * @return returns an instance of {@code RegisterContext} in order to register the type to either a singleton or multi-instance factory
     */
    protected <I, C extends I> RegisterContext registerInternal(final Class<I> type, final Class<C> implType, final C instance) {
        // Validation runs before any factory is built, so a rejected implementation leaves an
        // existing registration for the type in place.
        validateImplementation(type, implType);
        AObjectFactory objectFactory;
        // A null instance selects class-based construction. A given instance is wrapped and
        // returned as is on every resolve.
        if (instance == null) {
            objectFactory = new SingletonFactory(implType);
        } else {
            objectFactory = new InstanceFactory(instance);
        }
        return registerFactory(type, objectFactory);
    }

    /**
     * Rejects classes that constructObject could not build with a no-argument constructor. The
     * checks run in this order, so an interface, which also carries the abstract modifier, is
     * reported as "Interface" rather than "Abstract".
     */
    protected void validateImplementation(final Class type, final Class implType) {
        if (implType.isInterface()) {
            throw new ClassFactoryRegisterException(type, implType, "Interface");
        }
        if (implType.isAnonymousClass()) {
            throw new ClassFactoryRegisterException(type, implType, "Anonymous");
        }
        // A non-static inner or local class has a hidden outer-instance constructor parameter, so
        // it has no no-argument constructor.
        if (implType.getEnclosingClass() != null && !Modifier.isStatic(implType.getModifiers())) {
            throw new ClassFactoryRegisterException(type, implType, "Inner");
        }
        if (Modifier.isAbstract(implType.getModifiers())) {
            throw new ClassFactoryRegisterException(type, implType, "Abstract");
        }
    }

    /**
     * Stores the given factory as the implementation of given {@code type}
     *
     * @param type    Mediator class between other classes of the APK
     * @param factory Implementation of {@link AObjectFactory} class
     * @return Instance of registration context in order to allow singleton / multi-instance factories
     */
    protected RegisterContext registerFactory(final Class type, final AObjectFactory factory) {
        // Replaces any existing factory for the type. An instance already built by the old factory
        // is no longer returned by resolve.
        m_map.put(type, factory);
        // The context holds only the type. Its conversions act on whatever factory is registered
        // when they are called.
        return new RegisterContext(type);
    }

    /**
     * Retrieves the registered {@link AObjectFactory} factory instance according to its type.
     *
     * @param type Mediator class between other classes of the APK
     * @return Stored factory implementation to the given {@code type}. If returns {@code null}, then type has not been registered
     */
    protected AObjectFactory getRegisteredFactory(final Class type) {
        // null means the type is not registered.
        return m_map.get(type);
    }

    /**
     * Un-register an existing registered type and returns {@link AObjectFactory} implementation of the presented {@code type}
     *
     * @param type Mediator class between other classes of the APK
     * @return Previously registered factory with the presented {@code type}. If returns {@code null}, then type has not been registered
     */
    protected AObjectFactory unRegisterFactory(final Class type) {
        return m_map.remove(type);
    }

    /**
     * Resolves {@code type} instance, if possible to construct, depending on singleton or multi-instance construct method set using {@link ClassFactory#register(Class, Class)}. The resolved type is
     * aware of the sub-tree of classes it needs to pull from the ClassFactory, thus, instructing the rest of the application where the class it's implementation architecture.
     *
     * @param type      Mediator class between other classes of the APK
     * @param allowNull Whether to return {@code null} instead of throwing when no instance is resolved
     * @return Resolved instance
     * @throws ClassFactoryResolveException If {@code allowNull} is false and type is not resolved (type was not registered)
     */
    protected Object resolveInternal(final Class type, final boolean allowNull) {
        // Stays null for an unregistered type, so the check below treats "not registered" and
        // "factory returned null" alike.
        Object objectInstance = null;
        final AObjectFactory factory = getRegisteredFactory(type);
        if (factory != null) {
            try {
                objectInstance = factory.getObject();
            } catch (final ClassFactoryResolveException exep) {
                // Rethrown unchanged to avoid double wrapping. When it comes from constructObject,
                // it names the implementation class rather than the requested type.
                throw exep;
            } catch (final Exception exep) {
                // Other failures from a factory are wrapped with the requested type.
                throw new ClassFactoryResolveException(type, exep);
            }
        }
        if (objectInstance == null && !allowNull) {
            throw new ClassFactoryResolveException(type);
        }
        return objectInstance;
    }

    /**
     * Un-register an existing registered type.
     *
     * @param type Mediator class between other classes of the APK
     */
    protected void unRegisterInternal(final Class type) {
        unRegisterFactory(type);
    }

    /**
     * Clears the type instance if available (singleton type only) <br>
     * Use with care and only with singleton objects, otherwise, unexpected behavior may occur. <br>
     * 1) Using this method with multi instance classes would result in a useless code, since object is construct on-demand. <br>
     * 2) Using this method with instance classes would result in a never-ending single instance (till new instance
     * inserted)
     *
     * @param type Mediator class between other classes of the APK
     */
    private void clearInstanceInternal(final Class type) {

        // No effect for unregistered types.
        final AObjectFactory factory = m_map.get(type);
        if (factory != null) {
            factory.removeObject();
        }

    }

    // ---- Definitions ---- //
    public class RegisterContext {
        /**
         * A non-static inner class, so it can call registerFactory on the owning ClassFactory.
         */
        Class m_type;

        // ---- Register Context ---- //
        protected RegisterContext(final Class type) {
            m_type = type;
        }

        /**
         * Modifies the factory instance stored within current {@code type} to allow singleton implementation, where object instance is constructed once and for any other {@code resolve}.
         * Note that modifying an instance to Singleton using this method may not have come in hand but for modifying an existing {@code InstanceFactory}
         *
         * @return Instance of Register Context in order to perform further operations if desired
         */
        public RegisterContext asSingleton() {
            // Requires m_type to still be registered: otherwise getRegisteredFactory returns null
            // and this throws NullPointerException. Singleton and instance factories return
            // themselves. A multi-instance factory is replaced by a fresh SingletonFactory that
            // has not built anything yet.
            return registerFactory(m_type, getRegisteredFactory(m_type).asSingleton());
        }

        /**
         * Supported for previous type-instances while object was accessed using this {@link ClassFactory#resolve(Class)}.
         * Reconstruct an object every time this  ClassFactory is used form the resolver.
         *
         * @return instance of {@code RegisterContext} for further actions
         */
        public RegisterContext asMultiInstance() {
            // An instance factory refuses with ClassFactoryRegisterException. A singleton is
            // replaced by a MultiInstanceFactory, and any instance it already built is dropped.
            return registerFactory(m_type, getRegisteredFactory(m_type).asMultiInstance());
        }
    }
}
