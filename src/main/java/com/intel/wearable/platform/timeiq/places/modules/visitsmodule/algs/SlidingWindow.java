/*
 * Keeps the latest winSize values (10 by default) in a shifting array. Average does not average
 * the stored values: each call blends only the newest element into a running value with weight
 * 0.2, so the result depends on how often it is called.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

public class SlidingWindow {
	public void Reset() {
		numElements = 0;
		elements = new double[winSize];
	}

	/**
	 * Sizes of zero or less are ignored; a valid size clears all stored values.
	 */
	public void SetWinSize(int aWinSize) {
		if (aWinSize > 0) {
			winSize = aWinSize;
			Reset();
		}
	}

	public void AddElement(double aVal) {
		// Once full, shifts every element left to drop the oldest, so the newest always sits at
		// numElements - 1.
		if (numElements == winSize) // need to start sliding out elements
		{
			for (int j = 0; j < numElements - 1; j++)
				elements[j] = elements[j + 1];
		} else
			numElements++;
		elements[numElements - 1] = aVal;
	}

	public double Average() {
		double sum = 0;
		if (numElements == 0)
			sum = Double.NaN;
		else if (numElements == 1)
			sum = (average = elements[0]);
		else
			sum = (average = (average * .8 + elements[numElements - 1] * .2));
		return (sum);
	}

	public SlidingWindow() {
		winSize = 10;
		average = 0.0;
		numElements = 0;
		elements = new double[winSize];
	}

	private int winSize;
	private int numElements;
	private double average;
	private double elements[];

}
