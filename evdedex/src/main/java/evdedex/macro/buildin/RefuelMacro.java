/*
 * Manages fuel for every vehicle: a vehicle low on fuel is sent to a refuel point set on the main
 * spaceship, and a vehicle with less than one consumption step left is stopped and gets a fuel
 * truck. A listener on each vehicle's fuel warehouse routes every change into checkFuel. The
 * planet and the refuel-point property are static, so getRefuelPoint can be called from other
 * macros. Vehicles waiting for a truck sit in missingFuelQueue, and fuelTruckBusy records which
 * truck serves which vehicle, so a freed truck is passed on when a vehicle is full. TransportMacro
 * must start first, for its full property.
 */
package evdedex.macro.buildin;

import arcommon.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import evdedex.macro.core.AbstractMacro;
import evdedex.macro.core.MacroProperty;
import evdedex.macro.proxy.PlanetProxy;
import evdedex.macro.proxy.UnitProxy;
import evdedex.macro.proxy.WarehousePartProxy;
import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.EvdeDexType;
import evdedex.model.listener.PlanetChangedListener;
import evdedex.model.listener.WarehousePartChangedListener;

public class RefuelMacro extends AbstractMacro {

	/**
	 * Static and replaced by every start, so getRefuelPoint sees the property from the most recent
	 * start.
	 */
	private static MacroProperty refuelPointMacroProperty;

	private static PlanetProxy planet;
	private MacroProperty savedMoveTargetMacroProperty;
	private MacroProperty refuelTruckMacroProperty;

	/**
	 * Returns the first non-null refuel point among MAIN_SPACESHIP units. It returns null before
	 * start, or if no spaceship has one set.
	 */
	public static CoordinatePosition getRefuelPoint() {
		if (planet == null) {
			return null;
		}
		List<UnitProxy> allSpaceships = planet.getUnitsWithType(EvdeDexType.MAIN_SPACESHIP);
		for (UnitProxy spaceship : allSpaceships) {
			CoordinatePosition refuelPoint = (CoordinatePosition) spaceship.getMacroPropertyValue(refuelPointMacroProperty);
			if (refuelPoint != null) {
				return refuelPoint;
			}
		}
		return null;
	}

	/**
	 * Insertion order lets the oldest waiting vehicle be served first, and a set keeps a vehicle
	 * from being queued twice.
	 */
	private LinkedHashSet<UnitProxy> missingFuelQueue = new LinkedHashSet<UnitProxy>();
	/**
	 * Maps a vehicle to the truck sent to it; after service the entry is set to null, not removed.
	 */
	private HashMap<UnitProxy, UnitProxy> fuelTruckBusy = new HashMap<UnitProxy, UnitProxy>();
	private MacroProperty transportMacroFullMacroProperty;
	
	@Override
	public void start(PlanetProxy planet) {
		
		RefuelMacro.planet = planet;
		
		transportMacroFullMacroProperty = TransportMacro.fullMacroProperties.get(getPlayerColor());
		if (transportMacroFullMacroProperty == null) {
			throw new RuntimeException("Internal error: TransportMacro must be loaded first");
		}
		
		refuelPointMacroProperty = new MacroProperty("Refuel point", CoordinatePosition.class);
		RefuelMacro.planet.addMacroProperty(EvdeDexType.MAIN_SPACESHIP, refuelPointMacroProperty);
		
		refuelTruckMacroProperty = new MacroProperty("Refuel truck", Boolean.class);
		RefuelMacro.planet.addMacroProperty(EvdeDexType.FUEL_TRANSPORT, refuelTruckMacroProperty);

		savedMoveTargetMacroProperty = new MacroProperty("Saved move target", CoordinatePosition.class);
		EvdeDexType[] allVehicles = Constants.getAllVehicles();
		for (int i = 0; i < allVehicles.length; i++) {
			RefuelMacro.planet.addMacroProperty(allVehicles[i], savedMoveTargetMacroProperty);
		}
		
		WarehousePartChangedListener warehousePartChangedListener = 
			new WarehousePartChangedListener() {
			@Override
			public void warehousePathChanged(UnitProxy unit, WarehousePartProxy warehousePart, int deltaContent) {
				checkFuel(unit, warehousePart, deltaContent);
			}
		};
	
		for (UnitProxy vehicle : RefuelMacro.planet.getAllVehicles()) {
			vehicle.getFuelWarehouse().addWarehousePartChangedListener(warehousePartChangedListener);
			
			// A delta of -1 makes existing low vehicles be handled as if their fuel had just
			// dropped.
			checkFuel(vehicle, vehicle.getFuelWarehouse(), -1);
		}
		
		// Only vehicles created later get the fill-to-maximum target; vehicles present at start
		// get just the listener.
		RefuelMacro.planet.addPlanetChangedListener(new PlanetChangedListener() {

			@Override
			public void objectCreated(UnitProxy unit) {
				if (unit.isVehicle()) {
					unit.getFuelWarehouse().addWarehousePartChangedListener(warehousePartChangedListener);
					unit.getFuelWarehouse().setContentTarget(unit.getFuelWarehouse().getMaximumContent());
					unit.getFuelWarehouse().setSearchTowardsContentTarget(true);
				}
			}

		});
	}
	
