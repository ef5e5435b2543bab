package com.alreza.timing;

import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * Executes scheduled events.
 */
final class EventScheduler implements Runnable
{
  /* ========================================================================
   * MEMBER VARIABLES
   * ======================================================================*/

  /** The maximum codeword that can be used in a sync pulse */
  private final long maxSyncCodeword = 0x7FFF;
  
  /** The minimum codeword that can be used in a sync pulse */
  private final long minSyncCodeword = 0x7C00;
  
  /** The element time which indicates an invalid or unused element*/
  private final long invalidTime = -1;

  /** Unfired events that are late by less than this are still fired */
  private final long eventTolerance = 500;
  
  /** Events due within this time of the current sync time are fired immediately */
  private final long firingWindow = 5;
   
  /** The thread that we will execute the scheduled event on */
  private Thread thread = null;
  
  /** Used to indicate when the scheduler has been stopped */
  private boolean stopped = false;
  
  /** The period between codewords */
  private long codewordPeriod = 60480 / 6;
  
  /** The offset of the first event from the sync codeword */
  private long codewordOffset = 108;
  
  /** The list of events for which times have been loaded */
  private ArrayList events = new ArrayList(20);

  /** A queue of pending sync times */
  private ArrayList syncs = new ArrayList(20);
  
  /** 
   * A sync that we have been received but that needs to be 
   * delayed because we currently have no valid time source.
   */
  private SyncRecord pendingSync = null;
  
  /** The timing engine to notify of event firings */
  private TimingEngine engine = null;
  
  /* Some variables used to log the system lateness */
  private long minLateness;
  private long maxLateness;
  private long totalLateness;
  private int lateCount;

  
  /* ========================================================================
   * METHODS
   * ======================================================================*/
  
  /**
   * Create a scheduler which notifies the given engine
   */
  public EventScheduler(TimingEngine engine)
  {
    this.engine = engine;
  }
  
 
  /**
   * Posts an event to the application layer on the engine.
   * @param type The type of the event to post.
   * @param name The event name, can be null.
   * @param time The system time at which the event was fired, in milliseconds.
   */
  private void postEvent(TimingEvent.EventType type, String name, long time)
  {
    // Notify the engine
    final TimingEvent event = new TimingEvent(type, name, time);
    // Listeners run synchronously on the calling thread, so slow listeners delay the next firing
    // when this is called from run().
    engine.dispatchEvent(event);
  }
  
  /**
   * @return The current sync time of the system, in milliseconds, based on the 
   *  most recently received sync time, or -1 if there is none.
   */
  private long currentSyncTime()
  {
    // Calculate the hypothetical current sync time.  The most recent sync 
    // time and the SystemClock time at which it was received are stored in
    // the syncs list.  The SystemClock.elapsedRealtime() time gives us the 
    // number of milliseconds since boot.  With a hypothetical "Now" time at
    // which the current sync-time can be sampled, the following varibles can 
    // be defined:
    //
    // syncAge = (N - systemTime) i.e. '(current time) - (time sync was received)'
    // syncTime = (present sync time) + syncAge;

    long syncTime = invalidTime;

    // syncs is written by the caller of startSync() and loadEvents() and read by the scheduler
    // thread, hence the lock.
    synchronized(syncs)
    {
      if (syncs.size() > 0)
      {
        // Get the most recent sync
        final SyncRecord sync = (SyncRecord)syncs.get(syncs.size()-1);

        // Calculate the current sync time in milliseconds
        syncTime = SystemClock.elapsedRealtime() - sync.receivedAt;
        // For example, sync time 10188 received at elapsedRealtime 50000 gives 12188 at 52000.
        // Only the newest sync counts; older entries are kept but not read.
        syncTime += sync.syncTime;
      }
    }
    return syncTime;
  }
  
