package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the MIDlet that users start, in the headless emulator, and presses fire on the ad slip.
 * The resource /_bb is missing, so the copy protection then ends the MIDlet; the run must still
 * exit cleanly.
 */
public class StartTest {

    @Test
    public void adSlipHandsOnToTheGameWhichEndsCleanly() throws Exception {
        assertStartsGame(false);
    }

    @Test
    public void pauseAndResumeOnTheSlipStillHandsOnToTheGame() throws Exception {
        assertStartsGame(true);
    }

    private static void assertStartsGame(boolean pause) throws Exception {
        String out = emulate(pause ? "start-test-pause.log" : "start-test.log", "unnamed.HeadlessStart",
                "unnamed.ExtendTorpedoMidlet", pause);
        assertTrue(out, out.contains("ad slip shown"));
        assertTrue(out, out.contains("Loading MIDlet class unnamed/SolnovikGameCanvas"));
        assertTrue(out, out.contains("Resource not found  [_bb]"));
        assertTrue(out, out.contains("notifyDestroyed"));
    }

    /**
     * Runs main with the README's emulator arguments for midlet in its own JVM, checks that it
     * exits with 0 within 60 s, and returns what it printed.
     */
    static String emulate(String logName, String main, String midlet, boolean pause) throws Exception {
        File target = new File(System.getProperty("basedir", "."), "target");
        File home = new File(target, "start-home");
        home.mkdirs();
        File log = new File(target, logName);
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Dpause=" + pause,
                "-Duser.home=" + home.getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
                main, "--device", "org/microemu/device/large/device.xml",
                "--quit", "--logCallLocation", "false", midlet);
        pb.redirectErrorStream(true).redirectOutput(log);
        Process p = pb.start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("emulator still running after 60 s");
        }
        String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertEquals(out, 0, p.exitValue());
        return out;
    }
}
