/*
 * Holds one game map: a PlanetCellMatrix of cells, one FOWPlanetCellMatrix per player, the list of
 * active objects (buildings, vehicles, shots, pipelines) and an id map that resolves units and
 * cells by integer id. It reads and writes a comma-separated line format (header, unit lines, cell
 * lines, per-player FOWPlanetCell lines) and a separate XML file of per-unit macro property
 * values, whose macro class names are instantiated and started on load. performOneRound drives one
 * game step: units prepare, perform and reveal their surroundings for their player, groups of five
 * or more vehicles sharing a target cell are spread over nearby cells, and dead units are dropped.
 * createObject builds a unit from its type, marks its cells, registers its id and notifies
 * listeners. A static current player color is shared by all instances and rewritten during
 * construction, each round and when a macro starts.
 */
package evdedex.model.core;

import arcommon.FileUtil;
import arcommon.ReflectionUtil;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.persistens.SerializableUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evdedex.macro.core.AbstractMacro;
import evdedex.macro.core.MacroMacroProperty;
import evdedex.macro.core.MacroProperty;
import evdedex.macro.core.MacroPropertyValue;
import evdedex.macro.proxy.PlanetProxy;
import evdedex.model.building.BuildingProducingBuilding;
import evdedex.model.building.ConvertingBuilding;
import evdedex.model.building.MainSpaceship;
import evdedex.model.building.Pipeline;
import evdedex.model.building.RawMaterialProducingBuilding;
import evdedex.model.building.VehiclesProducingBuilding;
import evdedex.model.building.WarehouseBuilding;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.fogofwar.FOWPlanetCellMatrix;
import evdedex.model.listener.PlanetChangedListener;
import evdedex.model.listener.PlanetChangedListenerList;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.update.AvailableResources;
import evdedex.model.update.Pathfinder;
import evdedex.model.vehicle.Explosion;
import evdedex.model.vehicle.MoveBuildingTruck;
import evdedex.model.vehicle.Shot;
import evdedex.model.vehicle.Tank;
import evdedex.model.vehicle.Truck;
import evdedex.model.vehicle.UndergroundExaminerTruck;
import evdedex.model.vehicle.Vehicle;

/**
 * mIdMap holds units, PlanetCells and FOWPlanetCells in one id space, so an id must be unique
 * across all three kinds. The order of mUnits is both the save order and the order in which units
 * act each round. The transient fields are rebuilt rather than saved: mIdMap by load or the sized
 * constructor, mMacroProperties by the constructor, the listener list on the first
 * addPlanetChangedListener.
 */
public class Planet {

	/** Spieler-Farbe des gerade aktiven Spielers */
	private static transient int currentPlayerColor;

	/**
	 * Written as the first header field by toSaveString. load accepts older numbers and branches
	 * on them: two players are assumed below 10, there are no FOWPlanetCell lines below 11, and
	 * types are renumbered in modifyType up to 16. The version is also passed to every loadFrom.
	 */
	public static final int VERSION = 17;

	/** Pfadsuche */
	private Pathfinder mPathfinder;
	/** Verfügbare Rohstoffe */
	private AvailableResources mAvailableResources;
	/** Spielfeld */
	private PlanetCellMatrix mPlanetCellMatrix;
	/** Fog of Wars für alle Spieler */
	private ArrayList<FOWPlanetCellMatrix> mFOWPlanetCellMatrices;
	/** Blöcke, Bauten, Fahrzeuge.. */
	private ArrayList<ActiveObject> mUnits;

	/** Id -> Objekt (PlanetCell, FOWPlanetCell, ActiveObject) */
	private transient Map<Integer, VisibleObject> mIdMap;

	/** Makro-Eigenschaften je Typ */
	private transient Map<EvdeDexType, List<MacroProperty>> mMacroProperties;
	/** Listener für Änderungen */
	private transient PlanetChangedListenerList mPlanetChangedListenerList;

	/** Aktueller Spieler. */
	public static int getCurrentPlayerColor() {
		return currentPlayerColor;
	}

	/** Leere Map (erst loadFromFile Methoden aufrufen). */
	public Planet() {
		// mIdMap is not created here, so getVisibleObjectWithIdNullAllowed throws and createObject
		// fails until a load method or the sized constructor has run; the matrices and mUnits are
		// likewise only built by init.
		mMacroProperties = new HashMap<>();

		// Registers Constants.NUMBER_OF_MACRO_PROPERTIES MacroMacroProperty entries for each of
		// Constants.MAXIMUM_OF_PLAYERS players, all in the single MAIN_SPACESHIP list; with 2
		// players and 3 properties that list holds 6 entries, named by index and player. The
		// static currentPlayerColor is left at the last player index afterwards, for every Planet
		// instance.
		for (int playerColor = 0; playerColor < Constants.MAXIMUM_OF_PLAYERS; playerColor++) {
			currentPlayerColor = playerColor;

			for (int n = 0; n < Constants.NUMBER_OF_MACRO_PROPERTIES; n++) {
				MacroMacroProperty property = new MacroMacroProperty("Main spaceship macro " + n + " p: "
						+ playerColor);
				addMacroProperty(EvdeDexType.MAIN_SPACESHIP, property);
			}
		}
	}

	
	/** Leere Map. */
	public Planet(int pCoordinateXSize, int pCoordinateYSize,
			int pNumberOfPlayers) {
		// this() runs first so the macro properties exist. init then builds an empty cell matrix,
		// no units and pNumberOfPlayers FOWPlanetCellMatrix instances, and the id map is created
		// last because init does not touch it.
		this();
		init(pCoordinateXSize, pCoordinateYSize, pNumberOfPlayers);
		mIdMap = new HashMap<>();
	}

	public void loadFromFile(String pFilename) {
		// Reads every line of the file and hands them to load, which expects the format written by
		// toSaveString and replaces the planet's previous content through init.
		load(FileUtil.readLinesInFile(pFilename));
	}

	public void loadFromString(String pString) {
		// Splits on "\n" only; String.split drops trailing empty strings, so a final newline adds
		// no extra line, while a line ending in "\r" keeps that character.
		load(Arrays.asList(pString.split("\n")));
	}
	
	/** Typ-Nummern älterer Dateiversionen anpassen */
	public int modifyType(int pType, int pVersion) {
		// At most one rule applies, the first that matches: a type at or above PIPELINE_FACTORY in
		// a file of version 7 or lower moves up by one, and the later rules are then not checked.
		// The result is used as an index into EvdeDexType.values().
		if (pType >= EvdeDexType.PIPELINE_FACTORY.ordinal() && pVersion <= 7) {
			return pType + 1;
		}
		// Example: type 27 read from a version 12 file skips the first rule (version above 7) and
		// becomes 28 here; from a version 17 file it stays 27.
		if (pType >= 25 && pType <= 30 && pVersion <= 16) {
			return pType + 1;
		}
		// Type 31 in version 16 or lower is not shifted to 32 but mapped straight to the ordinal
		// of CARGO_SPACESHIP.
		if (pType == 31 && pVersion <= 16) {
			return EvdeDexType.CARGO_SPACESHIP.ordinal();
		}
		return pType;
	}


