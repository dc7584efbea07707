/*
 * Base behaviour for units that drive across the planet grid one cell step at a time. Decisions
 * are only made when the position lies exactly on a coordinate. At that point the vehicle releases
 * its cells and asks the pathfinder for a fresh route to moveTarget over the owner's fog-of-war
 * map. It then takes the first step only if the target area is free, paying fuel for it. Between
 * coordinates the position just advances by the current speed each tick. The vehicle then claims
 * the planet cells under its pixel area again. A target that yields no step for too long is
 * dropped via moveTimeout. Subclasses can override canMove to block movement. Save and load use a
 * fixed field order, ending with the ids of the occupied cells.
 */
package evdedex.model.vehicle;

import arcommon.StringUtil;
import arcommon.Util;

import java.util.ArrayList;
import java.util.Set;

import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.PixelArea;
import evdedex.model.core.PixelPosition;
import evdedex.model.core.Planet;
import evdedex.model.core.PlanetCell;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.fogofwar.FOWPlanetCellMatrix;
import evdedex.model.toplevel.DestroyableObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;
import evdedex.model.update.PathfinderRoute;
import evdedex.model.update.PathfinderRoutePoint;

/**
 * Général Vehicle leíró osztály, aminek az összes egyéb járművek le kell állományosodjanak.
 */
public abstract class Vehicle extends DestroyableObject {
	/**
	 * Number of ticks spent on a coordinate without a route step before the target is dropped; the
	 * UI starts showing the remaining count after 100.
	 */
	public static final int MOVE_TIMEOUT = 500;
	public static final int MOVE_ACTION_NUMBER = 1;

	/**
	 * Pixels moved per tick; both zero means standing still. They are only changed on a
	 * coordinate, to one route step's direction.
	 */
	private int xSpeed, ySpeed;

	private WarehousePart fuelWarehousePart;
	private PixelPosition moveTarget;
	private int moveTimeout;

	/**
	 * Planet cells currently marked as occupied by this vehicle; null for a new vehicle until its
	 * first tick claims the cells at its position.
	 */
	private ArrayList<PlanetCell> occupiesCells;
	public transient PathfinderRoute tempRoute;
	/**
	 * Not saved; hold a copy of the latest route and the position it was requested from.
	 */
	public transient PixelPosition tempRouteStartPosition;

	public Vehicle(EvdeDexType type, int playerColor) {
		super(type, playerColor);
		Constants.VehiclesData vehiclesData = Constants.getVehiclesData(getType());
		fuelWarehousePart = new WarehousePart(this, RawMaterial.FUEL, true, vehiclesData.maximumFuel);
		moveTarget = null;
	}

	/**
	 * Minden időegységben mi történjen.
	 */
	@Override
	public void perform(Planet planet) {
		super.perform(planet);
		if (isParkedOnCoordinate()) {
			updateActivityStateToOnlyActive(fuelWarehousePart.perform(planet.getAvailableResources()));
		}
		// First tick of a freshly built vehicle: create the list and claim the cells it stands on.
		if (occupiesCells == null) {
			occupiesCells = new ArrayList<>();
			updateOccupiesCells(planet, null);
		}
		PathfinderRoutePoint nextRoutePoint = null; 
		// A vehicle with no speed and no target does nothing further, so stays in its cells.
		if (xSpeed != 0 || ySpeed != 0 || moveTarget != null) {
			if (getPositionNoClone().inOnCoordinate()) {
				// Cells are released before planning and claimed again below, at the position
				// after this tick's movement.
				removeOccupiedBy(planet);
				if (canMove()) {
					// The route is requested anew at every coordinate, so it follows changes in
					// the owner's map and in the target; only its first point is used.
					if (!getPositionNoClone().equals(moveTarget) && moveTarget != null) {
						FOWPlanetCellMatrix fowPlanetCellMatrix;
						fowPlanetCellMatrix = planet.getFOWPlanetCellMatrix(this.getPlayerColor());
						// Útvonal kérése az útkeresőtől
						PathfinderRoute route = planet.getPathfinder().findRouteBetweenFromAndTo(fowPlanetCellMatrix, getPositionNoClone().toCoordinatePosition(), moveTarget.toCoordinatePosition());
						tempRoute = new PathfinderRoute();
						tempRoute.addAll(route);
						tempRouteStartPosition = this.getPosition();
						nextRoutePoint = route.poll();
					}
					else {
						// Already at the target, so the move is finished.
						moveTarget = null;
						tempRoute = null;
					}
				}
				xSpeed = 0;
				ySpeed = 0;
				
				if (nextRoutePoint != null) {
					// A route step exists, so the timeout restarts even if the step turns out to
					// be blocked; a blocked vehicle therefore waits without timing out.
					moveTimeout = 0;
					PixelArea pixArea = this.getPixelArea();
					pixArea.translate(nextRoutePoint.direction.getXSpeed(), nextRoutePoint.direction.getYSpeed());
					if (isCellFree(planet, pixArea)) {
						xSpeed = nextRoutePoint.direction.getXSpeed();
						ySpeed = nextRoutePoint.direction.getYSpeed();
						// Fuel is charged once per coordinate step actually taken.
						fuelWarehousePart.performOneProduction(-getFuelConsumption());
					}
				} else {
					// Counts ticks with no route step, including when canMove is false; the old
					// value is compared, so stop happens on the tick where it was already 501.
					// stop clears the target, after which the vehicle stays idle.
					if (moveTimeout++ > MOVE_TIMEOUT) {
						stop();
					}
				}
			}
			getPositionNoClone().x += xSpeed;
			getPositionNoClone().y += ySpeed;
			if (occupiesCells.size() == 0) {
				updateOccupiesCells(planet, nextRoutePoint);
			}
		}
	}
	
