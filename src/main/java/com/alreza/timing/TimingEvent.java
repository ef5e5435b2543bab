package com.alreza.timing;

/**
 * An event dispatched by the timing engine to its timing listeners.
 */
public final class TimingEvent
{
  /**
   * The kinds of event the engine dispatches.
   */
  public enum EventType
  {
    /** No events are left to fire in the sequence */
    TE_EVENT_SEQUENCE_END,
    /** No codeword arrived within the missed-codewords delay */
    TE_EVENT_MAX_MISSES,
    /** A codeword of another sequence interrupted the running sequence */
    TE_EVENT_INTERRUPTED,
    /** An event of the event file is due */
    TE_EVENT_TIMED,
    /** The engine is synced and waiting for the next event */
    TE_EVENT_SYNC
  }

  /**
   * Receives the events of a timing engine.
   */
  public interface TimingListener
  {
    /**
     * Called on the thread that dispatched the event.
     * @param event The event.
     */
    void onTimingEngineEvent(TimingEvent event);
  }

  /** The type of the event */
  public final EventType type;

  /** The name of the event from the event file, or null when the event has none */
  public final String name;

  /** The system time at which the event was fired, in milliseconds */
  public final long time;

  /**
   * Create an event.
   * @param type The type of the event.
   * @param name The event name, can be null.
   * @param time The system time at which the event was fired, in milliseconds.
   */
  public TimingEvent(EventType type, String name, long time)
  {
    this.type = type;
    this.name = name;
    this.time = time;
  }
}
