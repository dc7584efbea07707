/*
 * Keeps each raw-material producing building on a cell that still holds its raw material. When a
 * cell runs out or holds another material, the building is taken apart and a move-building truck
 * carries it to the nearest free matching cell; trucks pointing at the old spot are then sent to
 * the new one. start reads per-player properties that TransportMacro and MoveBuildingMacro store
 * in static maps, so both must have started first for the same player color.
 * checkRawMaterialProducingBuildings is the central pass, re-run by the "Start pumps" action and
 * by two shared listener fields: one fires when a watched cell empties, the other when a relocated
 * building finishes. checkAllTrucks separately points each truck with a "Pump type" at a building
 * of that material.
 */
package evdedex.macro.buildin;

import arcommon.Util;

import java.util.List;

import evdedex.macro.core.AbstractMacro;
import evdedex.macro.core.MacroAction;
import evdedex.macro.core.MacroActionProperty;
import evdedex.macro.core.MacroProperty;
import evdedex.macro.proxy.PlanetCellProxy;
import evdedex.macro.proxy.PlanetProxy;
import evdedex.macro.proxy.UnitProxy;
import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.EvdeDexType;
import evdedex.model.listener.BuildingStateChangedListener;
import evdedex.model.listener.MoveBuildingContentChangedListener;
import evdedex.model.listener.UndergroundChangedListener;

public class PumpMacro extends AbstractMacro {
	
	/**
	 * Set in start; every private method reads it, so none may run before start.
	 */
	private PlanetProxy planet;
	private MacroActionProperty macroActionProperty;
	private UndergroundChangedListener undergroundChangedListener;
	private BuildingStateChangedListener buildingStateChangedListener;
	private MacroProperty typeMacroProperty;
	private MacroProperty transportMacroFullMacroProperty;
	private MacroProperty transportMacroEmptyMacroProperty;
	private MacroActionProperty moveBuildingMacroActionProperty;
	private MacroProperty[] moveBuildingMacroMoveMacroProperties;

	@Override
	public void start(PlanetProxy planet) {
		
		this.planet = planet;
		
		// A null result means TransportMacro has not yet stored a property for this player color.
		transportMacroFullMacroProperty = TransportMacro.fullMacroProperties.get(getPlayerColor());
		if (transportMacroFullMacroProperty == null) {
			throw new RuntimeException("Internal error: TransportMacro must be loaded first");
		}
		transportMacroEmptyMacroProperty = TransportMacro.emptyMacroProperties.get(getPlayerColor());
		if (transportMacroEmptyMacroProperty == null) {
			throw new RuntimeException("Internal error: TransportMacro must be loaded first");
		}
		
		// The same per-color lookup is used for MoveBuildingMacro's action and its array of move
		// slots.
		moveBuildingMacroActionProperty = MoveBuildingMacro.moveBuildingMacroActionProperties.get(getPlayerColor());
		if (moveBuildingMacroActionProperty == null) {
			throw new RuntimeException("Internal error: MoveBuildingMacro must be loaded first");
		}
		moveBuildingMacroMoveMacroProperties = MoveBuildingMacro.allMoveMacroProperties.get(getPlayerColor());
		if (moveBuildingMacroMoveMacroProperties == null) {
			throw new RuntimeException("Internal error: MoveBuildingMacro must be loaded first");
		}
		
		// The unit passed to the action is ignored; any unit holding it re-checks all buildings
		// and all trucks.
		macroActionProperty = new MacroActionProperty("Start pumps", new MacroAction() {
			@Override
			public void perform(final UnitProxy unit) {
				checkRawMaterialProducingBuildings();
				checkAllTrucks();
			}
		});
	
		// The value is compared with RawMaterial names in checkAllTrucks, so it must match a
		// material's toString exactly.
		typeMacroProperty = new MacroProperty("Pump type", String.class);
		// The type property and the action go on every pump truck type and on POWER_TRANSPORT; the
		// buildings below get only the action.
		EvdeDexType[] allPumpTrucks = Constants.getAllPumpTrucks();
		for (int i = 0; i < allPumpTrucks.length; i++) {
			this.planet.addMacroProperty(allPumpTrucks[i], typeMacroProperty);
			this.planet.addMacroProperty(allPumpTrucks[i], macroActionProperty);
		}
		this.planet.addMacroProperty(EvdeDexType.POWER_TRANSPORT, typeMacroProperty);
		this.planet.addMacroProperty(EvdeDexType.POWER_TRANSPORT, macroActionProperty);
		
		EvdeDexType[] allRawMaterialProducingBuildings = Constants.getAllRawMaterialProducingBuildings();
		for (int i = 0; i < allRawMaterialProducingBuildings.length; i++) {
			this.planet.addMacroProperty(allRawMaterialProducingBuildings[i], macroActionProperty);
		}
		
		// Kept in a field so the same instance can remove itself by reference once the watched
		// cell is empty.
		undergroundChangedListener = new UndergroundChangedListener() {

			@Override
			public void undergroundExamined(PlanetCellProxy cell) {
				
			}

			@Override
			public void undergroundContentChanged(PlanetCellProxy cell,
					int deltaUndergroundContent) {
				// The pass runs before removal; it does not re-add the listener here, because an
				// empty cell takes the relocation branch.
				if (cell.isEmpty()) {
					checkRawMaterialProducingBuildings();
					cell.removeUndergroundChangedListener(undergroundChangedListener);
				}
			}
		};
		
		// Attached to relocated buildings; on completion it detaches, locks the building active
		// and re-checks, which may start the watch on its new cell.
		buildingStateChangedListener = new BuildingStateChangedListener() {
			
			@Override
			public void buildingBuild(UnitProxy unit) {
				unit.removeBuildingStateChangedListener(buildingStateChangedListener);
				unit.setActiveLocked(true);
				checkRawMaterialProducingBuildings();
			}
		};
		
		// The first pass relocates buildings that already sit on the wrong or empty cells.
		checkRawMaterialProducingBuildings();
	}
	
