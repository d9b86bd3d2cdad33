package com.intel.wearable.platform.timeiq.common.ioc;

/**
 * Exception thrown when Factory is not able to resolve a given class
 */
public class ClassFactoryResolveException extends RuntimeException {

    /**
     * Receives the implementation class for construction failures and the requested type for
     * lookup failures.
     */
    private static final String ERROR_TEXT = "Unable to resolve class %1$s";

    public ClassFactoryResolveException(final Class type) {
        super(String.format(ERROR_TEXT, type.getName()));
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public ClassFactoryResolveException(final Class type, final Exception exep) {
        super(String.format(ERROR_TEXT, type.getName()), exep);
    }
}
