/*
 * Averages values over a sliding window measured by total weight rather than element count.
 * addElement appends a weighted value and then trims weight from the oldest elements, taking part
 * of one if needed, until the total is at most the required weight. getAverage returns the sum
 * divided by the weight only once the window is full, and negative infinity before that.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import java.util.LinkedList;
import java.util.Queue;

public class WeightedMovingAverage
{
	/**
	 * Evaluates to negative infinity, the value getAverage returns while the window is still
	 * filling.
	 */
	public static final double INVALID_AVERAGE = -1.0/0.0;
	private double m_requiredWeight; // needed weight to return valid value
	private Queue<MaElement> m_queue;
	private double m_totalWeight;
	private double m_sum;
	
	public WeightedMovingAverage(double requiredWeight)
	{
		m_queue = new LinkedList<MaElement>(); 
		m_requiredWeight = requiredWeight;
		m_totalWeight = 0;
		m_sum = 0;
	}
	
	public void addElement(double value, double weight)
	{
		MaElement el = new MaElement(value, weight);
		m_queue.add(el);
		m_sum += value * weight;
		m_totalWeight += weight;
		while( m_totalWeight > m_requiredWeight )
		{
			// Example with required weight 10: adding (5, w6) and then (7, w6) gives sum 72 and
			// total 12. The excess 2 is less than 6, so the first element keeps weight 4, the sum
			// drops to 62 and the total to 10, giving an average of 6.2.
			if ( (m_totalWeight - m_requiredWeight) >= m_queue.peek().m_weight)
			{
				el = m_queue.remove();
				m_sum -= el.m_value * el.m_weight;
				m_totalWeight -= el.m_weight;
			}
			else  // should dump only part of the first element
			{
				double dumpWeight = m_totalWeight - m_requiredWeight;
				el = m_queue.peek();
				el.m_weight -= dumpWeight;
				m_sum -= el.m_value * dumpWeight;
				m_totalWeight -= dumpWeight;
			}
		}
	}
	
	public double getAverage()
	{
		// After trimming, the total equals the required weight, so this holds from the moment
		// enough weight has arrived.
		if ( m_totalWeight >=  m_requiredWeight )
			return m_sum / m_totalWeight;
		return -1.0/0.0;
	}
	
	private static class MaElement
	{
		double m_value;
		double m_weight;
		public MaElement(double value, double weight)
		{
			m_value = value;
			m_weight = weight;
		}
		
		
	}
}
