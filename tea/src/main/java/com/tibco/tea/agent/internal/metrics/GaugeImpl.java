/*
 * Reports a value that is not stored here but pulled from a caller-supplied provider each time a
 * snapshot is taken. The snapshot carries the identifier's name, description and unit, the
 * provider's current value, and that value's runtime class so a reader can interpret it.
 */
package com.tibco.tea.agent.internal.metrics;

import com.tibco.tea.agent.internal.types.ObjectMetric;
import com.tibco.tea.agent.metrics.Gauge;
import com.tibco.tea.agent.metrics.GaugeValueProvider;
import com.tibco.tea.agent.metrics.MetricIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation class for the Gauge metric type.
 *
 */
public class GaugeImpl extends AbstractMetric implements Gauge {

  public final static String VALUE = "value";
  public static final String GAUGE = "GAUGE";
  public static final String VALUE_CLASS = "value-class";

  private final MetricIdentifier id;
  private final GaugeValueProvider<?> gauge;

  /**
   * Creates a new Gauge with the given identifier and value provider.
   *
   * @param id
   * @param gauge
   */
  public GaugeImpl(final MetricIdentifier id, final GaugeValueProvider<?> gauge) {
    this.id = id;
    this.gauge = gauge;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.internal.metrics.AbstractMetric#getMetricUpdate()
   */
  @Override
  public ObjectMetric getMetricUpdate() {
    ObjectMetric agentObjectMetric = new ObjectMetric();
    agentObjectMetric.setMetricType(GAUGE);
    agentObjectMetric.setMetricId(this.id.getMetricName());
    agentObjectMetric.setMetricDesc(this.id.getDescription());
    agentObjectMetric.setMetricUnit(this.id.getMetricUnit());

    Map<String, Object> data = new HashMap<String, Object>();
    // The provider is queried on every snapshot, so the reported value is as fresh as the provider
    // makes it; it must return a non-null value because its class is read on the next lines.
    Object value = getGaugeValueProvider().getValue();
    data.put(VALUE, value);
    // Recording the class lets a consumer tell, for example, an Integer value from a Double
    // without inspecting the object.
    data.put(VALUE_CLASS, value.getClass());
    agentObjectMetric.setMetricData(data);

    return agentObjectMetric;
  }

  @Override
  public GaugeValueProvider<?> getGaugeValueProvider() {
    return gauge;
  }
}
