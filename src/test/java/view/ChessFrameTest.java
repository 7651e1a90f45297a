/*
 * Plays the game through real ChessFrame windows, started through main or built with a parent
 * frame. Components are found by walking each container tree, and clicks are dispatched on the
 * Swing thread. Effects that come back from the other side over loopback are polled for with
 * await. Most tests begin with connect, which hosts on a free port through the option-pane prompt
 * and joins through AddDialog. Every frame is kept in opened, so teardown can leave connected
 * games and wait for the HandleThread and NetWork threads to end before the next test starts.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import controller.HandleThread;
import controller.NetWork;

/**
 * The jobs of the game, played through real windows as two players do: clicks are dispatched to
 * the buttons and the board, and both sides talk over loopback.
 */
class ChessFrameTest {

	/**
	 * Holds the frames started or built by this test instance, so that teardown can reach each of
	 * them.
	 */
	private final List<ChessFrame> opened = new ArrayList<>();

	/** Both sides of one connected game, and what the host's prompt and the join dialog offered. */
	private record Game(ChessFrame host, ChessFrame joiner, String offeredPort, String joinIp, String joinPort) {
	}

	@Test
	void startShowsAnEmptyGame() throws Exception {
		ChessFrame frame = start();
		assertEquals("网络五子棋", frame.getTitle());
		assertEquals(407, frame.getWidth());
		assertEquals(498, frame.getHeight());
		button(frame, "新建游戏");
		button(frame, "加入游戏");
		assertEquals("", label(frame).getText());
		int[][] map = board(frame).getData().getMap();
		assertEquals(10, map.length);
		assertTrue(Arrays.stream(map).allMatch(row -> row.length == 10 && Arrays.stream(row).allMatch(v -> v == 0)));
	}

