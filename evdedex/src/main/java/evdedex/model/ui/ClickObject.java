/*
 * Converts one UI selection to a comma-split field list and back, so the selection can be stored
 * and later restored against a Planet. toLoadString writes ten fields in a fixed order and
 * loadFromString reads them back in the same order; changing one method without the other shifts
 * every later field. Nullable enums and the position are stored as -1 when unset, and enums are
 * stored by ordinal, so reordering an enum changes the meaning of saved strings. The object
 * reference itself is not stored, only its id, which is looked up on the planet when loading.
 */
package evdedex.model.ui;

import arcommon.StringUtil;

import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.Planet;
import evdedex.model.core.EvdeDexType;
import evdedex.model.toplevel.VisibleObject;

/**
 * A ClickObject contains the selection of the UI (user interface).
 */
public class ClickObject {

	public enum ClickType {
		ACTION_BUTTON, OBJECT_SELECTED, TYPE_SELECTED, ACTIVE_LOCKED, SET_CONTENT, SET_FUEL, CONSUMED 
	}
	
	public enum ActionButtonType {
		DISASSEMBLE, DESTROY, CONSTRUCT, START, STOP, MOVE, PLACE, PICK_UP, SHOOT, START_EXAMINER, STOP_EXAMINER
	}
	
	public ClickType clickType;
	public ActionButtonType actionButtonType;
	public VisibleObject selectedObject;
	
	// written instead of the selected object's id when no selected object is set
	public int selectedObjectId = -1;
	
	public CoordinatePosition coordinatePosition;
	public EvdeDexType evdeDexType;
	public boolean activeLocked;
	
	public enum WarehouseClickType {
		NOTHING_C, SET_MINIMUM, SET_TARGET, SET_MAXIMUM, SET_SEARCH_TARGET, SET_LEVEL 
	}
	
	public WarehouseClickType warehousePartType;
	public int warehousePartNewValue;
	public boolean warehousePartNewSearchTarget;

	public ClickObject() {
	}

	/**
	 * Assumes the string came from toLoadString. A negative enum index or a -1 position leaves
	 * that field as it was, which is null on a fresh instance.
	 */
	public void loadFromString(String string, Planet planet) {
		
		StringUtil.Fields fields = StringUtil.splitStringAtCommaAsFields(string);
		// The ordinal indexes values() directly, so a number outside the enum's range throws an
		// ArrayIndexOutOfBoundsException.
		clickType = ClickType.values()[fields.readInt()];
		int actionButtonTypeIndex = fields.readInt();
		if (actionButtonTypeIndex >= 0) {
			actionButtonType = ActionButtonType.values()[actionButtonTypeIndex];
		}
		// the stored id may not be set or the object may no longer be found
		selectedObjectId = fields.readInt();
		// The id is kept even when no object is found, so saving again writes the same id rather
		// than -1.
		selectedObject = planet.getVisibleObjectWithIdNullAllowed(selectedObjectId);
		int x = fields.readInt();
		int y = fields.readInt();
		// A position is restored only when neither value is -1, matching the -1 pair written for a
		// null position.
		if (x != -1 && y != -1) {
			coordinatePosition = new CoordinatePosition(x, y);
		}
		int evdeDexTypeIndex = fields.readInt();
		if (evdeDexTypeIndex >= 0) {
			evdeDexType = EvdeDexType.values()[evdeDexTypeIndex];
		}
		activeLocked = fields.readBoolean();
		int warehousePartTypeInt = fields.readInt();
		if (warehousePartTypeInt >= 0) {
			warehousePartType = WarehouseClickType.values()[warehousePartTypeInt];
		}
		warehousePartNewValue = fields.readInt();
		warehousePartNewSearchTarget = fields.readBoolean();
	}

	public String toLoadString() {
			
		StringBuilder stringBuilder = new StringBuilder();
		StringUtil.appendedField(stringBuilder, clickType.ordinal());
		StringUtil.appendedField(stringBuilder, actionButtonType == null ? -1 : actionButtonType.ordinal());
		// When the object could not be resolved on load, this falls back to the remembered id so
		// it survives a load/save round trip.
		StringUtil.appendedField(stringBuilder, selectedObject == null ? selectedObjectId : selectedObject.getId());
		StringUtil.appendedField(stringBuilder, coordinatePosition == null ? -1 : coordinatePosition.x);
		StringUtil.appendedField(stringBuilder, coordinatePosition == null ? -1 : coordinatePosition.y);
		StringUtil.appendedField(stringBuilder, evdeDexType == null ? -1 : evdeDexType.ordinal());
		StringUtil.appendedField(stringBuilder, activeLocked);
		StringUtil.appendedField(stringBuilder, warehousePartType == null ? -1 : warehousePartType.ordinal());
		StringUtil.appendedField(stringBuilder, warehousePartNewValue);
		StringUtil.appendedField(stringBuilder, warehousePartNewSearchTarget);
		return stringBuilder.toString();
	}
}
