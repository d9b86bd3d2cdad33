/*
 * Holds a list of VipState candidates and picks the best one with isClearlyBetter. The result is
 * cached until add or addAll changes the list.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class VipStates {
	private final Collection<VipState> states;
	private VipState best;

	public VipStates() {
		states = new ArrayList<>();
	}

	public VipStates(int initialSize) {
		states = new ArrayList<>(initialSize);
	}

	/**
	 * Starts from the first element and replaces the current pick whenever a later non-null state
	 * is clearly better than it. Because isClearlyBetter is not a total order, the result can
	 * depend on insertion order.
	 */
	public VipState getBest() {
		if (best == null && !states.isEmpty()) {
			for (VipState vipState : states) {
				if (best == null || (vipState != null && vipState.isClearlyBetter(best))) {
					best = vipState;
				}

			}
		}

		return best;
	}

	public boolean add(VipState vipState) {
		boolean isAdded = false;
		if (vipState != null) {
			isAdded = states.add(vipState);
			if (isAdded) {
				best = null;
			}

		}

		return isAdded;
	}

	public boolean addAll(Collection<? extends VipState> col) {
		boolean isAdded = false;
		if (col != null) {
			isAdded = states.addAll(col);
			if (isAdded) {
				best = null;
			}

		}

		return isAdded;
	}

	public boolean isEmpty() {
		return states.isEmpty();
	}

	public int size() {
		return states.size();
	}

	/**
	 * Returns null instead of an empty iterator when there are no states.
	 */
	public Iterator<VipState> getVipStatesIterator() {
		return states != null && !isEmpty() ? states.iterator() : null;
	}
}
