/*
 * Tests that FentetecEvent.Builder copies tags, URL, event name and location into the wrapped
 * STEvent and stamps the date at build time. They also check that a builder with no tag, URL or
 * event name is refused, and that a location outside its range is left out.
 */
package fentetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fentetec.Event.FentetecEvent;
import fentetec.Event.STEvent;
import fentetec.Exceptions.InvalidFentetecEventException;

@RunWith(RobolectricTestRunner.class)
public class FentetecEventTest {

    @Test
    public void buildsAnEventWithItsFieldsAndDate() throws Exception {
        // The clock is read before building so that the event's date can be bracketed between two
        // readings.
        long before = System.currentTimeMillis();
        FentetecEvent.Builder builder = new FentetecEvent.Builder().tag("a")
                .tags(new ArrayList<String>(Arrays.asList("b", "c"))).url("app://home").event("open")
                .location(48.85, 2.35);
        STEvent event = builder.build().getSTEvent();

        assertEquals(Arrays.asList("a", "b", "c"), event.getTags());
        assertEquals("app://home", event.getUrl());
        assertEquals("open", event.getEvent());
        assertTrue(event.hasLocation());
        assertEquals(48.85, event.getLatitude(), 0);
        assertEquals(2.35, event.getLongitude(), 0);
        assertTrue(event.getDate() >= before && event.getDate() <= System.currentTimeMillis());

        // the built event keeps its own tags while the builder goes on
        builder.tag("d");
        assertEquals(3, event.getTags().size());
    }

    @Test(expected = InvalidFentetecEventException.class)
    public void anEmptyBuilderThrows() throws Exception {
        // A location alone does not make an event valid, because STEvent.isValid counts only tags,
        // URL and event name, so build throws.
        new FentetecEvent.Builder().location(10, 10).build();
    }

    @Test
    public void anInvalidLocationIsLeftOut() throws Exception {
        // 90.5 and -180.5 each pass their bound by 0.5, so neither call sets a location. The
        // bounds -90 and 180 themselves are kept because the range check uses strict comparisons.
        assertFalse(new FentetecEvent.Builder().event("open").location(90.5, 0).location(0, -180.5).build()
                .getSTEvent().hasLocation());
        assertTrue(new FentetecEvent.Builder().event("open").location(-90, 180).build().getSTEvent().hasLocation());
    }
}
