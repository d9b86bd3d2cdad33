/*
 * Four similarity grades, strongest first, so their ordinal order ranks them.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

public enum Similarity {

	StrongSimilarity,
	ModerateSimilarity,
	WeakSimilarity,
	NoSimilarity
}
