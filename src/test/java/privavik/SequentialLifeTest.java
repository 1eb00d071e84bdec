/*
 * These tests check the Life board's printed output, stderr messages and exit codes. Some tests
 * call SequentialLife directly; others start its main method in a child JVM. The stdout helper
 * swaps System.out for a buffer around an action and restores it afterwards. The run helper builds
 * a java command from the current JVM's home and classpath, then collects stdout, stderr and the
 * exit code. The pattern helper writes pattern text into the test's temporary directory, and its
 * returned path becomes a command-line argument. A pattern's first line holds the x y position;
 * the rows after it use '#' for a live cell and a space for a dead one.
 */
package privavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SequentialLifeTest {
    /**
     * JUnit creates a fresh directory for each test, so pattern files with the same name in
     * different tests don't collide.
     */
    @TempDir
    Path dir;

    /**
     * Unlike Runnable, this lets a lambda throw checked exceptions such as IOException from
     * loadPattern, and stdout passes them on.
     */
    interface Action {
        void run() throws Exception;
    }

    /** Runs the action with System.out captured, and returns what it printed. */
    static String stdout(Action action) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            // Restoring the stream in finally keeps a throwing action from leaving later tests'
            // output captured.
            System.setOut(original);
        }
        return out.toString();
    }

    private Path pattern(String name, String text) throws Exception {
        return Files.writeString(this.dir.resolve(name), text);
    }

    /** Starts SequentialLife in a child JVM; returns its stdout, stderr and exit code. */
    private static String[] run(Object... args) throws Exception {
        // Reusing java.home and java.class.path runs the same JVM with the test classpath, so the
        // child can load privavik.SequentialLife.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "privavik.SequentialLife"));
        for (Object arg : args) {
            command.add(arg.toString());
        }
        Process process = new ProcessBuilder(command).start();
        String out = new String(process.getInputStream().readAllBytes());
        String err = new String(process.getErrorStream().readAllBytes());
        // waitFor is called only after both streams reach their end, and the exit code is returned
        // as the third string.
        return new String[] {out, err, String.valueOf(process.waitFor())};
    }

    @Test
    public void commandLineLoadsPatternsInTurnAndPrintsTheAgedBoard() throws Exception {
        // A vertical line of four on the right edge; the second pattern kills its top cell,
        // leaving a blinker that turns horizontal across the right edge.
        String[] result = run(8, 1, pattern("line.patt", "7 4\n#\n#\n#\n#"), pattern("cut.patt", "7 4\n "));
        // The cut leaves cells (7,5), (7,6) and (7,7), which turn into row 6 at x 6, 7 and 0,
        // wrapped around.
        assertEquals("""
                 --------\s
                |        |
                |        |
                |        |
                |        |
                |        |
                |        |
                |#     ##|
                |        |
                 --------\s
                """, result[0]);
        // The timing line goes to stderr and varies, so only its prefix is compared.
        assertTrue(result[1].startsWith("1 generations of 8 x 8 board in "), result[1]);
        assertEquals("0", result[2]);
    }

    @Test
    public void verboseRunPrintsEveryGeneration() throws Exception {
        // The blinker fills x 0-2 on row 1; one generation later it is vertical at x 1, rows 0-2.
        String[] result = run("-v", 4, 1, pattern("blinker.patt", "0 1\n###"));
        assertEquals("""
                Generation 0
                 ----\s
                |    |
                |### |
                |    |
                |    |
                 ----\s
                Generation 1
                 ----\s
                | #  |
                | #  |
                | #  |
                |    |
                 ----\s
                """, result[0]);
        assertEquals("0", result[2]);
    }

    @Test
    public void commandLineMistakesExitWithTheirCodes() throws Exception {
        // Without a pattern file the run prints usage and exits with 1.
        String[] result = run(8, 1);
        assertTrue(result[1].startsWith("Usage: "), result[1]);
        assertEquals("1", result[2]);

        result = run(6, 1, pattern("blinker.patt", "0 1\n###"));
        assertEquals("Error: size must be a power of two, not 6", result[1].strip());
        assertEquals("2", result[2]);
    }

    @Test
    public void patternMistakesThrowIOException() throws Exception {
        // An uncaught exception from main makes the JVM exit with 1.
        String[] result = run(8, 1, pattern("position.patt", "1\n#"));
        assertTrue(result[1].contains("java.io.IOException: illegal position, first line must be the 'x y' position"), result[1]);
        assertEquals("1", result[2]);

        // Width 8 allows x 0-7, but three cells from x 6 reach x 8; likewise two rows from y 7
        // reach y 8.
        result = run(8, 1, pattern("right.patt", "6 0\n###"));
        assertTrue(result[1].contains("java.io.IOException: pattern goes off the board"), result[1]);
        result = run(8, 1, pattern("bottom.patt", "0 7\n#\n#"));
        assertTrue(result[1].contains("java.io.IOException: pattern goes off the board"), result[1]);
    }

    @Test
    public void rulesWrapAroundAndClippedDrawing() throws Exception {
        // A 3 by 2 rectangle becomes a beehive: the middle cells die with 5 neighbours, the corners
        // survive with 3, and a cell is born above (wrapping to the bottom row) and below the middle.
        SequentialLife life = new SequentialLife(8);
        life.loadPattern(new ByteArrayInputStream("0 0\n###\n###".getBytes()));
        life.age();
        assertEquals("""
                 --------\s
                |# #     |
                |# #     |
                | #      |
                |        |
                |        |
                |        |
                |        |
                | #      |
                 --------\s
                 ---\s
                |# #.
                |# #.
                 ...\s
                """, stdout(() -> {
                    life.printBoard();
                    // Drawing only a 3 by 2 corner replaces the closing '|' and bottom dashes with
                    // '.' to mark where the board was cut.
                    life.printBoard(3, 2);
                }));
    }
}
