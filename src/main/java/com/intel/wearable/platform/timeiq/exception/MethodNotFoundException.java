package com.intel.wearable.platform.timeiq.exception;

//this class represent a unique exception method from TSB could not be found
public class MethodNotFoundException extends Exception {

	/**
	 * Fixed serial id keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = -9012700918440560245L;

	//just use the parent constr.
    public MethodNotFoundException (String s) {
        super(s);
    }
}