	/**
	 * Acts on decreases below 20. With a content of 15 and a consumption of 5, the vehicle drives
	 * to the refuel point. With a content of 3 and a consumption of 5, a fuel truck is sent or the
	 * vehicle is queued. Reaching full always runs the return and hand-over logic.
	 */
	private void checkFuel(UnitProxy vehicle, WarehousePartProxy warehousePart, int deltaContent) {
		if (warehousePart.getContent() < 20) {
			if (deltaContent < 0) {
				if (warehousePart.getContent() < vehicle.getVehicleFuelConsumption()) {
					// The first FUEL_TRANSPORT flagged as a refuel truck with no move target is
					// sent; busy trucks are skipped.
					List<UnitProxy> allFuelTrucks = planet.getUnitsWithType(EvdeDexType.FUEL_TRANSPORT);
					for (UnitProxy truck : allFuelTrucks) {
						Boolean isRefuelTruck = (Boolean) truck.getMacroPropertyValue(refuelTruckMacroProperty);
						if (isRefuelTruck != null && isRefuelTruck) {
							if (truck.getMoveTarget() == null) {
								refuelPanic(truck, vehicle);
								return;
							}
						}
					}
					Util.printMessageWithSourceLine("Fuel truck not found => add to queue");
					missingFuelQueue.add(vehicle);
				} else {
					Util.printMessageWithSourceLine("Refuel");
					// The destination is saved only once, and never when it is the refuel point
					// itself. A vehicle without a target saves its current position so it returns
					// there.
					CoordinatePosition savedMoveTarget = (CoordinatePosition) vehicle.getMacroPropertyValue(savedMoveTargetMacroProperty);
					if (savedMoveTarget == null) {
						CoordinatePosition vehicleMoveTarget = vehicle.getMoveTarget();
						if (vehicleMoveTarget != null) {
							if (!vehicleMoveTarget.equals(getRefuelPoint())) {
								vehicle.setMacroPropertyValue(savedMoveTargetMacroProperty, vehicleMoveTarget);
							}
						} else {
							vehicle.setMacroPropertyValue(savedMoveTargetMacroProperty, vehicle.getPosition().toCoordinatePosition());
						}
					}
					if (getRefuelPoint() != null) {
						vehicle.setMoveTarget(getRefuelPoint());
					} else {
						System.out.println("WARNING: Refuel point not set");
					}
				}
			}
		}
		// When full, the vehicle resumes its saved target, and the saved value is cleared so the
		// next refuel saves afresh.
		if (warehousePart.isFull()) {
			CoordinatePosition savedMoveTarget = (CoordinatePosition) vehicle.getMacroPropertyValue(savedMoveTargetMacroProperty);
			if (savedMoveTarget != null) {
				Util.printMessageWithSourceLine("Return after refuel");
				vehicle.setMoveTarget(savedMoveTarget);
				vehicle.setMacroPropertyValue(savedMoveTargetMacroProperty, null);
			}
			UnitProxy fuelTruck = fuelTruckBusy.get(vehicle);
			if (fuelTruck != null) {
				// Setting null makes later lookups miss, so the truck is handed on only once per
				// fill.
				fuelTruckBusy.put(vehicle, null);
				Iterator<UnitProxy> iterator = missingFuelQueue.iterator();
				if (iterator.hasNext()) {
					UnitProxy nextMissingFuel = iterator.next();
					iterator.remove();
					refuelPanic(fuelTruck, nextMissingFuel);
				}
			}
		}
	}

	/**
	 * Sends the truck to the vehicle, sets the truck's full coordinate to the vehicle's position,
	 * records the pairing and stops the vehicle so it stays where the truck is heading.
	 */
	private void refuelPanic(UnitProxy truck, UnitProxy vehicle) {
		truck.setMoveTarget(vehicle);
		truck.setMacroPropertyValue(transportMacroFullMacroProperty, vehicle.getPosition().toCoordinatePosition());
		fuelTruckBusy.put(vehicle, truck);
		vehicle.stop();
		Util.printMessageWithSourceLine("Refuel panic");
	}

	@Override
	public void stop() {
		
	}
	
}
