/*
 * Serializable snapshot sent to the peer after each move: the cell grid, the mover's colour and
 * the latest stone's row and column, read by FiveChess.
 */
package model;

import java.io.Serializable;

public class Data implements Serializable{

	private int[][] map;
	private int chessType;// 0 为黑，1为白
	private int recentX; // 棋盘上的行
	private int recentY; // 棋盘上的列

	public int getRecentX() {
		return this.recentX;
	}

	public int getRecentY() {
		return this.recentY;
	}

	public void setRecentX(int recentX) {
		this.recentX = recentX;
	}

	public void setRecentY(int recentY) {
		this.recentY = recentY;
	}

	public Data(int[][] map) {
		// Keeps the caller's array itself, so the panel's writes show up in it.
		this.map = map;
	}

	public void setMap(int[][] map) {
		this.map = map;
	}

	public int[][] getMap() {
		return this.map;
	}

	public void setChessType(int chessType) {
		this.chessType = chessType;
	}

	public int getChessType() {
		return this.chessType;
	}

}
