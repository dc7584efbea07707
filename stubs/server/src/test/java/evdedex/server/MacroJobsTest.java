package evdedex.server;

import static evdedex.server.ClientHarness.field;
import static evdedex.server.ClientHarness.onEdt;
import static evdedex.server.ClientHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import evdedex.macro.buildin.AttackMacro;
import evdedex.macro.core.MacroProperty;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.EvdeDexType;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.vehicle.Tank;
import evdedex.model.vehicle.UndergroundExaminerTruck;
import evdedex.model.vehicle.Vehicle;

/** Fighting and the macros, started and used from the window through the stand-in server. */
class MacroJobsTest {
	private final ClientHarness harness = new ClientHarness();

	@BeforeEach
	void newUser() throws Exception {
		ClientHarness.newUser();
	}

	@AfterEach
	void close() throws Exception {
		harness.close();
	}

	/** Opens the client with its window made large enough to show the macro rows below the slots. */
	private void open() throws Exception {
		harness.openClient();
		onEdt(() -> {
			harness.main.setSize(1100, 1000);
			harness.main.validate();
			return null;
		});
	}

	private JTable table() throws Exception {
		return (JTable) field(field(harness.main, "macroPropertyValueJComponent"), "macroPropertyValueMyJTableSettings");
	}

	/** Selects the row of the macro property of that name in the table of the selected unit. */
	private void selectProperty(String name) throws Exception {
		waitUntil(() -> {
			JTable table = table();
			for (int row = 0; row < table.getRowCount(); row++) {
				if (name.equals(table.getValueAt(row, 0))) {
					table.setRowSelectionInterval(row, row);
					return true;
				}
			}
			return false;
		});
	}

	/** Types the text into the value cell of the property, as a user does. */
	private void type(String name, String text) throws Exception {
		selectProperty(name);
		onEdt(() -> {
			JTable table = table();
			table.editCellAt(table.getSelectedRow(), 1);
			((JTextField) table.getEditorComponent()).setText(text);
			return table.getCellEditor().stopCellEditing();
		});
	}

	private Object value(ActiveObject unit, String name) throws Exception {
		return onEdt(() -> {
			for (MacroProperty property : unit.getMacroPropertyValues().keySet()) {
				if (property.getName().equals(name)) {
					return unit.getMacroPropertyValue(property);
				}
			}
			return null;
		});
	}

	/** Stores the macros in the main spaceship's slots, then starts the program again, which starts them. */
	private void startMacrosAtTheNextStart(String... macros) throws Exception {
		harness.startServer();
		open();
		harness.settled();
		harness.select(harness.unit(EvdeDexType.MAIN_SPACESHIP, 0));
		for (int i = 0; i < macros.length; i++) {
			type("Main spaceship macro " + i + " p: 0", "evdedex.macro.buildin." + macros[i]);
		}
		harness.closeClient();
		open();
	}

	/** A tank of player 0 with ammunition beside a truck of player 1, saved for the server to resume. */
	private static void saveTankBesideEnemy() {
		ClientHarness.saveGame(planet -> {
			((Tank) planet.createObject(EvdeDexType.TINY_TANK, new CoordinatePosition(5, 30), 0)).getShot().performOneProduction(40);
			((Tank) planet.createObject(EvdeDexType.TINY_TANK, new CoordinatePosition(6, 30), 0)).getShot().performOneProduction(40);
			planet.createObject(EvdeDexType.IRON_TRANSPORT, new CoordinatePosition(7, 31), 1);
			planet.createObject(EvdeDexType.TINY_TANK, new CoordinatePosition(20, 60), 1);
		});
	}

	@Test
	void aTankSentToShootFiresUntilTheEnemyIsGone() throws Exception {
		saveTankBesideEnemy();
		harness.startServer();
		open();
		harness.speed(4);
		ActiveObject tank = harness.unit(EvdeDexType.TINY_TANK, 0);
		ActiveObject enemy = (ActiveObject) harness.unitAt(7, 31);
		waitUntil(() -> harness.planet().getFOWPlanetCell(0, 7, 31).isVisible());
		harness.select(tank);
		harness.clickCell(7, 31, MouseEvent.BUTTON3);
		waitUntil(() -> !harness.planet().getUnits().contains(enemy));
	}

	@Test
	void theAttackMacroFromTheSpaceshipSlotCommandsTheOwnTanksOnly() throws Exception {
		saveTankBesideEnemy();
		harness.startServer();
		open();
		harness.settled();
		ActiveObject spaceship = harness.unit(EvdeDexType.MAIN_SPACESHIP, 0);
		harness.select(spaceship);
		selectProperty("Main spaceship macro 0 p: 0");
		harness.click("Set...");
		assertEquals(AttackMacro.class.getName(), value(spaceship, "Main spaceship macro 0 p: 0"));

		Tank own = (Tank) harness.unit(EvdeDexType.TINY_TANK, 0);
		Tank enemy = (Tank) harness.unit(EvdeDexType.TINY_TANK, 1);
		harness.select(own);
		selectProperty("Attack1");
		harness.click("Execute");
		waitUntil(() -> AttackMacro.ATTACK1.equals(own.getMoveTarget() == null ? null : own.getMoveTarget().toCoordinatePosition()));
		selectProperty("Attack2");
		harness.click("Execute");
		waitUntil(() -> own.getMoveTarget() != null && AttackMacro.ATTACK2.equals(own.getMoveTarget().toCoordinatePosition()));
		selectProperty("Stop attack");
		harness.click("Execute");
		waitUntil(() -> own.getMoveTarget() == null);
		assertNull(onEdt(() -> enemy.getMoveTarget()));
	}

