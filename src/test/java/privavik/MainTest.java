package privavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MainTest {
    @Test
    public void benchmarkRunDrawsTheCornerWithTheGun() throws Exception {
        String[] lines = SequentialLifeTest.stdout(() -> Main.main(new String[0])).split("\n");
        assertEquals("Starting 4080 generations of 1024x1024", lines[0]);
        assertTrue(lines[1].matches("Time taken was [0-9.E-]+ secs"), lines[1]);
        assertEquals(" " + "-".repeat(40) + " ", lines[2]);
        assertEquals(" " + ".".repeat(40) + " ", lines[43]);
        assertEquals(44, lines.length);
        for (int y = 0; y < 40; y++) {
            assertTrue(lines[3 + y].matches("\\|[ #]{40}\\."), lines[3 + y]);
        }
        // The gun, at offset 1 1, has its left block at x 1-2, y 5-6 and its right block at
        // x 35-36, y 3-4; a drawn row starts with '|', so x stands at index x + 1.
        for (int y = 5; y <= 6; y++) {
            assertEquals(" ## ", lines[3 + y].substring(1, 5));
        }
        for (int y = 3; y <= 4; y++) {
            assertEquals(" ## ", lines[3 + y].substring(35, 39));
        }
    }
}
