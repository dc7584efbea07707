/*
 * Moves buildings around the planet. The truck drives to a chosen target; standing next to it, it
 * picks up a disassembled building or places its carried building on an empty cell. clickOn
 * records the target, perform drives and acts each tick, and showInUI shows the cargo and any
 * pending order. The target field is kept apart from the superclass move target: the overridden
 * setMoveTarget clears it, so a plain move order cancels a pending pickup or placement, while
 * perform re-aims through super.setMoveTarget. Listeners are told about each pickup and placement.
 */
package evdedex.model.vehicle;

import static arcommon.StringUtil.appendedField;

import arcommon.StringUtil.Fields;

import evdedex.model.building.Building;
import evdedex.model.core.PixelPosition;
import evdedex.model.core.Planet;
import evdedex.model.core.PlanetCell;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.listener.MoveBuildingContentChangedListener;
import evdedex.model.listener.MoveBuildingContentChangedListenerList;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ClickObject.ActionButtonType;
import evdedex.model.ui.ClickObject.ClickType;
import evdedex.model.ui.ShowInUIObject;

public class MoveBuildingTruck extends Vehicle {
	// constants ////////////////////////////////////////////////////////////
	public final static int PICK_UP_PLACE_ACTION_NUMBER = 2;
	/**
	 * Number of consecutive ticks the truck may stand on a coordinate with an unfinished order
	 * before the order is given up.
	 */
	public final static int PICK_UP_PLACE_TIMEOUT       = 500;

	// fields ///////////////////////////////////////////////////////////////
	private PixelPosition target = null;
	/**
	 * Carried building type, or NOTHING when empty. It is saved by enum ordinal, so the order of
	 * the enum is part of the save format.
	 */
	private EvdeDexType buildingUnderTransport;
	/**
	 * Counts ticks spent on a coordinate while an order is pending. It is reset to 0 whenever the
	 * truck is off a coordinate or has no target.
	 */
	private int placePickUpTimeout;
	/**
	 * Transient and not written by saveTo, so a loaded truck starts with no listeners until some
	 * are added again.
	 */
	private transient MoveBuildingContentChangedListenerList moveBuildingContentChangedListenerList;

	// constructor //////////////////////////////////////////////////////////
	public MoveBuildingTruck(int playerColor) {
		super(EvdeDexType.MOVE_BUILDING_TRUCK, playerColor);
		buildingUnderTransport = EvdeDexType.NOTHING;
	}

	
	// ui ///////////////////////////////////////////////////////////////////
	public void showInUI(ShowInUIObject toShowInUIObject) {
		super.showInUI(toShowInUIObject);
		toShowInUIObject.content.showMinimumMaximumTarget  = false;
		if(buildingUnderTransport != EvdeDexType.NOTHING) {
			// The timeout hint appears only after more than 100 ticks; a count of 150 shows
			// "Timeout in 350".
			toShowInUIObject.actionButtons[PICK_UP_PLACE_ACTION_NUMBER].title  = "Place building" +
					(placePickUpTimeout > 100 ? " (Timeout in "+(PICK_UP_PLACE_TIMEOUT-placePickUpTimeout)+")" : "");
			toShowInUIObject.actionButtons[PICK_UP_PLACE_ACTION_NUMBER].type   = ActionButtonType.PLACE;
			toShowInUIObject.content.content                                   = buildingUnderTransport.toString();
		} else {
			toShowInUIObject.actionButtons[PICK_UP_PLACE_ACTION_NUMBER].title  = "Pick up building" +
					(placePickUpTimeout > 100 ? " (Timeout in "+(PICK_UP_PLACE_TIMEOUT-placePickUpTimeout)+")" : "");
			toShowInUIObject.actionButtons[PICK_UP_PLACE_ACTION_NUMBER].type   = ActionButtonType.PICK_UP;
			toShowInUIObject.content.content                                   = "Empty";
		}
		toShowInUIObject.actionButtons[PICK_UP_PLACE_ACTION_NUMBER].pressed    = (target != null);
		// While an order is pending, the place/pick-up button shows as pressed and the move button
		// as unpressed.
		if(target != null) {
			toShowInUIObject.actionButtons[MOVE_ACTION_NUMBER].pressed         = false;
			toShowInUIObject.actionButtons[MOVE_ACTION_NUMBER].selectButton    = true;
		}
		toShowInUIObject.actionButtons[PICK_UP_PLACE_ACTION_NUMBER].selectButton   = (target == null);
	}
	

