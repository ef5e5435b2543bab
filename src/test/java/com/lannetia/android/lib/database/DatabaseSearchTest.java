/*
 * Checks that stray symbols and doubled spaces in a search phrase leave no empty keywords. match
 * passes the output of formatSearchPhrase into formatSearchKeywords.
 */
package com.lannetia.android.lib.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSearchTest {
  private final DatabaseSearch search = new DatabaseSearch();

  private String match(String phrase, boolean wildcard) {
    return search.formatSearchKeywords(search.formatSearchPhrase(phrase, wildcard));
  }

  @Test
  public void symbolsAndDoubleSpacesGiveNoEmptyKeywords() {
    assertEquals("\"red\" NEAR/4 \"car\"", match("red - car", false));
    assertEquals("\"red\" NEAR/4 \"car\"", match("red  car", false));
    // With the wildcard flag set, the trailing hyphen is dropped and only the last word gets the
    // asterisk.
    assertEquals("\"red\" NEAR/4 \"car*\"", match("red car-", true));
  }
}
