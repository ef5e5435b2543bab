package com.alreza.timing;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an event file into a list of ScheduledEvents. The file holds a root element "events" with
 * one "event" element for each event, with a "name" and a "time" in milliseconds on the sync
 * timeline:
 * <pre>
 * &lt;events&gt;
 *   &lt;event name="question1" time="10300"/&gt;
 * &lt;/events&gt;
 * </pre>
 */
final class EventXmlHandler extends DefaultHandler
{
  /** The list the events are appended to */
  @SuppressWarnings("rawtypes")
  private final List events;

  /**
   * Create a handler.
   * @param events The list to append the events to.
   */
  @SuppressWarnings("rawtypes")
  EventXmlHandler(List events)
  {
    this.events = events;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    if ("event".equals(localName))
    {
      final String time = attributes.getValue("time");
      try
      {
        events.add(new ScheduledEvent(attributes.getValue("name"), Long.parseLong(time)));
      }
      catch (NumberFormatException e)
      {
        throw new SAXException("Bad event time " + time);
      }
    }
    else if (!"events".equals(localName))
    {
      throw new SAXException("Unexpected element " + localName);
    }
  }
}