	private void load(Collection<String> pLines) {
		// The header holds version, sizeX, sizeY, unit count and, from version 10 on, the player
		// count. The iterator then continues with the unit lines, sizeX*sizeY PlanetCell lines
		// and, from version 11 on, numberOfPlayer*sizeX*sizeY FOWPlanetCell lines.
		Iterator<String> it = pLines.iterator();
		StringUtil.Fields fields = StringUtil.splitStringAtCommaAsFields(it.next());
		
		// static int VERSION
		int version = fields.readInt();

		// int mCoordinateXSize
		int sizeX = fields.readInt();

		// int mCoordinateYSize
		int sizeY = fields.readInt();

		// Anzahl ActiveObject
		int unitAmount = fields.readInt();
		
		// Anzahl FOWPlanetCellMatrix (Spieler)
		int numberOfPlayer;
		// Files below version 10 carry no player field, so two players are assumed and the header
		// has only four fields.
		if (version < 10) {
			numberOfPlayer = 2;
		} else {
			numberOfPlayer = fields.readInt();
		}
		
		// init discards any earlier matrices and units, so loading into a used Planet starts from
		// scratch; mIdMap is replaced right after for the same reason.
		init(sizeX, sizeY, numberOfPlayer);

		mIdMap = new HashMap<>();

		// Zeile für Zeile einlesen
		while (mUnits.size() < unitAmount) {
			// First pass over the unit lines: createObject appends each object to mUnits, so the
			// loop reads exactly unitAmount lines. Only field 0 (type), fields 2 and 3 (pixel
			// position) and field 4 (id) are read here; the object is created with player -1, and
			// the full line goes to its loadFrom in the second pass below.
			String line = it.next();
			// A stray leading comma is dropped with a warning; left in place it would produce an
			// empty first field and move every field index used below by one.
			if (line.startsWith(",")) {
				System.out.println("WARNING (1): line.startsWith(\",\")");
				line = line.substring(1);
			}
			StringUtil.Fields unitFields = StringUtil.splitStringAtCommaAsFields(line);
			// int mType
			int type = unitFields.readIntNoRemove(0);
			type = modifyType(type, version);

			// int mPixelXpos
			int pixelXpos = unitFields.readIntNoRemove(2);

			// int mPixelYpos
			int pixelYpos = unitFields.readIntNoRemove(3);

			// int mId
			int id = unitFields.readIntNoRemove(4);
			// A unit id that is already registered aborts the load; createObject would otherwise
			// silently replace the earlier map entry.
			if (mIdMap.containsKey(id)) {
				throw new RuntimeException("Internal error" + id);
			}
			
			// Passing the saved id makes createObject call setId with it, so ids from the file
			// stay valid for later lookups.
			createObject(EvdeDexType.values()[type], new PixelPosition(pixelXpos,
					pixelYpos), id, -1);
		}


		// PlanetCell lines come x-major, all y for x = 0 and then x = 1; for a 3x2 map the order
		// is (0,0),(0,1),(1,0),(1,1),(2,0),(2,1), matching toSaveString.
		for (int x = 0; x < sizeX; x++) {
			for (int y = 0; y < sizeY; y++) {
				String line = it.next();
				if (line.startsWith(",")) {
					System.out.println("WARNING (2): line.startsWith(\",\")");
					line = line.substring(1);
				}
				StringUtil.Fields planetCellFields = StringUtil
						.splitStringAtCommaAsFields(line);
				PlanetCell planetCell = mPlanetCellMatrix.getPlanetCell(x, y);
				planetCell.loadFrom(planetCellFields, version, this);
				
				int id = planetCell.getId();
				// Cell ids share the id space with units, so a collision with any earlier id
				// throws.
				if (mIdMap.containsKey(id)) {
					throw new RuntimeException("Internal error");
				}
				mIdMap.put(id, planetCell);		
			}
		}
		
		

		// Version 10 files have a player count but no FOWPlanetCell lines; their matrices keep the
		// state init gave them.
		if (version >= 11) {
			for (int player = 0; player < numberOfPlayer; player++) {
				FOWPlanetCellMatrix fowCellMatrix = getFOWPlanetCellMatrix(player);
				for (int x = 0; x < sizeX; x++) {
					for (int y = 0; y < sizeY; y++) {
						String line = it.next();
						if (line.startsWith(",")) {
							System.out.println("WARNING (3): line.startsWith(\",\")");
							line = line.substring(1);
						}
						StringUtil.Fields planetCellFields = StringUtil
								.splitStringAtCommaAsFields(line);
						FOWPlanetCell planetCell = fowCellMatrix.getPlanetCell(x, y);
						planetCell.loadFrom(planetCellFields, version, this);
						
						
						int id;
						// Unlike units and cells, a FOWPlanetCell whose id is already taken does
						// not abort: overrideId is called and the id re-read until it is unused,
						// with a message for each collision.
						while(true) {
							id = planetCell.getId();
							if (mIdMap.containsKey(id)) {
								Util.printMessageWithSourceLine("Internal error");
								planetCell.overrideId();
									
							} else {
								break;	
							}
						}
						
						mIdMap.put(id, planetCell);
					}
				}
			}
		}
		
		
		
		/* Variabler Teil */
		
		// Neuen Iterator für Block-Einlesen von Anfang an
		Iterator<String> it2 = pLines.iterator();
		// Erste Zeile (Kopf mit Version) überspringen
		it2.next();

		// Second pass: a fresh iterator skips the header and walks the same unit lines again in
		// mUnits order, which equals file order because createObject appended them one by one.
		// Each unit's loadFrom therefore runs only after all units, cells and FOWPlanetCells are
		// in mIdMap and can be looked up by id.
		for (ActiveObject activeObject : mUnits) {
			String line = it2.next();
			if (line.startsWith(",")) {
				System.out.println("WARNING (4): line.startsWith(\",\")");
				line = line.substring(1);
			}
			StringUtil.Fields unitFields = StringUtil.splitStringAtCommaAsFields(line);
			activeObject.loadFrom(unitFields, version, this);
		}

		// occupiedByObject und Underground prüfen und korrigieren
		
		for (ActiveObject activeObject : mUnits) {
			// Rechecks cell bookkeeping once everything is loaded. Each cell covered by a unit's
			// pixel area must point back to it, as underground for underground units and as
			// occupiedByObject for all others; mismatches are logged and overwritten, cells
			// outside the map are logged and skipped, and an area covering no cell at all aborts.
			Set<CoordinatePosition> occupiesCells = activeObject.getPixelArea().toCoordinates();
			if (occupiesCells.size() == 0) {
				throw new RuntimeException("Internal error");
			}
			for (CoordinatePosition coordinate : occupiesCells) {
				PlanetCell planetCell = getPlanetCell(coordinate);
				if (planetCell == null) {
					Util.printMessageWithSourceLine("planetCell == null");
					continue;
				}
				
				if (activeObject.isInUnderground()) {
					if (planetCell.getUnderground() != activeObject) {
						Util.printMessageWithSourceLine("Error planetCell.underground != activeObject: " + planetCell.getUnderground() + " " + activeObject);
						planetCell.setUnderground(activeObject);
					}
					continue;
				}
				
				if (planetCell.getOccupiedByObject() != activeObject) {
					Util.printMessageWithSourceLine("Error planetCell.occupiedByObject != activeObject: " + planetCell.getOccupiedByObject() + " " + activeObject);
					planetCell.setOccupiedByObject(activeObject);	
				}
			}
		}
	}

