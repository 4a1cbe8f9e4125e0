package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The title menu's scrolling buttons, drawn in the headless emulator by TitleMenuChecks. */
public class TitleMenuTest {

    @Test
    public void buttonMovingLeftWrapsToTheRightEdge() throws Exception {
        String out = StartTest.emulate("title-menu-test.log", "org.microemu.app.Headless",
                "unnamed.TitleMenuChecks", false);
        // The 1-pixel button, 21 steps left of x 20, is drawn at x 239.
        assertTrue(out, out.contains("button reaches x 239"));
    }
}
