/*
 * Times 4080 generations of a 1024x1024 wrapping Life board seeded from a bundled pattern, then
 * prints the elapsed seconds and the board's top-left 40x40 corner.
 */
package privavik;

import java.io.IOException;

public class Main {
	public static void main(String[] args) throws IOException {
		SequentialLife life = new SequentialLife(1024);
		life.loadPattern(Main.class.getResourceAsStream("/gosperGliderGun.patt"));
		System.out.println("Starting 4080 generations of 1024x1024");
		long start = System.nanoTime();
		for (int i = 0 ; i < 4080 ; i++) {
			life.age();
		}
		long end = System.nanoTime();
		// Dividing the nanosecond difference by 1e9 gives seconds, so 2.5e9 ns prints 2.5.
		System.out.println("Time taken was " + ((end - start)/1000000000.0) + " secs");
		// The view is clipped to 40x40, so its right and bottom edges print as dots rather than
		// solid borders.
		life.printBoard(40,40);
	}
}