	/**
	 * For each building, it compares the building's raw material with the material under its cell.
	 * On a mismatch it relocates the building; on a match it watches the cell.
	 */
	private void checkRawMaterialProducingBuildings() {
		List<UnitProxy> allRawMaterialProducingBuildings = planet.getAllRawMaterialProducingBuildings();
		for (UnitProxy building : allRawMaterialProducingBuildings) {
			RawMaterial rawMaterial = building.getRawMaterialProducingBuildingsRawMaterial();
			CoordinatePosition buildingCoordinatePosition = building.getPosition().toCoordinatePosition();
			PlanetCellProxy cell = planet.getPlanetCell(buildingCoordinatePosition);
 			// For example, a building producing one material on a cell that now holds another, or
 			// nothing, is disassembled and moved.
 			if (cell.isEmpty() || cell.getUndergroundRawMaterial() != rawMaterial) {
				building.disassemble();

				// The old coordinate is kept so moveTrucks can later find trucks whose routes
				// still point here.
				CoordinatePosition currentCoordinate = cell.getCoordinatePosition();
				// The search always starts from the fixed coordinate (5, 14), not from the
				// building's own position.
				CoordinatePosition nextCoordinate = findNextCoordinate(new CoordinatePosition(5, 14), building.getType());
				if (nextCoordinate != null) {
					UnitProxy moveBuildingTruck = moveMoveBuildingTruck(currentCoordinate, nextCoordinate);
					if (moveBuildingTruck != null) {
						// The listener carries the building type and both coordinates, so the
						// truck routes can be updated when the building is put down.
						MoveBuildingContentChangedListener moveBuildingContentChangedListener = new PumpMoveBuildingContentChangedListener(building.getType(), currentCoordinate, nextCoordinate);
						moveBuildingTruck.addMoveBuildingContentChangedListener(moveBuildingContentChangedListener);
					} else {
						Util.printMessageWithSourceLine("moveBuildingTruck != null");
					}
				} else {
					Util.printMessageWithSourceLine("nextCoordinate != null");
				}
			} else {
				// While the cell still matches, the shared listener watches it, so depletion
				// triggers another pass.
				cell.addUndergroundChangedListener(undergroundChangedListener);
			}
		}
	}

	/**
	 * Attached to a move-building truck for one relocation; it reacts only when a building of the
	 * expected type is placed.
	 */
	class PumpMoveBuildingContentChangedListener implements MoveBuildingContentChangedListener {

		private EvdeDexType buildingType;
		private CoordinatePosition startCoordinate;
		private CoordinatePosition nextCoordinate;
		
		public PumpMoveBuildingContentChangedListener(EvdeDexType type, CoordinatePosition startCoordinate, CoordinatePosition nextCoordinate) {
			this.buildingType = type;
			this.startCoordinate = startCoordinate;
			this.nextCoordinate = nextCoordinate;
		}
		
		public void buildingPickedUp(UnitProxy moveBuildingTruck, EvdeDexType type, PlanetCellProxy planetCell) {
		}

