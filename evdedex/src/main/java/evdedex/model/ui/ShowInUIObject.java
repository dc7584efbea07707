/*
 * Holds the texts, two warehouse-part views and a fixed array of action buttons that the UI shows
 * for a selection. The constructor allocates every nested object before calling clear, because
 * clear resets them in place and would fail on nulls. Callers reuse an instance by calling clear
 * and then filling the fields again.
 */
package evdedex.model.ui;

import evdedex.model.core.Constants;
import evdedex.model.core.EvdeDexType;

/**
 * This is a very specific object only for the EvdeDexUI (graphical user interface).
 */
public class ShowInUIObject {

	/**
	 * An inner (non-static) class, so each button is created through an enclosing ShowInUIObject,
	 * as the constructor does.
	 */
	public class ActionButton {
		
		public String title;
		public ClickObject.ActionButtonType type;
		// Selected Action Button
		public boolean pressed;
		public boolean enabled;
		public boolean selectButton;
		public String warningText;
		public boolean showLocked;
		public boolean locked;
		public EvdeDexType[] selectTypes;
		public EvdeDexType selectedType;
		public boolean selectTypeEnabled;
		
		/**
		 * Resets only the fields listed here; type, warningText and selectedType keep their
		 * earlier values.
		 */
		public void clear() {
			
			title = null;
			pressed = false;
			enabled = true;
			selectButton = false;
			showLocked = false;
			locked = false;
			selectTypes = null;
			selectTypeEnabled = true;
		}

		@Override
		public String toString() {

			return "\"" + title + "\" " + type + " pressed: " + pressed + " enabled: " + enabled + 
					" selectButton: " + selectButton + " showLocked:" + showLocked + " locked: " + 
					locked + " selectTypeEnabled: " + selectTypeEnabled;
		}
	}
	
	public String name;
	public int playerColor;
	public String damage;
	public String status;
	public String coordinateInfo;
	public String undergroundInfo;
	public String debug;
	public ShowInUIWarehousePartObject content;
	public ShowInUIWarehousePartObject fuel;
	/**
	 * The array length is fixed by the constant, and each slot is filled once in the constructor.
	 */
	public ActionButton[] actionButtons = new ActionButton[Constants.NUMBER_OF_ACTION_BUTTONS];
	
	public ShowInUIObject() {
		
		content = new ShowInUIWarehousePartObject();
		fuel = new ShowInUIWarehousePartObject();
		for (int i = 0; i < actionButtons.length; i++){
			actionButtons[i] = new ActionButton();
		}
		clear();
	}

	public void clear() {
		
		content.clear();
		fuel.clear();
		name = "";
		damage = "";
		status = "";
		coordinateInfo = "";
		undergroundInfo = "";
		debug = "";
		for (ActionButton actionButton : actionButtons) {
			actionButton.clear();
		}
	}

	/**
	 * Only the names are combined, e.g. "Miner" merged with "Truck" gives "Miner, Truck"; every
	 * other field keeps this object's values.
	 */
	public void merge(ShowInUIObject showInUIObject) {

		name += ", " + showInUIObject.name;
	}
	
	
}
