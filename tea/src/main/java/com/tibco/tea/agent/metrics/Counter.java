package com.tibco.tea.agent.metrics;

/**
 * An incrementing and decrementing measurement.
 */
public interface Counter extends Metric {

	/** Increment the Counter by one. */
	void inc();

	/**
	 * Add input to the current count
	 * 
	 * @param n
	 *            Input to be added to Counter
	 */
	void inc(long n);

	/** Decrement the counter by one */
	void dec();

	/**
	 * Decrement the counter
	 * 
	 * @param n
	 *            Input value by which the counter should be to be subtracted
	 *            from the current count
	 */
	void dec(long n);

	/**
	 * Sets the counter to zero.
	 */
	void clear();

	/**
	 * Gets the current count.
	 * 
	 * @return The current value of the counter
	 */
	long getCount();

}
