/*
 * Counts events and derives their rates: a mean rate over the meter's whole life and one-, five-
 * and fifteen-minute exponentially weighted moving averages. Each mark adds to the total and feeds
 * all three averages; the averages decay in fixed 5-second steps, which are applied lazily by
 * tickIfNecessary whenever a mark arrives or a moving-average rate is read. Time comes from an
 * injectable Clock, so tests can supply their own. getMetricUpdate reads every rate through these
 * getters and packs them into one snapshot.
 */
package com.tibco.tea.agent.internal.metrics;

import com.codahale.metrics.Clock;
import com.codahale.metrics.EWMA;
import com.tibco.tea.agent.internal.types.ObjectMetric;
import com.tibco.tea.agent.metrics.Meter;
import com.tibco.tea.agent.metrics.MetricIdentifier;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Class to implement the meter metric type.
 */
public class MeterImpl extends AbstractMetric implements Meter {

  public final static String METER = "METER";

  public final static String COUNT = "count";
  public final static String TIMESTAMP = "timestamp";
  public final static String RATEUNIT = "rate-unit";
  public final static String MEANRATE = "mean-rate";
  public final static String ONEMINUTERATE = "one-minute-rate";
  public final static String FIVEMINUTERATE = "five-minute-rate";
  public final static String FIFTEENMINUTERATE = "fifteen-minute-rate";

  /**
   * Each EWMA tick stands for this 5-second slice, so the catch-up loop divides elapsed time by
   * it.
   */
  private static final long TICK_INTERVAL = TimeUnit.SECONDS.toNanos(5);

  private final AtomicLong count;
  private final TimeUnit rateUnit;
  private final Clock clock;

  private final EWMA m1Rate = EWMA.oneMinuteEWMA();
  private final EWMA m5Rate = EWMA.fiveMinuteEWMA();
  private final EWMA m15Rate = EWMA.fifteenMinuteEWMA();

  /**
   * Clock reading at which decay was last applied; shared across threads and advanced only by a
   * successful compare-and-set.
   */
  private final AtomicLong lastTick;
  private final long startTime;

  private final MetricIdentifier id;

  /**
   * Creates a new Meter instance with the given TimeUnit.
   *
   * @param rateUnit
   */
  public MeterImpl(final MetricIdentifier id, final TimeUnit rateUnit) {
    this(id, rateUnit, Clock.defaultClock());
  }

  /**
   * Creates a new Meter instance with the given TimeUnit and Clock.
   *
   * @param rateUnit
   * @param clock
   */
  public MeterImpl(final MetricIdentifier id, final TimeUnit rateUnit, final Clock clock) {
    this.count = new AtomicLong(0L);
    this.rateUnit = rateUnit;
    this.clock = clock;
    // Fixed reference point for the mean rate, taken once from the same clock that drives the
    // ticks.
    this.startTime = this.clock.getTick();
    this.id = id;
    this.lastTick = new AtomicLong(this.startTime);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Meter#getRateUnit()
   */
  @Override
  public TimeUnit getRateUnit() {
    return rateUnit;
  }

  /**
   * Updates the moving averages.
   */
  void tick() {
    m1Rate.tick();
    m5Rate.tick();
    m15Rate.tick();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Meter#mark()
   */
  @Override
  public void mark() {
    mark(1);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Meter#mark(long)
   */
  @Override
  public void mark(final long n) {
    // Pending decay is applied before the new events are added, so they count toward the current
    // interval rather than being decayed as if they were old.
    tickIfNecessary();
    count.addAndGet(n);
    m1Rate.update(n);
    m5Rate.update(n);
    m15Rate.update(n);

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Meter#getCount()
   */
  @Override
  public long getCount() {
    return count.get();
  }

  //Internal method for managing time-based code
  private void tickIfNecessary() {
    final long oldTick = lastTick.get();
    final long newTick = clock.getTick();
    final long age = newTick - oldTick;
    // Only the thread whose compare-and-set wins runs the catch-up ticks; others see the updated
    // lastTick and skip, so no interval is decayed twice.
    if (age > TICK_INTERVAL && lastTick.compareAndSet(oldTick, newTick)) {
      // For example, 12 seconds since the last tick gives 12 / 5 = 2 ticks.
      final long requiredTicks = age / TICK_INTERVAL;
      for (long i = 0; i < requiredTicks; i++) {
        tick();
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Meter#getFifteenMinuteRate()
   */
  @Override
  public double getFifteenMinuteRate() {
    tickIfNecessary();
    return m15Rate.getRate(rateUnit);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Meter#getFiveMinuteRate()
   */
  @Override
  public double getFiveMinuteRate() {
    tickIfNecessary();
    return m5Rate.getRate(rateUnit);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Meter#getMeanRate()
   */
  @Override
  public double getMeanRate() {
    // With no events the rate is 0, which also avoids dividing by an elapsed time of zero right
    // after construction.
    if (getCount() == 0) {
      return 0.0;
    } else {
      // For example, 300 events over 60 seconds is 300 / 6e10 = 5e-9 per nanosecond, which
      // convertNsRate turns into 5 per second when rateUnit is SECONDS.
      final long elapsed = (clock.getTick() - startTime);
      return convertNsRate((double) getCount() / (double) elapsed);
    }
  }

  //Converts between units
  private double convertNsRate(final double ratePerNs) {
    // Multiplies by the number of nanoseconds in one rate unit, 1e9 for SECONDS or 6e10 for
    // MINUTES.
    return ratePerNs * (double) rateUnit.toNanos(1);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Meter#getOneMinuteRate()
   */
  @Override
  public double getOneMinuteRate() {
    tickIfNecessary();
    return m1Rate.getRate(rateUnit);
  }

  @Override
  public ObjectMetric getMetricUpdate() {
    ObjectMetric agentObjectMetric = new ObjectMetric();
    agentObjectMetric.setMetricType(METER);
    agentObjectMetric.setMetricId(this.id.getMetricName());
    agentObjectMetric.setMetricDesc(this.id.getDescription());
    agentObjectMetric.setMetricUnit(this.id.getMetricUnit());

    Map<String, Object> data = new HashMap<String, Object>();
    data.put(COUNT, getCount());
    // Wall-clock milliseconds for the consumer; it is independent of the tick source used for the
    // rates.
    data.put(TIMESTAMP, System.currentTimeMillis());
    data.put(RATEUNIT, rateUnit);
    // Each rate getter may run pending ticks itself, so the snapshot reflects decay up to the
    // moment it is built.
    data.put(MEANRATE, getMeanRate());
    data.put(ONEMINUTERATE, getOneMinuteRate());
    data.put(FIVEMINUTERATE, getFiveMinuteRate());
    data.put(FIFTEENMINUTERATE, getFifteenMinuteRate());

    agentObjectMetric.setMetricData(data);
    return agentObjectMetric;
  }

}
