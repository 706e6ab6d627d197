package com.tibco.tea.agent.metrics;

import java.util.concurrent.TimeUnit;

/**
 * A meter metric which measures mean throughput and one-, five-, and
 * fifteen-minute exponentially-weighted moving average throughputs.
 */
public interface Meter extends Metric {

	/**
	 * @return the rate units of the timer
	 */
	public TimeUnit getRateUnit();

	/**
	 * Mark the occurrence of an event.
	 */
	public void mark();

	/**
	 * Mark the occurrence of a given number of events.
	 *
	 * @param n
	 *            the number of events
	 */
	public void mark(long n);

	/**
	 * @return the one-minute rateMetric in units given during meter creation
	 */
	public double getOneMinuteRate();

	/**
	 * @return the mean rate in unit given during meter creation
	 */
	public double getMeanRate();

	/**
	 * @return the five-minute rate in units given during meter creation
	 */
	public double getFiveMinuteRate();

	/**
	 * @return the fifteen-minute rate in units given during meter creation
	 */
	public double getFifteenMinuteRate();

	/**
	 * @return the total number of events that have been marked
	 */
	public long getCount();

}
