/*
 * Plain unit checks, without Robolectric, for the ISO 8601 parser, base-62 reading, random
 * identifiers and a place's price text.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;

import org.junit.Test;

public class RulesTest {

    @Test
    public void iso8601ReadsZonesAndRejectsWhatIsNotATimestamp() throws Exception {
        long utc = ISO8601.toCalendar("2015-03-01T18:00:00Z").getTimeInMillis();
        // 1425232800000 is 2015-03-01 18:00 UTC in epoch milliseconds. The two offset forms below
        // name the same instant.
        assertEquals(1425232800000L, utc);
        assertEquals(utc, ISO8601.toCalendar("2015-03-01T12:00:00-06:00").getTimeInMillis());
        assertEquals(utc, ISO8601.toCalendar("2015-03-01T23:30:00+05:30").getTimeInMillis());
        // Empty text, a date without a time, month 13 and free text must each raise
        // ParseException.
        for (String bad : new String[] { "", "2015-03-01", "2015-13-01T12:00:00-06:00", "yesterday at noon, UTC" }) {
            try {
                ISO8601.toCalendar(bad);
                // AssertionError is not a ParseException, so it escapes the catch and fails the
                // test when a bad string parses.
                throw new AssertionError(bad + " was read");
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void base62ReadsRandomStringsDigitsMostSignificantFirst() {
        // Leading zeros add nothing and the leftmost digit weighs most, so 10 reads 1·62 + 0.
        // Digits run 0-9, then a-z from 10, then A-Z from 36 to 61, so aA reads 10·62 + 36 = 656.
        assertEquals(0, Base62.toBase10("0000"));
        assertEquals(62, Base62.toBase10("10"));
        assertEquals(61, Base62.toBase10("Z"));
        assertEquals(62L * 62 * 62 * 62 - 1, Base62.toBase10("ZZZZ"));
        assertEquals(10 * 62 + 36, Base62.toBase10("aA"));
        String identifier = new RandomString(4).nextString();
        assertTrue(identifier.matches("[0-9a-zA-Z]{4}"));
        // Four characters cover 0 to 62^4 − 1, so any generated identifier reads below 62^4.
        assertTrue(Base62.toBase10(identifier) < 62L * 62 * 62 * 62);
    }

    @Test
    public void priceShowsOneDollarPerLevelAndARangeWhenTheLevelsDiffer() {
        Place place = new Place();
        place.priceLow = 3;
        place.priceHigh = 3;
        // Equal low and high levels give one dollar sign per level. Different levels join both
        // with a hyphen, so 1 to 4 reads $-$$$$.
        assertEquals("$$$", place.price());
        place.priceLow = 1;
        place.priceHigh = 4;
        assertEquals("$-$$$$", place.price());
    }
}
