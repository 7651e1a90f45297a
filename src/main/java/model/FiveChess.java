/*
 * Decides whether the latest stone makes five in a row by scanning four lines through it: the row,
 * the column and both diagonals. Each scan covers at most 4 cells on either side, skips cells off
 * the board and counts consecutive stones of the mover's value. The fields are scratch state reset
 * on every isWin call.
 */
package model;

/**
 * 判断输赢
 */
public class FiveChess {
	private int result; // 要判断的棋子值
	private int sameNum; // 连续一样的棋子数
	private int left; // 活动范围向左
	private int right; // 活动范围向右
	private int top; // 活动范围向上
	private int bottom; // 活动范围向下
	private Data data;
	private int map[][];

	/**
	 * 判断是否赢了，检查四个方向
	 */
	public boolean isWin(Data data) {
		this.data = data;
		this.map = data.getMap();
		// Colour 0 (black) is stored as 1 on the board, colour 1 as 2.
		if (data.getChessType() == 0) {
			result = 1;
		} else {
			result = 2;
		}
		// Example: a latest stone at column 2 gives left -2 and right 6; indices below 0 are
		// skipped.
		left = data.getRecentY() - 4;
		right = data.getRecentY() + 4;
		top = data.getRecentX() - 4;
		bottom = data.getRecentX() + 4;
		if (judgeSituationOne()) {
			return true;
		}
		if (judgeSituationTwo()) {
			return true;
		}
		if (judgeSituationThree()) {
			return true;
		}
		if (judgeSituationFour()) {
			return true;
		}
		return false;

	}

	// 左右
	private boolean judgeSituationOne() {
		sameNum = 0;
		for (int i = left; i <= right; i++) {
			if (i >= 0 && i < map[0].length) {
				if (map[data.getRecentX()][i] == this.result) {
					sameNum++;
					if (sameNum == 5) {
						return true;
					}
				} else {
					// Any gap restarts the count, so only five adjacent stones win.
					sameNum = 0;
				}
			}
		}
		return false;
	}

	// 上下
	private boolean judgeSituationTwo() {
		sameNum = 0;
		for (int i = top; i <= bottom; i++) {
			if (i >= 0 && i < map.length) {
				if (map[i][data.getRecentY()] == this.result) {
					sameNum++;
					if (sameNum == 5) {
						return true;
					}
				} else {
					sameNum = 0;
				}
			}
		}
		return false;
	}

	// 左斜上方
	private boolean judgeSituationThree() {
		sameNum = 0;
		int i = left;
		int j = top;
		// i is the column and j the row, both rising: top-left to bottom-right.
		for (; i <= right && j <= bottom;) {
			if (i >= 0 && i < map.length && j >= 0 && j < map[0].length) {
				if (map[j][i] == this.result) {
					sameNum++;
					if (sameNum == 5) {
						return true;
					}
				} else {
					sameNum = 0;
				}
			}
			i++;
			j++;
		}
		return false;
	}

	// 右斜上方
	private boolean judgeSituationFour() {
		sameNum = 0;
		int i = left;
		// Row falls as column rises: bottom-left to top-right.
		int j = bottom;
		for (; i <= right && j >= top;) {
			if (i >= 0 && i < map.length && j >= 0 && j < map[0].length) {
				if (map[j][i] == this.result) {
					sameNum++;
					if (sameNum == 5) {
						return true;
					}
				} else {
					sameNum = 0;
				}
			}
			i++;
			j--;
		}
		return false;
	}
}
