package com.alreza.timing;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * An engine whose job it is to dispatch events at the correct time.  The times for which events are
 * to be scheduled are provided in an event file.  In order for an event to be fired the scheduler
 * needs to be synced.  This is done by calling syncToCodeword() which provides a codeword and the
 * system time of the sample from which the codeword was derived.
 * Using this information the schedule can thereafter fire events at the correct times.  If another
 * codeword is provided to syncToCodeword() then the new sync is used for further scheduling.
 * 
 */
public final class TimingEngine
{
  /** The scheduler for firing the events */
  private EventScheduler scheduler = null;
  
  @SuppressWarnings("unchecked")
  /** The list of listeners that will be notified on traverse failure */
  private ArrayList eventListeners = null;

  @SuppressWarnings("unchecked")
  /** The list of listeners that will be notified on timing events */
  private ArrayList timingListeners = null;
  
  /**
   * Starts at SEQUENCE_END so that the first SYNC tick counts as a change of state and reaches the
   * listeners.
   */
  private TimingEvent.EventType lastEventType = TimingEvent.EventType.TE_EVENT_SEQUENCE_END;
  
  private String codeword = null;
  
  /**
   * -1 means no missed-codewords timer. restartTimeout() arms one only when this is positive,
   * which first happens in prepare().
   */
  private long missedCodewordsDelay = -1L;
  
  /**
   * Create the timing engine.
   */
  public TimingEngine()
  {
    // The scheduler calls back into dispatchEvent() from its own thread.
    scheduler = new EventScheduler(this);
  }
  
  /**
   * Cancel the timer if it is running, and stop the scheduler
   */
  private void cancelTimeout()
  {
    // Cancel the any messages in the queue
    missedCodewordsHandler.removeMessages(0);
    // Stopping the scheduler also ends its firing thread, so cancelling the timeout halts event
    // firing too.
    scheduler.stop();
  }
  
  /**
   * The handler posts a max-misses event if the timer is not restarted by restartTimeout() before it has run out of time
   */
  private Handler missedCodewordsHandler = new Handler()
  {
    // The no-argument Handler is bound to the Looper of the thread that constructs the engine, so
    // construction must happen on a Looper thread. This runs there once missedCodewordsDelay
    // passes with no restart.
    @Override
    public final void handleMessage(Message message)
    {
      // The scheduler thread is halted before listeners are told the sequence was lost.
      scheduler.stop();
      final TimingEvent event = new TimingEvent(TimingEvent.EventType.TE_EVENT_MAX_MISSES, null, SystemClock.elapsedRealtime());
      dispatchEvent(event);            
    }
  };
  
  /**
   * (Re)start the time-out
   */
  private void restartTimeout()
  {
    // Remove any existing delay timer
    missedCodewordsHandler.removeMessages(0);
    
    // Schedule a new delay timer if necessary
    if (missedCodewordsDelay > 0)
    {
      // Message code 0 matches removeMessages(0) above, so each restart replaces the previous
      // timer rather than adding a second one.
      missedCodewordsHandler.sendEmptyMessageDelayed(0, missedCodewordsDelay);
    }
  } 
  
  /**
   * Prepare the engine to run an event sequence.
   * This must be called once for every event sequence that is to be run.
   * @param codeword The codeword which identifies the event sequence.
   * @param eventStream An input stream to read the XML event file from.
   * @param duration The duration of the expected event sequence, in seconds.
   * @return A DecodeResult which will indicate whether any errors occurred
   *  during event loading.  Will be TE_OK if everything is fine.
   */
  public final DecodeResult prepare(String codeword, InputStream eventStream, long duration)
  {
    DecodeResult loadResult = null;
    
    // If we are already prepared for this codeword then just report success.
    if (this.codeword != null && this.codeword.equals(codeword))
    {
      // For the same codeword the stream is not read, and the loaded events and syncs are kept.
      loadResult = new DecodeResult(DecodeResult.ResultCode.TE_OK, null);
    }
    else
    {
      // The codeword is recorded before loading, so it stays set even if loadEvents() fails. The
      // delay converts seconds to milliseconds with one extra second: a duration of 30 gives a
      // 31000 ms timeout.
      this.codeword = codeword;
      
      // Store the duration
      missedCodewordsDelay = (1+duration) * 1000L;
      
      // loadEvents() stops the running thread and discards the existing events and syncs before
      // reading.
      loadResult = scheduler.loadEvents(eventStream);
    }
    return loadResult;
  }
  