	// click on /////////////////////////////////////////////////////////////
	public void clickOn(ClickObject clickObject) {
		super.clickOn(clickObject);
		switch(clickObject.clickType) {
			case SET_CONTENT:
				throw new RuntimeException("Internal error");
			case ACTION_BUTTON:
				// Pressing place or pick-up only stops the truck; the target itself comes from the
				// following OBJECT_SELECTED click.
				if(clickObject.actionButtonType == ActionButtonType.PLACE ||
			           clickObject.actionButtonType == ActionButtonType.PICK_UP)
					stop();
				break;
			case OBJECT_SELECTED:
				if(clickObject.actionButtonType == ActionButtonType.PLACE ||
				   clickObject.actionButtonType == ActionButtonType.PICK_UP) {
					// A selected object supplies its own pixel position, while a click on empty
					// ground supplies the pixel position of the clicked coordinate.
					PixelPosition pixelPosition                  = clickObject.selectedObject != null ?
						                                           clickObject.selectedObject.getPosition() :
						                                           clickObject.coordinatePosition.toPixelPosition();
					setMoveTarget(pixelPosition);
					// Must come after setMoveTarget, because the override clears target.
					target                                       = pixelPosition;
					clickObject.clickType                        = ClickType.CONSUMED;
				}
				break;
		}
	}
	
	
	// model ////////////////////////////////////////////////////////////////
	public void setMoveTarget(PixelPosition moveTarget) {
		// Any ordinary move order drops a pending pickup or placement.
		target                = null;
		super.setMoveTarget(moveTarget);
	}

	public void perform(Planet planet) {
		if(target == null)
			placePickUpTimeout               = 0;
		else {
			// Compares references: re-aims through the superclass whenever the move target is not
			// this exact object, so target is not cleared the way the override would clear it.
			if(getMoveTarget() != target)
				super.setMoveTarget(target);

			if(getPosition().inOnCoordinate()) {
				// The post-increment compares the old count, so with a timeout of 500 the order
				// stops on the 502nd consecutive tick on a coordinate.
				if(placePickUpTimeout++ > PICK_UP_PLACE_TIMEOUT) {
					stop();
					super.perform(planet);
					return;
				}
			} else
				placePickUpTimeout           = 0;

			// Acts only when the truck stands on a coordinate at coordinate distance 1 from the
			// target, that is, next to it rather than on it.
			if(   target.coordinateDistanceTo(getPosition()) == 1
		       && getPosition().inOnCoordinate()) {
				// Uses the player's fog-of-war view of the target cell; when that view is null,
				// nothing happens.
				FOWPlanetCell fOWPlanetCell  = planet.getFOWPlanetCell(getPlayerColor(), target.toCoordinatePosition());
				if(buildingUnderTransport != EvdeDexType.NOTHING) {
					// Placing needs the cell to look empty in that view.
					if(   fOWPlanetCell != null
					   && fOWPlanetCell.getOccupiedByObject() == null) {
						planet.createObject(buildingUnderTransport, target.toCoordinatePosition(), getPlayerColor());
						EvdeDexType buildingType = buildingUnderTransport;
						buildingUnderTransport   = EvdeDexType.NOTHING;
						stop();
						// The listener gets the type saved before the cargo was cleared, plus
						// whatever the fog cell now reports as occupant, cast to Building.
						if(moveBuildingContentChangedListenerList != null)
							moveBuildingContentChangedListenerList.fireBuildingPlaced(this, buildingType, (Building)fOWPlanetCell.getOccupiedByObject(), fOWPlanetCell);
					}
				} else {
					if(fOWPlanetCell != null) {
						Building building                    = null;
						// A building on the surface takes precedence over one underground.
						if(   fOWPlanetCell.getOccupiedByObject() != null
						   && fOWPlanetCell.getOccupiedByObject() instanceof Building)
							building                         = (Building)fOWPlanetCell.getOccupiedByObject();
						if(   building == null
						   && fOWPlanetCell.getUnderground() != null
						   && fOWPlanetCell.getUnderground() instanceof Building)
							building                         = (Building)fOWPlanetCell.getUnderground();
						// Only a disassembled building can be picked up; otherwise the truck keeps
						// waiting until the timeout ends the order.
						if(   building != null
						   && building.isDisassembled()) {
							building.pickUp();
							buildingUnderTransport           = building.getType();
							stop();
							if(moveBuildingContentChangedListenerList != null)
								moveBuildingContentChangedListenerList.fireBuildingPickedUp(this, buildingUnderTransport, fOWPlanetCell);
						}
					}
				}
			}
		}
		super.perform(planet);
	}