	@Test
	void coordinatePropertiesAreSetShownUsedResetAndKeptForTheNextStart() throws Exception {
		startMacrosAtTheNextStart("TransportMacro");
		Vehicle truck = (Vehicle) harness.unit(EvdeDexType.IRON_TRANSPORT, 0);
		harness.select(truck);
		selectProperty("Full");
		harness.click("Set...");
		harness.clickCell(15, 12, MouseEvent.BUTTON1);
		assertEquals(new CoordinatePosition(15, 12), value(truck, "Full"));
		harness.closeClient();

		open();
		Vehicle again = (Vehicle) harness.unit(EvdeDexType.IRON_TRANSPORT, 0);
		assertEquals(new CoordinatePosition(15, 12), value(again, "Full"));
		harness.select(again);
		selectProperty("Full");
		harness.click("Show");
		assertEquals(new CoordinatePosition(15, 12), onEdt(() -> ((evdedex.model.toplevel.VisibleObject) field(harness.map(), "target"))
				.getPosition().toCoordinatePosition()));
		harness.click("Move to");
		waitUntil(() -> ClientHarness.cell(again).equals(new CoordinatePosition(15, 12)));
		harness.click("Reset");
		assertNull(value(again, "Full"));
	}

	@Test
	void theTransportMacroSendsAFullTruckToFullAndAnEmptyOneToEmpty() throws Exception {
		startMacrosAtTheNextStart("TransportMacro");
		harness.speed(4);
		Vehicle truck = (Vehicle) harness.unit(EvdeDexType.IRON_TRANSPORT, 0);
		harness.select(truck);
		for (String name : new String[] { "Full", "Empty" }) {
			selectProperty(name);
			harness.click("Set...");
			harness.clickCell(name.equals("Full") ? 15 : 5, 12, MouseEvent.BUTTON1);
		}
		selectProperty("Transporter");
		harness.click("Execute");
		waitUntil(() -> ClientHarness.cell(truck).equals(new CoordinatePosition(15, 12)));
	}

	/** Starts the given macros at the next start, on a game made by the test and played a few rounds. */
	private void startMacrosOn(java.util.function.Consumer<evdedex.model.core.Planet> addUnits, String... macros) throws Exception {
		ClientHarness.saveGame(planet -> {
			addUnits.accept(planet);
			// the start units reach their first targets, new buildings are built
			for (int round = 0; round < 300; round++) {
				planet.performOneRound();
			}
		});
		startMacrosAtTheNextStart(macros);
		harness.speed(4);
	}

	private static Vehicle vehicle(evdedex.model.core.Planet planet, EvdeDexType type, int x, int y) {
		Vehicle vehicle = (Vehicle) planet.createObject(type, new CoordinatePosition(x, y), 0);
		vehicle.getFuelWarehouse().performOneProduction(vehicle.getFuelWarehouse().getMaximum());
		return vehicle;
	}

	@Test
	void theRefuelMacroSendsLowVehiclesToTheRefuelPointAndARefuelTruckToAnEmptyOne() throws Exception {
		startMacrosOn(planet -> {
			planet.createObject(EvdeDexType.WATER_TRANSPORT, new CoordinatePosition(15, 20), 0).getWarehousePart();
			((Vehicle) planet.createObject(EvdeDexType.COAL_TRANSPORT, new CoordinatePosition(4, 15), 0)).getFuelWarehouse().performOneProduction(15);
		}, "TransportMacro", "RefuelMacro");
		ActiveObject spaceship = harness.unit(EvdeDexType.MAIN_SPACESHIP, 0);
		harness.select(spaceship);
		selectProperty("Refuel point");
		harness.click("Set...");
		harness.clickCell(8, 9, MouseEvent.BUTTON1);
		Vehicle fuelTruck = (Vehicle) harness.unit(EvdeDexType.FUEL_TRANSPORT, 0);
		harness.select(fuelTruck);
		selectProperty("Refuel truck");
		onEdt(() -> {
			table().setValueAt(Boolean.TRUE, table().getSelectedRow(), 1);
			return null;
		});
		harness.closeClient();

		// at the next start the macro finds the low vehicle and the one without fuel
		open();
		Vehicle low = (Vehicle) harness.unit(EvdeDexType.COAL_TRANSPORT, 0);
		Vehicle empty = (Vehicle) harness.unit(EvdeDexType.WATER_TRANSPORT, 0);
		waitUntil(() -> ClientHarness.cell(low).equals(new CoordinatePosition(8, 9)));
		Vehicle server = (Vehicle) harness.unit(EvdeDexType.FUEL_TRANSPORT, 0);
		waitUntil(() -> ClientHarness.cell(server).distance(ClientHarness.cell(empty)) < 2);
	}