  /**
   * Synchronise the engine to a sample timestamp.
   * @param codeword The codeword to sync to.
   * @param sampleTime The system timestamp of the sample from which the codeword was derived, in milliseconds.
   * @return A DecodeResult which will indicate whether any errors occurred
   *  during syncing.  Will be TE_OK if everything is fine.
   */
  public final DecodeResult syncToCodeword(String codeword, long sampleTime)
  {
    DecodeResult result = null;
    
    // If this is the codeword we are prepared for then just report success.
    if (this.codeword != null && this.codeword.equals(codeword))
    {
      // The prepared codeword identifies the sequence and is not treated as a sync. It only keeps
      // the timeout alive, and the scheduler is not resynced.
      result = new DecodeResult(DecodeResult.ResultCode.TE_OK, null);
      
      // make sure the (re)set the missed codewords  time-out since we have received a sync
      restartTimeout();
    }
    else
    {
      // Any other codeword is tried as a sync pulse. A non-numeric string throws
      // NumberFormatException from here. Syncs that arrive before prepare() are accepted but do
      // not arm the timeout.
      result = scheduler.startSync(codeword, sampleTime);
      
      // startSync() returns non-OK only for a codeword outside the sync range, which is taken to
      // mean a different sequence.
      if (result.code != DecodeResult.ResultCode.TE_OK)
      {
        if (this.codeword != null)
        {
          // Notify listeners that the running sequence was interrupted
          final TimingEvent interruptedEvent = new TimingEvent(TimingEvent.EventType.TE_EVENT_INTERRUPTED, null, SystemClock.elapsedRealtime());
          dispatchEvent(interruptedEvent);
          
          // Clear any events and syncs that might be pending.
          scheduler.clearEvents();
        }
        // This clears the prepared codeword, so later syncs do not rearm the timeout until
        // prepare() is called again.
        stop();
      }
      else if (this.codeword != null)
      {
        // make sure the (re)set the missed codewords  time-out since we have received a sync
        restartTimeout();
      }
    }
    return result;
  }
  
  /**
   * Stop execution of any current event sequence.
   */
  public final void stop()
  {
    cancelTimeout();
    codeword = null;
  }

  /**
   * Set informtion on the timing of codewords
   * @param period The period between codewords.
   * @param offset The offset from the sampleTime passed to syncToCodeword() to
   *  when the sample was first received.
   */
  public final void setCodewordTiming(long period, long offset)
  {
    // The given period is doubled before the scheduler uses it: 5040 becomes 10080.
    scheduler.setCodewordPeriod(2 * period);
    scheduler.setCodewordOffset(offset);
  }

  /**
   * Add a result listener which will be notified on traverse failure.
   * @param listener The listener to add.
   */
  @SuppressWarnings("unchecked")
  public final void addEventListener(DecodeResult.ResultListener listener)
  {
    if (eventListeners == null)
    {
      // Created on first add. Adding the same listener twice stores it twice.
      eventListeners = new ArrayList(5);
    }
    eventListeners.add(listener);
  }
  
  /**
   * Add a event listener which will be notified on timing events
   * @param listener The listener to add.
   */
  @SuppressWarnings("unchecked")
  public final void addTimingListener(TimingEvent.TimingListener listener)
  {
    if (timingListeners == null)
    {
      timingListeners = new ArrayList(5);
    }
    timingListeners.add(listener);
  }
  
  /**
   * Called to dispatch an event we have fired
   */
  public final void dispatchEvent(TimingEvent event)
  {
    // make sure to stop the (re)set time-out if the sequence has ended
    if (event.type == TimingEvent.EventType.TE_EVENT_SEQUENCE_END)
    {
      // This is checked before the listener filter, so the timeout is cancelled even when there
      // are no listeners or the event is suppressed.
      cancelTimeout();
    }
    
    // Timed events always pass. Other types pass only on a change to or from SYNC. Repeated SYNC
    // ticks posted before each wait collapse into one, and MAX_MISSES after SEQUENCE_END is
    // dropped because neither is SYNC.
    if (timingListeners != null)
    {
      // Only notify if this is a timed event, or the state has changed
      if (
          (event.type == TimingEvent.EventType.TE_EVENT_TIMED) || 
          ((lastEventType != event.type) && 
           ((lastEventType == TimingEvent.EventType.TE_EVENT_SYNC) || 
            (event.type == TimingEvent.EventType.TE_EVENT_SYNC))))
      {
        // Make a note of the last event type (except for timed events)
        if (event.type != TimingEvent.EventType.TE_EVENT_TIMED)
        {
          // Timed events leave this unchanged. A SYNC after a run of TIMED events is therefore
          // still suppressed if the last non-timed event was SYNC.
          lastEventType = event.type;
        }
        
        // This runs on the scheduler thread, the Handler thread, or the caller of
        // syncToCodeword(), depending on where the event came from.
        for (int i=0; i<timingListeners.size(); ++i)
        {
          final TimingEvent.TimingListener listener = (TimingEvent.TimingListener)timingListeners.get(i);
          listener.onTimingEngineEvent(event);
        }
      }
    }
  }

  /**
   * Stops the engine and clears all events and syncs
   */
  public final void clear()
  {
    // Unlike stop(), this also drops the loaded events and syncs, so a later sync with no events
    // is only held as pending.
    cancelTimeout();
    scheduler.clearEvents();
    this.codeword = null;
  }
}
