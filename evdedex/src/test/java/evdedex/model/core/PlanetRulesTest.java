/*
 * Tests the game model's core rules: that a game survives saving and loading through its save
 * text, that a click object survives its load text, that explosions kill and remove a unit, that a
 * macro proxy counts only its own player's vehicles, and that a factory takes its product's iron
 * and power from nearby transports. Most tests first pass the new game through reload, so they
 * also check the state a loaded game starts from.
 */
package evdedex.model.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import evdedex.macro.proxy.PlanetProxy;
import evdedex.model.building.ProducingBuilding;
import evdedex.model.ui.ClickObject;
import evdedex.model.vehicle.Vehicle;

/** The rules that every save, every click and every fight rest on. */
class PlanetRulesTest {

	/** A new game made as the stand-in server makes it. */
	private static Planet newGame() {
		// The same setup as GameServer.main uses for a new game, with one set of start-up objects
		// for each of players 0 and 1.
		Planet planet = new Planet(30, 80, 2);
		planet.createStartUpObjects(new CoordinatePosition(10, 5), 0);
		planet.createStartUpObjects(new CoordinatePosition(10, 70), 1);
		return planet;
	}

	/**
	 * The copy is built from the save text alone, so anything that toSaveString does not write is
	 * missing from it.
	 */
	private static Planet reload(Planet planet) {
		Planet loaded = new Planet();
		loaded.loadFromString(planet.toSaveString());
		return loaded;
	}

	@Test
	void newGameSavesAndLoadsBackUnchanged() {
		Planet planet = newGame();
		// Thirty rounds first, so the saved game is already under way rather than in its starting
		// state.
		for (int round = 0; round < 30; round++) {
			planet.performOneRound();
		}
		String saved = planet.toSaveString();
		Planet loaded = reload(planet);
		// Equal texts show that loading and then saving again changes nothing that the save text
		// holds.
		assertEquals(saved, loaded.toSaveString());
		// the loaded game goes on as the original does
		planet.performOneRound();
		// One more round on each must give equal texts, so the loaded game has everything that the
		// next round depends on.
		loaded.performOneRound();
		assertEquals(planet.toSaveString(), loaded.toSaveString());
		// a new game has the macro slots of a loaded one
		assertEquals(loaded.getMacroProperties(EvdeDexType.MAIN_SPACESHIP).size(), planet.getMacroProperties(EvdeDexType.MAIN_SPACESHIP).size());
	}

	@Test
	void clickObjectSurvivesItsLoadString() {
		Planet planet = reload(newGame());
		ClickObject click = new ClickObject();
		click.clickType = ClickObject.ClickType.SET_CONTENT;
		click.actionButtonType = ClickObject.ActionButtonType.SHOOT;
		// Refers to a live cell; after loading, it must come back as that same cell of the planet,
		// not as a copy.
		click.selectedObject = planet.getPlanetCell(3, 4);
		click.coordinatePosition = new CoordinatePosition(7, 9);
		click.evdeDexType = EvdeDexType.TINY_TANK;
		click.activeLocked = true;
		click.warehousePartType = ClickObject.WarehouseClickType.SET_TARGET;
		click.warehousePartNewValue = 123;
		click.warehousePartNewSearchTarget = true;

		ClickObject loaded = new ClickObject();
		loaded.loadFromString(click.toLoadString(), planet);
		assertEquals(click.toLoadString(), loaded.toLoadString());
		assertSame(planet.getPlanetCell(3, 4), loaded.selectedObject);
	}

	@Test
	void clickOnAnObjectThatIsGoneLoadsWithoutIt() {
		Planet planet = reload(newGame());
		ClickObject click = new ClickObject();
		click.clickType = ClickObject.ClickType.OBJECT_SELECTED;
		click.actionButtonType = ClickObject.ActionButtonType.SHOOT;
		// An id that no object of the new game is expected to have.
		click.selectedObjectId = 999999;

		ClickObject loaded = new ClickObject();
		loaded.loadFromString(click.toLoadString(), planet);
		// Loading a click whose object does not exist leaves selectedObject null and does not
		// throw.
		assertNull(loaded.selectedObject);
	}

	@Test
	void explosionsDamageWhatTheyReachUntilItDies() {
		Planet planet = reload(newGame());
		// Player 1's first vehicle, hit by explosions of player 0.
		Vehicle truck = planet.getAllVehicles(1).get(0);
		// Integer division: the loop treats the truck as having 100 health, so a damage of 30
		// would give 3 hits.
		for (int i = 0; i < 100 / Constants.EXPLOSION_DAMAGE; i++) {
			// Checked before each hit, so the truck must survive every hit except the last.
			assertFalse(truck.isDead());
			planet.createObject(EvdeDexType.EXPLOSION, truck.getPosition(), 0);
			planet.performOneRound();
		}
		assertTrue(truck.isDead());
		// A unit that dies is removed from the unit list within the same round.
		assertFalse(planet.getUnits().contains(truck));
	}

	@Test
	void macrosSeeOnlyTheUnitsOfTheirOwnPlayer() {
		Planet planet = reload(newGame());
		planet.createObject(EvdeDexType.TINY_TANK, new CoordinatePosition(3, 3), 0);
		// Player 0 is not the current player, so its count of 5 cannot come from the current
		// player's own view; 5 against 4 is player 1's start vehicles plus the extra tank.
		assertTrue(Planet.getCurrentPlayerColor() != 0);
		assertEquals(5, new PlanetProxy(planet, 0).getAllVehicles().size());
		assertEquals(4, new PlanetProxy(planet, 1).getAllVehicles().size());
	}

	@Test
	void aFactoryUsesThePowerAndIronThatItsProductCosts() {
		Planet planet = newGame();
		ProducingBuilding factory = (ProducingBuilding) planet.createObject(EvdeDexType.BUILDING_FACTORY, new CoordinatePosition(20, 10), 0);
		// Both transports stand beside the factory at (20, 10).
		Vehicle iron = (Vehicle) planet.createObject(EvdeDexType.IRON_TRANSPORT, new CoordinatePosition(19, 10), 0);
		Vehicle power = (Vehicle) planet.createObject(EvdeDexType.POWER_TRANSPORT, new CoordinatePosition(19, 11), 0);
		// The asserts below take each transport's content after this call to be exactly 1000.
		iron.getWarehousePart().performOneProduction(1000);
		power.getWarehousePart().performOneProduction(1000);
		ClickObject click = new ClickObject();
		click.clickType = ClickObject.ClickType.TYPE_SELECTED;
		click.evdeDexType = EvdeDexType.TANK_FACTORY;
		// Chooses the tank factory as the factory's product.
		factory.clickOn(click);
		Constants.BuildingData cost = Constants.getBuildingData(EvdeDexType.TANK_FACTORY);
		// The factory's own installation time, then the product's construction time, plus 10 spare
		// rounds; for example 20 + 50 + 10 gives 80 rounds.
		for (int round = 0; round < Constants.getBuildingData(EvdeDexType.BUILDING_FACTORY).installationsTime + cost.constructionTime + 10; round++) {
			// locked on once it is built, as the "Locked" box does
			factory.setActiveLocked(factory.isBuild());
			planet.performOneRound();
		}
		// Exactly one product's cost is taken; building a second one would take more.
		assertEquals(1000 - cost.iron, iron.getWarehousePart().getContent());
		assertEquals(1000 - cost.power, power.getWarehousePart().getContent());
	}
}
