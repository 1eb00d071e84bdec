package privavik;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Usage: java life.SequentialLife [-v] size generations patternFile...
 * <ul>
 * <li>-v : Verbose Output, show the full universe after every generation</li>
 * <li>size : the size of the universe, must be a power of two, so if you want a 128x128 universe pass 128</li>
 * <li>generations : the number of generations to calculate</li>
 * <li>patternFile : one or more pattern files, each loaded into the starting board in turn.
 * 	Where patterns overlap, the later pattern overwrites the cells of the earlier one</li>
 * </ul>
 * 
 * Internally we store the cells as 0 for a dead cell, 1 for a living cell,
 * so the number of living neighbours is a simple sum.
 * Because the size is a power of two, wrapping around the edges of the board
 * can be done with a bitwise-AND instead of checking against the width/height.
 * 
 */
public class SequentialLife {
    private int size;
    private int mask;
	/**
	 * Two boards alternate by generation parity: generation & 1 picks the board holding the
	 * current state, and the other one receives the next.
	 */
	private byte[][][] boards = new byte[2][][];
	private int generation = 0;
	
    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("Usage: java life.SequentialLife [-v] size generations patternFile...");
            System.exit(1);
        }
        boolean verbose = false;
        int argIndex = 0;
        if ("-v".equals(args[0])) {
            verbose = true;
            argIndex ++;
        }
        int size        = Integer.parseInt(args[argIndex ++]);
        int generations = Integer.parseInt(args[argIndex ++]);
        // Exactly one set bit means a power of two, which the mask wrap-around in age relies on.
        if (Integer.bitCount(size) != 1) {
            System.err.println("Error: size must be a power of two, not " + size);
            System.exit(2);
        }
        
        SequentialLife life = new SequentialLife(size);
        while (argIndex < args.length) {
        	life.loadPattern(args[argIndex ++]);
        }
        
        if (verbose) {
        	System.out.println("Generation 0");
        	life.printBoard();
        }
        long start = System.nanoTime();
        // Counting from 1 makes each verbose label match the generation just computed.
        for (int i = 1 ; i <= generations ; i++) {
        	life.age();
        	if (verbose) {
        		System.out.println("Generation " + i);
        		life.printBoard();
        	}
        }
        long end = System.nanoTime();
        if (!verbose) {
        	life.printBoard();
        	System.out.flush();
        	
        }
        // Timing goes to stderr, so stdout carries only the drawn board.
        System.err.println(String.format("%d generations of %d x %d board in %.3f seconds",
                generations, size, size, (end - start)/1000000000.0));
    }
    
    /**
     * Create a universe for the given size.
     * @param size : the size of the universe, must be a power of two, so if you want
     * a 128x128 universe pass 128.
     */
    public SequentialLife(int size) {
    	// The mask turns wrap-around into a bitwise AND: for size 128, mask is 127, and (0 - 1) &
    	// 127 gives 127, the opposite edge.
    	assert Integer.bitCount(size) == 1;
    	this.size = size;
    	this.mask = size - 1;
    	this.boards[0] = createBoard(this.size);
    	this.boards[1] = createBoard(this.size);
    }
    
    /**
     * Patterns are always written into boards[0], which is the current board only while the
     * generation count is even.
     */
    public void loadPattern(String fileName) throws IOException {
    	try (FileReader reader = new FileReader(fileName)) {
    		readPattern(this.boards[0], reader);
    	}
    }
    
    public void loadPattern(InputStream stream) throws IOException {
        readPattern(this.boards[0], new InputStreamReader(stream));
    }
    
    public void printBoard() {
    	drawBoard(this.boards[this.generation & 1], this.boards[0].length, this.boards[0][0].length);
    }
    
    public void printBoard(int width, int height) {
        drawBoard(this.boards[this.generation & 1], width, height);
    }
    
    /**
     * Take one time step in the simulation.
     */
    public void age(){
    	// Read from the "current" board
        final int current = this.generation & 1;
        // Increment the generation counter
        this.generation ++;
        // Write into the "new" board
        final int next = this.generation & 1;
        
        // Every cell of the next board is overwritten, so the board left from two generations ago
        // needs no clearing.
        for (int x = 0 ; x < this.size ; x++) {
            for (int y = 0 ; y < this.size ; y++) {
                // Neighbour coordinates wrap around the edges of the board
                int left  = (x - 1) & this.mask;
                int right = (x + 1) & this.mask;
                int up    = (y - 1) & this.mask;
                int down  = (y + 1) & this.mask;
                int neighbours = this.boards[current][left][up] + this.boards[current][left][y] + this.boards[current][left][down]
                        + this.boards[current][x][up] + this.boards[current][x][down]
                        + this.boards[current][right][up] + this.boards[current][right][y] + this.boards[current][right][down];
                // A cell is born with exactly 3 neighbours and survives with 2 or 3; any other
                // count leaves it dead.
                this.boards[next][x][y] =
                    (byte)((neighbours == 3)
                            || (this.boards[current][x][y] == 1 && neighbours == 2) ?
                                1 : 0);
            }
        }
    }
    
    
    
    /**
     * Boards are indexed [x][y], so the first index is the column.
     */
    private static byte[][] createBoard(int size) {
        byte[][] board = new byte[size][];
        for (int i = 0 ; i < size ; i++) {
            board[i] = new byte[size];
        }
        return board;
    }
    
    /**
     * The first line gives the "x y" offset, separated by one space. Each later line is one row,
     * with y growing by one per line. A space is a dead cell and any other character is a live
     * one.
     */
    private static void readPattern(byte[][] board, Reader r) throws IOException {
        BufferedReader buff = new BufferedReader(r);
        String firstLine = buff.readLine();
        String[] firstLineComponents = firstLine.split(" ");
        if (firstLineComponents.length != 2) {
            throw new IOException("illegal position, first line must be the 'x y' position");
        }
        int xOffset = Integer.parseInt(firstLineComponents[0]);
        int yOffset = Integer.parseInt(firstLineComponents[1]);
        String patternLine;
        while ((patternLine = buff.readLine()) != null) {
            // Each row is bounds-checked before any of its cells are written, but rows already
            // written stay on the board when a later row throws.
            if (!(xOffset >= 0 && yOffset >= 0 && xOffset + patternLine.length() <= board.length && yOffset < board[0].length)) {
                throw new IOException("pattern goes off the board");
            }
            for (int offset = 0 ; offset < patternLine.length() ; offset ++) {
                board[xOffset + offset][yOffset] = (byte)(patternLine.charAt(offset) == ' ' ? 0 : 1);
            }
            yOffset ++;
        }
    }
    
    /**
     * The drawing is clipped to the board. A '.' in place of '|' or '-' marks an edge where the
     * board continues past the drawn area.
     */
    private static void drawBoard(byte[][] board, int width, int height) {
        int boardWidth = board.length;
        int boardHeight = board[0].length;
        
        int minWidth = Math.min(width, boardWidth);
        int minHeight = Math.min(height, boardHeight);
        
        printBorder(minWidth, '-');
        
        for (int y = 0 ; y < minHeight ; y++) {
            System.out.print('|');
            for (int x = 0 ; x < minWidth ; x++) {
                System.out.print(board[x][y] == 0 ? ' ' : '#');
            }
            System.out.println(minWidth == boardWidth ? '|' : ".");
        }
        printBorder(minWidth, minHeight == boardHeight ? '-' : '.');
    }
    
    /**
     * The leading and trailing spaces line the border up with the '|' columns of each row.
     */
    private static void printBorder(int len, char c) {
        System.out.print(' ');
        for (int i = 0 ; i < len ; i++) {
            System.out.print(c);
        }
        System.out.println(' ');
    }
}
