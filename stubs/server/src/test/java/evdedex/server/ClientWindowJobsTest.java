package evdedex.server;

import static evdedex.server.ClientHarness.field;
import static evdedex.server.ClientHarness.onEdt;
import static evdedex.server.ClientHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import arcommon.ApplicationUtil;
import arcommon.image.SimpleImageJComponent;
import evdedex.client.gui.EvdeDexMain;
import evdedex.client.gui.EvdeDexMapJComponent;
import evdedex.client.gui.WarehousePartJComponent;
import evdedex.model.building.Building;
import evdedex.model.building.ProducingBuilding;
import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.vehicle.MoveBuildingTruck;
import evdedex.model.vehicle.Vehicle;

/** The client window: looking around, selecting, commands, warehouse parts, player colour, the test buttons and closing, each through its real components and the stand-in server. */
class ClientWindowJobsTest {
	private final ClientHarness harness = new ClientHarness();

	@BeforeEach
	void newUser() throws Exception {
		ClientHarness.newUser();
	}

	@AfterEach
	void close() throws Exception {
		harness.close();
	}

	private String label(String field) throws Exception {
		return onEdt(() -> ((JLabel) field(harness.main, field)).getText());
	}

	@Test
	void lookingAroundIsKeptInTheSettingsForTheNextStart() throws Exception {
		harness.startServer();
		EvdeDexMain main = harness.openClient();
		EvdeDexMapJComponent map = harness.map();
		onEdt(() -> {
			((JSpinner) field(main, "zoomSpinner")).setValue(20);
			harness.button(JCheckBox.class, "Show grid").doClick();
			harness.button(JCheckBox.class, "Show underground").doClick();
			map.dispatchEvent(new MouseWheelEvent(map, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2));
			map.dispatchEvent(new MouseWheelEvent(map, MouseEvent.MOUSE_WHEEL, 0, InputEvent.SHIFT_DOWN_MASK, 10, 10, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
			return null;
		});
		assertEquals(20, map.getPixelsPerCoordinateInGUI());
		assertEquals(100, (int) onEdt(() -> map.getLeftTopY()));
		assertEquals(50, (int) onEdt(() -> map.getLeftTopX()));
		harness.closeClient();

		// a settings file written under the old class name still loads
		Path settings = Path.of(ApplicationUtil.USER_DATA_PATH + "Settings.xml");
		Files.writeString(settings, Files.readString(settings).replace("evdedex.client.gui.EvdeDexSettings", "evdedex.client.gui.Settings"));
		ClientHarness.forgetSettings();
		EvdeDexMain next = harness.openClient();
		assertEquals(20, harness.map().getPixelsPerCoordinateInGUI());
		assertEquals(100, (int) onEdt(() -> ((JScrollBar) field(next, "verticalJScrollBar")).getValue()));
		assertEquals(50, (int) onEdt(() -> harness.map().getLeftTopX()));
		assertTrue(onEdt(() -> harness.button(JCheckBox.class, "Show grid").isSelected()));
		assertTrue(onEdt(() -> harness.button(JCheckBox.class, "Show underground").isSelected()));
	}

	@Test
	void clicksAndRectanglesSelectAndTheRightPanelShowsTheSelection() throws Exception {
		harness.startServer();
		harness.openClient();
		ActiveObject truck = harness.unit(EvdeDexType.IRON_TRANSPORT, 0);
		ActiveObject spaceship = harness.unit(EvdeDexType.MAIN_SPACESHIP, 0);
		harness.settled();
		harness.select(truck);
		assertEquals("Iron transport (Color: 0)", label("nameJLabel"));
		assertEquals("Damage: 100", label("damageJLabel"));
		assertTrue(label("coordinateInfoJLabel").contains("[9, 4]"));
		assertTrue(label("undergroundInfoJLabel").startsWith("The "));
		assertNotNull(onEdt(() -> ClientHarness.find((JPanel) field(harness.main, "imageJPanel"), SimpleImageJComponent.class, c -> true)));
		WarehousePartJComponent content = (WarehousePartJComponent) field(harness.main, "contentWarehousePartJComponent");
		assertTrue(onEdt(() -> ClientHarness.find(content, JLabel.class, l -> "1000".equals(l.getText())) != null));

		CoordinatePosition at = ClientHarness.cell(spaceship);
		harness.drag(at.x, at.y, at.x, at.y, MouseEvent.BUTTON1, true);
		Collection<?> selected = (Collection<?>) field(harness.main, "selectedObjects");
		assertEquals(2, (int) onEdt(() -> selected.size()));

		harness.drag(8, 3, 12, 7, MouseEvent.BUTTON1, false);
		assertEquals(5, (int) onEdt(() -> selected.size()));

		harness.clickCell(20, 20, MouseEvent.BUTTON1);
		assertTrue(label("coordinateInfoJLabel").contains("[20, 20]"));
		assertEquals("The content of the underground is unknown", label("undergroundInfoJLabel"));
	}

	@Test
	void aFactorySetToATypeAndStartedProducesIt() throws Exception {
		ClientHarness.saveGame(planet -> {
			planet.createObject(EvdeDexType.VEHICLE_FACTORY, new CoordinatePosition(20, 10), 0);
			// iron and power beside it
			((Vehicle) planet.createObject(EvdeDexType.IRON_TRANSPORT, new CoordinatePosition(19, 10), 0)).getWarehousePart().performOneProduction(1000);
			((Vehicle) planet.createObject(EvdeDexType.POWER_TRANSPORT, new CoordinatePosition(19, 11), 0)).getWarehousePart().performOneProduction(1000);
		});
		harness.startServer();
		harness.openClient();
		harness.speed(4);
		Building factory = (Building) harness.unit(EvdeDexType.VEHICLE_FACTORY, 0);
		waitUntil(() -> factory.isBuild());
		harness.select(factory);
		harness.produce("Water transport");
		waitUntil(() -> (Boolean) field(factory, "activeLocked"));
		// the widest row: "Producing", "Locked" and the vehicle factory's type box
		waitUntil(() -> harness.button(JToggleButton.class, "Producing") != null);
		onEdt(harness::typeBox);
		waitUntil(() -> harness.unit(EvdeDexType.WATER_TRANSPORT, 0) != null);
		assertTrue(onEdt(() -> ((ProducingBuilding) factory).isActive()));
	}

	@Test
	void destroyingABuildingAsksFirst() throws Exception {
		harness.startServer();
		harness.openClient();
		harness.speed(4);
		ActiveObject spaceship = harness.unit(EvdeDexType.MAIN_SPACESHIP, 0);
		harness.settled();
		harness.select(spaceship);
		harness.click("Disassemble");
		waitUntil(() -> ((Building) spaceship).isDisassembled());
		onEdt(() -> {
			harness.main.update();
			return null;
		});
		clickInBackground("Destroy");
		ClientHarness.answerDialog("Are you sure?", "No");
		Thread.sleep(500);
		assertFalse(onEdt(() -> spaceship.isDead()));

		clickInBackground("Destroy");
		ClientHarness.answerDialog("Are you sure?", "Yes");
		waitUntil(() -> !harness.planet().getUnits().contains(spaceship));
	}

	/** For a button that opens a modal dialog */
	private void clickInBackground(String text) {
		new Thread(() -> {
			try {
				harness.click(text);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	@Test
	void aMoveBuildingTruckPlacesItsBuildingAndPicksItUpAgain() throws Exception {
		harness.startServer();
		harness.openClient();
		harness.speed(4);
		MoveBuildingTruck truck = (MoveBuildingTruck) harness.unit(EvdeDexType.MOVE_BUILDING_TRUCK, 0);
		harness.settled();
		harness.select(truck);
		harness.clickCell(14, 10, MouseEvent.BUTTON3);
		waitUntil(() -> harness.unitAt(14, 10) != null && harness.unitAt(14, 10).getType() == EvdeDexType.BUILDING_FACTORY);
		Building placed = (Building) harness.unitAt(14, 10);

		// only a disassembled building can be picked up
		harness.select(placed);
		harness.click("Disassemble");
		waitUntil(() -> placed.isDisassembled());
		harness.select(truck);
		harness.clickCell(14, 10, MouseEvent.BUTTON3);
		waitUntil(() -> !harness.planet().getUnits().contains(placed));
	}

	@Test
	void warehousePartsSetMinimumTargetMaximumLevelAndSearch() throws Exception {
		harness.startServer();
		harness.openClient();
		Vehicle truck = (Vehicle) harness.unit(EvdeDexType.IRON_TRANSPORT, 0);
		harness.settled();
		harness.select(truck);
		WarehousePart content = truck.getWarehousePart();
		WarehousePartJComponent contentComponent = (WarehousePartJComponent) field(harness.main, "contentWarehousePartJComponent");
		onEdt(() -> {
			((JSpinner) field(contentComponent, "maximumJSpinner")).setValue(900);
			((JSpinner) field(contentComponent, "minimumJSpinner")).setValue(100);
			((JComboBox<?>) field(contentComponent, "levelMyJComboBox")).setSelectedIndex(4);
			return null;
		});
		waitUntil(() -> content.getContentMinimum() == 100 && content.getContentMaximum() == 900 && content.getLevel() == 5);
		onEdt(() -> {
			ClientHarness.find(contentComponent, javax.swing.AbstractButton.class, b -> "Empty".equals(b.getText())).doClick();
			return null;
		});
		waitUntil(() -> content.getContentTarget() == 0 && content.getSearchTowardsContentTarget());
		onEdt(() -> {
			ClientHarness.find(contentComponent, javax.swing.AbstractButton.class, b -> "Full".equals(b.getText())).doClick();
			return null;
		});
		waitUntil(() -> content.getContentTarget() == content.getMaximum());

		WarehousePartJComponent fuelComponent = (WarehousePartJComponent) field(harness.main, "fuelWarehousePartJComponent");
		onEdt(() -> {
			((JSpinner) field(fuelComponent, "targetJSpinner")).setValue(50);
			return null;
		});
		waitUntil(() -> truck.getFuelWarehouse().getContentTarget() == 50);
	}

	@Test
	void thePlayerColourChoosesTheFogOfWarAndWhoseUnitsTakeCommands() throws Exception {
		harness.startServer();
		EvdeDexMain main = harness.openClient();
		Vehicle own = (Vehicle) harness.unit(EvdeDexType.IRON_TRANSPORT, 1);
		Vehicle other = (Vehicle) harness.unit(EvdeDexType.IRON_TRANSPORT, 0);
		harness.settled();
		CoordinatePosition before = ClientHarness.cell(other);
		harness.select(other);
		onEdt(() -> {
			((JComboBox<?>) field(main, "playerColorMyJComboBox")).setSelectedIndex(1);
			return null;
		});
		assertEquals(1, (int) field(harness.map(), "playerColor"));
		// the other player's truck, still selected, takes no commands now
		harness.clickCell(14, 8, MouseEvent.BUTTON3);
		// and it is hidden in this player's fog of war
		harness.select(other);
		assertEquals(" (Color: 0)", label("nameJLabel"));

		harness.scrollTo(9, 66);
		harness.select(own);
		assertEquals("Iron transport (Color: 1)", label("nameJLabel"));
		harness.clickCell(14, 66, MouseEvent.BUTTON3);
		waitUntil(() -> ClientHarness.cell(own).equals(new CoordinatePosition(14, 66)));
		assertEquals(before, ClientHarness.cell(other));
	}

	@Test
	void theTestButtonsAndDebug() throws Exception {
		harness.startServer();
		harness.openClient();
		onEdt(() -> {
			harness.button(JCheckBox.class, "Step").doClick();
			return null;
		});
		Vehicle truck = (Vehicle) harness.unit(EvdeDexType.IRON_TRANSPORT, 0);
		harness.click("TestB");
		assertEquals(EvdeDexType.MAIN_SPACESHIP, harness.unitAt(5, 14).getType());
		harness.click("TestC");
		assertEquals(40, (int) onEdt(() -> truck.getMoveTarget().toCoordinatePosition().y));
		String before = onEdt(() -> harness.planet().toSaveString());
		harness.click("TestA");
		assertFalse(before.equals(onEdt(() -> harness.planet().toSaveString())));
		harness.click("Debug");
	}

	@Test
	void closingEndsTheConnectionAndSavesSettingsAndMacroProperties() throws Exception {
		harness.startServer();
		EvdeDexMain main = harness.openClient();
		Thread protocol = (Thread) field(main, "clientProtocol");
		assertTrue(protocol.isAlive());
		harness.closeClient();
		protocol.join(5000);
		assertFalse(protocol.isAlive());
		assertFalse(main.isDisplayable());
		assertTrue(new File(ApplicationUtil.USER_DATA_PATH + "Settings.xml").exists());
		assertTrue(new File(Constants.CLIENT_PROPERTIES_FILE_NAME).exists());
	}
}
