package com.intel.wearable.platform.timeiq.exception;

//this class represent a unique exception from TSB
public class TSODBException extends Exception {

	/**
	 * Fixed serial id keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = -8589980927016592723L;

	//just use the parent constr.
    public TSODBException (String s) {
        super(s);
    }
    
    /**
     * Keeps the underlying exception as the cause for stack traces.
     */
    public TSODBException (String s, Exception e) {
        super(s,e);
    }
}
