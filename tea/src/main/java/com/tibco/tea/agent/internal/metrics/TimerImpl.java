/*
 * Measures how long operations take, either from durations handed in or by timing a Callable, and
 * keeps the minimum, maximum, sum, a running variance and a one-minute moving average of the
 * durations. An inner MeterImpl is marked once per recorded duration and supplies the count and
 * the event rates. All durations are kept in nanoseconds and converted to durationUnit only when
 * read. Each statistic is updated with its own atomic or compare-and-set loop, so values read
 * together in a snapshot may come from slightly different moments under concurrent updates.
 */
package com.tibco.tea.agent.internal.metrics;

import com.codahale.metrics.Clock;
import com.codahale.metrics.EWMA;
import com.tibco.tea.agent.internal.types.ObjectMetric;
import com.tibco.tea.agent.metrics.MetricIdentifier;
import com.tibco.tea.agent.metrics.Timer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A timer metric.
 */
public class TimerImpl extends AbstractMetric implements Timer {

  public static final String TIMER = "TIMER";
  public final static String COUNT = "count";
  public final static String ONEMINUTERATE = "one-minute-rate";
  public final static String STDDEV = "std-dev-duration";
  public final static String MIN = "min-duration";
  public final static String MEAN = "mean-duration";
  public final static String MAX = "max-duration";
  public final static String DURATIONUNIT = "duration-unit";
  /**
   * Same 5-second decay step as the meter's, applied to this timer's own one-minute average.
   */
  private static final long TICK_INTERVAL = TimeUnit.SECONDS.toNanos(5);
  public static final String METERDATA = "meter-data";

  private final TimeUnit durationUnit;
  private final TimeUnit rateUnit;
  // starts at the largest value so the first recorded duration becomes the minimum
  private final AtomicLong min = new AtomicLong(Long.MAX_VALUE);
  private final AtomicLong max = new AtomicLong();
  private final AtomicLong sum = new AtomicLong();
  private final EWMA m1Rate = EWMA.oneMinuteEWMA();
  /**
   * Holds the running mean and the sum of squared deviations; -1 as the mean means no duration
   * yet, and it cannot collide with a real mean because negative durations are never recorded.
   */
  private final AtomicReference<double[]> variance = new AtomicReference<double[]>(new double[] { -1, 0 });
  private final AtomicLong lastTick;
  /**
   * The meter's count doubles as the number of recorded durations, so count, mean and variance all
   * depend on meter.mark being called once per update.
   */
  private final MeterImpl meter;
  private final long startTime;
  private final MetricIdentifier id;
  private final Clock clock;