	@Test
	void aVehicleBuiltAfterTheRefuelMacroStartedIsSentToTheRefuelPointWhenLow() throws Exception {
		startMacrosOn(planet -> {
			planet.createObject(EvdeDexType.TANK_FACTORY, new CoordinatePosition(20, 10), 0);
			vehicle(planet, EvdeDexType.IRON_TRANSPORT, 19, 10).getWarehousePart().performOneProduction(1000);
			vehicle(planet, EvdeDexType.POWER_TRANSPORT, 19, 11).getWarehousePart().performOneProduction(1000);
			// a little fuel beside the cell where the new tank comes out
			vehicle(planet, EvdeDexType.FUEL_TRANSPORT, 18, 9).getWarehousePart().performOneProduction(10);
		}, "TransportMacro", "RefuelMacro");
		harness.select(harness.unit(EvdeDexType.MAIN_SPACESHIP, 0));
		selectProperty("Refuel point");
		harness.click("Set...");
		harness.clickCell(8, 9, MouseEvent.BUTTON1);
		harness.select(harness.unit(EvdeDexType.TANK_FACTORY, 0));
		harness.produce("Tiny tank");
		waitUntil(() -> harness.unit(EvdeDexType.TINY_TANK, 0) != null);
		Vehicle tank = (Vehicle) harness.unit(EvdeDexType.TINY_TANK, 0);
		waitUntil(() -> tank.getFuelWarehouse().getContent() == 10);
		harness.select(tank);
		harness.clickCell(25, 9, MouseEvent.BUTTON3);
		waitUntil(() -> tank.getMoveTarget() != null && tank.getMoveTarget().toCoordinatePosition().equals(new CoordinatePosition(8, 9)));
	}

	@Test
	void theMoveBuildingMacroCarriesTheBuildingToTheNextMoveCoordinate() throws Exception {
		startMacrosAtTheNextStart("MoveBuildingMacro");
		harness.speed(4);
		ActiveObject truck = harness.unit(EvdeDexType.MOVE_BUILDING_TRUCK, 0);
		harness.select(truck);
		selectProperty("Move macro 0");
		harness.click("Set...");
		harness.clickCell(14, 10, MouseEvent.BUTTON1);
		selectProperty("Move buildings");
		harness.click("Execute");
		waitUntil(() -> harness.unitAt(14, 10) != null && harness.unitAt(14, 10).getType() == EvdeDexType.BUILDING_FACTORY);
	}

	@Test
	void theUndergroundExaminerMacroExaminesOneCellAfterTheOther() throws Exception {
		startMacrosOn(planet -> {
			UndergroundExaminerTruck examiner = (UndergroundExaminerTruck) vehicle(planet, EvdeDexType.UNDERGROUND_EXAMINER_TRUCK, 15, 10);
			examiner.getUndergroundExaminerWarehousePart().performOneProduction(examiner.getUndergroundExaminerWarehousePart().getMaximum());
		}, "UndergroundExaminerMacro");
		ActiveObject examiner = harness.unit(EvdeDexType.UNDERGROUND_EXAMINER_TRUCK, 0);
		harness.select(examiner);
		onEdt(() -> {
			ClientHarness.find(harness.main, javax.swing.JCheckBox.class, b -> "Locked".equals(b.getText()) && b.isShowing()).doClick();
			return null;
		});
		waitUntil(() -> ((UndergroundExaminerTruck) examiner).getActiveLocked());
		selectProperty("Restart underground examiner");
		harness.click("Execute");
		waitUntil(() -> {
			int known = 0;
			for (int x = 0; x < 30; x++) {
				for (int y = 0; y < 30; y++) {
					known += harness.planet().getFOWPlanetCell(0, x, y).isUndergroundUnknown() ? 0 : 1;
				}
			}
			return known >= 2;
		});
	}

	@Test
	void thePumpMacroSendsATruckOfThePumpTypeToItsPump() throws Exception {
		startMacrosOn(planet -> {
			planet.getPlanetCell(16, 15).hack(); // water underground, examined
			planet.getFOWPlanetCell(0, 16, 15).examineUnderground();
			planet.createObject(EvdeDexType.WATER_PUMP, new CoordinatePosition(16, 15), 0);
			vehicle(planet, EvdeDexType.WATER_TRANSPORT, 13, 12);
		}, "TransportMacro", "MoveBuildingMacro", "PumpMacro");
		ActiveObject pump = harness.unit(EvdeDexType.WATER_PUMP, 0);
		Vehicle truck = (Vehicle) harness.unit(EvdeDexType.WATER_TRANSPORT, 0);
		harness.select(truck);
		type("Pump type", "Water");
		selectProperty("Start pumps");
		harness.click("Execute");
		waitUntil(() -> new CoordinatePosition(16, 15).equals(value(truck, "Empty")));
		waitUntil(() -> (Boolean) field(pump, "activeLocked"));
		waitUntil(() -> ClientHarness.cell(truck).distance(new CoordinatePosition(16, 15)) < 2);
	}
}