	@Test
	void opensFromAParentWindowPlacedByItAndDisposedOnClose() throws Exception {
		ChessFrame first = openFromParent(0, 0);
		ChessFrame second = openFromParent(40, 30);
		assertTrue(first.isVisible());
		assertEquals("网络五子棋", first.getTitle());
		assertEquals(407, first.getWidth());
		assertEquals(498, first.getHeight());
		Point a = first.getLocation();
		Point b = second.getLocation();
		// The second parent is placed 40 and 30 pixels further than the first, so the frames must
		// follow their parents by the same offset.
		assertEquals(new Point(a.x + 40, a.y + 30), b);
		SwingUtilities.invokeAndWait(() -> first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
		assertFalse(first.isDisplayable());
	}

	@Test
	void hostWaitsForAPlayerThenMovesFirst() throws Exception {
		Game game = connect();
		assertEquals("该您走了", label(game.host).getText());
		button(game.host, "再玩一局");
		button(game.host, "退出游戏");
		// the next game hosted in this process is offered the next port
		ChessFrame next = start();
		click(button(next, "新建游戏"));
		JOptionPane prompt = optionPane();
		// If the first prompt offered p, this one offers p + 1, even though connect hosted on a
		// different, free port.
		assertEquals(String.valueOf(Integer.parseInt(game.offeredPort) + 1), field(prompt).getText());
		// Cancel, so this frame hosts nothing.
		answer(prompt, null, 1);
	}

	@Test
	void joinSuggestsThisMachineAndTheLastHostedPort() throws Exception {
		Game game = connect();
		assertEquals("127.0.0.1", game.joinIp);
		assertEquals(game.offeredPort, game.joinPort);
		assertEquals("正在等待对方走棋", label(game.joiner).getText());
		button(game.joiner, "再玩一局");
		button(game.joiner, "退出游戏");
	}

	@Test
	void aMoveReachesTheOtherSideAndPassesTheTurn() throws Exception {
		Game game = connect();
		// Row 2, column 3 is clicked at pixel (160, 120).
		clickPoint(game.host, 2, 3);
		assertEquals(1, cell(game.host, 2, 3));
		// The move reaches the joiner over the socket and is applied off the test thread, so the
		// test polls instead of asserting at once.
		await("the black stone on the joiner's board", () -> cell(game.joiner, 2, 3) == 1);
		await("the joiner's turn", () -> "该您走了".equals(label(game.joiner).getText()));
		await("the host waiting", () -> "正在等待对方走棋".equals(label(game.host).getText()));
		clickPoint(game.joiner, 4, 4);
		await("the white stone on the host's board", () -> cell(game.host, 4, 4) == 2);
		await("the host's turn", () -> "该您走了".equals(label(game.host).getText()));
	}

	@Test
	void fiveInARowWinsAndEndsTheGame() throws Exception {
		Game game = connect();
		hostWins(game);
		clickPoint(game.joiner, 5, 5);
		clickPoint(game.host, 6, 6);
		// Once the game has been won, clicks on either board place no stone.
		assertEquals(0, cell(game.joiner, 5, 5));
		assertEquals(0, cell(game.host, 6, 6));
	}

	@Test
	void rematchClearsBothBoardsAndTheWinnerMovesFirst() throws Exception {
		Game game = connect();
		hostWins(game);
		click(button(game.joiner, "再玩一局"));
		// The requester's board is cleared at once, before the host answers.
		assertTrue(isEmpty(game.joiner));
		assertEquals("正在等待对方响应", label(game.joiner).getText());
		await("the rematch request", () -> "对方选择再玩一局，请确认重玩或者退出".equals(label(game.host).getText()));
		click(button(game.host, "再玩一局"));
		assertTrue(isEmpty(game.host));
		assertEquals("该您走了", label(game.host).getText());
		await("the joiner waiting", () -> "正在等待对方走棋".equals(label(game.joiner).getText()));
		clickPoint(game.host, 3, 3);
		await("the winner's first move", () -> cell(game.joiner, 3, 3) == 1);
	}

	@Test
	void leavingClosesTheLeaversWindowAndTellsTheOther() throws Exception {
		Game game = connect();
		click(button(game.joiner, "退出游戏"));
		await("the leaver's window closed", () -> !game.joiner.isDisplayable());
		await("the host told", () -> "对方离开了游戏".equals(label(game.host).getText()));
		// with no connection left, leaving just closes the window
		click(button(game.host, "退出游戏"));
		// Checked right away, without polling, because with no connection the window is closed
		// within the click itself.
		assertFalse(game.host.isDisplayable());
	}

	@Test
	void clicksThatDoNothing() throws Exception {
		ChessFrame alone = start();
		clickPoint(alone, 2, 2);
		// With no connection, a click places nothing.
		assertTrue(isEmpty(alone), "before a connection");
		Game game = connect();
		clickPoint(game.joiner, 2, 2);
		assertTrue(isEmpty(game.joiner), "out of turn");
		// Pixel (10, 10) lies before the first point at 40.
		click(board(game.host), 10, 10);
		assertTrue(isEmpty(game.host), "off the points");
		clickPoint(game.host, 2, 2);
		await("the black stone", () -> cell(game.joiner, 2, 2) == 1);
		clickPoint(game.joiner, 2, 2);
		// The joiner's click on the host's stone leaves that stone in place.
		assertEquals(1, cell(game.joiner, 2, 2), "on a taken point");
	}

	@Test
	void hostingCancelledOrOnABadPort() throws Exception {
		ChessFrame frame = start();
		click(button(frame, "新建游戏"));
		JOptionPane prompt = optionPane();
		String offered = field(prompt).getText();
		answer(prompt, null, 1);
		assertEquals("新建游戏", button(frame, "新建游戏").getText());
		assertEquals("", label(frame).getText());
		click(button(frame, "新建游戏"));
		prompt = optionPane();
		assertEquals(offered, field(prompt).getText(), "a cancel hosts nothing");
		// OK with text that is not a port makes hosting fail; after that message is acknowledged,
		// the window closes.
		answer(prompt, "not a port", 0);
		JOptionPane failure = optionPane();
		assertEquals("创建失败", failure.getMessage());
		answer(failure, null, 0);
		await("the window closed", () -> !frame.isDisplayable());
	}

	@Test
	void joiningWhereNoGameIsHosted() throws Exception {
		ChessFrame frame = start();
		// freePort returns a port that no game listens on, so the connection must fail.
		join(frame, freePort());
		JOptionPane failure = optionPane();
		assertEquals("连接失败", failure.getMessage());
		answer(failure, null, 0);
		await("the window closed", () -> !frame.isDisplayable());
	}

	/** The host plays row 0 and the joiner row 1, until the host has five. */
	private void hostWins(Game game) throws Exception {
		// The host takes row 0, columns 0 to 4, and the joiner takes row 1, columns 0 to 3. The
		// host's fifth stone at (0,4) makes five, so the joiner does not reply in the last round.
		for (int column = 0; column < 5; column++) {
			// An effectively final copy for the lambdas below.
			int c = column;
			clickPoint(game.host, 0, c);
			if (c < 4) {
				// a stone shown on the other board means its turn has passed there
				await("the black stone", () -> cell(game.joiner, 0, c) == 1);
				clickPoint(game.joiner, 1, c);
				await("the white stone", () -> cell(game.host, 1, c) == 2);
			}
		}
		await("the winner told", () -> "恭喜！您赢了".equals(label(game.host).getText()));
		await("the loser told", () -> "胜败乃兵家常事，请大侠来过".equals(label(game.joiner).getText()));
	}

	/**
	 * The host must be listening before the joiner connects, which is why the prompt is answered
	 * and the waiting label is seen before join is called.
	 */
	private Game connect() throws Exception {
		ChessFrame host = start();
		ChessFrame joiner = start();
		click(button(host, "新建游戏"));
		JOptionPane prompt = optionPane();
		String offered = field(prompt).getText();
		String port = freePort();
		// Hosts on a port known to be free instead of the offered one, which may already be in
		// use.
		answer(prompt, port, 0);
		await("the host waiting", () -> "正在等待其他玩家加入".equals(label(host).getText()));
		String[] suggested = join(joiner, port);
		await("the host's turn", () -> "该您走了".equals(label(host).getText()));
		await("the joiner connected", () -> "正在等待对方走棋".equals(label(joiner).getText()));
		return new Game(host, joiner, offered, suggested[0], suggested[1]);
	}

	/** Joins through the join dialog on the port given; returns the ip and port that it suggested. */
	private static String[] join(ChessFrame joiner, String port) throws Exception {
		click(button(joiner, "加入游戏"));
		// The dialog is a separate window, so it is looked for among all open windows.
		AddDialog dialog = await("the join dialog", () -> Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof AddDialog && w.isShowing()).map(w -> (AddDialog) w).findFirst().orElse(null));
		// The suggestions are read before the port field is overwritten.
		String[] suggested = { dialog.getIpAddress().getText(), dialog.getPort().getText() };
		SwingUtilities.invokeAndWait(() -> dialog.getPort().setText(port));
		click(button(dialog, "连接"));
		return suggested;
	}