  /**
   * Creates a new timer with the given time units.
   * 
   * @param durationUnit
   * @param rateUnit
   */
  public TimerImpl(final MetricIdentifier id, final TimeUnit durationUnit, final TimeUnit rateUnit) {
    this.durationUnit = durationUnit;
    this.rateUnit = rateUnit;
    this.id = id;
    this.clock = Clock.defaultClock();
    // The inner meter uses its own default clock, separate from this timer's clock field.
    this.meter = new MeterImpl(id, rateUnit);
    this.startTime = clock.getTick();
    this.lastTick = new AtomicLong(startTime);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Timer#getDurationUnit()
   */
  @Override
  public TimeUnit getDurationUnit() {
    return durationUnit;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Timer#getRateUnit()
   */
  @Override
  public TimeUnit getRateUnit() {
    return rateUnit;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Timer#update(long, java.util.concurrent.TimeUnit)
   */
  @Override
  public void update(final long duration, final TimeUnit unit) {
    update(unit.toNanos(duration));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Timer#time(java.util.concurrent.Callable)
   */
  @Override
  public <T> T time(final Callable<T> event) throws Exception {
    // A local start time that shadows the field; it measures only this call.
    final long startTime = clock.getTick();
    try {
      return event.call();
    } finally {
      // Recording in finally means a call that throws is still timed and counted.
      update(clock.getTick() - startTime);
    }
  }

  public long getCount() {
    return meter.getCount();
  }

  public double getOneMinuteRate() {
    tickIfNecessary();
    return m1Rate.getRate(rateUnit);
  }

  //Internal method to advance the exponentially weighted moving average
  private void tickIfNecessary() {
    final long oldTick = lastTick.get();
    final long newTick = clock.getTick();
    final long age = newTick - oldTick;
    if (age > TICK_INTERVAL && lastTick.compareAndSet(oldTick, newTick)) {
      final long requiredTicks = age / TICK_INTERVAL;
      for (long i = 0; i < requiredTicks; i++) {
        tick();
      }
    }
  }

  private void tick() {
    m1Rate.tick();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Timer#getMax()
   */
  @Override
  public double getMax() {
    // With nothing recorded the max field still holds 0 and min still holds Long.MAX_VALUE, so
    // both getters return 0.0 instead of those raw values.
    if (getCount() > 0) {
      return convertFromNS(max.get());
    }
    return 0.0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Timer#getMin()
   */
  @Override
  public double getMin() {
    if (getCount() > 0) {
      return convertFromNS((double) min.get());
    }
    return 0.0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Timer#getMean()
   */
  @Override
  public double getMean() {
    if (meter.getCount() > 0) {
      // For example, durations of 2 ms and 4 ms sum to 6e6 ns; divided by a count of 2 gives 3e6
      // ns, reported as 3.0 when durationUnit is MILLISECONDS.
      return convertFromNS(sum.get() / (double) meter.getCount());
    }
    return 0.0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.tibco.tea.agent.metrics.Timer#getStdDev()
   */
  @Override
  public double getStdDev() {
    if (getCount() > 0) {
      return convertFromNS(Math.sqrt(getVariance()));
    }
    return 0.0;
  }

  public double getSum() {
    return convertFromNS((double) sum.get());
  }

  //Returns the sample variance of the recorded durations
  private double getVariance() {
    if (getCount() <= 1) {
      return 0.0;
    }
    // Divides by count minus one, giving the sample variance; with values 2 and 4 the stored sum
    // of squares is 2, so the variance is 2 / 1 = 2.
    return variance.get()[1] / (getCount() - 1);
  }

  //updates the meter and associated metrics
  private void update(final long duration) {
    // A negative duration is dropped entirely and changes none of the statistics or the count.
    if (duration >= 0) {
      setMax(duration);
      setMin(duration);
      // This average receives the duration in nanoseconds, while the inner meter receives one
      // event per call.
      m1Rate.update(duration);
      sum.getAndAdd(duration);
      // The variance update must run before meter.mark, because it adds one to the count to
      // include the value being recorded.
      updateVariance(duration);
      meter.mark();
    }
  }

  //compares and sets min/max
  private void setMax(final long potentialMax) {
    boolean done = false;
    while (!done) {
      final long currentMax = max.get();
      // The loop ends when the stored max is already at least as large, or when this thread's
      // compare-and-set succeeds; a failed set means another thread changed it, so the check
      // repeats.
      done = currentMax >= potentialMax || max.compareAndSet(currentMax, potentialMax);
    }
  }

  private void setMin(final long potentialMin) {
    boolean done = false;
    while (!done) {
      final long currentMin = min.get();
      // Mirror of setMax: stops once the stored min is no larger than the candidate or the swap
      // succeeds.
      done = currentMin <= potentialMin || min.compareAndSet(currentMin, potentialMin);
    }
  }

  //Converts from nanoseconds to specified unit
  private double convertFromNS(final double ns) {
    // NANOSECONDS.convert(1, durationUnit) is the number of nanoseconds in one unit, for example
    // 1e6 for MILLISECONDS.
    return ns / TimeUnit.NANOSECONDS.convert(1, durationUnit);
  }

  //Maintains the running mean and sum of squared deviations
  private void updateVariance(final long value) {
    double[] newValues;
    double[] oldValues;
    do {
      oldValues = variance.get();
      newValues = new double[oldValues.length];
      // The first value becomes the mean with zero spread; for durations 2 then 4, the first call
      // stores [2, 0].
      if (oldValues[0] == -1) {
        newValues[0] = value;
        newValues[1] = 0;
      } else {
        final double oldM = oldValues[0];
        final double oldS = oldValues[1];

        // the meter is marked after this update, so the count does not yet include this value
        final double newM = oldM + (value - oldM) / (getCount() + 1);
        // Continuing the example: with a count of 1 the new mean is 2 + (4 - 2) / 2 = 3 and the
        // new sum is 0 + (4 - 2) * (4 - 3) = 2, stored as [3, 2].
        final double newS = oldS + (value - oldM) * (value - newM);
        newValues[0] = newM;
        newValues[1] = newS;
      }
    } while (!variance.compareAndSet(oldValues, newValues));
  }

  @Override
  public ObjectMetric getMetricUpdate() {
    ObjectMetric agentObjectMetric = new ObjectMetric();
    agentObjectMetric.setMetricType(TIMER);
    agentObjectMetric.setMetricId(this.id.getMetricName());
    agentObjectMetric.setMetricDesc(this.id.getDescription());
    agentObjectMetric.setMetricUnit(this.id.getMetricUnit());

    Map<String, Object> data = new HashMap<String, Object>();
    data.put(COUNT, getCount());
    data.put(DURATIONUNIT, durationUnit);
    data.put(MAX, getMax());
    data.put(MEAN, getMean());
    data.put(MIN, getMin());
    data.put(ONEMINUTERATE, getOneMinuteRate());
    data.put(STDDEV, getStdDev());

    // Event-rate figures come from the inner meter and are nested under their own key, using the
    // meter's key names so they match a standalone meter's snapshot.
    Map<String, Object> meterData = new HashMap<String, Object>();
    meterData.put(MeterImpl.RATEUNIT, rateUnit);
    meterData.put(MeterImpl.MEANRATE, meter.getMeanRate());
    // This one-minute rate is the meter's event rate, distinct from the timer's own ONEMINUTERATE
    // above that is built from durations.
    meterData.put(ONEMINUTERATE, meter.getOneMinuteRate());
    meterData.put(MeterImpl.FIVEMINUTERATE, meter.getFiveMinuteRate());
    meterData.put(MeterImpl.FIFTEENMINUTERATE, meter.getFifteenMinuteRate());
    data.put(METERDATA, meterData);
    agentObjectMetric.setMetricData(data);

    return agentObjectMetric;
  }
}
