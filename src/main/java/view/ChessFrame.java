/*
 * Builds the Swing dialog for a networked ten-by-ten board game: a toolbar with two buttons, a
 * ChessBoardPanel and a status label. The dialog wires one shared NetWork object to the panel, the
 * label and itself, so network events can update the view. The button captions act as state. The
 * first click on the create button hosts a game, and later clicks request or confirm a rematch.
 * The first click on the join button opens AddDialog to connect, and later clicks send "exit" or
 * close the dialog.
 */
package view;

import controller.NetWork;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import model.Data;

/**
 * 该类是游戏的界面，包括界面上的一切
 */
public class ChessFrame extends JDialog {
	private JToolBar chessToolBar;
	private JButton joinButton;
	private JButton createButton;
	private JLabel messageLabel;
	private ChessBoardPanel gamePanel;
	/**
	 * Passed to the panel when it is built; the create path later sets type 0 and the join path
	 * sets type 1.
	 */
	private int chessType = 0;
	private NetWork netmode = new NetWork();
	private JFrame frame;
	/**
	 * Static, so it is shared by every ChessFrame. Example: the first create offers 6000 and ports
	 * becomes 6001, so the join dialog then suggests ports - 1 = 6000.
	 */
	private static int ports = 6000;

	public JButton getCreateButton() {
		return createButton;
	}

	public JButton getJoinButton() {
		return joinButton;
	}

	/**
	 * Main method to display this dialog
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				ChessFrame inst = new ChessFrame();
				inst.setTitle("网络五子棋");
				inst.setLocationRelativeTo(null);
				inst.setSize(407, 498);
				inst.setResizable(false);
				inst.setVisible(true);
			}
		});
	}

	public ChessFrame() {
		super();
		initGUI();
	}

	/**
	 * Unlike main, this places the dialog relative to the parent and disposes it on close.
	 */
	public ChessFrame(JFrame parent) {
		super();
		initGUI();
		this.setTitle("网络五子棋");
		this.setLocationRelativeTo(parent);
		this.setSize(407, 498);
		this.setResizable(false);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setVisible(true);
	}

	/**
	 * 所有数组归零。
	 * set all array=0.
	 */
	public void resetMap() {
		// The new board keeps the panel's current chess type, so each side keeps its piece type
		// across rematches.
		int map[][] = new int[10][10];
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				map[i][j] = 0;
			}
		}
		Data data = new Data(map);
		data.setChessType(gamePanel.getChessType());
		gamePanel.setData(data);
		gamePanel.repaint();
	}

	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(getContentPane());
			getContentPane().setLayout(thisLayout);
			chessToolBar = new JToolBar();
			gamePanel = new ChessBoardPanel(chessType);
			gamePanel.setSize(new Dimension(401, 401));
			gamePanel.setLocation(0, 32);
			gamePanel.setChessFrame(this);

			messageLabel = new JLabel();
			messageLabel.setHorizontalAlignment(SwingConstants.CENTER);

			// This wiring runs before either button listener exists, so netmode is never started
			// without its panel, label and frame.
			netmode.setChessBoardPanel(gamePanel);
			netmode.setMessageLabel(messageLabel);
			netmode.setChessFrame(this);

			createButton = new JButton();
			chessToolBar.add(createButton);
			createButton.setText("新建游戏");
			createButton.setFont(new Font("微软雅黑", Font.BOLD, 12));
			createButton.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					// Once a game is hosted the caption becomes "再玩一局", so every later click takes
					// the rematch branch below.
					if (createButton.getText().equals("新建游戏")) {
						String port = JOptionPane.showInputDialog("请输入端口号", ports);
						// A cancelled input dialog returns null and leaves all state unchanged.
						if (port != null) {
							gamePanel.setChessType(0);
							netmode.setType(0);
							netmode.setPort(port);
							ports++;
							netmode.start();
							// 改变toolbar上button字样
							createButton.setText("再玩一局");
							joinButton.setText("退出游戏");
						}
					} else {
						try {
							// 第一步，地图归零
							resetMap();
							// If the opponent has not yet asked for a rematch, "regame" is sent
							// and this side waits. Otherwise the flag is cleared and "start"
							// confirms the opponent's request.
							if (!gamePanel.getIsAlreadyReGame()) {
								// 第二步，发消息给对方
								gamePanel.getOos().writeObject("regame");
								messageLabel.setText("正在等待对方响应");
							} else {
								gamePanel.setIsAlreadyReGame(false);
								// 第二步，发消息给对方
								gamePanel.getOos().writeObject("start");
								// 第三步，谁赢了谁先走
								if (gamePanel.getLastWin()) {
									messageLabel.setText("该您走了");
									gamePanel.setIsMyTurn(true);
								} else {
									messageLabel.setText("正在等待对方走棋");
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});

			joinButton = new JButton();
			chessToolBar.add(joinButton);
			joinButton.setText("加入游戏");
			joinButton.setFont(new Font("微软雅黑", Font.BOLD, 12));
			joinButton.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					// Joining sets type 1, and AddDialog receives netmode to make the connection
					// itself.
					if (joinButton.getText().equals("加入游戏")) {
						gamePanel.setChessType(1);
						{
							AddDialog inst = new AddDialog(frame, netmode);
							inst.getPort().setText(String.valueOf(ports - 1));
							inst.setVisible(true);
							inst.setLocationRelativeTo(null);
						}
					} else {
						// When connected, only the "exit" message is sent and this dialog stays
						// open. Without a connection the dialog is simply disposed.
						if (gamePanel.getIsConnected()) {
							try {
								gamePanel.getOos().writeObject("exit");
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							dispose();
						}
					}
				}
			});

			// Vertically, the 32-pixel toolbar and the 401-pixel board sit in one parallel group,
			// with the board offset 33 pixels down. The 32-pixel label follows below them.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
					.addGroup(thisLayout.createParallelGroup()
							.addGroup(GroupLayout.Alignment.LEADING,
									thisLayout.createSequentialGroup()
											.addComponent(chessToolBar, GroupLayout.PREFERRED_SIZE, 32,
													GroupLayout.PREFERRED_SIZE)
											.addGap(402))
							.addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup().addGap(33)
									.addComponent(gamePanel, GroupLayout.PREFERRED_SIZE, 401,
											GroupLayout.PREFERRED_SIZE)))
					.addComponent(messageLabel, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 0, Short.MAX_VALUE));
			thisLayout.setHorizontalGroup(thisLayout.createParallelGroup()
					.addComponent(gamePanel, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 401,
							GroupLayout.PREFERRED_SIZE)
					.addComponent(chessToolBar, GroupLayout.Alignment.LEADING, 0, 401, Short.MAX_VALUE)
					.addComponent(messageLabel, GroupLayout.Alignment.LEADING, 0, 401, Short.MAX_VALUE));
			// Pack sizes the dialog from the layout, but both main and the parent constructor then
			// override the size to 407 by 498.
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
