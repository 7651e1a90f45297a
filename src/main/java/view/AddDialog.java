/*
 * Dialog for joining a hosted game. It takes an IP address and port, prefilled with the local
 * address and 6000. A click on the connect button configures the shared NetWork thread as a joiner
 * and starts it. It then relabels the main frame's create and join buttons to play again and quit,
 * without waiting for the connection's result. Controls are arranged with a GroupLayout in a
 * fixed-size window.
 */
package view;

import controller.NetWork;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

public class AddDialog extends JDialog {
	private JTextField ipField;
	private JTextField portField;
	private JButton connect;
	private JLabel lblIp;
	private JLabel lblPort;

	private NetWork netmode;

	public JTextField getIpAddress() {
		return ipField;
	}

	public JTextField getPort() {
		return portField;
	}

	private int port;

	public void setPort(int port) {
		this.port = port;
	}

	// 构造AddDialog

	public AddDialog(JFrame frame, NetWork netmode) {
		// The main frame becomes the owner, so the dialog stays tied to that window.
		super(frame);
		this.netmode = netmode;
		initGUI();
	}

	public void initGUI() {
		setTitle("加入已有连接");
		
		lblIp = new JLabel("IP地址：");
		lblIp.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		
		lblPort = new JLabel("端口号：");
		lblPort.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		
		ipField = new JTextField();
		ipField.setText("127.0.0.1");
		ipField.setColumns(10);

		portField = new JTextField();
		portField.setText("6000");
		portField.setColumns(10);
		
		connect = new JButton("连接");
		connect.setFont(new Font("微软雅黑", Font.BOLD, 16));
		// A MouseListener reacts only to mouse clicks, not to keyboard activation of the button.
		connect.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Both fields are read before the dialog is disposed.
				String ip = ipField.getText();
				String portNum = portField.getText();
				// The dialog closes before the connection starts; NetWork shows connection errors.
				dispose();
				// Type 1 makes NetWork.run call joinGame instead of hosting.
				netmode.setType(1);
				netmode.setIp(ip);
				netmode.setPort(portNum);
				// A Thread can be started only once, so a second start on this NetWork instance
				// throws IllegalThreadStateException.
				netmode.start();
				// getChessFrame returns the frame given through setChessFrame, which must be set
				// before this click.
				netmode.getChessFrame().getCreateButton().setText("再玩一局");
				netmode.getChessFrame().getJoinButton().setText("退出游戏");
			}
		});
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		// Labels and 160-pixel fields sit 17 pixels in from the left, and the 100-pixel button 80
		// pixels in.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(17)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblPort)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(portField, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblIp)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(ipField, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(80)
							.addComponent(connect, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap(70, Short.MAX_VALUE))
		);
		// Top to bottom: 50 pixels, the IP row, 25, the port row, 20, then the button.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(50)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblIp)
						.addComponent(ipField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(25)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblPort)
						.addComponent(portField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(20)
					.addComponent(connect)
					.addContainerGap(45, Short.MAX_VALUE))
		);
		getContentPane().setLayout(groupLayout);
		setSize(290, 231);
	}
}
