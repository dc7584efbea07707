package evdedex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import arcommon.ApplicationUtil;
import arcommon.persistens.SettingsUtil;
import evdedex.client.gui.EvdeDexMain;
import evdedex.client.gui.EvdeDexMapJComponent;
import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.Planet;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.VisibleObject;

/** Starts the stand-in server as its own program and the client window in this one, and drives the window's components. */
class ClientHarness implements AutoCloseable {
	Process server;
	EvdeDexMain main;

	/** Starts the server as the README does, and waits until it listens. */
	void startServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + System.getProperty("user.home"),
				"-cp", System.getProperty("java.class.path"), GameServer.class.getName()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		for (String line = out.readLine(); !line.startsWith("Listening"); line = out.readLine()) {
		}
		new Thread(() -> out.lines().forEach(line -> { })).start();
	}

	void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	static void deleteSavedGame() {
		new File(Constants.SAVED_GAME_FILE_NAME).delete();
	}

	/** A new game as the server makes it, with more units, saved for the server to resume. */
	static void saveGame(java.util.function.Consumer<Planet> addUnits) {
		Planet planet = new Planet(30, 80, 2);
		planet.createStartUpObjects(new CoordinatePosition(10, 5), 0);
		planet.createStartUpObjects(new CoordinatePosition(10, 70), 1);
		addUnits.accept(planet);
		planet.saveTo(Constants.SAVED_GAME_FILE_NAME);
	}

	/** Starts as a new user: no settings, no macro properties, no saved game. */
	static void newUser() throws Exception {
		deleteSavedGame();
		new File(Constants.CLIENT_PROPERTIES_FILE_NAME).delete();
		new File(ApplicationUtil.USER_DATA_PATH + "Settings.xml").delete();
		forgetSettings();
	}

	/** As at the next start of the program: the settings are read again from their file. */
	static void forgetSettings() throws Exception {
		Field settings = SettingsUtil.class.getDeclaredField("settings");
		settings.setAccessible(true);
		settings.set(null, null);
	}

	/** Opens the client window as EvdeDexMain.main does. */
	EvdeDexMain openClient() throws Exception {
		EvdeDexMain.main(new String[0]);
		waitUntil(() -> window(w -> w instanceof EvdeDexMain && w.isShowing()) != null);
		main = (EvdeDexMain) window(w -> w instanceof EvdeDexMain && w.isShowing());
		return main;
	}

	void closeClient() throws Exception {
		if (main != null && main.isDisplayable()) {
			onEdt(() -> {
				main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
				return null;
			});
		}
	}

	@Override
	public void close() throws Exception {
		try {
			closeClient();
		} finally {
			stopServer();
		}
	}

	static Window window(Predicate<Window> predicate) {
		for (Window window : Window.getWindows()) {
			if (window.isDisplayable() && predicate.test(window)) {
				return window;
			}
		}
		return null;
	}

	/** Answers the open option dialog with the button of that text. */
	static void answerDialog(String message, String button) throws Exception {
		waitUntil(() -> window(w -> w instanceof JDialog && w.isShowing()
				&& find((JDialog) w, JOptionPane.class, p -> message.equals(p.getMessage())) != null) != null);
		Window dialog = window(w -> w instanceof JDialog && w.isShowing());
		onEdt(() -> {
			find((Container) dialog, AbstractButton.class, b -> button.equals(b.getText())).doClick();
			return null;
		});
	}

	static <T> T onEdt(Callable<T> callable) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return callable.call();
		}
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out");
			}
			Thread.sleep(50);
		}
	}

	static <T extends Component> T find(Container container, Class<T> type, Predicate<T> predicate) {
		List<T> all = findAll(container, type);
		for (T component : all) {
			if (predicate.test(component)) {
				return component;
			}
		}
		return null;
	}

	static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				result.add(type.cast(component));
			}
			if (component instanceof Container) {
				result.addAll(findAll((Container) component, type));
			}
		}
		return result;
	}

	<T extends AbstractButton> T button(Class<T> type, String text) {
		return find(main, type, b -> text.equals(b.getText()));
	}

	/** Clicks the visible button of that text. */
	void click(String text) throws Exception {
		onEdt(() -> {
			find(main, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()).doClick();
			return null;
		});
	}

	boolean hasLabel(String text) {
		return find(main, JLabel.class, l -> text.equals(l.getText())) != null;
	}

	Planet planet() throws Exception {
		return (Planet) field(main, "planet");
	}

	static Object field(Object object, String name) throws Exception {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(name);
	}

	EvdeDexMapJComponent map() {
		return find(main, EvdeDexMapJComponent.class, m -> true);
	}

	/** Presses and releases the mouse on the map between two cells, as a user does. */
	void drag(int fromX, int fromY, int toX, int toY, int button, boolean control) throws Exception {
		onEdt(() -> {
			EvdeDexMapJComponent map = map();
			map.paintImmediately(map.getVisibleRect());
			int zoom = map.getPixelsPerCoordinateInGUI();
			int leftTopX = (Integer) field(map, "leftTopGuiX");
			int leftTopY = (Integer) field(map, "leftTopGuiY");
			int modifiers = (control ? InputEvent.CTRL_DOWN_MASK : 0)
					| (button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK);
			long now = System.currentTimeMillis();
			map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, now, modifiers,
					fromX * zoom + zoom / 2 - leftTopX, fromY * zoom + zoom / 2 - leftTopY, 1, false, button));
			map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, now, modifiers,
					toX * zoom + zoom / 2 - leftTopX, toY * zoom + zoom / 2 - leftTopY, 1, false, button));
			return null;
		});
	}

	void clickCell(int x, int y, int button) throws Exception {
		drag(x, y, x, y, button, false);
	}

	/** Scrolls the map so that the cell shows. */
	void scrollTo(int x, int y) throws Exception {
		onEdt(() -> {
			int zoom = map().getPixelsPerCoordinateInGUI();
			((javax.swing.JScrollBar) field(main, "horizontalJScrollBar")).setValue(Math.max(0, x * zoom - 100));
			((javax.swing.JScrollBar) field(main, "verticalJScrollBar")).setValue(Math.max(0, y * zoom - 100));
			return null;
		});
	}

	/** The first unit of that type and player. */
	ActiveObject unit(EvdeDexType type, int playerColor) throws Exception {
		return onEdt(() -> planet().getUnits().stream()
				.filter(u -> u.getType() == type && u.getPlayerColor() == playerColor).findFirst().orElse(null));
	}

	static CoordinatePosition cell(VisibleObject object) throws Exception {
		return onEdt(() -> object.getPosition().toCoordinatePosition());
	}

	/** Scrolls to the unit and clicks on it. */
	void select(VisibleObject object) throws Exception {
		CoordinatePosition at = cell(object);
		scrollTo(at.x, at.y);
		clickCell(at.x, at.y, MouseEvent.BUTTON1);
	}

	/** Waits until the start units have reached their first targets. */
	void settled() throws Exception {
		waitUntil(() -> planet().getAllVehicles(0).stream().allMatch(v -> v.getMoveTarget() == null)
				&& planet().getAllVehicles(1).stream().allMatch(v -> v.getMoveTarget() == null));
	}

	/** Chooses that type in the selected factory's type box and ticks its "Locked" box. */
	void produce(String type) throws Exception {
		onEdt(() -> {
			typeBox().setSelectedItem(type);
			button(JCheckBox.class, "Locked").doClick();
			return null;
		});
	}

	/** The selected factory's type box; fails unless it shows whole in its row, where a user sees it. */
	JComboBox<?> typeBox() throws Exception {
		main.validate();
		JComboBox<?> box = (JComboBox<?>) ((Object[]) field(main, "actionMyJComboBoxes"))[1];
		assertTrue(box.isShowing());
		assertEquals(new Rectangle(box.getSize()), box.getVisibleRect());
		return box;
	}

	/** Chooses the speed in the speed box. */
	void speed(int index) throws Exception {
		onEdt(() -> {
			((javax.swing.JComboBox<?>) field(main, "speedMyJComboBox")).setSelectedIndex(index);
			return null;
		});
	}

	VisibleObject unitAt(int x, int y) throws Exception {
		return onEdt(() -> planet().getPlanetCell(x, y).getOccupiedByObject());
	}
}
