/*
 * A vehicle that carries one raw material in a WarehousePart. The part's capacity comes from the
 * vehicle data of that material's transport type. While parked, the truck exchanges the material
 * with the planet's available resources each tick and sets its activity state from the result.
 * SET_CONTENT clicks and UI display are forwarded to the same part.
 */
package evdedex.model.vehicle;

import static evdedex.model.core.Constants.getVehiclesData;

import arcommon.StringUtil.Fields;

import evdedex.model.core.Constants.VehiclesData;
import evdedex.model.core.Planet;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.WarehousePart;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;

public class Truck extends Vehicle {
	// fields //////////////////////////////////////////////////////////////////
	private WarehousePart  content;

	// constructor /////////////////////////////////////////////////////////////
	public Truck(RawMaterial rawMaterial, int playerColor) {
		super(rawMaterial.toTransportType(), playerColor);
		VehiclesData vehiclesData = getVehiclesData(getType());
		content                   = new WarehousePart(this, rawMaterial, false, vehiclesData.maximumContent);
	}


	// ui ///////////////////////////////////////////////////////////////////
	public void showInUI(ShowInUIObject toShowInUIObject) {
		super.showInUI(toShowInUIObject);
		content.showInUI(toShowInUIObject.content);
	}
	

	// click on /////////////////////////////////////////////////////////////
	public void clickOn(ClickObject clickObject) {
		super.clickOn(clickObject);
		switch(clickObject.clickType) {
			case SET_CONTENT:
				content.clickOn(clickObject);
				break;
		}
	}

	
	// model ///////////////////////////////////////////////////////////////////
	public void perform(Planet planet) {
		if(isParkedOnCoordinate())
			updateActivityStateTo(content.perform(planet.getAvailableResources()));
		super.perform(planet);
	}
	

	// save and load ////////////////////////////////////////////////////////
	public void loadFrom(Fields fields, int version, Planet planet) {
		super.loadFrom(fields, version, planet);
		// The part's fields follow the vehicle's, matching the order saveTo writes them.
		content.loadFrom(fields, version, planet);
	}

	public void saveTo(StringBuilder text) {
		super.saveTo(text);
		content.saveTo(text);
	}	

	
	// other ////////////////////////////////////////////////////////////////
	public WarehousePart getWarehousePart()                     { return content; }
}
