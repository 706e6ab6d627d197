package com.tibco.tea.agent.metrics;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A timer metric which aggregates timing durations and provides duration
 * statistics.
 */
public interface Timer extends Metric {

	/**
	 * @return the rate units of the timer
	 */
	public TimeUnit getRateUnit();

	/**
	 * Update the timer with duration.
	 * 
	 * @param duration
	 *            the duration
	 * @param unit
	 *            the unit of {@code duration}
	 */
	public void update(long duration, TimeUnit unit);

	/**
	 * @return the duration units of the timer
	 */
	public TimeUnit getDurationUnit();

	/**
	 * Times and records the duration of event.
	 *
	 * @param event
	 *            a {@link Callable} whose {@link Callable#call()} method
	 *            implements a process whose duration should be timed
	 * @param <T>
	 *            the type of the value returned by {@code event}
	 * @return the value returned by {@code event}
	 * @throws Exception
	 *             if {@code event} throws an {@link Exception}
	 */
	public <T> T time(Callable<T> event) throws Exception;

	/**
	 * Returns the longest recorded duration.
	 *
	 * @return the longest recorded duration
	 */
	public double getMax();

	/**
	 * Returns the shortest recorded duration.
	 *
	 * @return the shortest recorded duration
	 */
	public double getMin();

	/**
	 * Returns the arithmetic mean of the recorded durations.
	 *
	 * @return the arithmetic mean of the recorded durations
	 */
	public double getMean();

	/**
	 * Returns the standard deviation of the recorded durations.
	 *
	 * @return the standard deviation of the recorded durations
	 */
	public double getStdDev();

}
