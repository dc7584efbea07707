/*
 * Holds a frozen copy of an ActiveObject as last seen: its type, player color, pixel position and
 * footprint in coordinates. FOWPlanetCell creates it when a cell leaves view, marks it dead when
 * replacing it, and saves it with saveToSpecial; the loading constructor reads the same fields
 * back, so the two orders must match.
 */
package evdedex.model.fogofwar;

import arcommon.StringUtil;

import evdedex.model.core.PixelPosition;
import evdedex.model.core.Planet;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;

public class GhostUnit extends ActiveObject {
	private FOWPlanetCell planetCell;
	private boolean dead;
	private int coordinateWidth;
	private int coordinateHeight;

	public GhostUnit(FOWPlanetCell planetCell, EvdeDexType type, int playerColor, PixelPosition pixelPosition, int coordinateWidth, int coordinateHeight) {
		super(type, playerColor);
		this.planetCell = planetCell;
		this.setPosition(pixelPosition.x, pixelPosition.y);
		this.coordinateWidth = coordinateWidth;
		this.coordinateHeight = coordinateHeight;
		dead = false;
	}

	public GhostUnit(FOWPlanetCell planetCell, int objectTypeAtSave, StringUtil.Fields f, int loadedVersion, Planet planet) {
		// Reads the fields in saveToSpecial order, except the type ordinal, which the caller has
		// already read to test for -1 and passes in; the next int is the player color.
		super(EvdeDexType.values()[objectTypeAtSave], f.readInt());
		this.planetCell = planetCell;
		int x = f.readInt();
		int y = f.readInt();
		setPosition(x, y);
		// Saves before version 16 have no footprint, so it defaults to one cell by one cell.
		if (loadedVersion < 16) {
			coordinateWidth = 1;
			coordinateHeight = 1;
		} else {
			coordinateWidth = f.readInt();
			coordinateHeight = f.readInt();
		}
		dead = false;
	}

	public void saveToSpecial(StringBuilder sb) {
		// The stored ordinal depends on EvdeDexType's declaration order, since loading indexes
		// values() with it.
		StringUtil.appendedField(sb, getType().ordinal());
		StringUtil.appendedField(sb, getPlayerColor());
		PixelPosition pixelPosition=getPosition();
		StringUtil.appendedField (sb, pixelPosition.x);
		StringUtil.appendedField (sb, pixelPosition.y);
		StringUtil.appendedField (sb, coordinateWidth);
		StringUtil.appendedField (sb, coordinateHeight);
	}

	@Override
	public WarehousePart getWarehousePart() {
		return null;
	}

	@Override
	public ClickObject.ActionButtonType getRightClickActionButtonType(VisibleObject clickedObject) {
		return null;
	}

	@Override
	public void showInUI(ShowInUIObject showInUIObject) {
		super.showInUI(showInUIObject);
		showInUIObject.content = null;
		showInUIObject.fuel = null;
		// Underground info comes from the owning FOWPlanetCell, so selecting a ghost still reports
		// what is known of that cell's underground.
		planetCell.showUndergroundInUI(showInUIObject);
	}

	@Override
	public void clickOn(ClickObject clickObject) {
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	public void setDead() {
		this.dead = true;
	}

	@Override
	public boolean isParkedOnCoordinate() {
		return false;
	}
	
	@Override
	public int getCoordinateWidth() {
		return coordinateWidth;
	}
	
	@Override
	public int getCoordinateHeight() {
		return coordinateHeight;
	}

}
