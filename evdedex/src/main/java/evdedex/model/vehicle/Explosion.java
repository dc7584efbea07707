/*
 * Models a short-lived blast. On its first tick it damages objects in the 3x3 block of cells
 * around its own cell, but only those within EXPLOSION_DISTANCE pixels of its position. After that
 * it only counts down its lifetime until isDead reports true. The countdown is saved and loaded,
 * so a blast saved before its first tick still deals its damage after loading.
 */
package evdedex.model.vehicle;

import static arcommon.StringUtil.appendedField;

import arcommon.StringUtil.Fields;

import java.util.HashSet;
import java.util.Set;

import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.PixelPosition;
import evdedex.model.core.Planet;
import evdedex.model.core.PlanetCell;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.DestroyableObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ClickObject.ActionButtonType;

public class Explosion extends ActiveObject {
	// fields ////////////////////////////////////////////////////////////////
	private int timeToLive        = Constants.EXPLOSION_TIME_TO_LIVE;

	// constructor ///////////////////////////////////////////////////////////
	public Explosion(int playerColor) {
		super(EvdeDexType.EXPLOSION, playerColor);
	}


	// model /////////////////////////////////////////////////////////////////
	public boolean isDead() {
		return timeToLive < 0;
	}

	public void perform(Planet planet) {
		super.perform(planet);
		// Damage is dealt only while the counter still holds its start value, which is true on the
		// first perform call alone.
		if(timeToLive == Constants.EXPLOSION_TIME_TO_LIVE) {
			PixelPosition pixelPosition             = getPosition();
			CoordinatePosition coordinatePosition   = getPosition().toCoordinatePosition();
			// An object occupying several of the nine cells is found more than once, and the set
			// ensures it is damaged only once. Objects that are not DestroyableObject are still
			// added but take no damage.
			Set<ActiveObject> hitObjects            = new HashSet<ActiveObject>();
			for(int x = coordinatePosition.x - 1; x < coordinatePosition.x + 2; x++)
				for(int y = coordinatePosition.y - 1; y < coordinatePosition.y + 2; y++) {
					// Cells off the planet come back as null and are skipped, so a blast at the
					// edge checks fewer cells.
					PlanetCell planetCell = planet.getPlanetCell(x, y);
					if(planetCell != null) {
						if(planetCell.getOccupiedByObject() != null) {
							// Distance is measured in pixels from the blast to the occupant, so
							// standing in a neighbouring cell is not enough to be hit.
							if(pixelPosition.distance(planetCell.getOccupiedByObject().getPosition()) < Constants.EXPLOSION_DISTANCE)
								if(hitObjects.add(planetCell.getOccupiedByObject()) && planetCell.getOccupiedByObject() instanceof DestroyableObject)
									((DestroyableObject)planetCell.getOccupiedByObject()).hit(Constants.EXPLOSION_DAMAGE);
						}
					}
				}
		}
		timeToLive--;
	}


	// save and load /////////////////////////////////////////////////////////
	public void loadFrom(Fields fields, int version, Planet planet) {
		super.loadFrom(fields, version, planet);
		timeToLive = fields.readInt();
	}

	public void saveTo(StringBuilder text) {
		super.saveTo(text);
		appendedField(text, timeToLive);
	}

	
	// click on //////////////////////////////////////////////////////////////
	public void clickOn(ClickObject clickObject) {
		// Explosions are not selectable, so click handling, parking queries and right-click
		// actions throw here.
		throw new RuntimeException("Internal error");
	}


	// other ////////////////////////////////////////////////////////////////
	public boolean       isSelectable()                                       { return false; }
	public boolean       isParkedOnCoordinate()                               { throw new RuntimeException("Internal error"); }
	public WarehousePart getWarehousePart()                                   { return null; }
	public ActionButtonType getRightClickActionButtonType(VisibleObject clickedObject) { throw new RuntimeException("Internal error"); }
}