	// save and load ////////////////////////////////////////////////////////
	public void loadFrom(Fields fields, int version, Planet planet) {
		super.loadFrom(fields, version, planet);
        // Reads fields in the order saveTo writes them: cargo ordinal, target x and y (-1,-1
        // meaning none), then the timeout.
        buildingUnderTransport   = EvdeDexType.values()[fields.readInt()];
		int x                    = fields.readInt();
		int y                    = fields.readInt();
		if(x == -1 && y == -1)
			target               = null;
		else
			target               = new PixelPosition(x, y);
		// Saves before version 4 have no timeout, so it stays at 0.
		if(version >= 4)
			placePickUpTimeout   = fields.readInt();
	}

	public void saveTo(StringBuilder text) {
		super.saveTo(text);
		appendedField(text, buildingUnderTransport.ordinal());
		if(target != null) {
			appendedField(text, target.x);
			appendedField(text, target.y);
		} else {
			appendedField(text, -1);
			appendedField(text, -1);
		}
		appendedField(text, placePickUpTimeout);
	}

	
	// other ////////////////////////////////////////////////////////////////
	public boolean setBuilding(EvdeDexType buildingType) {
		// Loads cargo directly only when the truck is empty and returns false otherwise; the
		// pickup event it fires carries no cell.
		if(buildingUnderTransport == EvdeDexType.NOTHING) {
			buildingUnderTransport               = buildingType;
			if(moveBuildingContentChangedListenerList != null)
				moveBuildingContentChangedListenerList.fireBuildingPickedUp(this, buildingType, null);
			return true;
		}
		return false;
	}
	
	public WarehousePart getWarehousePart()         { return null; }
	public PixelPosition getTarget()                { return target; }

	public ActionButtonType getRightClickActionButtonType(VisibleObject clickedObject) {
		// A loaded truck offers PLACE for any right-click target. An empty one offers PICK_UP only
		// for a Building that is not first matched as a PlanetCell.
		if(buildingUnderTransport == EvdeDexType.NOTHING) {
			if(clickedObject instanceof PlanetCell)
				return super.getRightClickActionButtonType(clickedObject);
			else if(clickedObject instanceof Building)
				return ActionButtonType.PICK_UP;
			else
				return super.getRightClickActionButtonType(clickedObject);
		} else
			return ActionButtonType.PLACE;
	}

	/**
	 * Also ends any pending order, which is why a finished pickup or placement calls it.
	 */
	public void stop() {
		super.stop();
		target = null;
	}

	public void addMoveBuildingContentChangedListener(MoveBuildingContentChangedListener toAddListener) {
		if(moveBuildingContentChangedListenerList == null)
			moveBuildingContentChangedListenerList = new MoveBuildingContentChangedListenerList();
		moveBuildingContentChangedListenerList.add(toAddListener);
	}

	public void removeMoveBuildingContentChangedListener(MoveBuildingContentChangedListener toRemoveListener) {
		if(moveBuildingContentChangedListenerList == null)
			return;
		moveBuildingContentChangedListenerList.remove(toRemoveListener);
	}
}
