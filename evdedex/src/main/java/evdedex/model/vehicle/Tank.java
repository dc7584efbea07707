/*
 * An armed vehicle that takes a target by selection, drives toward it until in range, and fires
 * Shot objects at it once armed and stocked with ammunition. The shoot flag requests a shot.
 * shootLocked renews that request every tick so the tank keeps firing, while an unlocked request
 * is used up by one shot. Ammunition is kept in a WarehousePart that is refilled from the planet's
 * resources while parked. Each perform call advances arming, drops dead or vanished targets, and
 * then either fires or moves.
 */
package evdedex.model.vehicle;

import static arcommon.StringUtil.appendedField;
import static evdedex.model.core.Constants.getVehiclesData;

import arcommon.StringUtil.Fields;
import arcommon.Util;

import evdedex.model.core.Constants;
import evdedex.model.core.Constants.VehiclesData;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.PixelPosition;
import evdedex.model.core.Planet;
import evdedex.model.core.PlanetCell;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ClickObject.ActionButtonType;
import evdedex.model.ui.ClickObject.ClickType;
import evdedex.model.ui.ShowInUIObject;

public class Tank extends Vehicle {
	// constants ////////////////////////////////////////////////////////////
	public final static int SHOT_ACTION_NUMBER = 2;
	
	// fields ///////////////////////////////////////////////////////////////
	private VisibleObject target;
	/**
	 * Ammunition store, sized from the TINY_TANK vehicle data.
	 */
	private WarehousePart shot;
	/**
	 * Ticks since the last shot, capped at TANK_ARM_TIME; a shot needs the full value.
	 */
	private int armTime;
	private boolean shoot;
	private boolean shootLocked;
	
	// constructor //////////////////////////////////////////////////////////
	public Tank(int playerColor) {
		super(EvdeDexType.TINY_TANK, playerColor);
		VehiclesData vehiclesData = getVehiclesData(EvdeDexType.TINY_TANK);
		shot                      = new WarehousePart(this, RawMaterial.AMMUNITION, false,vehiclesData.maximumContent);
	}
	
	
	// ui ///////////////////////////////////////////////////////////////////
	public void showInUI(ShowInUIObject toShowInUIObject) {
		super.showInUI(toShowInUIObject);
		shot.showInUI(toShowInUIObject.content);
		if(target != null)
			toShowInUIObject.status = toShowInUIObject.status+"Target: "+target.getPosition().toString();
		String status = "";
		if(shot.isEmpty())
			status = " (Missing ammunition)";
		else if(armTime < Constants.TANK_ARM_TIME)
			status = " (Arming: "+(armTime*100/Constants.TANK_ARM_TIME)+"%)";
		toShowInUIObject.actionButtons[SHOT_ACTION_NUMBER].title         = "Fire" + status;
		toShowInUIObject.actionButtons[SHOT_ACTION_NUMBER].type          = ActionButtonType.SHOOT;
		toShowInUIObject.actionButtons[SHOT_ACTION_NUMBER].selectButton  = ! shoot;
		toShowInUIObject.actionButtons[SHOT_ACTION_NUMBER].pressed       = shoot;
		toShowInUIObject.actionButtons[SHOT_ACTION_NUMBER].enabled       = ! shot.isEmpty();
		toShowInUIObject.actionButtons[SHOT_ACTION_NUMBER].showLocked    = true;
		toShowInUIObject.actionButtons[SHOT_ACTION_NUMBER].locked        = shootLocked;
	}

	public void clickOn(ClickObject clickObject) {
		// A move order drops the target and both fire flags before the superclass handles the
		// click.
		if(clickObject.actionButtonType == ActionButtonType.MOVE) {
			target                                                       = null;
			shoot                                                        = false;
			shootLocked                                                  = false;
		}
		super.clickOn(clickObject);
		switch(clickObject.clickType) {
			case SET_CONTENT:
				shot.clickOn(clickObject);
				break;
			case ACTION_BUTTON:
				if(clickObject.actionButtonType == ActionButtonType.SHOOT) {
					stop();
					clickObject.clickType                                = ClickType.CONSUMED;
				}
				break;
			case OBJECT_SELECTED:
				// Any selected object becomes the target, and fire is locked on.
				target                                                   = clickObject.selectedObject;
				shoot                                                    = true;
				shootLocked                                              = true;
				clickObject.clickType                                    = ClickType.CONSUMED;
				break;
			case ACTIVE_LOCKED:
				// The lock toggle on the fire button sets only shootLocked; shoot follows on the
				// next perform.
				if(clickObject.actionButtonType == ActionButtonType.SHOOT) {
					shootLocked                                          = clickObject.activeLocked;
					clickObject.clickType                                = ClickType.CONSUMED;
				}
				break;
		}
	}
	
	
	// model ////////////////////////////////////////////////////////////////
	public void stop() {
		// Clears the target and both fire flags, so code that wants to keep attacking must save
		// them first and restore them afterwards.
		super.stop();
		target     = null;
		shootLocked= false;
		shoot      = false;
	}

