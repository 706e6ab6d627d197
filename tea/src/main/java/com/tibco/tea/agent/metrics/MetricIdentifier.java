package com.tibco.tea.agent.metrics;

/**
 * Identifies a metric instance registered with {@link MetricsRegistry}.
 * 
 */
public class MetricIdentifier {

	/**
	 * Description and unit are stored but do not take part in equality or hashing.
	 */
	private final String objectType;
	private final String objectKey;
	private final String metricName;
	private final String metricDescription;
	private final String metricUnit;
	/**
	 * Multiplier for the running hash in hashCode.
	 */
	private static final int hashConstant = 37;

	/**
	 * Creates a metric identifier with given {@code objectType},
	 * {@code objectKey} and {@code metricName}
	 * 
	 * @param objectType
	 *            typeName of the {@link TeaObject}
	 * @param objectKey
	 *            string key of the {@link TeaObject}
	 * @param metricName
	 *            name of the metric
	 * @param metricDescription
	 *            description of the metric
	 * @param metricUnit
	 *            unit of the metric
	 */
	public MetricIdentifier(String objectType, String objectKey, String metricName, String metricDescription,
			String metricUnit) {
		this.objectType = objectType;
		this.objectKey = objectKey;
		this.metricName = metricName;
		this.metricDescription = metricDescription;
		this.metricUnit = metricUnit;
	}

	/**
	 * Returns metric name of the {@link TeaObject}
	 * 
	 * @return String
	 */
	public String getMetricName() {
		return metricName;
	}

	/**
	 * Returns object key
	 * 
	 * @return String
	 */
	public String getObjectKey() {
		return objectKey;
	}

	/**
	 * Returns object type
	 * 
	 * @return String
	 */
	public String getObjectType() {
		return objectType;
	}

	/**
	 * Only key, type and name decide equality. Two identifiers differing only in description or
	 * unit are equal, so a registry treats them as the same metric.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MetricIdentifier) {
			MetricIdentifier metricIdentifier = (MetricIdentifier) obj;
			// A null key, type or name on this instance throws NullPointerException here.
			return objectKey.equals(metricIdentifier.getObjectKey()) && objectType.equals(metricIdentifier
					.getObjectType())
					&& metricName.equals(metricIdentifier.getMetricName());
		} else {
			return false;
		}
	}

	/**
	 * Uses the same three fields as equals. Example: 37 * 17 = 629, then each step multiplies by
	 * 37 and adds the next field's hash, wrapping on int overflow.
	 */
	@Override
	public int hashCode() {
		int total = 17;
		total = hashConstant * total + getMetricName().hashCode();
		total = hashConstant * total + getObjectKey().hashCode();
		total = hashConstant * total + getObjectType().hashCode();
		return total;
	}

	/**
	 * Returns the description of the metric.
	 * 
	 * @return String
	 */
	public String getDescription() {
		return metricDescription;
	}

	/**
	 * Returns the unit of the metric.
	 * 
	 * @return String
	 */
	public String getMetricUnit() {
		return metricUnit;
	}
}
