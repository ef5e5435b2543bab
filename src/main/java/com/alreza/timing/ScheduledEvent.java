package com.alreza.timing;

/**
 * An event of the event file, ordered by its time.
 */
final class ScheduledEvent implements Comparable<ScheduledEvent>
{
  /** The name of the event */
  final String name;

  /** The time of the event on the sync timeline, in milliseconds */
  final long time;

  /** Whether the event has been fired */
  boolean fired = false;

  /**
   * Create an event.
   * @param name The name of the event.
   * @param time The time of the event on the sync timeline, in milliseconds.
   */
  ScheduledEvent(String name, long time)
  {
    this.name = name;
    this.time = time;
  }

  @Override
  public int compareTo(ScheduledEvent other)
  {
    return Long.compare(time, other.time);
  }
}