  /**
   * Load the events to be fired by the scheduler from an input stream.
   * @param eventStream The input stream to read events from.  This will not be 
   *  closed by this method, so the caller is responsible for this if  necessary.
   *  The stream is expected to contain an XML event file.
   * @return A DecodeResult which will indicate whether any errors occurred during
   *  event loading.  Will be TE_OK if everything is fine.
   */
  public final DecodeResult loadEvents(InputStream eventStream)
  {
    DecodeResult result = null;
    
    // Stop any existing scheduler thread
    stop();

    // Clear all current events
    events.clear();

    // Clear all current syncs
    synchronized (syncs)
    {
      syncs.clear();
    }

    // Read the event file
    String eventXml = null;
    try
    {
      final byte[] buffer = new byte[1024];
      int bytesRead;
      ByteArrayOutputStream eventBuilder = new ByteArrayOutputStream();
      // read() returns -1 at end of stream. The stream is left open.
      while ((bytesRead = eventStream.read(buffer)) >= 0)
      {
        eventBuilder.write(buffer, 0, bytesRead);
      }
      // An empty stream leaves eventXml null and is reported as a read failure. So is an exception
      // while reading, which discards whatever was already read.
      if (eventBuilder.size() > 0)
      {
        eventXml = eventBuilder.toString();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Did we get an event file?
    if (eventXml != null)
    {
      // Parse the XML file
      String parseError = null;
      
      try
      {
        // The handler appends parsed events straight into the events list.
        Xml.parse(eventXml, new EventXmlHandler(events));
      }
      catch (SAXException e)
      {
        e.printStackTrace();
        parseError = "Error when parsing event XML";
      }

      // Check for parsing errors or no events
      if (parseError == null && events.size() > 0)
      {
        // Sort the elements into time order
        Collections.sort(events);
        
        // run() takes the first matching event from the front, which relies on the sort into time
        // order above.
        result = new DecodeResult(DecodeResult.ResultCode.TE_OK, null);
        
        // Start our thread if a recent enough sync arrived before the events were loaded.
        final long skipThreshold = (codewordPeriod / 2) + 1000; 
        
        // The pending sync is queued only if it is younger than skipThreshold. With the default
        // period of 10080 that is 5040 + 1000 = 6040 ms. An older pending sync is left in place.
        if (thread == null && pendingSync != null
            && pendingSync.receivedAt > SystemClock.elapsedRealtime()-skipThreshold)
        {
          // The pending sync is recent enough to process.  Add it to the queue.
          synchronized (syncs)
          {
            syncs.add(pendingSync);
          }
          pendingSync = null;
          
          // Start the main loop
          stopped = false;
          thread = new Thread(this);
          thread.start();
        }
      }
      else
      {
        // A parse with no exception but zero events reports "No events in XML". A SAX error keeps
        // its own message.
        if ((parseError == null || parseError.length() == 0) && (events.size() == 0))
        {
          parseError = "No events in XML";
        }
        result = new DecodeResult(DecodeResult.ResultCode.TE_ERROR_ASSET_PARSE_FAIL, parseError);
        Log.e("AlrezaDecoder", result.message);
      }
    }
    else
    {
      result = new DecodeResult(DecodeResult.ResultCode.TE_ERROR_ASSET_READ_FAIL, "Failed to read event file " + eventStream.toString());
      Log.e("AlrezaDecoder", result.message);
    }

    // Initialise the debugging counters
    minLateness = 0;
    // The lateness counters are reset on every load, whatever the result.
    maxLateness = 0;
    totalLateness = 0;
    lateCount = 0;
    
    return result;
  }

  /**
   * Start synchronizing to a time, provided as a codeword representing the sync time and the sample
   * timestamp that codeword was derived from.  
   * @param codeword The sync codeword.
   * @param sampleTime The time the sample was taken, taken by 
   *  calling SystemClock.elapsedRealtime(), in milliseconds.
   * @return A DecodeResult which will indicate whetehr the codeword was interpreted
   *  as a sync pulse.  Will be TE_OK if it was.  If TE_NOT_SYNC_CODEWORD no further
   *  action needs to be taken by the caller.  If TE_OK then the sample time will have
   *  been taken into account, if the caller normally wants to try to match the sample
   *  time to a screen capture it need not bother.
   */
  public final DecodeResult startSync(String codeword, long sampleTime)
  {
    // Long.parseLong throws NumberFormatException for a null or non-decimal codeword, and it is
    // not caught here.
    DecodeResult result = null;
    
    // Convert the codeword to a numeric
    final long syncInstance = Long.parseLong(codeword);

    // Determine the sync time represented by the codeword.  First, check
    // that the codeword is > 0 and in the sync range.  A codeword corresponding
    // to the first sync period has a instance value 0x7C00.  An instance 0x7FFF
    // codeword is the last sync codeword.
    long syncTime = invalidTime;
    // The sync range 0x7C00..0x7FFF is 31744..32767, which is 1024 codewords. Anything outside it
    // leaves syncTime at invalidTime.
    if ((syncInstance != 0) && (syncInstance >= minSyncCodeword) && (syncInstance <= maxSyncCodeword))
    {
      // Calculate the sync time that the codeword represents
      syncTime = syncInstance - minSyncCodeword + 1;
      // Codewords count from 1. With the defaults, 31744 gives 1*10080+108 = 10188 ms and 31745
      // gives 20268 ms. Period and offset are applied here, so changing them does not alter syncs
      // already recorded.
      syncTime = (syncTime * codewordPeriod);
      syncTime += codewordOffset;
    }
    
    // Handle an invalid codeword (i.e. codewordTime == invalidTime)
    if (syncTime == invalidTime)
    {
      result = new DecodeResult(DecodeResult.ResultCode.TE_NOT_SYNC_CODEWORD, null);
    }
    else
    {
      // Only process this sync if we have some events.  If we don't, then keep the sync pending
      // in case we load some soon.
      if (events.isEmpty() == false)
      {
        // Create a sync record object with the information that we have been supplied
        SyncRecord sync = new SyncRecord(sampleTime, syncTime);
  
        // Add the sync item to the list
        synchronized (syncs)
        {
          syncs.add(sync);                                                                      
        }
        
        // Wake up timing thread so that it can process the new info
        if (thread == null || stopped)
        {
          // thread is null when no loop is running, since run() clears it on exit. A loop that
          // has stopped is waited for, and stopped is reset so the new loop runs.
          stop();
          stopped = false;
          thread = new Thread(this);
          thread.start();
        }
        else
        {
          // The interrupt breaks the wait in run(), which then recomputes the next event against
          // this newer sync.
          thread.interrupt();
        }
      }
      else
      {
        // Store the sync as pending.  If later we load some events then we can start it running.
        pendingSync = new SyncRecord(sampleTime, syncTime);
      }
      // A pending sync still returns OK. A later one overwrites any earlier pending sync.
      result = new DecodeResult(DecodeResult.ResultCode.TE_OK, null);
    }
    return result;
  }

  /**
   * Terminate the scheduler currently running.
   */
  public final void stop()
  {
    // The loop checks stopped only at its top, and the interrupt wakes it from wait(). Unless
    // called on the scheduler thread itself, this waits for the thread to exit; run() clears the
    // reference when it exits.
    stopped = true;
    final Thread running = thread;
    if (running != null)
    {
      running.interrupt();
      if (running != Thread.currentThread())
      {
        try
        {
          running.join();
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  /**
   * Sets the codeword offset for this source to the specified value
   * @param codewordOffset the new codeword offset value
   */
  public final void setCodewordOffset(long codewordOffset)
  {
    this.codewordOffset = codewordOffset;
  }

  /**
   * Clears all event timings
   */
  public final void clearEvents()
  {
    // The scheduler thread reads the events, so it is stopped before they are cleared.
    stop();
    events.clear();
    
    synchronized (syncs)
    {
      syncs.clear();
    }
  }
  
  /**
   * Sets the codeword period for this source to the specified value
   * @param codewordPeriod the new codeword period value
   */
  public final void setCodewordPeriod(long codewordPeriod)
  {
    this.codewordPeriod = codewordPeriod;
  }
    
  /**
   * Execute the event scheduler.  Loop continuously and wait periodically until we need 
   * to post the next event, or new time information has arrived.
   */
  @Override
  public final void run()
  {
    // Run the scheduler thread at urgent audio priority.
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    
    // Loop firing events until told to stop
    long delay;
    ScheduledEvent nextEvent;
    while (!stopped)
    {
      // Take the current sync time context
      long syncTime = currentSyncTime();

      // Search forwards for the first event that hasn't been fired and is not late by 
      // more than eventTolerance, or that is still in the future.  When it's too late
      // we just don't display the event.
      nextEvent = null;
      for (final Iterator iter = events.iterator(); iter.hasNext(); ) {
        final ScheduledEvent potentialNextEvent = (ScheduledEvent)iter.next();
        // An unfired event is chosen if it is late by less than eventTolerance (500 ms). At
        // syncTime 10700 an unfired event at 10250 is chosen and one at 10150 is skipped. Any
        // event at least firingWindow after syncTime is chosen even if already fired, so a sync
        // that moves time backwards replays events.
        if ((potentialNextEvent.fired == false && potentialNextEvent.time > syncTime-eventTolerance) ||
            (potentialNextEvent.time >= syncTime + firingWindow))
        {
          nextEvent = potentialNextEvent;
          break;
        }
      }

      // Do we have another event to wait for?  If no more events
      // are left then post a sequence end event
      if (nextEvent == null)
      {
        // With no events left, SEQUENCE_END is posted and the loop ends. The engine cancels its
        // timeout on this event.
        postEvent(TimingEvent.EventType.TE_EVENT_SEQUENCE_END, null, SystemClock.elapsedRealtime());
        
        // Terminate the loop
        stopped = true;
      }
      else
      {
        // Calculate how long to wait until we need to fire the next event
        syncTime = currentSyncTime();
        delay = nextEvent.time - syncTime;
        
        // If delay is less than firingWindow then fire the event now.
        if (delay < firingWindow)
        {
          // Fire the event now.
          long eventTime = SystemClock.elapsedRealtime();
          // Any delay below firingWindow (5 ms) fires now, including negative delays: -300 fires
          // at once. The loop then repeats without waiting, so events due together fire back to
          // back.
          postEvent(TimingEvent.EventType.TE_EVENT_TIMED, nextEvent.name, eventTime);
          nextEvent.fired = true;
        }
        else
        {
          // Post the sync tick event to indicate to the app that we are sync'd and really
          // running rather than just waiting for a sync to start.
          postEvent(TimingEvent.EventType.TE_EVENT_SYNC, null, SystemClock.elapsedRealtime());

          // Wait until we need to fire the next event.  The firing thread is interrupted by
          // startSync() and stop().  In either case it then re-runs the loop.
          // wait() needs the monitor of the object waited on. delay is at least 5 here, so this
          // never calls wait(0), which would block until notified.
          synchronized (thread)
          {
            try
            {
              thread.wait(delay);
            }
            catch (InterruptedException e)
            {
              // Interrupted by startSync() or stop(): the event is not fired, and the loop
              // rechecks stopped and searches again.
              continue;
            }
          }

          // Log the delay
          syncTime = currentSyncTime();
          // Lateness is the current sync time minus the due time; a positive value means late.
          delay = syncTime - nextEvent.time;
          
          // Statistics used for debugging
          if (delay < minLateness)
          {
            minLateness = delay;
          }
          if (delay > maxLateness)
          {
            maxLateness = delay;
          }
          totalLateness += delay;
          lateCount++;
          
          // Right we've waited enough time - post the event to the app
          postEvent(TimingEvent.EventType.TE_EVENT_TIMED, nextEvent.name, SystemClock.elapsedRealtime());

          // Mark this event as fired so that we don't try to re-fire it by mistake
          nextEvent.fired = true;
        }
      }
    }
    
    // The thread has terminated, so clear the reference to it
    thread = null;
  }

}
