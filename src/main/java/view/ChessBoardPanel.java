/*
 * Draws the board and turns this player's clicks into moves. A click snaps to the nearest
 * intersection, fills an empty cell with this side's colour and sends "OK" then the Data on the
 * stream set by NetWork. HandleThread updates the panel through the setters: the Data after each
 * opponent move, plus the turn, connection, replay and last-win flags.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ObjectOutputStream;

import javax.swing.JPanel;

import model.Data;

public class ChessBoardPanel extends JPanel {

	private Data data;
	private Boolean isAlreadyReGame = false;
	private BufferedImage back;
	private int[][] map; // 格子状态，0代表没有，1代表黑，2代表白
	private int chessWidth = 40; // 宽度
	private int chessHeight = 40; // 高度
	private Boolean isMyTurn = true; // 默认先手
	private Boolean isConnected = false;
	/**
	 * Own colour; 0 is written to the board as 1, and 1 as 2.
	 */
	private int chessType = 0;// 黑-0，白-1
	/**
	 * Set by HandleThread when a game ends; the winner moves first after "start".
	 */
	private boolean lastWin = false;
	private ObjectOutputStream oos;
	private ChessFrame chessFrame;

	/**
	 * 自己下棋颜色
	 */
	public void setChessType(int i) {
		chessType = i;
	}

	public int getChessType() {
		return chessType;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public Data getData() {
		return data;
	}

	public Boolean getIsConnected() {
		return isConnected;
	}

	public Boolean getIsAlreadyReGame() {
		return isAlreadyReGame;
	}

	public void setIsAlreadyReGame(boolean t) {
		this.isAlreadyReGame = t;
	}

	public ObjectOutputStream getOos() {
		return oos;
	}

	public void setOos(ObjectOutputStream t) {
		oos = t;
	}

	public void setIsConnected(Boolean t) {
		isConnected = t;
	}

	public void setIsMyTurn(Boolean t) {
		this.isMyTurn = t;
	}

	public boolean getLastWin() {
		return lastWin;
	}
	
	public void setLastWin(boolean lastWin) {
		this.lastWin=lastWin;
	}

	public ChessFrame getChessFrame() {
		return chessFrame;
	}

	public void setChessFrame(ChessFrame chessFrame) {
		this.chessFrame = chessFrame;
	}

	public ChessBoardPanel(int chessType) {
		this.chessType = chessType;
		// 401 pixels lets the last grid line, at 400, fit, because drawRect covers width plus one
		// pixel. The map gets 401/40 = 10 rows and columns.
		back = new BufferedImage(401, 401, BufferedImage.TYPE_INT_ARGB);
		Graphics g = back.getGraphics();

		// 初始化map
		map = new int[back.getWidth() / chessWidth][back.getHeight() / chessHeight];
		for (int i = 0; i <= back.getHeight() - chessHeight; i += chessHeight) {
			for (int j = 0; j <= back.getWidth() - chessWidth; j += chessWidth) {
				g.setColor(Color.BLACK);
				g.drawRect(i, j, chessWidth, chessHeight);
				map[i / chessWidth][j / chessHeight] = 0;
			}
		}
		data = new Data(map);
		data.setChessType(chessType);
		initGUI();
	}

	private void initGUI() {
		try {
			this.setPreferredSize(new Dimension(401, 401));
			this.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					if (!isMyTurn || !isConnected) {
						return;
					}

					// Screen x gives the column y, and screen y the row x. Example: a click at x =
					// 55 gives column 1, and since 55 - 20 < 40 it drops to column 0, whose
					// intersection at 40 is nearest; x = 15 drops to -1 and is ignored.
					int y = evt.getX() / chessWidth;
					int x = evt.getY() / chessHeight;
					// 取离鼠标最近的交叉点

					if (evt.getX() - 0.5 * chessWidth < y * chessWidth) {
						y--;
					}
					if (evt.getY() - 0.5 * chessHeight < x * chessHeight) {
						x--;
					}
					// 点在棋盘可落子范围之外时忽略
					if (x < 0 || y < 0 || x >= data.getMap().length || y >= data.getMap()[x].length) {
						return;
					}
					// 若棋盘上没有值，填上棋子
					if (data.getMap()[x][y] == 0) {
						if (chessType == 0)
							data.getMap()[x][y] = 1;
						if (chessType == 1)
							data.getMap()[x][y] = 2;
						// 保存最近落子位置
						data.setRecentX(x);
						data.setRecentY(y);
						repaint();
						// 发送 ok发送数据对象
						try {
							oos.writeObject("OK");
							oos.writeObject(data);
							oos.flush();
							// The turn passes only after a successful send; on failure the stone
							// stays and it is still this side's turn.
							isMyTurn = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// 设置背景色
		this.setBackground(Color.ORANGE);
		// 遍历map，处理显示
		for (int i = 0; i < 400 / chessHeight; i++) {
			for (int j = 0; j < 400 / chessWidth; j++) {
				// Stone (i, j) is centred at ((j + 1) * 40, (i + 1) * 40), so map[0][0] sits at
				// (40, 40), matching the click snapping.
				if (data.getMap()[i][j] == 1) {
					g.setColor(Color.BLACK);
					g.fillOval((int) ((j + 0.5) * chessWidth), (int) ((i + 0.5) * chessHeight), chessWidth,
							chessHeight);
				} else if (data.getMap()[i][j] == 2) {
					g.setColor(Color.WHITE);
					g.fillOval((int) ((j + 0.5) * chessWidth), (int) ((i + 0.5) * chessHeight), chessWidth,
							chessHeight);
				}
			}
		}
		// The grid image is drawn last, so its lines lie over the stones.
		g.drawImage(back, 0, 0, null);
	}

}
