/*
 * Collects the game's fixed numbers, file and image path prefixes, and per-type tables keyed by
 * EvdeDexType. The type-list methods build a fresh array on every call. Each of the three lookup
 * methods fills a private static HashMap on its first call and reuses it afterwards, so all
 * callers share the same record objects. A lookup for a type without an entry throws a
 * RuntimeException instead of returning null, so callers need no null check but must only ask for
 * types present in the matching table.
 */
package evdedex.model.core;

import arcommon.ApplicationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Constants {

	public static final int PORT_NUMBER = 4242;

	public static final String DEFAULT_SAVED_GAME_FILE_NAME = "Saved game.txt";
	/**
	 * USER_DATA_PATH is joined to the file name with nothing in between, so the result is a usable
	 * path only if that prefix already ends with a separator; the same holds for the properties
	 * file below.
	 */
	public static final String SAVED_GAME_FILE_NAME = ApplicationUtil.USER_DATA_PATH + DEFAULT_SAVED_GAME_FILE_NAME;
	public static final String CLIENT_PROPERTIES_FILE_NAME = ApplicationUtil.USER_DATA_PATH + "Sim Plan Client properties.xml";

	/**
	 * Each image prefix ends with File.separator, so a caller can append a bare file name plus
	 * IMAGE_EXTENSION, e.g. IMAGE_PATH_VEHICLES + name + ".gif" gives Images/Vehicles/name.gif
	 * where the separator is "/".
	 */
	public static final String IMAGE_PATH_BASE = "Images" + File.separator;
	public static final String IMAGE_PATH_VEHICLES = IMAGE_PATH_BASE + "Vehicles" + File.separator;
	public static final String IMAGE_PATH_BUILDINGS = IMAGE_PATH_BASE + "Buildings" + File.separator;
	public static final String IMAGE_PATH_MISCELLANEOUS = IMAGE_PATH_BASE + "Miscellaneous" + File.separator;
	public static final String IMAGE_PATH_PIPELINES = IMAGE_PATH_BASE + "Pipelines" + File.separator;
	public static final String IMAGE_EXTENSION = ".gif";

	/**
	 * Scale between the two position types: CoordinatePosition.toPixelPosition multiplies by it
	 * and PixelPosition.toCoordinatePosition divides by it with integer division, so coordinate
	 * [2, 3] maps to pixel {60, 90}, and pixel {59, 90} maps back to [1, 3].
	 */
	public static final int PIXELS_PER_COORDINATE = 30;

	public static final int MAXIMUM_TANK_SHOOTING_DISTANCE = 3;

	public static final int TANK_FUEL_CONSUMPTION = 3;

	public static final int TANK_ARM_TIME = 40;

	public static final int SHOT_SPEED = 8;

	public static final int EXPLOSION_TIME_TO_LIVE = 20;
	public static final int EXPLOSION_DISTANCE = 25;
	public static final int EXPLOSION_DAMAGE = 25;

	public static final int TANK_CAN_SEE_DISTANCE = 3;
	public static final int BUILDING_CAN_SEE_DISTANCE = 1;
	public static final int VEHICLE_CAN_SEE_DISTANCE = 2;

	public static final int NUMBER_OF_ACTION_BUTTONS = 3;

	public static final int UNDERGROUND_EXAMINER_SEARCH_DELAY = 20;
	public static final int UNDERGROUND_EXAMINER_MAXIMUM_CONTENT = 10;

	public static final int MAXIMUM_UNDERGROUND_CONTENT = 5000;
	public static final int MINIMUM_UNDERGROUND_CONTENT = 1000;

	public static final int MAXIMUM_WAREHOUSE_PART_LEVEL = 20;
	public static final int NUMBER_OF_LEVELS_TO_MOVE_FULL_CONTENT = 4;

	public static final int NUMBER_OF_MACRO_PROPERTIES = 10;
	public static final int MAXIMUM_OF_PLAYERS = 10;

	/**
	 * Values and names differ in places (PERFORM_ONE_ROUND_NO_GUI_UPDATE holds
	 * "performOneRoundNoUpdate"), so any comparison against these strings should use the constants
	 * rather than spelling the text out.
	 */
	public static final String PERFORM_ONE_ROUND = "performOneRound";
	public static final String PERFORM_ONE_ROUND_NO_GUI_UPDATE = "performOneRoundNoUpdate";
	public static final String CLICK_OBJECT = "clickObject";
	public static final String SET_SPEED = "setSpeed";

	/**
	 * Five values, each double the one before, from 1 up to 16.
	 */
	public static final int[] SPEEDS = { 1, 2, 4, 8, 16 };

	/**
	 * Builds a new array on each call, so a caller may reorder or overwrite it without affecting
	 * other callers; these five types appear in the same order as the buildings returned by
	 * getAllRawMaterialProducingBuildings.
	 */
	public static EvdeDexType[] getAllPumpTrucks() {
		return new EvdeDexType[] { EvdeDexType.WATER_TRANSPORT, EvdeDexType.COAL_TRANSPORT,
			EvdeDexType.IRON_ORE_TRANSPORT, EvdeDexType.OIL_TRANSPORT, EvdeDexType.MOON_DUST_TRANSPORT};
	}

	/**
	 * The five types from getAllPumpTrucks come first, in the same order, followed by six more,
	 * eleven in all.
	 */
	public static EvdeDexType[] getAllTrucks() {
		return new EvdeDexType[] { EvdeDexType.WATER_TRANSPORT, EvdeDexType.COAL_TRANSPORT,
			EvdeDexType.IRON_ORE_TRANSPORT, EvdeDexType.OIL_TRANSPORT, EvdeDexType.MOON_DUST_TRANSPORT,
			EvdeDexType.FUEL_TRANSPORT, EvdeDexType.IRON_TRANSPORT, EvdeDexType.NATURAL_GAS_TRANSPORT,
			EvdeDexType.OXYGEN_TRANSPORT, EvdeDexType.POWER_TRANSPORT, EvdeDexType.AMMUNITION_TRANSPORT};
	}

	public static EvdeDexType[] getAllRawMaterialProducingBuildings() {
		return new EvdeDexType[] { EvdeDexType.WATER_PUMP, EvdeDexType.COAL_MINE, EvdeDexType.IRON_ORE_MINE, EvdeDexType.OIL_DRILLING, EvdeDexType.MOON_DUST_EXCAVATOR};
	}


	/**
	 * The eleven types from getAllTrucks plus three more; getVehiclesData has an entry for each of
	 * these fourteen, so looking up any of them does not throw.
	 */
	public static EvdeDexType[] getAllVehicles() {
		return new EvdeDexType[] { EvdeDexType.WATER_TRANSPORT, EvdeDexType.COAL_TRANSPORT,
			EvdeDexType.IRON_ORE_TRANSPORT, EvdeDexType.OIL_TRANSPORT, EvdeDexType.MOON_DUST_TRANSPORT,
			EvdeDexType.FUEL_TRANSPORT, EvdeDexType.IRON_TRANSPORT, EvdeDexType.NATURAL_GAS_TRANSPORT,
			EvdeDexType.OXYGEN_TRANSPORT, EvdeDexType.POWER_TRANSPORT, EvdeDexType.AMMUNITION_TRANSPORT,
			EvdeDexType.UNDERGROUND_EXAMINER_TRUCK, EvdeDexType.MOVE_BUILDING_TRUCK, EvdeDexType.TINY_TANK
		};
	}

	/**
	 * Per-vehicle-type figures; every field is final and set only by the constructor, in the order
	 * content, fuel, construction time, power, iron.
	 */
	public static class VehiclesData {

		public final int maximumContent;
		public final int maximumFuel;
		public final int constructionTime;
		public final int power;
		public final int iron;

		public VehiclesData(int maximumContent, int maximumFuel, int constructionTime, int power, int iron) {
			this.maximumContent = maximumContent;
			this.maximumFuel = maximumFuel;
			this.constructionTime = constructionTime;
			this.power = power;
			this.iron = iron;
		}
	}

	/**
	 * Stays null until the first getVehiclesData call fills it; shared by all callers afterwards.
	 */
	private static HashMap<EvdeDexType, VehiclesData> vehicleDatas;

	public static VehiclesData getVehiclesData(EvdeDexType type) {

		// The null check makes the fill run only on the first call; later calls go straight to the
		// lookup.
		if (vehicleDatas == null) {

			vehicleDatas = new HashMap<EvdeDexType, VehiclesData>();

			// Every vehicle gets the same fuel, construction time, power and iron (200, 250, 10,
			// 10); only maximumContent differs: 100 for the examiner truck, 40 for the tiny tank,
			// 500 for the ammunition transport and 1000 for the rest.
			vehicleDatas.put(EvdeDexType.UNDERGROUND_EXAMINER_TRUCK, new VehiclesData(100, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.MOVE_BUILDING_TRUCK, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.MOVE_BUILDING_TRUCK, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.WATER_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.COAL_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.WATER_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.IRON_ORE_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.MOON_DUST_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.OIL_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.FUEL_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.IRON_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.NATURAL_GAS_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.OXYGEN_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.POWER_TRANSPORT, new VehiclesData(1000, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.TINY_TANK, new VehiclesData(40, 200, 250, 10, 10));

			vehicleDatas.put(EvdeDexType.AMMUNITION_TRANSPORT, new VehiclesData(500, 200, 250, 10, 10));
		}

		VehiclesData result = vehicleDatas.get(type);

		// A type missing from the map, such as any building type, ends here with a
		// RuntimeException whose message names the type.
		if (result == null) {
			throw new RuntimeException("Internal error " + type);
		}

		return result;
	}

	/**
	 * Per-building-type figures, final like VehiclesData, given in the order warehouse content,
	 * construction time, power, iron, installation time, disassembly time.
	 */
	public static class BuildingData {

		public final int maximumWarehouseContent;
		public final int constructionTime;
		public final int power;
		public final int iron;
		public final int installationsTime;
		public final int disassembleTime;

		public BuildingData(int maximumWarehouseContent, int constructionTime, int power, int iron, int installationsTime, int disassembleTime) {
			this.maximumWarehouseContent = maximumWarehouseContent;
			this.constructionTime = constructionTime;
			this.power = power;
			this.iron = iron;
			this.installationsTime = installationsTime;
			this.disassembleTime = disassembleTime;
		}
	}

	/**
	 * Filled lazily by getBuildingData, in the same way as vehicleDatas.
	 */
	private static HashMap<EvdeDexType, BuildingData> buildingDatas;

	public static BuildingData getBuildingData(EvdeDexType type) {

		if (buildingDatas == null) {

			buildingDatas = new HashMap<EvdeDexType, BuildingData>();

			// Only the storage types from WATER_TANK to AMMUNITION_WAREHOUSE get a nonzero
			// maximumWarehouseContent (10000, or 5000 for ammunition); every other entry has 0.
			// Construction time is 250 for most types, 500 and 300 for the two spaceships, and 100
			// for the pipeline, belt and power-line types.
			buildingDatas.put(EvdeDexType.WATER_PUMP, new BuildingData(0, 250, 10, 10, 100, 100));

			buildingDatas.put(EvdeDexType.COAL_MINE, new BuildingData(0, 250, 10, 10, 100, 100));

			buildingDatas.put(EvdeDexType.IRON_ORE_MINE, new BuildingData(0, 250, 10, 10, 100, 100));

			buildingDatas.put(EvdeDexType.OIL_DRILLING, new BuildingData(0, 250, 10, 10, 100, 100));

			buildingDatas.put(EvdeDexType.MOON_DUST_EXCAVATOR, new BuildingData(0, 250, 10, 10, 100, 100));

			buildingDatas.put(EvdeDexType.ELECTROLYSIS, new BuildingData(0, 250, 20, 20, 100, 100));

			buildingDatas.put(EvdeDexType.BLAST_FURNACE, new BuildingData(0, 250, 20, 20, 100, 100));
			buildingDatas.put(EvdeDexType.OIL_REFINERY, new BuildingData(0, 250, 20, 20, 100, 100));

			buildingDatas.put(EvdeDexType.MOON_DUST_TO_OXYGEN, new BuildingData(0, 250, 20, 20, 100, 100));

			buildingDatas.put(EvdeDexType.POWER_GENERATOR, new BuildingData(0, 250, 20, 20, 100, 100));
			buildingDatas.put(EvdeDexType.SOLAR_CELL, new BuildingData(0, 250, 20, 20, 100, 100));

			buildingDatas.put(EvdeDexType.WATER_TANK, new BuildingData(10000, 250, 30, 30, 100, 100));
			buildingDatas.put(EvdeDexType.COAL_WAREHOUSE, new BuildingData(10000, 250, 30, 30, 100, 100));
			buildingDatas.put(EvdeDexType.IRON_ORE_WAREHOUSE, new BuildingData(10000, 250, 30, 30, 100, 100));
			buildingDatas.put(EvdeDexType.OIL_TANK, new BuildingData(10000, 250, 30, 30, 100, 100));
			buildingDatas.put(EvdeDexType.MOON_DUST_WAREHOUSE, new BuildingData(10000, 250, 30, 30, 100, 100));
			buildingDatas.put(EvdeDexType.FUEL_TANK, new BuildingData(10000, 250, 30, 30, 100, 100));
			buildingDatas.put(EvdeDexType.IRON_WAREHOUSE, new BuildingData(10000, 250, 30, 30, 100, 100));
			buildingDatas.put(EvdeDexType.NATURAL_GAS_TANK, new BuildingData(10000, 250, 30, 30, 100, 100));
			buildingDatas.put(EvdeDexType.OXYGEN_TANK, new BuildingData(10000, 250, 30, 30, 100, 100));
			buildingDatas.put(EvdeDexType.POWER_WAREHOUSE, new BuildingData(10000, 250, 30, 30, 100, 100));
			buildingDatas.put(EvdeDexType.AMMUNITION_WAREHOUSE, new BuildingData(5000, 250, 30, 30, 100, 100));

			buildingDatas.put(EvdeDexType.MAIN_SPACESHIP, new BuildingData(0, 500, 75, 75, 200, 200));
			buildingDatas.put(EvdeDexType.CARGO_SPACESHIP, new BuildingData(0, 300, 50, 50, 130, 130));

			buildingDatas.put(EvdeDexType.BUILDING_FACTORY, new BuildingData(0, 250, 20, 20, 100, 100));
			buildingDatas.put(EvdeDexType.AMMUNITION_FACTORY, new BuildingData(0, 250, 20, 20, 100, 100));
			buildingDatas.put(EvdeDexType.TANK_FACTORY, new BuildingData(0, 250, 20, 20, 100, 100));
			buildingDatas.put(EvdeDexType.VEHICLE_FACTORY, new BuildingData(0, 250, 20, 20, 100, 100));
			buildingDatas.put(EvdeDexType.WAREHOUSE_FACTORY, new BuildingData(0, 250, 20, 20, 100, 100));
			buildingDatas.put(EvdeDexType.PUMP_FACTORY, new BuildingData(0, 250, 20, 20, 100, 100));
			buildingDatas.put(EvdeDexType.PIPELINE_FACTORY, new BuildingData(0, 250, 20, 20, 100, 100));

			buildingDatas.put(EvdeDexType.WATER_PIPELINE, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.WATER_PIPELINE_UNDERGROUND, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.COAL_CONVEYOR_BELT, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.COAL_CONVEYOR_BELT_UNDERGROUND, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.IRON_ORE_CONVEYOR_BELT, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.IRON_ORE_CONVEYOR_BELT_UNDERGROUND, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.OIL_PIPELINE, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.OIL_PIPELINE_UNDERGROUND, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.MOON_DUST_CONVEYOR_BELT, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.MOON_DUST_CONVEYOR_BELT_UNDERGROUND, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.FUEL_PIPELINE, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.FUEL_PIPELINE_UNDERGROUND, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.IRON_CONVEYOR_BELT, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.IRON_CONVEYOR_BELT_UNDERGROUND, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.NATURAL_GAS_PIPELINE, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.NATURAL_GAS_PIPELINE_UNDERGROUND, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.OXYGEN_PIPELINE, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.OXYGEN_PIPELINE_UNDERGROUND, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.POWER_POLE, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.BURIED_POWER_LINE, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.AMMUNITION_CONVEYOR_BELT, new BuildingData(0, 100, 10, 10, 50, 50));
			buildingDatas.put(EvdeDexType.AMMUNITION_CONVEYOR_BELT_UNDERGROUND, new BuildingData(0, 100, 10, 10, 50, 50));
		}

		// As with vehicles, a type without an entry, such as any vehicle type, throws with the
		// type in the message.
		BuildingData result = buildingDatas.get(type);

		if (result == null) {

			throw new RuntimeException("Internal error " + type);
		}

		return result;
	}

	/**
	 * One material entry of a conversion. Both fields are public and not final, and the records
	 * live in a shared static map, so a change made through one caller's reference is seen by
	 * every later getConversionData caller for that type.
	 */
	public static class ConversionDataElement {

		public int amount;
		public RawMaterial rawMaterial;

		public ConversionDataElement(int quantity, RawMaterial rawMaterial) {
			this.amount = quantity;
			this.rawMaterial = rawMaterial;
		}

		/**
		 * Gives the amount, a space, then the material's string form, so an amount of -1 yields
		 * text starting "-1 ".
		 */
		@Override
		public String toString() {
			return amount + " " + rawMaterial;
		}
	}

	private static ConversionDataElement conversionElement(int quantity, RawMaterial rawMaterial) {
		return new ConversionDataElement(quantity, rawMaterial);
	}

	/**
	 * A time value plus the ordered list of material entries for one building type.
	 */
	public static class ConversionData {

		public final int time;
		public final List<ConversionDataElement> conversions;

		/**
		 * Copies the varargs elements into a new list and wraps it unmodifiable, so its size and
		 * order are fixed after construction (adding or removing throws
		 * UnsupportedOperationException); with no arguments the list is empty.
		 */
		public ConversionData(int time, ConversionDataElement ... conversions) {
			this.time = time;
			List<ConversionDataElement> theConversions = new ArrayList<ConversionDataElement>();
			for (int i = 0; i < conversions.length; i++) {
				theConversions.add(conversions[i]);
			}
			this.conversions = Collections.unmodifiableList(theConversions);
		}
	}

	/**
	 * Filled lazily by getConversionData, like the other two maps.
	 */
	private static HashMap<EvdeDexType, ConversionData> conversionDatas;

	public static ConversionData getConversionData(EvdeDexType type) {

		if (conversionDatas == null) {

			conversionDatas = new HashMap<EvdeDexType, ConversionData>();

			// In every row, each entry but the last has amount -1 and the last has a positive
			// amount, e.g. ELECTROLYSIS lists WATER -1, POWER -1, FUEL 1. The time is 1 except for
			// SOLAR_CELL and POWER_GENERATOR, which use 100; SOLAR_CELL has a single POWER 1 entry
			// and POWER_GENERATOR ends with POWER 100.
			conversionDatas.put(EvdeDexType.ELECTROLYSIS, new ConversionData(1, conversionElement(-1, RawMaterial.WATER), conversionElement(-1, RawMaterial.POWER), conversionElement(1, RawMaterial.FUEL)));
			conversionDatas.put(EvdeDexType.BLAST_FURNACE, new ConversionData(1, conversionElement(-1, RawMaterial.IRON_ORE), conversionElement(-1, RawMaterial.COAL), conversionElement(-1, RawMaterial.POWER), conversionElement(1, RawMaterial.IRON)));
			conversionDatas.put(EvdeDexType.OIL_REFINERY, new ConversionData(1, conversionElement(-1, RawMaterial.OIL), conversionElement(-1, RawMaterial.POWER), conversionElement(1, RawMaterial.NATURAL_GAS)));
			conversionDatas.put(EvdeDexType.MOON_DUST_TO_OXYGEN, new ConversionData(1, conversionElement(-1, RawMaterial.MOON_DUST), conversionElement(-1, RawMaterial.POWER), conversionElement(1, RawMaterial.OXYGEN)));
			conversionDatas.put(EvdeDexType.AMMUNITION_FACTORY, new ConversionData(1, conversionElement(-1, RawMaterial.IRON), conversionElement(-1, RawMaterial.POWER), conversionElement(1, RawMaterial.AMMUNITION)));
			conversionDatas.put(EvdeDexType.SOLAR_CELL, new ConversionData(100, conversionElement(1, RawMaterial.POWER)));
			conversionDatas.put(EvdeDexType.POWER_GENERATOR, new ConversionData(100, conversionElement(-1, RawMaterial.OXYGEN), conversionElement(-1, RawMaterial.NATURAL_GAS), conversionElement(100, RawMaterial.POWER)));
		}

		ConversionData result = conversionDatas.get(type);

		// Only the seven types above have an entry; any other type, such as WATER_PUMP, throws
		// here, and unlike the other two lookups the message does not name the type.
		if (result == null) {
			throw new RuntimeException("Internal error");
		}

		return result;
	}
}
