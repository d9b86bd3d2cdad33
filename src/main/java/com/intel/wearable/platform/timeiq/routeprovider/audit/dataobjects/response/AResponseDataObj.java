/*
 * Holds the optional route error that the response types share, and bases equality, hashing and
 * the text form on that one field. Subclasses call super for each of these and then add their own
 * fields.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response;

import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteErrorDataObj;

/**
 * Class is a base class for all response data objects
 */
public abstract class AResponseDataObj {

	/**
	 * Null when the response carries no error; equals and hashCode treat null as a value of its
	 * own.
	 */
	private RouteErrorDataObj error;

	/**
	 * Constructor
	 * @param error - RouteErrorDataObj thats indicates an error during the process
	 */
	protected AResponseDataObj(RouteErrorDataObj error) {
		this.error = error;
	}
	
	
	public AResponseDataObj() {
	}


	public RouteErrorDataObj getError() {
		return error;
	}

	public void setError(RouteErrorDataObj error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "AResponseDataObj [error=" + error + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null error this gives 31 * 1 + 0 = 31, the seed that subclass hashCode methods
		// start from.
		result = prime * result + ((error == null) ? 0 : error.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AResponseDataObj other = (AResponseDataObj) obj;
		if (error == null) {
			if (other.error != null)
				return false;
		} else if (!error.equals(other.error))
			return false;
		return true;
	}

	
}
