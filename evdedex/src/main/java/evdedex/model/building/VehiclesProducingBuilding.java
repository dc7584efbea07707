/*
 * Drives vehicle production through the ready, producing and produced states on each perform call.
 * A selected vehicle type starts a countdown of its construction time; each tick with power and
 * iron available decrements it and spreads the vehicle's power and iron cost over the countdown.
 * At zero the building searches the cells around itself for a free one and creates the vehicle
 * there, then returns to ready. The type is chosen by a TYPE_SELECTED click limited to the
 * factory's vehicle list, and vehiclesData caches that type's constants, refreshed on production
 * start and on load.
 */
package evdedex.model.building;

import arcommon.StringUtil;

import java.util.Arrays;

import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.Planet;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.EvdeDexType;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;

public class VehiclesProducingBuilding extends UnitProducingBuilding {
    /**
     * NOTHING means no vehicle is selected; perform then waits in the ready state.
     */
    private EvdeDexType vehicleInProduction = EvdeDexType.NOTHING;
    /**
     * Constants of the vehicle in production; it is not saved, and is null after loading a save
     * with no selection.
     */
    private Constants.VehiclesData vehiclesData;

    public VehiclesProducingBuilding(EvdeDexType evdeDexType, int playerColor) {
        super(evdeDexType, playerColor);
    }

    // overrides Building
    @Override
    public void showInUI(ShowInUIObject showInUIObject) {
        super.showInUI(showInUIObject);
        if (!isBuild()) return;

        showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].selectedType = vehicleInProduction;
        // The UI enables the type selector only in the ready state.
        showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].selectTypeEnabled = (state == UnitProducingState.U_P_READY);
        showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].selectTypes = getType().getFactoryVehicles();
    }

    // overrides Building
    @Override
    public void clickOn(ClickObject clickObject) {
        super.clickOn(clickObject);
        switch (clickObject.clickType) {
            case TYPE_SELECTED:
                // Types outside the factory's vehicle list are ignored, leaving the current
                // selection unchanged.
                if (Arrays.asList(getType().getFactoryVehicles()).contains(clickObject.evdeDexType)) {
                    vehicleInProduction = clickObject.evdeDexType;
                }
                break;
            default: break;
        }
    }

    // overrides Building
    @Override
    public void perform(Planet planet) {
        super.perform(planet);
        if (!isActive()) return;

        switch (state) {
            case U_P_READY:
                if (vehicleInProduction != EvdeDexType.NOTHING) {
                    vehiclesData = Constants.getVehiclesData(vehicleInProduction);
                    // The countdown starts at the full construction time; the first decrement
                    // happens on the next tick, because this case ends here.
                    unitProducingTimeCount = vehiclesData.constructionTime;
                    state = UnitProducingState.U_P_PRODUCING;
                    setStatusText("Production in progress");
                    updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
                } else {
                    setStatusText("No vehicle selected");
                    updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                }
            break;
            case U_P_PRODUCING:
                // A tick with missing power or iron leaves the countdown unchanged, so production
                // pauses without losing progress.
                if (unitProducingTimeCount > 0) {
                    if (!planet.getAvailableResources().getResource(RawMaterial.POWER).isEmpty()) {
                        if (!planet.getAvailableResources().getResource(RawMaterial.IRON).isEmpty()) {
                            unitProducingTimeCount--;
                            // Spreads power units over the countdown: a unit is taken when
                            // count*power mod constructionTime is below power. For
                            // constructionTime 10 and power 3, counts after decrement run 9 down
                            // to 0 and units are taken at 7, 4 and 0, three in total.
                            if (unitProducingTimeCount * vehiclesData.power % vehiclesData.constructionTime < vehiclesData.power) {
                                planet.getAvailableResources().getResource(RawMaterial.POWER).performOneProduction(-1);
                            }
                            // Iron uses the same spreading rule with vehiclesData.iron in place of
                            // power.
                            if (unitProducingTimeCount * vehiclesData.iron % vehiclesData.constructionTime < vehiclesData.iron) {
                                planet.getAvailableResources().getResource(RawMaterial.IRON).performOneProduction(-1);
                            }
                            // Progress uses integer division: with constructionTime 10 and count
                            // 7, (10 - 7) * 100 / 10 gives 30%.
                            setStatusText(vehicleInProduction.toString() + " (" + (vehiclesData.constructionTime - unitProducingTimeCount) * 100 / vehiclesData.constructionTime + "%)");
                            updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
                        } else {
                            setStatusText("Missing iron");
                            updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                        }
                    } else {
                        setStatusText("Missing power");
                        updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                    }
                } else {
                    // Reaching zero only switches to produced; the vehicle is placed on a later
                    // tick.
                    state = UnitProducingState.U_P_PRODUCED;
                    setStatusText("Production complete");
                    updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
                }
                break;
            case U_P_PRODUCED:
                //try to find a good position near the building to place the vehicle
                setStatusText("Waiting for a space for the new vehicle");
                updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);

                CoordinatePosition coordinatePosition = getPositionNoClone().toCoordinatePosition();
                boolean vehicleCreated = false;
                // Scans a rectangle one cell larger than the building on every side, column by
                // column; for a building at (5,5) with width 2 and height 1, x runs 4 to 7 and y
                // runs 4 to 6. The first cell that exists for this player and has no occupying
                // object receives the vehicle, and if none is free the state stays produced and
                // the scan repeats next tick.
                for (int x = coordinatePosition.x - 1; x <= coordinatePosition.x + getCoordinateWidth() && !vehicleCreated; x++) {
                    for (int y = coordinatePosition.y - 1; y <= coordinatePosition.y + getCoordinateHeight() && !vehicleCreated; y++) {
                        FOWPlanetCell fowPlanetCell = planet.getFOWPlanetCell(getPlayerColor(), x, y);
                        if (fowPlanetCell != null && fowPlanetCell.getOccupiedByObject() == null) {
                            planet.createObject(vehicleInProduction, new CoordinatePosition(x, y), getPlayerColor());
                            vehicleCreated = true;
                            // Resets the state to ready, so the next tick starts another vehicle
                            // of the same selected type.
                            oneProductionCompleted();
                        }
                    }
                }
                break;
            default: break;
        }
    }

    // overrides Building
    @Override
    public void loadFrom(StringUtil.Fields fields, int version, Planet planet) {
        super.loadFrom(fields, version, planet);
        // The selected type is read by ordinal after the inherited fields, matching saveTo's
        // order, and vehiclesData is rebuilt from the constants.
        vehicleInProduction = EvdeDexType.values()[fields.readInt()];
        if (vehicleInProduction != EvdeDexType.NOTHING) vehiclesData = Constants.getVehiclesData(vehicleInProduction);
        else vehiclesData = null;
    }

    // overrides Building
    @Override
    public void saveTo(StringBuilder stringBuilder) {
        super.saveTo(stringBuilder);
        StringUtil.appendedField(stringBuilder, vehicleInProduction.ordinal());
    }
}
