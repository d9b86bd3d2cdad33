/*
 * Builds registration errors from two message templates: one for a factory that refuses conversion
 * to another factory kind, and one for an implementation class that validateImplementation
 * rejects. Each pair of constructors differs only in keeping a cause exception.
 */
package com.intel.wearable.platform.timeiq.common.ioc;

/**
 * Exception thrown when class factory cannot register the given type with the requested implementation class / instance
 */
public class ClassFactoryRegisterException extends RuntimeException {

    /**
     * In the shown callers, argument 1 is the current factory's own class (from getClass()), not
     * the registered type.
     */
    private static final String CONVERT_ERROR_TEXT = "Cannot convert current registration of %1$s to %2$s";
    /**
     * Positional specifiers let the message name the implementation first. For example, type Foo,
     * impl Bar and "Abstract" give "Class Bar is not valid for a registration of type Foo
     * (Abstract)".
     */
    private static final String TYPE_ERROR_TEXT = "Class %2$s is not valid for a registration of type %1$s (%3$s)";

    public ClassFactoryRegisterException(final Class type, final Class<? extends AObjectFactory> factoryType) {
        super(String.format(CONVERT_ERROR_TEXT, type.getName(), factoryType.getName()));
    }

    public ClassFactoryRegisterException(final Class type, final Class<? extends AObjectFactory> factoryType, final Exception exep) {
        super(String.format(CONVERT_ERROR_TEXT, type.getName(), factoryType.getName()), exep);
    }

    public ClassFactoryRegisterException(final Class type, final Class implType, final String cause) {
        super(String.format(TYPE_ERROR_TEXT, type.getName(), implType.getName(), cause));
    }

    public ClassFactoryRegisterException(final Class type, final Class implType, final String cause, final Exception exep) {
        super(String.format(TYPE_ERROR_TEXT, type.getName(), implType.getName(), cause), exep);
    }
}
