/*
 * Holds every live metric in one concurrent map keyed by its identifier and builds snapshots of
 * them for reporting. The create methods expand loose arguments into a MetricIdentifier, check the
 * name length, then insert atomically and reject a second metric under an equal identifier.
 * getMetricsUpdate walks the whole map and groups snapshots by object type and key.
 * getMetricsUpdateForKey collects only the metrics of one object. Metrics may be registered and
 * unregistered while snapshots are being built, because the map tolerates concurrent change during
 * iteration.
 */
package com.tibco.tea.agent.internal.metrics;

import com.tibco.tea.agent.internal.types.AgentMetrics;
import com.tibco.tea.agent.internal.types.ObjectMetric;
import com.tibco.tea.agent.internal.types.ObjectMetrics;
import com.tibco.tea.agent.messages.LibraryLifecycleMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.metrics.Counter;
import com.tibco.tea.agent.metrics.Gauge;
import com.tibco.tea.agent.metrics.GaugeValueProvider;
import com.tibco.tea.agent.metrics.Meter;
import com.tibco.tea.agent.metrics.Metric;
import com.tibco.tea.agent.metrics.MetricIdentifier;
import com.tibco.tea.agent.metrics.MetricsRegistry;
import com.tibco.tea.agent.metrics.Timer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Implementation class for MetricsRegistry. Stores, registers, and collects metrics for the library.
 */
public class MetricsRegistryImpl implements MetricsRegistry {

    /**
     * Keys are compared by MetricIdentifier equality, so two identifiers that are equal count as
     * the same metric even if they are separate objects.
     */
    private final ConcurrentHashMap<MetricIdentifier, AbstractMetric> metricsHashMap;

    public MetricsRegistryImpl() {
        metricsHashMap = new ConcurrentHashMap<MetricIdentifier, AbstractMetric>();
    }

    @Override
    public Counter createCounter(final String objectType, final String objectKey, final String metricName,
            final String metricDesc) {
        // The overloads without a unit pass null as the unit and funnel into the identifier-based
        // method, so validation and duplicate checks live in one place.
        return createCounter(objectType, objectKey, metricName, metricDesc, null);
    }

    @Override
    public Counter createCounter(final String objectType, final String objectKey, final String metricName,
            final String metricDesc, final String metricUnit) {
        MetricIdentifier id = new MetricIdentifier(objectType, objectKey, metricName, metricDesc, metricUnit);
        return createCounter(id);
    }

