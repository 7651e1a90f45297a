/*
 * Opens the game's single connection on its own thread. Type 0 hosts by accepting one player on
 * the port, and any other type joins a host at ip and port. Both paths give the output stream to
 * the board panel for sending moves and start a HandleThread to read the peer. The panel and label
 * setters must be called before start, and the host moves first.
 */
package controller;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import view.ChessBoardPanel;
import view.ChessFrame;

/**
 * 处理网络连接
 */
public class NetWork extends Thread {

	private int type = 0;
	private String port;
	private String ip;
	private ChessFrame chessFrame;
	private HandleThread handle;
	private JLabel messageLabel;
	private ServerSocket server;
	private Socket socket;
	private ObjectOutputStream oos;
	private ObjectInputStream ois;
	private ChessBoardPanel gamePanel;
	
	public ChessFrame getChessFrame(){
		return chessFrame;
	}
	
	public void setChessBoardPanel(ChessBoardPanel gamePanel) {
		this.gamePanel=gamePanel;
	}

	public void setChessFrame(ChessFrame chessFrame) {
		this.chessFrame=chessFrame;
	}

	public void setType(int type) {
		this.type=type;
	}


	public void setPort(String port) {
		this.port=port;
	}

	public void setIp(String ip) {
		this.ip=ip;
	}
	
	public void setMessageLabel(JLabel label) {
		messageLabel=label;
	}

	public void createGame(String port) {
		try {			
			//建立服务
			this.messageLabel.setText("正在等待其他玩家加入");
			// parseInt on a non-numeric port also throws, landing in the same failure dialog.
			server=new ServerSocket(Integer.parseInt(port));
			socket=server .accept();
			// Only one player can join, so the port is freed as soon as one has.
			server.close();
			// The ObjectInputStream constructor blocks until the peer's stream header arrives; the
			// joiner writes its header first, so the two sides never both wait.
			ois=new ObjectInputStream(socket.getInputStream());
			oos=new ObjectOutputStream(socket.getOutputStream());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "创建失败");
			gamePanel.getChessFrame().dispose();
			// Returning here keeps a HandleThread from starting without streams.
			return;
		}
		
		gamePanel.setOos(oos);
		gamePanel.setIsConnected(true);
		gamePanel.setIsMyTurn(true);
		messageLabel.setText("该您走了");
		handle = new HandleThread(ois, oos);
		handle.setGamePanel(gamePanel);
		handle.setMessageLabel(messageLabel);
		handle.start();
	}

	public void joinGame(String ip, String port) {
		try {
			messageLabel.setText("正在连接服务器");
			socket = new Socket(ip, Integer.parseInt(port));
			// Output comes before input here, matching the reverse order in createGame.
			oos = new ObjectOutputStream(socket.getOutputStream());
			ois = new ObjectInputStream(socket.getInputStream());
			gamePanel.setOos(oos);
			gamePanel.setIsConnected(true);
			gamePanel.setIsMyTurn(false);
			messageLabel.setText("正在等待对方走棋");
			handle = new HandleThread(ois, oos);
			handle.setGamePanel(gamePanel);
			handle.setMessageLabel(messageLabel);
			handle.start();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "连接失败");
			gamePanel.getChessFrame().dispose();
		} 
	}
	

	@Override
	public void run() {
		// Type 0 hosts; setType(1) from the join dialog selects joinGame.
		if(type==0) {
			createGame(port);
		}
		else {
			joinGame(ip, port);
		}
	}
	

}
