/*
 * Gives move-building trucks a queue of up to ten coordinates, stored as the macro properties
 * "Move macro 0" to "Move macro 9". moveToNextCoordinate takes the first truck's non-null
 * coordinates. When the truck has no building move target, it moves the first queued coordinate
 * there, then writes the rest back to the front of the slots. It runs at start, on the "Move
 * buildings" action, and whenever the listened truck places or picks up a building.
 */
package evdedex.macro.buildin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import evdedex.macro.core.AbstractMacro;
import evdedex.macro.core.MacroAction;
import evdedex.macro.core.MacroActionProperty;
import evdedex.macro.core.MacroProperty;
import evdedex.macro.proxy.PlanetCellProxy;
import evdedex.macro.proxy.PlanetProxy;
import evdedex.macro.proxy.UnitProxy;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.EvdeDexType;
import evdedex.model.listener.MoveBuildingContentChangedListener;

public class MoveBuildingMacro extends AbstractMacro {

	/**
	 * Both maps are static and shared by all instances, keyed by player color. A later start for
	 * the same color replaces the entry.
	 */
	public static Map<Integer, MacroActionProperty> moveBuildingMacroActionProperties = new HashMap<Integer, MacroActionProperty>();
	public static Map<Integer, MacroProperty[]> allMoveMacroProperties = new HashMap<Integer, MacroProperty[]>();

	private PlanetProxy planet;

	private MacroActionProperty moveBuildingMacroActionProperty;
	private MacroProperty[] moveMacroProperties;

	@Override
	public void start(PlanetProxy planet) {
		this.planet = planet;

		this.moveBuildingMacroActionProperty = new MacroActionProperty("Move buildings", new MacroAction() {
			@Override
			public void perform(UnitProxy u) {
				MoveBuildingMacro.this.moveToNextCoordinate();
			}
		});
		moveBuildingMacroActionProperties.put(this.getPlayerColor(), this.moveBuildingMacroActionProperty);
		this.planet.addMacroProperty(EvdeDexType.MOVE_BUILDING_TRUCK, this.moveBuildingMacroActionProperty);

		// Ten slots are created, and every loop below uses this length.
		this.moveMacroProperties = new MacroProperty[10];

		for (int i=0;i<this.moveMacroProperties.length;i++) {
			this.moveMacroProperties[i] = new MacroProperty("Move macro "+i, CoordinatePosition.class);
			this.planet.addMacroProperty(EvdeDexType.MOVE_BUILDING_TRUCK, this.moveMacroProperties[i]);
		}

		allMoveMacroProperties.put(this.getPlayerColor(), this.moveMacroProperties);

		for (UnitProxy unitProxy : this.planet.getAllMoveBuildingTrucks()) {
			unitProxy.addMoveBuildingContentChangedListener(new MoveBuildingContentChangedListener() {
				@Override
				public void buildingPlaced(UnitProxy moveBuildingTruck,
	                EvdeDexType type, UnitProxy placedBuilding, PlanetCellProxy planetCellProxy) {
					MoveBuildingMacro.this.moveToNextCoordinate();
				}

				@Override
				public void buildingPickedUp(UnitProxy moveBuildingTruck,
	                EvdeDexType type, PlanetCellProxy planetCellProxy) {
					MoveBuildingMacro.this.moveToNextCoordinate();
				}
			});
			// Because of the break, only the first truck returned gets this listener.
			break;
		}

		// The first call processes any coordinates already queued.
		this.moveToNextCoordinate();
	}

	/**
	 * Führt den nächsten Schritt der Gebäudebewegung aus
	 */
	private void moveToNextCoordinate() {
		for (UnitProxy moveBuildingTruck : this.planet.getAllMoveBuildingTrucks()) {
			CoordinatePosition[] c = new CoordinatePosition[this.moveMacroProperties.length];
			for (int i=0;i<this.moveMacroProperties.length;i++) {
				c[i] = (CoordinatePosition) moveBuildingTruck.getMacroPropertyValue(this.moveMacroProperties[i]);
			}
			ArrayList<CoordinatePosition> coordinatePositions = new ArrayList<CoordinatePosition>();
			coordinatePositions.addAll(Arrays.asList(c));
			// Removing null slots closes gaps in the queue.
			for (Iterator<CoordinatePosition> iterator = coordinatePositions.iterator();iterator.hasNext();) {
				CoordinatePosition coo = iterator.next();
				if (coo == null) iterator.remove();
			}
			// For example, slots [A, null, B, C, null…] with no current target make A the target
			// and leave [B, C, null×8]. With a target already set, the slots are only compacted to
			// [A, B, C, null×7].
			if (coordinatePositions.size() > 0 && moveBuildingTruck.getBuildingMoveTarget() == null) moveBuildingTruck.setMoveBuildingTarget(coordinatePositions.remove(0));
			// Every slot is rewritten, and the slots past the remaining coordinates are set to
			// null.
			for (int i=0;i<this.moveMacroProperties.length;i++) {
				CoordinatePosition next = null;
				if (coordinatePositions.size() > 0) next = coordinatePositions.remove(0);
				moveBuildingTruck.setMacroPropertyValue(this.moveMacroProperties[i], next);
			}
			// Only the first truck listed is processed.
			break;
		}
	}

	@Override
	public void stop() {
	}

}