    @Override
    public Counter createCounter(final MetricIdentifier id) {
        validate(id);
        // putIfAbsent either inserts or returns the metric already present; a non-null result
        // means the identifier was taken, and the newly built CounterImpl is discarded.
        Metric metric = metricsHashMap.putIfAbsent(id, new CounterImpl(id));
        if (metric != null) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(
                    LibraryLifecycleMessages.METRICS_ALREADY_REGISTERED_FOR_ID, id));
        }
        // The instance returned is the one actually stored in the map.
        return (Counter) metricsHashMap.get(id);
    }

    /**
     * A name of up to 18 characters is accepted; 19 or more throws IllegalArgumentException before
     * anything is inserted.
     */
    private void validate(MetricIdentifier id) {
        if (id.getMetricName().length() > 18) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(
                    LibraryLifecycleMessages.METRIC_IDENTIFIER_LONGER_THAN_IDENTIFIER_LIMIT, id.getMetricName()));
        }
    }

    @Override
    public Meter createMeter(final String objectType, final String objectKey, final String metricName,
            final String meterDesc, TimeUnit rateUnit) {
        return createMeter(objectType, objectKey, metricName, meterDesc, null, rateUnit);
    }

    @Override
    public Meter createMeter(final String objectType, final String objectKey, final String metricName,
            final String metricDesc, final String metricUnit, TimeUnit rateUnit) {
        MetricIdentifier id = new MetricIdentifier(objectType, objectKey, metricName, metricDesc, metricUnit);
        return createMeter(id, rateUnit);
    }

    @Override
    public Meter createMeter(final MetricIdentifier id, final TimeUnit rateUnit) {
        validate(id);
        Metric metric = metricsHashMap.putIfAbsent(id, new MeterImpl(id, rateUnit));
        if (metric != null) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(
                    LibraryLifecycleMessages.METRICS_ALREADY_REGISTERED_FOR_ID, id));
        }
        return (Meter) metricsHashMap.get(id);
    }

    /**
     * The argument named milliseconds is passed on as the timer's duration unit and the one named
     * seconds as its rate unit, whatever units the caller supplies.
     */
    @Override
    public Timer createTimer(final String objectType, final String objectKey, final String metricName,
            final String metricDesc, final TimeUnit milliseconds, final TimeUnit seconds) {
        return createTimer(objectType, objectKey, metricName, metricDesc, null, milliseconds, seconds);
    }

    @Override
    public Timer createTimer(final String objectType, final String objectKey, final String metricName,
            final String metricDesc, final String metricUnit, final TimeUnit milliseconds, final TimeUnit seconds) {
        MetricIdentifier id = new MetricIdentifier(objectType, objectKey, metricName, metricDesc, metricUnit);
        return createTimer(id, milliseconds, seconds);
    }

    @Override
    public Timer createTimer(final MetricIdentifier id, final TimeUnit durationUnit, final TimeUnit rateUnit) {
        validate(id);
        Metric metric = metricsHashMap.putIfAbsent(id, new TimerImpl(id, durationUnit, rateUnit));
        if (metric != null) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(
                    LibraryLifecycleMessages.METRICS_ALREADY_REGISTERED_FOR_ID, id));
        }
        return (Timer) metricsHashMap.get(id);
    }

    @Override
    public Gauge createGauge(final String objectType, final String objectKey, final String metricName,
            final String metricDesc, final GaugeValueProvider<?> gauge) {
        return createGauge(objectType, objectKey, metricName, metricDesc, null, gauge);
    }

    /**
     * Declared to return GaugeImpl rather than Gauge, so callers of these overloads get the
     * implementation type.
     */
    @Override
    public GaugeImpl createGauge(final String objectType, final String objectKey, final String metricName,
            final String metricDesc, final String metricUnit, final GaugeValueProvider<?> gauge) {
        MetricIdentifier id = new MetricIdentifier(objectType, objectKey, metricName, metricDesc, metricUnit);
        return createGauge(id, gauge);
    }

    @Override
    public GaugeImpl createGauge(final MetricIdentifier id, final GaugeValueProvider<?> gauge) {
        validate(id);
        Metric metric = metricsHashMap.putIfAbsent(id, new GaugeImpl(id, gauge));
        if (metric != null) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(
                    LibraryLifecycleMessages.METRICS_ALREADY_REGISTERED_FOR_ID, id));
        }
        return (GaugeImpl) metricsHashMap.get(id);
    }

    /**
     * Returns the metric that was removed, or null when nothing was registered under the
     * identifier.
     */
    @Override
    public Metric unregisterMetric(final MetricIdentifier id) {
        return metricsHashMap.remove(id);
    }

    @Override
    public Metric getMetric(final MetricIdentifier id) {
        return metricsHashMap.get(id);
    }

    /**
     * Produces one ObjectMetrics group per distinct object type and key; for example, three
     * metrics on object type "app" and key "a1" end up as three entries in a single group.
     */
    public AgentMetrics getMetricsUpdate() {
        AgentMetrics agentMetrics = new AgentMetrics();
        Map<String, ObjectMetrics> objectMetricsMap = new HashMap<String, ObjectMetrics>();

        ObjectMetrics objectMetrics;
        AbstractMetric metric;
        ObjectMetric metricUpdate;
        String objectType;
        String objectKey;
        String lookupKey;

        // Iterate over metrics && extract data
        for (Map.Entry<MetricIdentifier, AbstractMetric> entry : metricsHashMap.entrySet()) {
            MetricIdentifier key = entry.getKey();
            metric = entry.getValue();
            objectType = key.getObjectType();
            objectKey = key.getObjectKey();
            // Type and key are joined into one string so a plain HashMap can find the group
            // already built for an object during this pass.
            lookupKey = objectType + "_" + objectKey;
            objectMetrics = objectMetricsMap.get(lookupKey);
            if (objectMetrics == null) {
                objectMetrics = new ObjectMetrics();
                objectMetrics.setObjectKey(objectKey);
                // The group timestamp is taken when the first metric of that object is met, not
                // per metric.
                objectMetrics.setTimestamp(System.currentTimeMillis());
                objectMetrics.setObjectType(objectType);
                agentMetrics.getObjectMetric().add(objectMetrics);
                objectMetricsMap.put(lookupKey, objectMetrics);
            }
            // Each metric builds its own snapshot; for meters and timers this may also run pending
            // moving-average ticks.
            metricUpdate = metric.getMetricUpdate();
            objectMetrics.getMetric().add(metricUpdate);
        }
        return agentMetrics;
    }

    /**
     * Returns an AgentMetrics with no groups when no registered metric matches both type and key;
     * otherwise everything lands in a single group.
     */
    public AgentMetrics getMetricsUpdateForKey(String type, String key) {
        AgentMetrics agentMetrics = new AgentMetrics();
        ObjectMetrics objectMetrics = null;

        for (MetricIdentifier id : metricsHashMap.keySet()) {
            if (id.getObjectType().equals(type) && id.getObjectKey().equals(key)) {
                AbstractMetric metric = metricsHashMap.get(id);
                // The entry may be unregistered between reading the key set and this lookup, in
                // which case it is skipped.
                if (metric != null) {
                    if (objectMetrics == null) {
                        objectMetrics = new ObjectMetrics();
                        objectMetrics.setObjectKey(key);
                        objectMetrics.setObjectType(type);
                        objectMetrics.setTimestamp(System.currentTimeMillis());
                        agentMetrics.getObjectMetric().add(objectMetrics);
                    }
                    ObjectMetric metricUpdate = metric.getMetricUpdate();
                    objectMetrics.getMetric().add(metricUpdate);
                }
            }
        }
        return agentMetrics;
    }
}
