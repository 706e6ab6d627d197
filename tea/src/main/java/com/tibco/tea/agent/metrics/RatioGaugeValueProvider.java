package com.tibco.tea.agent.metrics;

/**
 * A gauge which measures the ratio of one value to another.
 * 
 */
public abstract class RatioGaugeValueProvider implements GaugeValueProvider<Double> {

	/**
	 * Returns the numerator.
	 *
	 * @return the numerator
	 */
	protected abstract double getNumerator();

	/**
	 * Returns the denominator.
	 *
	 * @return the denominator
	 */
	protected abstract double getDenominator();

	@Override
	public Double getValue() {
		double d = getDenominator();
		// A zero, NaN or infinite denominator gives NaN, and the numerator is never read. Example:
		// 3 / 4 gives 0.75.
		return (Double.isNaN(d) || Double.isInfinite(d) || d == 0) ? Double.NaN : getNumerator() / d;
	}

}
