/*
 * Moves trucks back and forth between two coordinates stored on each truck: "Full" when the cargo
 * warehouse is full, "Empty" when it is empty. Before either trip, a truck with fuel below 50
 * detours to RefuelMacro's refuel point if one is set. A one-shot fuel listener then resumes the
 * route once the tank is full. The two properties are published per player color in static maps
 * that PumpMacro and RefuelMacro read in their own start, so this macro has to start before them.
 * The "Transporter" action re-runs routing by hand.
 */
package evdedex.macro.buildin;

import arcommon.Util;

import java.util.HashMap;
import java.util.Map;

import evdedex.macro.core.AbstractMacro;
import evdedex.macro.core.MacroAction;
import evdedex.macro.core.MacroActionProperty;
import evdedex.macro.core.MacroProperty;
import evdedex.macro.proxy.PlanetProxy;
import evdedex.macro.proxy.UnitProxy;
import evdedex.macro.proxy.WarehousePartProxy;
import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.EvdeDexType;
import evdedex.model.listener.WarehousePartChangedListener;

public class TransportMacro extends AbstractMacro {

	/**
	 * Keyed by getPlayerColor() and filled in start; the other macros throw if their color is
	 * missing.
	 */
	public static Map<Integer, MacroProperty> fullMacroProperties = new HashMap<Integer, MacroProperty>();
	public static Map<Integer, MacroProperty> emptyMacroProperties = new HashMap<Integer, MacroProperty>();

	private WarehousePartChangedListener fuelWarehousePartChangedListener;
	private WarehousePartChangedListener transportWarehousePartChangedListener;
	private MacroActionProperty macroActionProperty;
	private MacroProperty fullMacroProperty;
	private MacroProperty emptyMacroProperty;

	@Override
	public void start(PlanetProxy planet) {
		
		//The full-coordinate show where trucks should deliver their goods to
		//The empty-coordinate show where empty trucks should go to.
		fullMacroProperty = new MacroProperty("Full", CoordinatePosition.class);
		fullMacroProperties.put(getPlayerColor(), fullMacroProperty);
		emptyMacroProperty = new MacroProperty("Empty", CoordinatePosition.class);
		emptyMacroProperties.put(getPlayerColor(), emptyMacroProperty);

		macroActionProperty = new MacroActionProperty("Transporter", new MacroAction() {
			
			@Override
			public void perform(UnitProxy unit) {
				// A delta of 0 sends a partly loaded truck to its full coordinate, and an empty
				// truck still goes to its empty one.
				transportWarehousePartChangedListener.warehousePathChanged(unit, unit.getWarehousePart(), 0);
			}
		});
		
		EvdeDexType[] allTrucks = Constants.getAllTrucks();
		for (int i = 0; i < allTrucks.length; i++) {
			planet.addMacroProperty(allTrucks[i], fullMacroProperty);
			planet.addMacroProperty(allTrucks[i], emptyMacroProperty);
			planet.addMacroProperty(allTrucks[i], macroActionProperty);
		}
		
		fuelWarehousePartChangedListener = 
			new WarehousePartChangedListener() {
			@Override
			public void warehousePathChanged(UnitProxy unit, WarehousePartProxy warehousePart, int deltaContent) {
				if (warehousePart.isFull()) {
					// It removes itself before resuming, so the detour listener fires once per
					// refuel.
					warehousePart.removeWarehousePartChangedListener(fuelWarehousePartChangedListener);
					transportWarehousePartChangedListener.warehousePathChanged(unit, unit.getWarehousePart(), 0);
				}
			}
		};
		
		transportWarehousePartChangedListener = 
			new WarehousePartChangedListener() {

			private boolean checkFuel(
					UnitProxy unit) {
				// The fuel threshold applies only while a refuel point exists; otherwise trucks
				// keep routing whatever their fuel.
				if (unit.getFuelWarehouse().getContent() < 50 && RefuelMacro.getRefuelPoint() != null) {
					Util.printMessageWithSourceLine("Transport refuel");
					unit.setMoveTarget(RefuelMacro.getRefuelPoint());
					unit.getFuelWarehouse().addWarehousePartChangedListener(fuelWarehousePartChangedListener);
					return true;
				}
				return false;
			}

			@Override
			public void warehousePathChanged(final UnitProxy unit, WarehousePartProxy warehousePart, int deltaContent) {
				// A partly loaded truck with a nonzero delta keeps its target; a null coordinate
				// also leaves the target unchanged.
				if (warehousePart.isEmpty()) {
					if (checkFuel(unit)) {
						return;
					}
					CoordinatePosition emptyValue = (CoordinatePosition) unit.getMacroPropertyValue(emptyMacroProperty);
					if (emptyValue != null) {
						unit.setMoveTarget(emptyValue);
					}
				} else if (warehousePart.isFull() || deltaContent == 0) {
					if (checkFuel(unit)) {
						return;
					}
					CoordinatePosition fullValue = (CoordinatePosition) unit.getMacroPropertyValue(fullMacroProperty);
					if (fullValue != null) {
						unit.setMoveTarget(fullValue);
					}
				}
			}
		};
		
		// Only trucks present at start get the cargo listener.
		for (UnitProxy unit : planet.getAllTrucks()) {
			unit.getWarehousePart().addWarehousePartChangedListener(transportWarehousePartChangedListener);
		}
	}

	@Override
	public void stop() {
		
	}

}
