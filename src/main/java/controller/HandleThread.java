/*
 * Reads the peer's messages on its own thread. Each String command read in run selects a handler,
 * which updates the shared board panel and message label and may write a reply. An "OK" command is
 * followed by a Data board, which is checked for a win and then shown. The panel and label setters
 * must be called before start. Reading ends when an exit handler sets the stop flag or anything
 * throws.
 */
package controller;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JLabel;

import model.Data;
import model.FiveChess;

import view.ChessBoardPanel;

/**
 * 线程，处理对方信息
 */
public class HandleThread extends Thread {

	private ObjectInputStream in;
	private FiveChess fiveChess = new FiveChess();
	private ObjectOutputStream out;
	private boolean stop = false;
	private ChessBoardPanel gamepanel;
	private JLabel messageLabel;

	public HandleThread(ObjectInputStream in, ObjectOutputStream out) {
		this.in = in;
		this.out = out;
		// Set before any read, so every object this stream returns passes checkClass.
		this.in.setObjectInputFilter(HandleThread::checkClass);
	}

	// 只接收消息字符串和棋盘数据
	private static ObjectInputFilter.Status checkClass(ObjectInputFilter.FilterInfo info) {
		Class<?> c = info.serialClass();
		if (c == null) {
			return ObjectInputFilter.Status.UNDECIDED;
		}
		// Arrays are unwrapped, so Data's int[][] board passes as int.
		while (c.isArray()) {
			c = c.getComponentType();
		}
		if (c.isPrimitive() || c == String.class || c == Data.class) {
			return ObjectInputFilter.Status.ALLOWED;
		}
		// Rejection makes readObject throw InvalidClassException, which ends run's loop.
		return ObjectInputFilter.Status.REJECTED;
	}

	public void setGamePanel(ChessBoardPanel gamepanel) {
		this.gamepanel = gamepanel;
	}
	
	public void setMessageLabel(JLabel label) {
		messageLabel=label;
	}

	//接收到“ok“
	public void handleOK() throws Exception {
		// Data always follows "OK"; its chessType is the mover's colour, which isWin checks.
		Data data = (Data) in.readObject();
		if (fiveChess.isWin(data)) {
			handleWin();
		} else {
			out.writeObject("myturn");
			gamepanel.setIsMyTurn(true);
			messageLabel.setText("该您走了");
		}
		// 反转棋子，重画
		if (data.getChessType() == 0) {
			data.setChessType(1);
		} else {
			data.setChessType(0);
		}
		// The flipped chessType makes the peer's next win check look at the other colour's stones.
		gamepanel.setData(data);
		gamepanel.repaint();

	}

	//接收到对方已经赢了，自己输了
	public void handleWin() throws IOException {
		// lastWin false makes the peer move first after the next "start".
		out.writeObject("you win");
		gamepanel.setLastWin(false);
		messageLabel.setText("胜败乃兵家常事，请大侠来过");
	}

	//接收到自己赢了
	public void handleYouWin() throws IOException {
		gamepanel.setLastWin(true);
		messageLabel.setText("恭喜！您赢了");
	}
	
	public void handleMyturn(){
		messageLabel.setText("正在等待对方走棋");
	}

	public void handleExit() throws IOException {
		// Replying "you exit" lets the peer close its side as well.
		out.writeObject("you exit");
		stop = true;
		messageLabel.setText("对方离开了游戏");
		gamepanel.setIsConnected(false);
		out.close();
		in.close();
	}

	public void handleYouExit() throws IOException {
		out.close();
		stop = true;
		in.close();
		gamepanel.getChessFrame().dispose();
	}

	public void handleReGame() {
		messageLabel.setText("对方选择再玩一局，请确认重玩或者退出");
		gamepanel.setIsAlreadyReGame(true);
	}

	public void handleStart() {
		gamepanel.setIsAlreadyReGame(false);
		// The previous game's winner moves first.
		if (gamepanel.getLastWin()) {
			messageLabel.setText("该您走了");
			gamepanel.setIsMyTurn(true);
		} else {
			messageLabel.setText("正在等待对方走棋");
			gamepanel.setIsMyTurn(false);
		}
	}

	@Override
	public void run() {
		try {
			while (!stop) {
				String message = (String) in.readObject();
				if (message.equals("OK")) {
					handleOK();
				} else if(message.equals("myturn")){
					handleMyturn();
				} else if (message.equals("win")) {
					handleWin();
				} else if (message.equals("you win")) {
					handleYouWin();
				} else if (message.equals("exit")) {
					handleExit();
				} else if (message.equals("you exit")) {
					handleYouExit();
				} else if (message.equals("regame")) {
					handleReGame();
				} else if (message.equals("start")) {
					handleStart();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageLabel.setText("对方离开了游戏");
			gamepanel.setIsConnected(false);
		}
	}
}
