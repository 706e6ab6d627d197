package com.tibco.tea.agent.metrics;

import java.util.concurrent.TimeUnit;

/**
 * An interface which allows the creation of metrics.
 *
 */
public interface MetricsRegistry {
	/**
	 * Creates a new {@link Counter} instance with the given {@code objectType},
	 * {@code objectKey}, {@code metricName} and {@code description}
	 * 
	 * @param objectType
	 *            typeName of the {@link TeaObject}
	 * @param objectKey
	 *            string key of the {@link TeaObject}
	 * @param metricName
	 *            name of the metric
	 * @param description
	 *            description of the metric
	 * @return Counter
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Counter createCounter(String objectType, String objectKey, String metricName, String description);

	/**
	 * Creates a new {@link Counter} instance with the given {@code objectType},
	 * {@code objectKey}, {@code metricName}, {@code description} and
	 * {@code unit}
	 * 
	 * @param objectType
	 *            typeName of the {@link TeaObject}
	 * @param objectKey
	 *            string key of the {@link TeaObject}
	 * @param metricName
	 *            name of the metric
	 * @param description
	 *            description of the metric
	 * @param unit
	 *            unit of the metric.
	 * @return Counter
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Counter createCounter(String objectType, String objectKey, String metricName, String description,
			String unit);

	/**
	 * Creates a new {@link Counter} instance with the given
	 * {@code metricIdentifier}
	 * 
	 * @param metricIdentifier
	 *            instance of {@link MetricIdentifier}
	 * @return Counter
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Counter createCounter(MetricIdentifier metricIdentifier);

	/**
	 * Creates a new {@link Meter} instance with the given
	 * {@code objectType}, {@code objectKey}, {@code metricName},
	 * {@code description} and {@code rateUnit}
	 * 
	 * @param objectType
	 *            typeName of the {@link TeaObject}
	 * @param objectKey
	 *            string key of the {@link TeaObject}
	 * @param metricName
	 *            name of the metric
	 * @param description
	 *            description of the metric
	 * @param rateUnit
	 *            rate unit of the meter
	 * @return Meter
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Meter createMeter(String objectType, String objectKey, String metricName, String description,
			TimeUnit rateUnit);

	/**
	 * Creates a new {@link Meter} instance with the given
	 * {@code objectType}, {@code objectKey}, {@code metricName},
	 * {@code description}, {@code unit} and {@code rateUnit}
	 * 
	 * @param objectType
	 *            typeName of the {@link TeaObject}
	 * @param objectKey
	 *            string key of the {@link TeaObject}
	 * @param metricName
	 *            name of the metric
	 * @param description
	 *            description of the metric
	 * @param unit
	 *            unit of the metric
	 * @param rateUnit
	 *            rate unit of the meter
	 * @return Meter
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Meter createMeter(String objectType, String objectKey, String metricName, String description, String unit,
			TimeUnit rateUnit);

	/**
	 * Creates a new {@link Meter} instance with the given
	 * {@code metricIdentifier} and {@code rateUnit}
	 * 
	 * @param metricIdentifier
	 *            instance of {@link MetricIdentifier}
	 * @param rateUnit
	 *            rate unit of the meter
	 * @return Meter
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Meter createMeter(MetricIdentifier metricIdentifier, TimeUnit rateUnit);

	/**
	 * Creates a new {@link Timer} instance with the given
	 * {@code objectType}, {@code objectKey}, {@code metricName},
	 * {@code description}, {@code rateUnit} and {@code durationUnit}
	 * 
	 * @param objectType
	 *            typeName of the {@link TeaObject}
	 * @param objectKey
	 *            string key of the {@link TeaObject}
	 * @param metricName
	 *            name of the metric
	 * @param description
	 *            description of the metric
	 * @param rateUnit
	 *            rate unit of the timer
	 * @param durationUnit
	 *            duration unit of the timer
	 * @return Timer
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Timer createTimer(String objectType, String objectKey, String metricName, String description,
			TimeUnit rateUnit, TimeUnit durationUnit);

	/**
	 * Creates a new {@link Timer} instance with the given
	 * {@code objectType}, {@code objectKey}, {@code metricName},
	 * {@code description}, {@code unit}, {@code rateUnit} and
	 * {@code durationUnit}
	 * 
	 * @param objectType
	 *            typeName of the {@link TeaObject}
	 * @param objectKey
	 *            string key of the {@link TeaObject}
	 * @param metricName
	 *            name of the metric
	 * @param description
	 *            description of the metric
	 * @param unit
	 *            unit of the metric
	 * @param rateUnit
	 *            rate unit of the timer
	 * @param durationUnit
	 *            duration unit of the timer
	 * @return Timer
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Timer createTimer(String objectType, String objectKey, String metricName, String description, String unit,
			TimeUnit rateUnit, TimeUnit durationUnit);

	/**
	 * Creates a new {@link Timer} instance with the given
	 * {@code metricIdentifier}, {@code rateUnit} and {@code durationUnit}
	 * 
	 * @param metricIdentifier
	 *            instance of {@link MetricIdentifier}
	 * @param rateUnit
	 *            rate unit of the timer
	 * @param durationUnit
	 *            duration unit of the timer
	 * @return Timer
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Timer createTimer(MetricIdentifier metricIdentifier, TimeUnit rateUnit, TimeUnit durationUnit);

	/**
	 * Creates a new {@link Gauge} instance with the given
	 * {@code objectType}, {@code objectKey}, {@code metricName},
	 * {@code description} and {@code valueProvider}
	 * 
	 * @param objectType
	 *            typeName of the {@link TeaObject}
	 * @param objectKey
	 *            string key of the {@link TeaObject}
	 * @param metricName
	 *            name of the metric
	 * @param description
	 *            description of the metric
	 * @param valueProvider
	 *            valueProvider of the {@link Gauge}
	 * @return Gauge
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Gauge createGauge(String objectType, String objectKey, String metricName, String description,
			GaugeValueProvider<?> valueProvider);

	/**
	 * Creates a new {@link Gauge} instance with the given
	 * {@code objectType}, {@code objectKey}, {@code metricName},
	 * {@code description}, {@code unit} and {@code valueProvider}
	 * 
	 * @param objectType
	 *            typeName of the {@link TeaObject}
	 * @param objectKey
	 *            string key of the {@link TeaObject}
	 * @param metricName
	 *            name of the metric
	 * @param description
	 *            description of the metric
	 * @param unit
	 *            unit of the metric
	 * @param valueProvider
	 *            valueProvider of the {@link Gauge}
	 * @return Gauge
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Gauge createGauge(String objectType, String objectKey, String metricName, String description, String unit,
			GaugeValueProvider<?> valueProvider);

	/**
	 * Creates a new {@link Gauge} instance with the given
	 * {@code metricIdentifier} and {@code valueProvider}.
	 * 
	 * @param metricIdentifier
	 *            instance of {@link MetricIdentifier}
	 * @param valueProvider
	 *            valueProvider of the {@link Gauge}
	 * @return Gauge
	 * @throws IllegalArgumentException
	 *             if another metric is registered with the given
	 *             {@code metricIdentifier}
	 */
	public Gauge createGauge(MetricIdentifier metricIdentifier, GaugeValueProvider<?> valueProvider);

	/**
	 * Removes metrics associated with the given {@code metricIdentifier}
	 * 
	 * @param metricIdentifier
	 *            instance of {@link MetricIdentifier}
	 * @return Metric
	 */
	public Metric unregisterMetric(MetricIdentifier metricIdentifier);

	/**
	 * Return the metric for the given metricIdentifier, or null if none is
	 * registered
	 * 
	 * @param metricIdentifier
	 *            instance of {@link MetricIdentifier}
	 * @return Metric
	 */
	public Metric getMetric(MetricIdentifier metricIdentifier);

}