	/** 
	 * Lädt Werte aus pFilename neu in bereits geladene Karte
	 */
	public void loadPropertiesFrom(String pFilename) {
		// A missing properties file is not an error; the planet keeps its current values and no
		// macros are started.
		if (!FileUtil.exists(pFilename)) {
			return;
		}
		
		// The XML file maps a unit id to that unit's property values, as written by
		// savePropertiesTo; units whose id has no entry keep their values.
		HashMap<Integer, Map<MacroProperty, MacroPropertyValue>> macroPropertyValues 
				= loadMacroPropertyValues(pFilename);
		for (ActiveObject activeObject : mUnits) {
			
			Map<MacroProperty, MacroPropertyValue> valuesMap = macroPropertyValues.get(Integer.valueOf(activeObject.getId()));
			
			if (valuesMap == null) {
				continue;
			}
			
			for (MacroProperty property : valuesMap.keySet()) {
				activeObject.setMacroPropertyValue(property, valuesMap.get(property).getValue());
			}
		}
		
		// Runs only after all values are applied, so it sees the loaded class names. Each
		// MacroMacroProperty value is a class name; null or blank ones are skipped, others are
		// loaded, built through their no-argument constructor and started for the unit's player.
		// An unknown class name aborts with a RuntimeException, and a class that is not an
		// AbstractMacro fails at the cast.
		for (ActiveObject activeObject : mUnits) {
			LinkedHashMap<MacroProperty, MacroPropertyValue> allPropertyValues = activeObject.getMacroPropertyValues();
			for (MacroProperty property : allPropertyValues.keySet()) {
				if (!(property instanceof MacroMacroProperty)) {
					continue;
				}
				String className = (String) allPropertyValues.get(property).getValue();
				if (className == null || className.trim().length() == 0) {
					continue;
				}
					
				try {
					Class<?> macroClass = Class.forName(className);
					AbstractMacro abstractMacro = (AbstractMacro) ReflectionUtil.createInstanceDefaultConstructor(macroClass);
					startMacro(abstractMacro, activeObject.getPlayerColor());
					
				} catch (ClassNotFoundException exc) {
					throw new RuntimeException(exc);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private HashMap<Integer, Map<MacroProperty, MacroPropertyValue>> loadMacroPropertyValues(String pFilename) {
		// Only the HashMap type is checked at this cast; wrong key or value types fail later,
		// where they are read.
		return (HashMap<Integer, Map<MacroProperty, MacroPropertyValue>>)
			SerializableUtil.loadObjectFromFileAsXml(pFilename);
	}

	
	public String toSaveString() {
		StringBuilder sb = new StringBuilder();
		// The header always carries the current VERSION and the player count, so load takes its
		// version 10+ and 11+ branches on files written here. Example: a 3x2 map with 4 units and
		// 2 players gives 1 + 4 + 6 + 12 = 23 lines.
		StringUtil.appendedField(sb, VERSION); 
        StringUtil.appendedField(sb, mPlanetCellMatrix.getCoordinateXSize());
        StringUtil.appendedField(sb, mPlanetCellMatrix.getCoordinateYSize());
        StringUtil.appendedField(sb, mUnits.size());
        int numberOfPlayers = mFOWPlanetCellMatrices.size();
        StringUtil.appendedField(sb, numberOfPlayers);
		sb.append('\n');
		
	
		// Unit lines follow mUnits order, which performOneRound rearranges, so the line order can
		// differ between saves.
		for (ActiveObject activeObject : mUnits) {
			activeObject.saveTo(sb);
			sb.append('\n');
		}
		
		// Same x-outer, y-inner order that load reads the cells in.
		for (int x = 0; x < mPlanetCellMatrix.getCoordinateXSize(); x++) {
			for (int y = 0; y < mPlanetCellMatrix.getCoordinateYSize(); y++) {
				PlanetCell planetCell = mPlanetCellMatrix.getPlanetCell(x, y);
				planetCell.saveTo(sb);
				sb.append('\n');
			}
		}
		
		for (int player = 0; player < numberOfPlayers; player++) {
			FOWPlanetCellMatrix fogOfWar = getFOWPlanetCellMatrix(player);
			for (int x = 0; x < mPlanetCellMatrix.getCoordinateXSize(); x++) {
				for (int y = 0; y < mPlanetCellMatrix.getCoordinateYSize(); y++) {
					FOWPlanetCell planetCell = fogOfWar.getPlanetCell(x, y);
					planetCell.saveTo(sb);
					sb.append('\n');
				}
			}
		}
		
		return sb.toString();
	}
	
	public void saveTo(String pFileName) {
		FileUtil.WriteUsingTempFileAction action = new FileUtil.WriteUsingTempFileAction() {

			@Override
			public void writeContentOfFile(BufferedWriter pWriter)
					throws IOException {
				// Re-splits the saved string and writes each line with newLine, so the file uses
				// the platform line separator rather than the "\n" of toSaveString.
				String[] lines = toSaveString().split("\n");
				for (int i = 0; i < lines.length; i++) {
					pWriter.write(lines[i]);
					pWriter.newLine();
				}
			}

			@Override
			public boolean backupOldFile() {
				// No backup of an existing file is requested from the temp-file write.
				return false;
			}
			
		};
		FileUtil.writeUsingTempFile(pFileName, action);
	}
	
	public void savePropertiesTo(String pFileName) {
		try {
			HashMap<Integer, Map<MacroProperty, MacroPropertyValue>> macroPropertyValues 
					= new HashMap<>();
			// Stores each unit's property map under its id, the structure loadPropertiesFrom
			// expects; any failure, including one during serialization, is rethrown unchecked.
			for (ActiveObject activeObject : mUnits) {
				macroPropertyValues.put(Integer.valueOf(activeObject.getId()), activeObject.getMacroPropertyValues());
			}
			SerializableUtil.saveObjectToFileAsXML(pFileName, macroPropertyValues);
			
		} catch(Exception exc) {
			throw new RuntimeException(exc);
		}
	}

	/** Initialisiert Spielfeld, Pfadsuche, Rohstoffe und Fog of War */
	private void init(int pCoordinateXSize, int pCoordinateYSize,
			int pNumberOfPlayers) {
		// Replaces the whole board state. Pathfinder and AvailableResources are built on the new
		// cell matrix, and each FOWPlanetCellMatrix receives the same matrix plus its size. mIdMap
		// is left untouched, so callers reset it themselves.
		mPlanetCellMatrix = new PlanetCellMatrix(pCoordinateXSize, pCoordinateYSize);
		mPathfinder = new Pathfinder(mPlanetCellMatrix);
		mAvailableResources = new AvailableResources(mPlanetCellMatrix);
		mUnits = new ArrayList<>();
		mFOWPlanetCellMatrices = new ArrayList<>();
		// One matrix per player; the list index is the player color used by
		// getFOWPlanetCellMatrix.
		for (int x = 0; x < pNumberOfPlayers; x++) {
			mFOWPlanetCellMatrices.add(new FOWPlanetCellMatrix(mPlanetCellMatrix,
					pCoordinateXSize, pCoordinateYSize));
		}
	}

	
	/** Id -1 (nicht gesetzt) liefert null */
	public VisibleObject getVisibleObjectWithIdNotSetAllowed(int pId) {
		// -1 marks an unset id and yields null; any other id must exist.
		if (pId == -1) {
			return null;
		}
		return getVisibleObjectWithIdNotNull(pId);
	}		
	
	/**
	 * @return Visible-Object (PlaneCell oder Activeobject)
	 */
	public VisibleObject getVisibleObjectWithIdNotNull(int pId) {
		VisibleObject result = getVisibleObjectWithIdNullAllowed(pId);
		// An unknown id is treated as an internal error, not returned as null.
		if (result == null) {
			throw new RuntimeException("Internal error: " + pId);
		}
		return result;
	}
	
	public VisibleObject getVisibleObjectWithIdNullAllowed(int pId) {
		// Only reached before any load or the sized constructor, since those create the map.
		if (mIdMap == null) {
			throw new RuntimeException("Internal error");
		}
		
		return mIdMap.get(Integer.valueOf(pId));
	}

	/** Pfadsuche */
	public Pathfinder getPathfinder() {
		return mPathfinder;
	}

	/** Verfügbare Rohstoffe */
	public AvailableResources getAvailableResources() {
		return mAvailableResources;
	}


	/** Spielschritt ausführen */
	public void performOneRound() {
		// ArrayList wg. "concurrent modification"
		ArrayList<ActiveObject> copyOfUnits = new ArrayList<>();
		// Units act from a snapshot: perform may create objects through createObject, which
		// appends to mUnits, and iterating mUnits itself would then throw
		// ConcurrentModificationException. Objects created during the round first act next round,
		// but the dead-unit removal at the end of this round already covers them.
		copyOfUnits.addAll(mUnits);

		// Fahrzeuge vorbereiten (Häufigkeit untersuchen)
		Map<CoordinatePosition, ArrayList<Vehicle>> howOftenVehicleMovesToSameTarget = 
				new HashMap<>();
		// Groups vehicles by the cell of their move target as it stands before any unit performs;
		// prepare is called on every unit in the same pass.
		for (ActiveObject activeObject : copyOfUnits) {
			activeObject.prepare();

			if (activeObject instanceof Vehicle) {
				Vehicle vehicle = (Vehicle) activeObject;
				PixelPosition moveTarget;
				if ((moveTarget = vehicle.getMoveTarget()) != null ) {
					CoordinatePosition coordinate = moveTarget.toCoordinatePosition();
					ArrayList<Vehicle> arrayForTarget = howOftenVehicleMovesToSameTarget.get(coordinate);
					if (arrayForTarget == null) {
						arrayForTarget = new ArrayList<>();
						howOftenVehicleMovesToSameTarget.put(coordinate, arrayForTarget);

					}
					arrayForTarget.add(vehicle);

				}
			}
		}

		for (FOWPlanetCellMatrix fogOfWar : mFOWPlanetCellMatrices) {
			fogOfWar.prepare();
		}

		// Einheiten, Bauten,...
		for (ActiveObject activeObject : copyOfUnits) {
			// Verfügbare Ressourcen feststellen
			mAvailableResources.searchResourcesAndWarehouse(activeObject);
			
			// Aktivität ausführen
			currentPlayerColor = activeObject.getPlayerColor();
			// currentPlayerColor is set before perform, so code running inside perform sees the
			// acting unit's player through getCurrentPlayerColor. Afterwards that player's matrix
			// is revealed around the unit's cell within getCanSeeDistance, so the player color
			// must be a valid index into the FOWPlanetCellMatrix list.
			activeObject.perform(this);

			// Fog of Wars setzen
			FOWPlanetCellMatrix fowMatrix = getFOWPlanetCellMatrix(currentPlayerColor);
			fowMatrix.setVisible(activeObject.getPosition().toCoordinatePosition(),
					activeObject.getCanSeeDistance());
		}



		for (CoordinatePosition target : howOftenVehicleMovesToSameTarget.keySet()) {
			ArrayList<Vehicle> vehiclesOnOneTarget = 
					howOftenVehicleMovesToSameTarget.get(target);
			// Only target cells chosen by five or more vehicles are spread out; four vehicles on
			// one target cell keep it as it is.
			if (vehiclesOnOneTarget.size() < 5) {
				continue;
			}
			moveManyToSameTarget(vehiclesOnOneTarget, target);
		}


		for (FOWPlanetCellMatrix fogOfWar : mFOWPlanetCellMatrices) {
			// afterLoop runs only after all units have revealed cells, closing the round that
			// prepare opened above.
			fogOfWar.afterLoop();
		}

		// Gestorbene löschen
		ArrayList<ActiveObject> unitsInProgress = new ArrayList<>();

		ArrayList<ActiveObject> unitsNotInProgress = new ArrayList<>();
		
		Iterator<ActiveObject> it = mUnits.iterator();
		while(it.hasNext()) {
			ActiveObject activeObject = it.next();
			// Dead units leave mUnits and mIdMap. Selectable ones first release their cells
			// through removeOccupiedBy, matching createObject, which sets occupiedByObject only
			// for selectable objects.
			if (activeObject.isDead()) {
				if (activeObject.isSelectable()) {
					activeObject.removeOccupiedBy(this);
				}
				it.remove();
				mIdMap.remove(Integer.valueOf(activeObject.getId()));
				continue;
			}
			if (activeObject.getActivityState() == ActiveObject.ActivityState.IN_PROGRESS)
			{
				unitsInProgress.add(activeObject);
			} else {
				unitsNotInProgress.add(activeObject);
			}
		}

		// Rebuilds mUnits with every unit that is not IN_PROGRESS first and the IN_PROGRESS units
		// last, each group in its previous order. Example: [A in progress, B, C in progress, D]
		// becomes [B, D, A, C], so A and C act and are saved last.
		mUnits.clear();
		mUnits.addAll(unitsNotInProgress);
		mUnits.addAll(unitsInProgress);
	}
	
	/** Verteilt viele Fahrzeuge mit gleichem Ziel auf die nächstgelegenen Zellen um das Ziel */
	private void moveManyToSameTarget(ArrayList<Vehicle> pVehicles, final CoordinatePosition pTarget) {
		
		// Collects distinct cells in the order the pathfinder's distance iteration from pTarget
		// reports them, until there are as many cells as vehicles.
		final ArrayList<CoordinatePosition> nearestCells = new ArrayList<>();
		
		
		Pathfinder.DistanceIteratorInterface iterator = new Pathfinder.DistanceIteratorInterface() {
			@Override
			public void cellPassed (int pX, int pY) {
				// Es kann doppelt vorkommen
				CoordinatePosition currentCell = new CoordinatePosition(pX, pY);
				// A cell can be reported twice, and the second run below reuses the same list, so
				// duplicates are filtered.
				if (!nearestCells.contains(currentCell)) {
					nearestCells.add(currentCell);
				}
			}

			@Override
			public boolean mayContinue() {
				return (nearestCells.size() < pVehicles.size());
			}
		};
		
		// Erster Lauf: freie Zellen laut Fog of War
		final FOWPlanetCellMatrix fowPlanetCellMatrix = 
				getFOWPlanetCellMatrix(pVehicles.get(0).getPlayerColor());
		
		// The first run uses the FOWPlanetCellMatrix of the first vehicle's player. A cell counts
		// as free if the pathfinder already considers it free, if that matrix has no cell there,
		// or if it is occupied by one of this group's own vehicles; a non-free cell without an
		// occupant is an internal error.
		mPathfinder.distanceIterator(fowPlanetCellMatrix, pTarget.x, pTarget.y,
		iterator,
		new Pathfinder.IsCellFreeInterface() {
			@Override
			public boolean isCellFree(boolean pLogicalFreeValue, int pX, int pY, int pDx, 
					int pDy) {
				if (pLogicalFreeValue) {
					return true;
				}
				FOWPlanetCell fowPlanetCell = fowPlanetCellMatrix.getPlanetCell(pX, pY);
				if (fowPlanetCell == null) {
					return true;
				}
				ActiveObject occupiedByObject = fowPlanetCell.getOccupiedByObject();
				if (occupiedByObject == null) {
					throw new RuntimeException("Internal error");
				}
				return pVehicles.contains(occupiedByObject);
			}
		});
		
		

		// Zu wenige Zellen gefunden: Hindernisse ignorieren
		if (iterator.mayContinue()) {
			// If fewer cells than vehicles were found, a second run from the same target treats
			// every cell as free; cells from the first run stay at the front of the list.
			mPathfinder.distanceIterator(fowPlanetCellMatrix, pTarget.x, pTarget.y,
					iterator,
					new Pathfinder.IsCellFreeInterface() {
						@Override
						public boolean isCellFree(boolean pLogicalFreeValue, int pX, int pY, int pDx,
								int pDy) {
							return true;
						}
					});

		

		}
		
		// The vehicle closest to the target decides the ordering: when it is more than 2 cells
		// away, the cells are sorted farthest-from-it first.
		final Vehicle nearestVehicle = findNearestVehicle(pVehicles, pTarget);
		
		final CoordinatePosition nextVehicleLocation = nearestVehicle.getPosition().toCoordinatePosition();
		
		double distance = nextVehicleLocation.distance(pTarget);
		if (distance > 2) {
			Collections.sort(nearestCells, new Comparator<CoordinatePosition>() {
				@Override
				public int compare(CoordinatePosition pCoordinate1, CoordinatePosition pCoordinate2) {
					double distance1 = nextVehicleLocation.distance(pCoordinate1);
					double distance2 = nextVehicleLocation.distance(pCoordinate2); 
					// Arguments are reversed for descending order: with the lead vehicle at (0,0),
					// cell (5,5) at distance about 7.07 sorts before (4,4) at about 5.66.
					return Double.compare(distance2, distance1);
				}
			});
		}
		
		
		// Fahrzeuge, die noch kein Ziel haben
		ArrayList<Vehicle> vehiclesWaitingForTarget = new ArrayList<>(pVehicles);
		
		// Fewer cells than vehicles is logged; the loop below then leaves the remaining vehicles
		// with their earlier target.
		if (nearestCells.size() < vehiclesWaitingForTarget.size()) {
			Util.printMessageWithSourceLine("ERROR");
		}
		
		// Approximierter Schwarm
		for (CoordinatePosition nextNearest : nearestCells) {
			// Greedy assignment: each cell in list order goes to the still-unassigned vehicle
			// nearest to it, which is then removed; the loop ends once every vehicle has a cell.
			Vehicle nextVehicle = findNearestVehicle(vehiclesWaitingForTarget, nextNearest);
			
			nextVehicle.setMoveTarget(nextNearest.toPixelPosition());
			vehiclesWaitingForTarget.remove(nextVehicle);
			if (vehiclesWaitingForTarget.size() == 0) {
				break;
			}
		}

	}

	private Vehicle findNearestVehicle(List<Vehicle> pVehicles, CoordinatePosition pTarget) {
		// Linear scan; the strict comparison keeps the first of equally distant vehicles, and an
		// empty list returns null.
		Vehicle nearest = null;
		double nearestDistance = 0;
		for (Vehicle vehicle : pVehicles) {
			CoordinatePosition position = vehicle.getPosition().toCoordinatePosition();
			double distance = pTarget.distance(position);
			if (nearest == null || nearestDistance > distance) {
				nearest = vehicle;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/**
	 * Anfangs-Gebäude und Fahrzeuge erstellen, nur beim neuerstellen einer Map benutzen.
	 */
	public void createStartUpObjects(CoordinatePosition pCoordinatePosition, int pPlayerColor) {
		// Example for pCoordinatePosition (10,10): the iron truck starts at (10,10) heading to
		// (9,9), the power truck at (11,10) to (12,9), the fuel truck at (11,11) to (12,12), and
		// the building truck at (10,11) to (9,12).
		Truck ironTruck = (Truck) createObject(EvdeDexType.IRON_TRANSPORT, 
				new CoordinatePosition(pCoordinatePosition.x, pCoordinatePosition.y), pPlayerColor);
		ironTruck.setMoveTarget(new CoordinatePosition(
				pCoordinatePosition.x - 1, pCoordinatePosition.y - 1).toPixelPosition());

		Truck powerTruck = (Truck) createObject(EvdeDexType.POWER_TRANSPORT,

				new CoordinatePosition(pCoordinatePosition.x + 1,
						pCoordinatePosition.y),
			pPlayerColor);
		powerTruck.setMoveTarget(new CoordinatePosition(
				pCoordinatePosition.x + 2, pCoordinatePosition.y - 1).
						toPixelPosition());
		
		
		Truck fuelTruck = (Truck) createObject(EvdeDexType.FUEL_TRANSPORT, 
				new CoordinatePosition(pCoordinatePosition.x + 1, pCoordinatePosition.y + 1
				), pPlayerColor);
		fuelTruck.setMoveTarget(new CoordinatePosition(pCoordinatePosition.x + 2,
				pCoordinatePosition.y + 2).toPixelPosition());

		MoveBuildingTruck buildingTruck = (MoveBuildingTruck) createObject(EvdeDexType.MOVE_BUILDING_TRUCK, 
				new CoordinatePosition(pCoordinatePosition.x, pCoordinatePosition.y + 1
				), pPlayerColor);
		buildingTruck.setMoveTarget(new CoordinatePosition(pCoordinatePosition.x - 1,
				pCoordinatePosition.y + 2).toPixelPosition());

		Vehicle[] vehicles = {ironTruck, powerTruck, fuelTruck, buildingTruck};
		// Each vehicle gets one unit of fuel, its resource search and one perform; its fuel store
		// and, if present, its cargo store are then filled to their maximum.
		for (int o = 0; o < vehicles.length; o++) {
			// Fahrzeug fertig stellen
			vehicles[o].getFuelWarehouse().performOneProduction(1);
			mAvailableResources.searchResourcesAndWarehouse(vehicles[o]);
			vehicles[o].perform(this);
			vehicles[o].getFuelWarehouse().performOneProduction(vehicles[o].getFuelWarehouse().getMaximum());
			if (vehicles[o].getWarehousePart() != null) {
				vehicles[o].getWarehousePart().performOneProduction(vehicles[o].getWarehousePart().getMaximum());
			}
		}

		// The building to produce is assigned only after the vehicles' first perform.
		buildingTruck.setBuilding(EvdeDexType.BUILDING_FACTORY);

		// The main spaceship is created last, at pCoordinatePosition itself.
		createObject(EvdeDexType.MAIN_SPACESHIP,
				new CoordinatePosition(pCoordinatePosition.x,
						pCoordinatePosition.y),
						pPlayerColor);
	}
	
	public ActiveObject createObject(EvdeDexType pType, PixelPosition pPixelPosition, int pPlayerId) {
		// Public creation always lets the object keep its own id (-1) and takes the owning player.
		return createObject(pType, pPixelPosition, -1, pPlayerId);
	}
	
	public ActiveObject createObject(
			EvdeDexType pType, CoordinatePosition pCoordinatePosition, int pPlayerId) {
		return createObject(pType, pCoordinatePosition.toPixelPosition(), pPlayerId);
	}
	
	
	/**
	 * Erstellt ein neues ActiveObject (pId -1: Id nicht vorgegeben)
	 */
	private ActiveObject createObject(EvdeDexType pType, PixelPosition pPixelPosition, int pId,
			int pPlayerId) {
		ActiveObject activeObject = null;
		
		// Maps each supported type to its class; CARGO_SPACESHIP and any unlisted type throw
		// before anything is added to mUnits.
		switch(pType) {
		/* Block */
		
		// Rohstoff-Abbau
		case WATER_PUMP:
			activeObject = new RawMaterialProducingBuilding(RawMaterial.WATER, pPlayerId);
			break;
		case COAL_MINE:
			activeObject = new RawMaterialProducingBuilding(RawMaterial.COAL, pPlayerId);
			break;
		case IRON_ORE_MINE:
			activeObject = new RawMaterialProducingBuilding(RawMaterial.IRON_ORE, pPlayerId);
			break;
		case OIL_DRILLING:
			activeObject = new RawMaterialProducingBuilding(RawMaterial.OIL, pPlayerId);
			break;
		case MOON_DUST_EXCAVATOR:
			activeObject = new RawMaterialProducingBuilding(RawMaterial.MOON_DUST, pPlayerId);
			break;
		
		// Weiterverarbeitung
		case ELECTROLYSIS:
			activeObject = new ConvertingBuilding(pType, pPlayerId);
			break;
		case BLAST_FURNACE:
			activeObject = new ConvertingBuilding(pType, pPlayerId);
			break;
		case OIL_REFINERY:
			activeObject = new ConvertingBuilding(pType, pPlayerId);
			break;
		case MOON_DUST_TO_OXYGEN:
			activeObject = new ConvertingBuilding(pType, pPlayerId);
			break;	
		case POWER_GENERATOR:
			activeObject = new ConvertingBuilding(pType, pPlayerId);
			break;
		case SOLAR_CELL:
			activeObject = new ConvertingBuilding(pType, pPlayerId);
			break;		
		case AMMUNITION_FACTORY:
			activeObject = new ConvertingBuilding(pType, pPlayerId);
			break;
			
		// Lager
		case WATER_TANK:
			activeObject = new WarehouseBuilding(RawMaterial.WATER, pPlayerId);
			break;
		case COAL_WAREHOUSE:
			activeObject = new WarehouseBuilding(RawMaterial.COAL, pPlayerId);
			break;
		case IRON_ORE_WAREHOUSE:
			activeObject = new WarehouseBuilding(RawMaterial.IRON_ORE, pPlayerId);
			break;
		case OIL_TANK:
			activeObject = new WarehouseBuilding(RawMaterial.OIL, pPlayerId);
			break;
		case MOON_DUST_WAREHOUSE:
			activeObject = new WarehouseBuilding(RawMaterial.MOON_DUST, pPlayerId);
			break;
		case FUEL_TANK:
			activeObject = new WarehouseBuilding(RawMaterial.FUEL, pPlayerId);
			break;
		case IRON_WAREHOUSE:
			activeObject = new WarehouseBuilding(RawMaterial.IRON, pPlayerId);
			break;
		case NATURAL_GAS_TANK:
			activeObject = new WarehouseBuilding(RawMaterial.NATURAL_GAS, pPlayerId);
			break;
		case OXYGEN_TANK:
			activeObject = new WarehouseBuilding(RawMaterial.OXYGEN, pPlayerId);
			break;
		case POWER_WAREHOUSE:
			activeObject = new WarehouseBuilding(RawMaterial.POWER, pPlayerId);
			break;
		case AMMUNITION_WAREHOUSE:
			activeObject = new WarehouseBuilding(RawMaterial.AMMUNITION, pPlayerId);
			break;
					
		// Main-Spaceship
		case MAIN_SPACESHIP:
			activeObject = new MainSpaceship(pPlayerId);
			break;
		case CARGO_SPACESHIP:
			throw new RuntimeException("Not implemented");
			
		// Fabriken
		case BUILDING_FACTORY:
			activeObject = new BuildingProducingBuilding(pType, pPlayerId);
			break;
		case TANK_FACTORY:
			activeObject = new VehiclesProducingBuilding(pType, pPlayerId);
			break;
		case VEHICLE_FACTORY:
			activeObject = new VehiclesProducingBuilding(pType, pPlayerId);
			break;
		case WAREHOUSE_FACTORY:
			activeObject = new BuildingProducingBuilding(pType, pPlayerId);
			break;
		case PUMP_FACTORY:
			activeObject = new BuildingProducingBuilding(pType, pPlayerId);
			break;
		case PIPELINE_FACTORY:
			activeObject = new BuildingProducingBuilding(pType, pPlayerId);
			break;
			
			
		/* Fahrzeuge */
		case UNDERGROUND_EXAMINER_TRUCK:
			activeObject = new UndergroundExaminerTruck(pPlayerId);
			break;
		case MOVE_BUILDING_TRUCK:
			activeObject = new MoveBuildingTruck(pPlayerId);
			break;
		case WATER_TRANSPORT:
			activeObject = new Truck(RawMaterial.WATER, pPlayerId);
			break;
		case COAL_TRANSPORT:
			activeObject = new Truck(RawMaterial.COAL, pPlayerId);
			break;
		case IRON_ORE_TRANSPORT:
			activeObject = new Truck(RawMaterial.IRON_ORE, pPlayerId);
			break;
		case OIL_TRANSPORT:
			activeObject = new Truck(RawMaterial.OIL, pPlayerId);
			break;
		case MOON_DUST_TRANSPORT:
			activeObject = new Truck(RawMaterial.MOON_DUST, pPlayerId);
			break;
		case FUEL_TRANSPORT:
			activeObject = new Truck(RawMaterial.FUEL, pPlayerId);
			break;
		case IRON_TRANSPORT:
			activeObject = new Truck(RawMaterial.IRON, pPlayerId);
			break;
		case NATURAL_GAS_TRANSPORT:
			activeObject = new Truck(RawMaterial.NATURAL_GAS, pPlayerId);
			break;
		case OXYGEN_TRANSPORT:
			activeObject = new Truck(RawMaterial.OXYGEN, pPlayerId);
			break;
		case POWER_TRANSPORT:
			activeObject = new Truck(RawMaterial.POWER, pPlayerId);
			break;
		case AMMUNITION_TRANSPORT:
			activeObject = new Truck(RawMaterial.AMMUNITION, pPlayerId); 
			break;
		case TINY_TANK:
			activeObject = new Tank(pPlayerId);
			break;
			
		case SHOT:
			activeObject = new Shot(pPlayerId);
			break;
		case EXPLOSION:
			activeObject = new Explosion(pPlayerId);
			break;
			
		// Leitungen und Förderbänder (oberirdisch/unterirdisch)

		case WATER_PIPELINE:
			activeObject = new Pipeline(RawMaterial.WATER, pPlayerId, false);
			break;
		case WATER_PIPELINE_UNDERGROUND:
			activeObject = new Pipeline(RawMaterial.WATER, pPlayerId, true);
			break;
		case COAL_CONVEYOR_BELT:
			activeObject = new Pipeline(RawMaterial.COAL, pPlayerId, false);
			break;
		case COAL_CONVEYOR_BELT_UNDERGROUND:
			activeObject = new Pipeline(RawMaterial.COAL, pPlayerId, true);
			break;
		case IRON_ORE_CONVEYOR_BELT:
			activeObject = new Pipeline(RawMaterial.IRON_ORE, pPlayerId, false);
			break;
		case IRON_ORE_CONVEYOR_BELT_UNDERGROUND:
			activeObject = new Pipeline(RawMaterial.IRON_ORE, pPlayerId, true);
			break;
		case OIL_PIPELINE:
			activeObject = new Pipeline(RawMaterial.OIL, pPlayerId, false);
			break;
		case OIL_PIPELINE_UNDERGROUND:
			activeObject = new Pipeline(RawMaterial.OIL, pPlayerId, true);
			break;
		case MOON_DUST_CONVEYOR_BELT:
			activeObject = new Pipeline(RawMaterial.MOON_DUST, pPlayerId, false);
			break;
		case MOON_DUST_CONVEYOR_BELT_UNDERGROUND:
			activeObject = new Pipeline(RawMaterial.MOON_DUST, pPlayerId, true);
			break;
		case FUEL_PIPELINE:
			activeObject = new Pipeline(RawMaterial.FUEL, pPlayerId, false);
			break;
		case FUEL_PIPELINE_UNDERGROUND:
			activeObject = new Pipeline(RawMaterial.FUEL, pPlayerId, true);
			break;
		case IRON_CONVEYOR_BELT:
			activeObject = new Pipeline(RawMaterial.IRON, pPlayerId, false);
			break;
		case IRON_CONVEYOR_BELT_UNDERGROUND:
			activeObject = new Pipeline(RawMaterial.IRON, pPlayerId, true);
			break;
		case NATURAL_GAS_PIPELINE:
			activeObject = new Pipeline(RawMaterial.NATURAL_GAS, pPlayerId, false);
			break;
		case NATURAL_GAS_PIPELINE_UNDERGROUND:
			activeObject = new Pipeline(RawMaterial.NATURAL_GAS, pPlayerId, true);
			break;
		case OXYGEN_PIPELINE:
			activeObject = new Pipeline(RawMaterial.OXYGEN, pPlayerId, false);
			break;
		case OXYGEN_PIPELINE_UNDERGROUND:
			activeObject = new Pipeline(RawMaterial.OXYGEN, pPlayerId, true);
			break;
		case POWER_POLE:
			activeObject = new Pipeline(RawMaterial.POWER, pPlayerId, false);
			break;
		case BURIED_POWER_LINE:
			activeObject = new Pipeline(RawMaterial.POWER, pPlayerId, true);
			break;
		case AMMUNITION_CONVEYOR_BELT:
			activeObject = new Pipeline(RawMaterial.AMMUNITION, pPlayerId, false);
			break;
		case AMMUNITION_CONVEYOR_BELT_UNDERGROUND:
			activeObject = new Pipeline(RawMaterial.AMMUNITION, pPlayerId, true);
			break;
		default:
			throw new RuntimeException("Unknown " + pType);	
		}
		
		// The position is set first because the occupied cells below come from getPixelArea.
		activeObject.setPosition(pPixelPosition.x, pPixelPosition.y);
		mUnits.add(activeObject);

		// Belegte Zellen
		Set<CoordinatePosition> occupiesCells = activeObject.getPixelArea().toCoordinates();
		if (occupiesCells.size() == 0) {
			throw new RuntimeException("Internal error");
		}
		// Selectable objects above ground become occupiedByObject of every covered cell, and those
		// cells are recorded through setOccupiesCells. Underground objects are recorded as the
		// cells' underground, and non-selectable objects above ground mark no cell and get an
		// empty list.
		ArrayList<PlanetCell> generatedOccupiesCells = new ArrayList<>();
		for (CoordinatePosition coordinate : occupiesCells) {
			if (activeObject.isSelectable() && ! activeObject.isInUnderground()) {
				PlanetCell planetCell = mPlanetCellMatrix.getPlanetCell(
						coordinate.x, coordinate.y);
				planetCell.setOccupiedByObject(activeObject);
				generatedOccupiesCells.add(planetCell);
			}
			if (activeObject.isInUnderground()) {
				mPlanetCellMatrix.getPlanetCell(coordinate.x, coordinate.y).setUnderground(activeObject);
			}
			
		}
		activeObject.setOccupiesCells(generatedOccupiesCells);
		
		// With pId -1 the object keeps the id it already has; otherwise the saved id is set.
		// Either way mIdMap gets the entry, replacing any object already under that id, so mIdMap
		// must already exist.
		if (pId != -1) {
			activeObject.setId(pId);
		}
		
		mIdMap.put(activeObject.getId(), activeObject);
		
		// Listeners are notified only when at least one has been registered.
		if (mPlanetChangedListenerList != null) {
			mPlanetChangedListenerList.fireObjectCreated(activeObject);
		}
		
		return activeObject;
	}

	/** 
	 * @return Existiert?
	 */
	public boolean coordinateOk(int pCellX, int pCellY) {
		return mPlanetCellMatrix.coordinateOk(pCellX, pCellY);
	}
	
	public PlanetCell getPlanetCell(int pCellX, int pCellY) {
		return mPlanetCellMatrix.getPlanetCell(pCellX, pCellY);
	}

	public PlanetCell getPlanetCell(CoordinatePosition pCoordinate) {
		return mPlanetCellMatrix.getPlanetCell(pCoordinate);
	}

	public FOWPlanetCell getFOWPlanetCell(int pPlayerColor, int pCellX, int pCellY) {
		return getFOWPlanetCellMatrix(pPlayerColor).getPlanetCell(pCellX, pCellY);
	}

	public FOWPlanetCell getFOWPlanetCell(int pPlayerColor, CoordinatePosition pCoordinate) {
		return getFOWPlanetCellMatrix(pPlayerColor).getPlanetCell(pCoordinate);
	}


	/** X-Size des Spielfelds */
	public int getCoordinateXSize() {
		return mPlanetCellMatrix.getCoordinateXSize();
	}

	/** Y-Size des Spielfelds */
	public int getCoordinateYSize() {
		return mPlanetCellMatrix.getCoordinateYSize();
	}
	
	/**
	 * Returns the live list, not a copy; adding or removing through it bypasses mIdMap and the
	 * cell bookkeeping of createObject and performOneRound.
	 */
	public ArrayList<ActiveObject> getUnits() {
		return mUnits;
	}

	/** Erweitert den zur Verfügung stehenden Raum */
	public void extendTo(int pCoordinateXSizeWanted, int pCoordinateYSizeWanted) {
		mPlanetCellMatrix.extendTo(pCoordinateXSizeWanted, pCoordinateYSizeWanted);
	}

	/** Fog of Wars für einen Spieler laden */
	public FOWPlanetCellMatrix getFOWPlanetCellMatrix(int pPlayerColor) {
		// The player color is the list index; a color at or above getNumberOfPlayers throws
		// IndexOutOfBoundsException.
		return mFOWPlanetCellMatrices.get(pPlayerColor);
	}

	/** Anzahl an Aktiven Spieler */
	public int getNumberOfPlayers() {
		// Equals the player count from the header or the sized constructor, not
		// Constants.MAXIMUM_OF_PLAYERS.
		return mFOWPlanetCellMatrices.size();
	}

	/** Alle Fahrzeuge eines Spielers */
	public List<Vehicle> getAllVehicles(int pPlayerColor) {
		List<Vehicle> vehicles = new ArrayList<>();
		// Filters by membership of the type in Constants.getAllVehicles and by player; the result
		// is a new list in mUnits order.
		List<EvdeDexType> allVehicles = 
				Arrays.asList(Constants.getAllVehicles());
		for (ActiveObject activeObject : mUnits) {
			if (!allVehicles.contains(activeObject.getType())) {
				continue;
			}
			if (activeObject.getPlayerColor() != pPlayerColor) {
				continue;
			}
			// is cast-save
			vehicles.add((Vehicle) activeObject);
		}
		return vehicles;
	}

	/** Alle anderen (unselectable) Objekte eines Spielers in einem Rechteck-Bereich,
	 * in der Reihenfolge von mUnits */
	public List<ActiveObject> getAllNotSelectableObjects(int pPlayerColor,
			PixelArea pPixelArea) {
		// Builds a fresh list on each call; selectable objects and other players' objects are
		// skipped before the area test.
		List<ActiveObject> result = new ArrayList<>();
		for (ActiveObject activeObject : mUnits) {
			if (activeObject.getPlayerColor() != pPlayerColor) {
				continue;
			}
			if (activeObject.isSelectable()) {
				continue;
			}
			if (activeObject.isObjectInArea(pPixelArea)) {
				result.add(activeObject);
			}
		}
		return result;
	}

	public void addMacroProperty(EvdeDexType pType, MacroProperty pMacroProperty) {
		List<MacroProperty> properties;
		// A list is created on first use for each type; the same property can be added twice.
		if ((properties = mMacroProperties.get(pType)) == null) {
			properties = new ArrayList<>();
			mMacroProperties.put(pType, properties);
		}
		properties.add(pMacroProperty);
	}
	
	public List<MacroProperty> getMacroProperties(EvdeDexType pType) {
		// Returns the live list, or null for a type that never got a property; the constructor
		// fills only MAIN_SPACESHIP.
		return mMacroProperties.get(pType);
	}
	
	public void startMacro(AbstractMacro pGenericMacro, int pPlayerColor) {
		// Sets the shared static player color before the macro starts, then hands the macro a
		// PlanetProxy bound to this planet and that player.
		currentPlayerColor = pPlayerColor;
		pGenericMacro.setPlayerColor(pPlayerColor);
		pGenericMacro.start(new PlanetProxy(this, pPlayerColor));
	}

	
	/** Listener für Änderungen am Planeten hinzufügen */
	public void addPlanetChangedListener(PlanetChangedListener pListener) {
		// The list is created lazily, which is why createObject checks it for null.
		if (mPlanetChangedListenerList == null) {
			mPlanetChangedListenerList = new PlanetChangedListenerList();
		}
		mPlanetChangedListenerList.add(pListener);
	}
	
	public void removePlanetChangedListener(PlanetChangedListener pListener) {
		// Removing a listener when none was ever registered does nothing.
		if (mPlanetChangedListenerList == null) {
			return;
		}
		mPlanetChangedListenerList.remove(pListener);
	}
}
