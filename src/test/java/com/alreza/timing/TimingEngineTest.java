package com.alreza.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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
    @Implementation
    protected static long elapsedRealtime()
    {
      return System.nanoTime() / 1000000L;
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
