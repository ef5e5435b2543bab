package com.alreza.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.xml.sax.XMLReader;

/**
 * The engine needs a Looper for its missed-codewords Handler, hence Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TimingEngineTest.RealElapsedClock.class, TimingEngineTest.JdkXml.class })
public class TimingEngineTest
{
  /**
   * Robolectric's clock stands still unless a test moves it, but the scheduler thread waits in
   * real time, so here elapsedRealtime() follows the real clock as it does on a device.
   */
  @Implements(value = SystemClock.class, isInAndroidSdk = false)
  public static class RealElapsedClock extends ShadowPausedSystemClock
  {
    /** When set, the clock stands still at this time */
    static volatile Long heldAt = null;

    @Implementation
    protected static long elapsedRealtime()
    {
      final Long held = heldAt;
      return held != null ? held : System.nanoTime() / 1000000L;
    }
  }

  /**
   * Robolectric lacks the native Expat parser behind Xml.parse(), so here Xml reads with the
   * JDK's namespace-aware SAX parser, as Android's own host-side build of Xml does.
   */
  @Implements(Xml.class)
  public static class JdkXml
  {
    @Implementation
    protected static XMLReader newXMLReader() throws Exception
    {
      final SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newSAXParser().getXMLReader();
    }
  }

  private static InputStream stream(String text)
  {
    return new ByteArrayInputStream(text.getBytes());
  }

  /**
   * Queues the events it hears, by name or else by type, and is slow (200 ms) the first time it
   * hears each entry of slowOn.
   */
  private static final class Heard implements TimingEvent.TimingListener
  {
    final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
    final Set<String> slowOn = ConcurrentHashMap.newKeySet();

    @Override
    public void onTimingEngineEvent(TimingEvent event)
    {
      final String what = event.name != null ? event.name : event.type.name();
      queue.add(what);
      // A busy wait, so that the interrupt from stop() or startSync() does not cut it short.
      final long end = System.nanoTime() + (slowOn.remove(what) ? 200000000L : 0);
      while (System.nanoTime() < end)
      {
      }
    }

    /** The next event heard other than a sync tick, or null if none comes within 5 s */
    String next() throws InterruptedException
    {
      String what;
      while ("TE_EVENT_SYNC".equals(what = queue.poll(5, TimeUnit.SECONDS)))
      {
      }
      return what;
    }
  }

  @Test
  public void eventsFireAtTheirTimesAfterSync() throws Exception
  {
    final List<TimingEvent> timed = new ArrayList<TimingEvent>();
    final CountDownLatch ended = new CountDownLatch(1);
    final TimingEngine engine = new TimingEngine();
    engine.addTimingListener(new TimingEvent.TimingListener()
    {
      @Override
      public void onTimingEngineEvent(TimingEvent event)
      {
        if (event.type == TimingEvent.EventType.TE_EVENT_TIMED)
        {
          synchronized (timed)
          {
            timed.add(event);
          }
        }
        else if (event.type == TimingEvent.EventType.TE_EVENT_SEQUENCE_END)
        {
          ended.countDown();
        }
      }
    });

    // The events are out of order in the file; the engine fires them in time order.
    final String eventFile =
        "<events>\n" +
        "  <event name=\"second\" time=\"10688\"/>\n" +
        "  <event name=\"first\" time=\"10388\"/>\n" +
        "  <event name=\"third\" time=\"10888\"/>\n" +
        "</events>\n";
    assertEquals(DecodeResult.ResultCode.TE_OK, engine.prepare("1234", stream(eventFile), 30).code);

    // Sync codeword 31744 is the first sync period: 1 * 10080 + 108 = 10188 ms on the timeline.
    final long sampleTime = SystemClock.elapsedRealtime();
    assertEquals(DecodeResult.ResultCode.TE_OK, engine.syncToCodeword("31744", sampleTime).code);

    assertTrue("sequence did not end", ended.await(5, TimeUnit.SECONDS));
    final String[] names = { "first", "second", "third" };
    final long[] times = { 10388, 10688, 10888 };
    synchronized (timed)
    {
      assertEquals(names.length, timed.size());
      for (int i = 0; i < names.length; ++i)
      {
        final TimingEvent event = timed.get(i);
        final long due = sampleTime + times[i] - 10188;
        assertEquals(names[i], event.name);
        assertTrue(event.name + " fired " + (due - event.time) + " ms early", event.time >= due);
        assertTrue(event.name + " fired " + (event.time - due) + " ms late", event.time - due < 150);
      }
    }
  }

  @Test
  public void eventDueWithinTheFiringWindowFiresOnce() throws Exception
  {
    final Heard heard = new Heard();
    final TimingEngine engine = new TimingEngine();
    engine.addTimingListener(heard);
    engine.prepare("1234", stream("<events><event name=\"a\" time=\"10190\"/></events>"), 30);
    // With the clock held still the event stays 2 ms ahead of the sync time, inside the window.
    RealElapsedClock.heldAt = SystemClock.elapsedRealtime();
    try
    {
      engine.syncToCodeword("31744", RealElapsedClock.heldAt);
      assertEquals("a", heard.next());
      engine.stop();
      assertFalse("fired again", heard.queue.contains("a"));
    }
    finally
    {
      RealElapsedClock.heldAt = null;
    }
  }

  @Test
  public void syncsAfterTheSchedulerStopsStartItAgain() throws Exception
  {
    final Heard heard = new Heard();
    final TimingEngine engine = new TimingEngine();
    engine.addTimingListener(heard);
    heard.slowOn.add("old");
    heard.slowOn.add("TE_EVENT_SEQUENCE_END");
    engine.prepare("1234", stream("<events><event name=\"old\" time=\"10188\"/></events>"), 30);
    engine.syncToCodeword("31744", SystemClock.elapsedRealtime());
    // A new sequence is loaded and synced while the listener is still busy with the old event.
    assertEquals("old", heard.next());
    engine.prepare("1235", stream("<events><event name=\"new\" time=\"10788\"/></events>"), 30);
    engine.syncToCodeword("31744", SystemClock.elapsedRealtime());
    assertEquals("new", heard.next());
    // A sync that moves time back while the listener is busy with the sequence end replays it.
    assertEquals("TE_EVENT_SEQUENCE_END", heard.next());
    engine.syncToCodeword("31744", SystemClock.elapsedRealtime());
    assertEquals("new", heard.next());
  }

  @Test
  public void badEventFileFailsToParse()
  {
    final TimingEngine engine = new TimingEngine();
    assertEquals(DecodeResult.ResultCode.TE_ERROR_ASSET_PARSE_FAIL,
        engine.prepare("1234", stream("<events><event name=\"a\" time=\"10388\"/>"), 30).code);
    assertEquals(DecodeResult.ResultCode.TE_ERROR_ASSET_PARSE_FAIL,
        engine.prepare("1235", stream("<events><event name=\"a\" time=\"soon\"/></events>"), 30).code);
  }

  @Test
  public void codewordOutsideSyncRangeIsNotSync()
  {
    final TimingEngine engine = new TimingEngine();
    final long now = SystemClock.elapsedRealtime();
    assertEquals(DecodeResult.ResultCode.TE_NOT_SYNC_CODEWORD, engine.syncToCodeword("31743", now).code);
    assertEquals(DecodeResult.ResultCode.TE_NOT_SYNC_CODEWORD, engine.syncToCodeword("32768", now).code);
    assertEquals(DecodeResult.ResultCode.TE_OK, engine.syncToCodeword("31744", now).code);
    assertEquals(DecodeResult.ResultCode.TE_OK, engine.syncToCodeword("32767", now).code);
  }
}
