/*
 * Keeps a signed running total that callers raise or lower by any amount and can reset to zero,
 * and reports it as a snapshot tagged with its identifier. All changes go through one AtomicLong,
 * so concurrent inc, dec and clear calls act on the same value without locking.
 */
package com.tibco.tea.agent.internal.metrics;

import com.tibco.tea.agent.internal.types.ObjectMetric;
import com.tibco.tea.agent.metrics.Counter;
import com.tibco.tea.agent.metrics.MetricIdentifier;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counter implementation class for internal use. Wraps a AtomicLong for
 * thread-safe operation.
 */
public final class CounterImpl extends AbstractMetric implements Counter {

  /**
   * Key under which getMetricUpdate stores the current total in the data map.
   */
  public static final String VALUE = "value";
  /**
   * Type tag written into each snapshot so a reader can tell a counter's data map from the other
   * metric kinds.
   */
  public static final String COUNTER = "COUNTER";

  private final AtomicLong count;
  private final MetricIdentifier id;

  public CounterImpl(final MetricIdentifier id) {
    count = new AtomicLong(0);
    this.id = id;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Counter#inc()
   */
  @Override
  public void inc() {
    inc(1);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Counter#inc(long)
   */
  @Override
  public void inc(final long n) {
    count.addAndGet(n);

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Counter#dec()
   */
  @Override
  public void dec() {
    dec(1);

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Counter#dec(long)
   */
  @Override
  public void dec(final long n) {
    // Decrement is an addition of the negated amount, so dec(3) on a total of 10 leaves 7, and a
    // total may go below zero.
    count.addAndGet(0 - n);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Counter#getCount()
   */
  @Override
  public long getCount() {
    return count.get();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Counter#clear()
   */
  @Override
  public void clear() {
    count.set(0);
  }

  /**
   * Builds a new ObjectMetric on each call, so later changes to the counter do not alter snapshots
   * already handed out.
   */
  @Override
  public ObjectMetric getMetricUpdate() {
    ObjectMetric agentObjectMetric = new ObjectMetric();
    agentObjectMetric.setMetricType(COUNTER);
    agentObjectMetric.setMetricId(this.id.getMetricName());
    agentObjectMetric.setMetricDesc(this.id.getDescription());
    agentObjectMetric.setMetricUnit(this.id.getMetricUnit());

    Map<String, Object> data = new HashMap<String, Object>();
    // The total is read once here; increments made after this read show up only in the next
    // snapshot.
    data.put(VALUE, count.get());

    agentObjectMetric.setMetricData(data);
    return agentObjectMetric;
  }

}