	public void perform(Planet planet) {
		super.perform(planet);
		if(isParkedOnCoordinate())
			updateActivityStateToOnlyActive(shot.perform(planet.getAvailableResources()));
		if(armTime < Constants.TANK_ARM_TIME)
			armTime++;
		if(target != null && target.isDead())
			stop();
		// Planet cells are never checked for visibility. Any other target is dropped once the
		// player's fog-of-war view of its cell is not visible.
		if(   target != null
		   && ! (target instanceof PlanetCell)) {
			CoordinatePosition coordinatePosition  = target.getPosition().toCoordinatePosition();
			FOWPlanetCell fowPlanetCell            = planet.getFOWPlanetCell(getPlayerColor(), coordinatePosition.x, coordinatePosition.y);
			if(fowPlanetCell == null)
				Util.printMessageWithSourceLine("fowPlanetCell == null  " + this);
			if(   fowPlanetCell != null
			   && ! fowPlanetCell.isVisible()) {
				// With no move in progress, the tank heads for the lost target's last known
				// coordinate; otherwise it only stops.
				if(getMoveTarget() == null) {
					stop();
					setMoveTarget(coordinatePosition.toPixelPosition());
				} else
					stop();
			}
		}
		if(shootLocked)
			shoot               = true;
		if(   target != null
		   && shoot) {
			PixelPosition targetPixelPosition  = target.getPosition();
			// In range, the tank halts. stop() would also end the attack, so target and flags are
			// copied before and restored after.
			if(targetPixelPosition.coordinateDistanceTo(getPositionNoClone()) <= Constants.MAXIMUM_TANK_SHOOTING_DISTANCE) {
				VisibleObject myTarget    = target;
				boolean myShoot           = shoot;
				boolean myShootLocked     = shootLocked;
				stop();
				target                    = myTarget;
				shoot                     = myShoot;
				shootLocked               = myShootLocked;
				if(   armTime >= Constants.TANK_ARM_TIME
				   && ! shot.isEmpty()) {
					armTime               = 0;
					// An unlocked request is used up by this shot, while a locked one stays set.
					shoot                 = shootLocked;
					// Takes one unit of ammunition.
					shot.performOneProduction(-1);
					Shot newShot          = (Shot)planet.createObject(EvdeDexType.SHOT, getPosition(), getPlayerColor());
					newShot.setStart(getPosition());
					// The shot aims at the position read this tick and does not follow the target
					// object afterwards.
					newShot.setTarget(targetPixelPosition);
				}
			} else
				setMoveTarget(targetPixelPosition);
		}
	}
	
	public ActionButtonType getRightClickActionButtonType(VisibleObject clickedObject) {
		// Own objects and fog-of-war cells get the superclass action, other players' objects get
		// SHOOT, and any other type throws.
		if(clickedObject instanceof FOWPlanetCell)
			return super.getRightClickActionButtonType(clickedObject);
		else if(clickedObject instanceof ActiveObject) {
			if(((ActiveObject)clickedObject).getPlayerColor() == getPlayerColor())
				return super.getRightClickActionButtonType(clickedObject);
			else
				return ActionButtonType.SHOOT;
		} else
			throw new RuntimeException("Internal error");
	}


	// save and load ////////////////////////////////////////////////////////
	public void loadFrom(Fields fields, int version, Planet planet) {
		super.loadFrom(fields, version, planet);
		// The target is stored by id, with -1 meaning none.
		target = planet.getVisibleObjectWithIdNotSetAllowed(fields.readInt());
		shot.loadFrom(fields, version, planet);
		// Older saves lack arming time (before version 5) and fire flags (before version 7), which
		// are then left at 0 and false.
		if(version >= 5)
			armTime = fields.readInt();
		if(version >= 7) {
			shoot            = fields.readBoolean();
			shootLocked      = fields.readBoolean();
		}
	}

	public void saveTo(StringBuilder text) {
		super.saveTo(text);
		if(target == null)
			appendedField(text, -1);
		else
			appendedField(text, target.getId());
		shot.saveTo(text);
		appendedField(text, armTime);
		appendedField(text, shoot);
		appendedField(text, shootLocked);
	}

	
	// other ////////////////////////////////////////////////////////////////
	public int           getFuelConsumption()                   { return Constants.TANK_FUEL_CONSUMPTION; }
	public int           getCanSeeDistance()                    { return Constants.TANK_CAN_SEE_DISTANCE; }
	public WarehousePart getWarehousePart()                     { return null; }
	public VisibleObject getTarget()                            { return target; }
	public WarehousePart getShot()                              { return shot; }
	public boolean       getShootLocked()                       { return shootLocked; }
}