	@Override
	public void setOccupiesCells(ArrayList<PlanetCell> occupiesCells) {
		this.occupiesCells = occupiesCells;
	}
	
	/** Ha nem mozoghat akkor nem is mozog. */
	public boolean canMove() {
		// With the default consumption of 1, any fuel left lets the vehicle move.
		return fuelWarehousePart.getContent() >= getFuelConsumption();
	}

	public void stop() {
		setMoveTarget(null);
	}

	public int getFuelConsumption() {
		return 1;
	}

	@Override
	public int getCanSeeDistance() {
		return Constants.VEHICLE_CAN_SEE_DISTANCE;
	}

	private void updateOccupiesCells(Planet planet, PathfinderRoutePoint nextRoutePoint) {
		Set<CoordinatePosition> coordinates = getPixelArea().toCoordinates();

		// A pixel area must cover at least one coordinate; anything else aborts with an exception.
		if (coordinates.size() == 0) {
			throw new RuntimeException("Internal error");
		}
		for (CoordinatePosition coordinate : coordinates) {
			PlanetCell planetCell = planet.getPlanetCell(coordinate);
			// An existing occupant is reported in a log message and then overwritten.
			if (planetCell.getOccupiedByObject() != null) {
				Util.printMessageWithSourceLine("planetCell.occupiedByObject != null "+planetCell.getOccupiedByObject());
			}
			planetCell.setOccupiedByObject(this);
			// Each claimed cell records the vehicle's current speed.
			planetCell.movingX = xSpeed;
			planetCell.movingY = ySpeed;
			occupiesCells.add(planetCell);
		}
	}
	