	/** A port that nothing listens on, free to host on. */
	private static String freePort() throws Exception {
		// Port 0 lets the system choose a free port; closing the socket releases it for the game.
		try (ServerSocket free = new ServerSocket(0)) {
			return String.valueOf(free.getLocalPort());
		}
	}

	private ChessFrame start() throws Exception {
		// main may show its frame later, so the new frame is taken to be the showing ChessFrame
		// that was not already open before the call.
		Set<Window> before = Set.of(Window.getWindows());
		ChessFrame.main(new String[0]);
		ChessFrame frame = await("the game window", () -> Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof ChessFrame && w.isShowing() && !before.contains(w))
				.map(w -> (ChessFrame) w).findFirst().orElse(null));
		opened.add(frame);
		return frame;
	}

	private ChessFrame openFromParent(int dx, int dy) throws Exception {
		JFrame parent = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			parent.setBounds(0, 0, 200, 200);
			// Centres the parent, then moves it by the offset, so only the relative placement
			// matters.
			parent.setLocationRelativeTo(null);
			parent.setLocation(parent.getX() + dx, parent.getY() + dy);
			parent.setVisible(true);
		});
		// the display places a new window a moment after it is shown
		await("the parent placed", () -> parent.getLocationOnScreen().equals(parent.getLocation()));
		// A one-element array, because a lambda cannot assign a local variable.
		ChessFrame[] frame = new ChessFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new ChessFrame(parent));
		opened.add(frame[0]);
		return frame[0];
	}

	private static int cell(ChessFrame frame, int row, int column) {
		return board(frame).getData().getMap()[row][column];
	}

	private static boolean isEmpty(ChessFrame frame) {
		return Arrays.stream(board(frame).getData().getMap()).flatMapToInt(Arrays::stream).allMatch(v -> v == 0);
	}

	/** Clicks the point at a row and column: the points lie 40 pixels apart, from 40. */
	private static void clickPoint(ChessFrame frame, int row, int column) throws Exception {
		// For example, row 2 and column 3 give x = 160 and y = 120; the column decides x.
		click(board(frame), 40 * (column + 1), 40 * (row + 1));
	}

	private static void click(Component component) throws Exception {
		click(component, 5, 5);
	}

	/** Dispatches a click on the Swing thread and returns once it is handled, or a modal dialog opened. */
	private static void click(Component component, int x, int y) throws Exception {
		// invokeLater is used because invokeAndWait would block until any modal dialog opened by
		// the click is closed. The empty invokeAndWait below returns once the click has been
		// handled, or once the dialog's own event loop has reached it.
		SwingUtilities.invokeLater(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private static JOptionPane optionPane() throws Exception {
		return await("a message or prompt", () -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.flatMap(w -> find(w, JOptionPane.class).stream()).findFirst().orElse(null));
	}

	/** Types the text, if any, into the prompt and presses its button: 0 for OK, 1 for Cancel. */
	private static void answer(JOptionPane pane, String text, int button) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (text != null) {
				field(pane).setText(text);
			}
			// Buttons are indexed in the order find visits them.
			find(pane, JButton.class).get(button).doClick();
		});
	}

	private static JTextField field(JOptionPane pane) {
		return find(pane, JTextField.class).get(0);
	}

	private static JButton button(Container window, String text) {
		return find(window, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + text));
	}

	private static JLabel label(ChessFrame frame) {
		// The first label in the tree is the status label that the tests read.
		return find(frame, JLabel.class).get(0);
	}

	private static ChessBoardPanel board(ChessFrame frame) {
		return find(frame, ChessBoardPanel.class).get(0);
	}

	/**
	 * A depth-first walk that visits each component before its children, so list order follows
	 * tree order.
	 */
	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/** Polls until the probe gives something other than null or false, for at most ten seconds. */
	private static <T> T await(String what, Callable<T> probe) throws Exception {
		long end = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < end) {
			T value = probe.call();
			// Treating null and FALSE as not-yet lets the same helper serve boolean checks and
			// lookups that return a component.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		// fail throws; the return only satisfies the generic type.
		return fail("timed out waiting for " + what);
	}

	/**
	 * Leaves every connected game as a player does, closes all windows, and waits for the game's
	 * threads to end.
	 */
	@AfterEach
	void leaveNothingBehind() throws Exception {
		for (ChessFrame frame : opened) {
			// Only frames that are still open and connected are left through their button, so the
			// other side is told the game ended.
			if (frame.isDisplayable() && board(frame).getIsConnected()) {
				click(button(frame, "退出游戏"));
				await("the leaver's window closed", () -> !frame.isDisplayable());
			}
		}
		// Also disposes leftover option panes, join dialogs and parent frames.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		// The game's threads must be gone, so that no socket or handler carries over into the next
		// test.
		await("the game's threads to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof HandleThread || t instanceof NetWork));
	}
}
