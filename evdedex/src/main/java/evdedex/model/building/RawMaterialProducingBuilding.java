/*
 * Runs a pump building that, on each perform call while active, looks up the fog-of-war cell under
 * its position. When that cell holds the raw material this pump extracts, it spends one unit of
 * power, adds one unit to the matching warehouse location and excavates the cell. In every other
 * case it sets a status text saying why it stopped. The isEmpty flag written in perform is read by
 * showInUI, so the producer button reflects the most recent perform call.
 */
package evdedex.model.building;

import evdedex.model.core.Planet;
import evdedex.model.core.RawMaterial;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.ui.ShowInUIObject;

public class RawMaterialProducingBuilding extends ProducingBuilding {
    /**
     * True only after perform found the cell under the building empty; it starts false, so the
     * producer button stays enabled until such a check happens.
     */
    private boolean isEmpty;

    public RawMaterialProducingBuilding(RawMaterial rawMaterial, int playerColor) {
        // The building type is derived from the material by toPumpType, and getRawMaterial maps
        // that type back, so the material is not stored in a field.
        super(rawMaterial.toPumpType(), playerColor);
    }

    @Override
    public void showInUI(ShowInUIObject showInUIObject) {
        super.showInUI(showInUIObject);
        showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].enabled = !isEmpty;
    }

    @Override
    public void perform(Planet planet) {
        super.perform(planet);
        if (!isActive()) return;

        FOWPlanetCell fowPlanetCell = planet.getFOWPlanetCell(getPlayerColor(), getPositionNoClone().toCoordinatePosition());
        // A missing cell for this player and position stops the tick with a RuntimeException
        // instead of producing.
        if (fowPlanetCell == null) throw new RuntimeException("Internal error");
        if (!fowPlanetCell.isEmpty()) {
            isEmpty = false;
            RawMaterial rawMaterial = getRawMaterial();
            // Production only proceeds when the known underground material equals this pump's
            // material; an unknown underground falls through to the next branch.
            if (rawMaterial == fowPlanetCell.getUndergroundRawMaterial()) {
                // Power is checked before warehouse space, so when both are missing the status
                // reports missing power.
                if (!planet.getAvailableResources().getResource(RawMaterial.POWER).isEmpty()) {
                    if (!planet.getAvailableResources().getWarehouseLocation(rawMaterial).isEmpty()) {
                        // Each successful tick consumes one power unit, stores one unit of
                        // material and excavates the cell once, moving one unit from the ground to
                        // the warehouse.
                        planet.getAvailableResources().getResource(RawMaterial.POWER).performOneProduction(-1);
                        setStatusText("Producing");
                        updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
                        oneProductionCompleted();
                        planet.getAvailableResources().getWarehouseLocation(rawMaterial).performOneProduction(1);
                        fowPlanetCell.performExcavationOfUndergroundRawMaterial();
                    } else {
                        setStatusText("Stopped! Missing space for " + rawMaterial.toString());
                        updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                    }
                } else {
                    setStatusText("Stopped! Missing " + RawMaterial.POWER.toString());
                    updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                }
            } else if (fowPlanetCell.isUndergroundUnknown()) {
                setStatusText("The undergrounds content is unknown. Use the underground examiner truck");
                updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
            } else {
                setStatusText(getName() + " cannot excavate " + fowPlanetCell.getUndergroundRawMaterial().toString() + ". Delete or move the building");
                updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
            }
        } else {
            isEmpty = true;
            setStatusText("Stopped! The underground is empty");
            updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
        }
    }

    public RawMaterial getRawMaterial() {
        return getType().getRawMaterial();
    }
}