	private boolean isCellFree(Planet planet, PixelArea pixArea) {
		Set<CoordinatePosition> coordinates = pixArea.toCoordinates();

		if (coordinates.size() == 0) {
			throw new RuntimeException("Internal error");
		}
		for (CoordinatePosition coordinate : coordinates) {
			FOWPlanetCell planetCell = planet.getFOWPlanetCell(this.getPlayerColor(), coordinate);
			// A cell missing from the owner's fog-of-war map counts as free; only a known occupant
			// blocks the step.
			if (planetCell != null && planetCell.getOccupiedByObject() != null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void removeOccupiedBy(Planet planet) {
		for (PlanetCell planetCell : occupiesCells) {
			// Only cells still held by this vehicle are cleared; a cell taken over by another
			// object is logged and left to it.
			if (planetCell.getOccupiedByObject() == this) {
				planetCell.setOccupiedByObject(null);
			} else {
				Util.printMessageWithSourceLine("planetCell.occupiedByObject != this");
			}
			planetCell.movingX = 0;
			planetCell.movingY = 0;
		}
		occupiesCells.clear();
	}

	/**
	 * Átadja azokat az adatokat, amelyeket a felhasználói felület számára meg szeretnénk jeleníteni. Ezeket csak
	 * akkor kérj be ha szükséged is van rájuk.
	 */
	@Override
	public void showInUI(ShowInUIObject showInUIObject) {
		super.showInUI(showInUIObject);
		fuelWarehousePart.showInUI(showInUIObject.fuel);
		showInUIObject.actionButtons[MOVE_ACTION_NUMBER].title = 
				"Move" + (canMove() ? moveTimeout > 100 ? " (Timeout in " + (MOVE_TIMEOUT - moveTimeout) + ")" : "" : " (Missing fuel)");
		showInUIObject.actionButtons[MOVE_ACTION_NUMBER].type = ClickObject.ActionButtonType.MOVE;
		showInUIObject.actionButtons[MOVE_ACTION_NUMBER].pressed = moveTarget != null;
		// With no target the button acts as a selector for picking one; with a target it shows as
		// pressed.
		showInUIObject.actionButtons[MOVE_ACTION_NUMBER].selectButton = moveTarget == null;
		showInUIObject.actionButtons[MOVE_ACTION_NUMBER].enabled = fuelWarehousePart.getContent() > 0;
	}

	/**
	 * Minden esetleges kattintást továbbkell adja. Pl ha üzemanya tartály ment a kattintás hozzá.
	 */
	@Override
	public void clickOn(ClickObject clickObject) {
		switch (clickObject.clickType) {
		case ACTION_BUTTON:
			if (clickObject.actionButtonType == ClickObject.ActionButtonType.MOVE) {
				// Pressing the move button drops the current target.
				stop();
				clickObject.clickType = ClickObject.ClickType.CONSUMED;
			}
			break;
		case SET_FUEL:
			fuelWarehousePart.clickOn(clickObject);
			break;
		case OBJECT_SELECTED:
			if (clickObject.actionButtonType == ClickObject.ActionButtonType.MOVE) {
				// A clicked object supplies its position as the target; otherwise the clicked
				// coordinate is converted to a pixel position.
				if (clickObject.selectedObject != null) {
					setMoveTarget(clickObject.selectedObject.getPosition());
				} else {
					setMoveTarget(clickObject.coordinatePosition.toPixelPosition());
				}
				clickObject.clickType = ClickObject.ClickType.CONSUMED;
			}
			break;
		}
	}
	
	@Override
	public boolean isParkedOnCoordinate() {
		return getPositionNoClone().inOnCoordinate() && 
				xSpeed == 0 && ySpeed == 0;
	}

	@Override
	public ClickObject.ActionButtonType getRightClickActionButtonType(VisibleObject target) {
		return ClickObject.ActionButtonType.MOVE;
	}
	
	/**
	 * Beolvassa a mentésből az adatokat, a mentés sorrendjében.
	 */
	@Override
	public void loadFrom(StringUtil.Fields fields, int version, Planet planet) {
		super.loadFrom(fields, version, planet);
		xSpeed = fields.readInt();
		ySpeed = fields.readInt();
		int moveTargetX = fields.readInt();
		int moveTargetY = fields.readInt();
		// Both values -1 mean no target, as written by saveTo.
		if (moveTargetX == -1 && moveTargetY == -1) {
			moveTarget = null;
		} else {
			moveTarget = new PixelPosition(moveTargetX, moveTargetY);
		}
		// Only saves of version 4 or newer contain moveTimeout; older ones leave it unchanged.
		if (version >= 4) {
			moveTimeout = fields.readInt();
		}
		fuelWarehousePart.loadFrom(fields, version, planet);
		int numberOfOccupiedCells = fields.readInt();
		this.occupiesCells = new ArrayList<PlanetCell>();
		for (int i=0; i<numberOfOccupiedCells; i++) {
			int id = fields.readInt();
			// Occupied cells are stored by id and looked up on the planet again when loading.
			occupiesCells.add((PlanetCell) planet.getVisibleObjectWithIdNotNull(id));
		}
	}

	/**
	 * Elmenti az adatokat, a beolvasás sorrendjében.
	 */
	@Override
	public void saveTo(StringBuilder stringBuilder) {
		super.saveTo(stringBuilder);
		StringUtil.appendedField(stringBuilder, xSpeed);
		StringUtil.appendedField(stringBuilder, ySpeed);
		if (moveTarget == null) {
			StringUtil.appendedField(stringBuilder, -1);
			StringUtil.appendedField(stringBuilder, -1);
		} else {
			StringUtil.appendedField(stringBuilder, moveTarget.x);
			StringUtil.appendedField(stringBuilder, moveTarget.y);
		}
		StringUtil.appendedField(stringBuilder, moveTimeout);
		fuelWarehousePart.saveTo(stringBuilder);
		// Count first, then one id per cell, so loadFrom knows how many ids to read.
		StringUtil.appendedField(stringBuilder, occupiesCells.size());
		for (PlanetCell cell : occupiesCells) {
			StringUtil.appendedField(stringBuilder, cell.getId());
		}
	}

	//---<Gettes-setterek>---------------------------------------------------------------------------------------------

	public PixelPosition getMoveTarget() {
		return moveTarget;
	}

	public void setMoveTarget(PixelPosition target) {
		// Clearing an existing target also drops the route. The stop call re-enters here with
		// moveTarget already null and takes the else branch, so moveTimeout is also reset to 0.
		if (moveTarget != null && target == null) {
			moveTarget = null;
			tempRoute = null;
			stop();
		} else {
			// Any new target, or null when none was set, restarts the timeout.
			moveTarget = target;
			moveTimeout = 0;
		}
	}

	public WarehousePart getFuelWarehouse() {
		return fuelWarehousePart;
	}
}