		public void buildingPlaced(UnitProxy moveBuildingTruck, EvdeDexType type, UnitProxy newBuilding, PlanetCellProxy planetCell) {
			// Placements of other building types are ignored, and the listener stays attached to
			// wait for its own type.
			if (this.buildingType != type) {
				return;
			}
			
			// It detaches so it fires once. The new building gets the shared state listener, so
			// finishing it locks it and re-runs the check.
			moveBuildingTruck.removeMoveBuildingContentChangedListener(this);
			newBuilding.addBuildingStateChangedListener(buildingStateChangedListener);
			if (startCoordinate == null) {
				Util.printMessageWithSourceLine("startCoordinate == null");
			}
			// Trucks that used the old coordinate are switched to the new one.
			moveTrucks(startCoordinate, nextCoordinate);
		}
	}
	
	/**
	 * For each truck whose full or empty coordinate equals startCoordinate, that coordinate
	 * becomes nextCoordinate and the truck is sent to its other endpoint. Example: full (3,4),
	 * empty (10,10), start (3,4), next (7,8) gives full (7,8) and a move target of (10,10).
	 */
	private void moveTrucks(CoordinatePosition startCoordinate, CoordinatePosition nextCoordinate) {
		int changedCount = 0;
		
		List<UnitProxy> allTrucks = planet.getAllTrucks();
		for (UnitProxy truck : allTrucks) {
			CoordinatePosition fullCoordinate = (CoordinatePosition) truck.getMacroPropertyValue(transportMacroFullMacroProperty);
			if (fullCoordinate != null && fullCoordinate.equals(startCoordinate)) {
				truck.setMacroPropertyValue(transportMacroFullMacroProperty, nextCoordinate);
				// A truck matching on both its full and empty coordinate is changed twice and
				// counted twice.
				truck.setMoveTarget((CoordinatePosition) truck.getMacroPropertyValue(transportMacroEmptyMacroProperty));
				changedCount++;
			}
			CoordinatePosition emptyCoordinate = (CoordinatePosition) truck.getMacroPropertyValue(transportMacroEmptyMacroProperty);
			if (emptyCoordinate != null && emptyCoordinate.equals(startCoordinate)) {
				truck.setMacroPropertyValue(transportMacroEmptyMacroProperty, nextCoordinate);
				truck.setMoveTarget((CoordinatePosition) truck.getMacroPropertyValue(transportMacroFullMacroProperty));
				changedCount++;
			}
		}
		// If no truck referenced the old spot, trucks are reassigned by their pump type instead.
		if (changedCount == 0) {
			Util.printMessageWithSourceLine("changedCount == 0");
			checkAllTrucks();
		}
	}
	
	/**
	 * Scans cells nearest-first from startCoordinate and returns the first known, non-empty,
	 * unoccupied cell whose material's pump type equals buildingType. It returns null if there is
	 * none.
	 */
	private CoordinatePosition findNextCoordinate(CoordinatePosition startCoordinate, EvdeDexType buildingType) {
		Iterable<PlanetCellProxy> allPlanetCells = 
			planet.findPlanetCellInTheOrderOfDistance(startCoordinate.x, startCoordinate.y, 50);
		for (PlanetCellProxy planetCell : allPlanetCells) {
			if (!planetCell.isUnknown() && !planetCell.isEmpty()) {
				if (planetCell.getOccupiedByObject() == null && planetCell.getUndergroundRawMaterial().toPumpType() == buildingType) {
					return planetCell.getCoordinatePosition();
				}
			}
		}
		Util.printMessageWithSourceLine("return null;");
		return null;
	}
	
	/**
	 * Only the first move-building truck is used. If either coordinate is already in one of its
	 * slots, its action is re-run and null is returned, so no listener is attached. Otherwise both
	 * coordinates are added and the truck is returned. It returns null if there are no trucks.
	 */
	private UnitProxy moveMoveBuildingTruck(CoordinatePosition currentCoordinate, CoordinatePosition nextCoordinate) {
		List<UnitProxy> allMoveBuildingTrucks = planet.getAllMoveBuildingTrucks();
		for (UnitProxy moveBuildingTruck : allMoveBuildingTrucks) {
			// Check if both coordinates are already in the truck routine
			for (int i = 0; i < moveBuildingMacroMoveMacroProperties.length; i++) {
				if (currentCoordinate.equals(moveBuildingTruck.getMacroPropertyValue(moveBuildingMacroMoveMacroProperties[i]))) {
					Util.printMessageWithSourceLine("return null");
					moveBuildingMacroActionProperty.perform(moveBuildingTruck);
					return null;
				}
				if (nextCoordinate.equals(moveBuildingTruck.getMacroPropertyValue(moveBuildingMacroMoveMacroProperties[i]))) {
					Util.printMessageWithSourceLine("return null");
					moveBuildingMacroActionProperty.perform(moveBuildingTruck);
					return null;
				}
			}
			// The current coordinate takes the earliest free slot and the next coordinate takes
			// the following one.
			moveMoveBuildingTruckLocal(moveBuildingTruck, currentCoordinate);
			moveMoveBuildingTruckLocal(moveBuildingTruck, nextCoordinate);
			moveBuildingMacroActionProperty.perform(moveBuildingTruck);
			return moveBuildingTruck;
		}
		return null;
	}

