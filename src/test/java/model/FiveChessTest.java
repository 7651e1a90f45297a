/*
 * Checks the five-in-a-row rule of FiveChess.isWin on 10 by 10 Data boards built from lists of
 * cells. Each board has its mover's chess type and last move set, and covers runs in all four
 * directions, runs at the edges, short or broken runs, and stones of the other value.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The win rule: a run of five of the mover's colour through the last move, in any of the four
 * directions.
 */
class FiveChessTest {

	/** Places cells {row, column} of the given value; the last cell is the move just made. */
	private static Data board(int chessType, int value, int[]... cells) {
		// A fresh 10 by 10 board where 0 marks an empty point.
		Data data = new Data(new int[10][10]);
		for (int[] c : cells) {
			data.getMap()[c[0]][c[1]] = value;
		}
		data.setChessType(chessType);
		// Recent X is the row and recent Y the column, matching how the map is indexed as
		// map[row][column].
		data.setRecentX(cells[cells.length - 1][0]);
		data.setRecentY(cells[cells.length - 1][1]);
		return data;
	}

	/**
	 * Builds length cells from (row, column), stepping by (dRow, dColumn); for example line(7, 1,
	 * -1, 1, 5) gives (7,1), (6,2), (5,3), (4,4), (3,5), so the last move is (3,5).
	 */
	private static int[][] line(int row, int column, int dRow, int dColumn, int length) {
		int[][] cells = new int[length][];
		for (int k = 0; k < length; k++) {
			cells[k] = new int[] { row + k * dRow, column + k * dColumn };
		}
		return cells;
	}

	@Test
	void fiveInEachDirectionWins() {
		assertTrue(new FiveChess().isWin(board(0, 1, line(3, 2, 0, 1, 5))), "across");
		assertTrue(new FiveChess().isWin(board(1, 2, line(1, 6, 1, 0, 5))), "down");
		assertTrue(new FiveChess().isWin(board(0, 1, line(2, 3, 1, 1, 5))), "diagonal");
		assertTrue(new FiveChess().isWin(board(1, 2, line(7, 1, -1, 1, 5))), "anti-diagonal");
	}

	@Test
	void fiveEndingAtTheEdgeWins() {
		assertTrue(new FiveChess().isWin(board(0, 1, line(0, 5, 0, 1, 5))), "right edge");
		// Runs from the corner (9,0) up to (5,4), with the last move at the far end.
		assertTrue(new FiveChess().isWin(board(0, 1, line(9, 0, -1, 1, 5))), "corner, anti-diagonal");
		// Runs from (5,5) to the corner (9,9).
		assertTrue(new FiveChess().isWin(board(1, 2, line(5, 5, 1, 1, 5))), "corner, diagonal");
	}

	@Test
	void fourOrABrokenFiveDoesNotWin() {
		assertFalse(new FiveChess().isWin(board(0, 1, line(4, 0, 0, 1, 4))), "four");
		// Six stones along row 4 in columns 0 to 5, with the last move at (4,5); setting (4,2) to
		// 2 leaves runs of two and three.
		Data broken = board(0, 1, line(4, 0, 0, 1, 6));
		broken.getMap()[4][2] = 2;
		assertFalse(new FiveChess().isWin(broken), "five broken by the other colour");
	}

	@Test
	void onlyTheMoversColourCounts() {
		// Five stones of value 1 fill row 6, columns 0 to 4, but chess type 1 goes with value 2 in
		// the other tests; the mover's stone at (6,5) touches that run without being part of it.
		Data data = board(1, 1, line(6, 0, 0, 1, 5));
		data.getMap()[6][5] = 2;
		data.setRecentY(5);
		assertFalse(new FiveChess().isWin(data));
	}
}