	/**
	 * It fills the first null slot only; if every slot is taken, the coordinate is not stored.
	 */
	private void moveMoveBuildingTruckLocal(UnitProxy moveBuildingTruck, CoordinatePosition coordinatePosition) {
		for (int i = 0; i < moveBuildingMacroMoveMacroProperties.length; i++) {
			if (moveBuildingTruck.getMacroPropertyValue(moveBuildingMacroMoveMacroProperties[i]) == null) {
				moveBuildingTruck.setMacroPropertyValue(moveBuildingMacroMoveMacroProperties[i], coordinatePosition);
				break;
			}
		}
	}
	
	/**
	 * For each truck with a pump type set, it resolves the material and, if the truck's relevant
	 * coordinate does not hold a building of that material's pump type, points it at the first
	 * such building.
	 */
	private void checkAllTrucks() {
		List<UnitProxy> allTrucks = planet.getAllTrucks();
		for (UnitProxy truck : allTrucks) {
			String pumpType = (String) truck.getMacroPropertyValue(typeMacroProperty);
			if (pumpType == null) {
				continue;
			}
			RawMaterial rawMaterial = null;
			RawMaterial[] values = RawMaterial.values();
			for (int i = 0; i < values.length; i++) {
				// NO_R_M is never matched, so a pump type naming it, or an unknown name, is logged
				// and the truck is skipped.
				if (values[i] != RawMaterial.NO_R_M && values[i].toString().equals(pumpType)) {
					rawMaterial = values[i];
					break;
				}
			}
			if (rawMaterial == null) {
				Util.printMessageWithSourceLine("rawMaterial == null");
				continue;
			}

			// Power truck drives to the rawMaterial buildings and so uses the full coordinate
			// Production truck drives to the storage / commandCenter and so uses the empty coordinate
			MacroProperty transportMacroProperty;
			if (truck.getType() == EvdeDexType.POWER_TRANSPORT) {
				transportMacroProperty = transportMacroFullMacroProperty;
			} else {
				transportMacroProperty = transportMacroEmptyMacroProperty;
			}
			
			CoordinatePosition fullCoordinate = (CoordinatePosition) truck.getMacroPropertyValue(transportMacroProperty);
			PlanetCellProxy fullPlanetCell = null;
			if (fullCoordinate != null) {
				fullPlanetCell = planet.getPlanetCell(fullCoordinate);
			}
			UnitProxy fullPlanetCellBuilding = null;
			if (fullPlanetCell != null) {
				fullPlanetCellBuilding = fullPlanetCell.getOccupiedByObject();
			}
			// A truck is reassigned if it has no coordinate, if no building stands there, or if
			// the building there is of another type.
			if (fullPlanetCell == null
					|| 
					fullPlanetCellBuilding == null
					||
					fullPlanetCellBuilding.getType() != rawMaterial.toPumpType()) {
				EvdeDexType type = rawMaterial.toPumpType();
				List<UnitProxy> allRawMaterialProducingBuildings = planet.getAllRawMaterialProducingBuildings();
				for (UnitProxy building : allRawMaterialProducingBuildings) {
					if (building.getType() == type) {
						// The first matching building in list order is used and locked active; if
						// none exists, the truck is left as it was.
						building.setActiveLocked(true);
						truck.setMacroPropertyValue(transportMacroProperty, building.getPosition().toCoordinatePosition());
						truck.setMoveTarget(building.getPosition().toCoordinatePosition());
						Util.printMessageWithSourceLine("Type " + pumpType + " set to " + building.getPosition().toCoordinatePosition());
						break;
					}
				}
			}
		}
	}

	/**
	 * The body is empty, so nothing registered in start is removed here.
	 */
	@Override
	public void stop() {
		
	}

}
