/*
 * A producing building whose output is another building. The player picks a type from the
 * factory's list, and each active tick perform advances the inherited state through U_P_READY,
 * U_P_PRODUCING and U_P_PRODUCED. Readiness fetches the chosen type's BuildingData and starts the
 * countdown. Producing uses power and iron spread across the construction time and stalls while
 * either is empty. The finished building goes to the first parked move-building truck found around
 * the footprint, which completes the cycle. Only the selected type is saved; its BuildingData is
 * looked up again on load.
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
import evdedex.model.vehicle.MoveBuildingTruck;

public class BuildingProducingBuilding extends UnitProducingBuilding {

    /**
     * NOTHING means no type is selected; U_P_READY then waits instead of starting.
     */
    private EvdeDexType buildingInProduction = EvdeDexType.NOTHING;
    /**
     * Data of the type in production, fetched when production starts and on load; it is null after
     * loading while nothing is selected.
     */
    private Constants.BuildingData buildingData;

    public BuildingProducingBuilding(EvdeDexType buildingProducingBuildingType, int playerColor) {
        super(buildingProducingBuildingType, playerColor);
    }

    @Override
    public void showInUI(ShowInUIObject showInUIObject) {
        super.showInUI(showInUIObject);
        // Production controls appear only once the factory is CONSTRUCTED.
        if (! isBuild()) {
            return;
        }
        showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].selectedType = buildingInProduction;
        // The type picker is enabled only while waiting in U_P_READY.
        showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].selectTypeEnabled = (state==UnitProducingState.U_P_READY);
        showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].selectTypes = getType().getFactoryBuildings();
    }

    @Override
    public void clickOn(ClickObject clickObject) {
        super.clickOn(clickObject);
        switch (clickObject.clickType) {
            case TYPE_SELECTED:
                // Types outside this factory's list are ignored.
                if (Arrays.asList(getType().getFactoryBuildings()).contains(clickObject.evdeDexType)) {
                    buildingInProduction = clickObject.evdeDexType;
                }
                return;
        }
    }

    @Override
    public void perform(Planet planet) {
        super.perform(planet);
        // isActive also guards the setStatusText calls below, which throw when the building is not
        // active.
        if (! isActive()) {
            return;
        }
        switch (state) {
            case U_P_READY:
                if (buildingInProduction != EvdeDexType.NOTHING) {
                    buildingData = Constants.getBuildingData(buildingInProduction);
                    unitProducingTimeCount = buildingData.constructionTime;
                    state = UnitProducingState.U_P_PRODUCING;
                    setStatusText("Production in progress");
                    updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
                } else {
                    setStatusText("No building selected");
                    updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                }
                return;
            case U_P_PRODUCING:
                if (unitProducingTimeCount > 0) {
                    // Both stocks are checked before the tick is counted, power first, so a
                    // shortage freezes the countdown.
                    if (planet.getAvailableResources().getResource(RawMaterial.POWER).isEmpty()) {
                        setStatusText("Missing power");
                        updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                    } else if (planet.getAvailableResources().getResource(RawMaterial.IRON).isEmpty()) {
                        setStatusText("Missing iron");
                        updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                    } else {
                        unitProducingTimeCount--;
                        // Spreads buildingData.power units over constructionTime ticks, at most
                        // one per tick. With constructionTime 10 and power 3, counts 9 to 0 give
                        // remainders 7,4,1,8,5,2,9,6,3,0, so units are taken at counts 7, 4 and 0:
                        // three in total.
                        if (((unitProducingTimeCount * buildingData.power) % buildingData.constructionTime) < buildingData.power) {
                            planet.getAvailableResources().getResource(RawMaterial.POWER).performOneProduction(-1);
                        }
                        if (((unitProducingTimeCount * buildingData.iron) % buildingData.constructionTime) < buildingData.iron) {
                            planet.getAvailableResources().getResource(RawMaterial.IRON).performOneProduction(-1);
                        }
                        // Example: constructionTime 10 with 4 ticks left shows 60%.
                        setStatusText(buildingInProduction.toString() + " (" + (buildingData.constructionTime - unitProducingTimeCount) * 100 / buildingData.constructionTime + "%)");
                        updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
                    }
                } else {
                    // The finished building is offered to a truck on the next tick.
                    state = UnitProducingState.U_P_PRODUCED;
                    setStatusText("Production complete");
                    updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
                }
                return;
            case U_P_PRODUCED:
                setStatusText("Waiting for move buildings truck");
                updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                CoordinatePosition position = getPositionNoClone().toCoordinatePosition();
                boolean pickedup = false;
                // Scans a rectangle one cell wider than the footprint on every side, including the
                // building's own cells, column by column, and stops at the first truck that
                // accepts.
                for (int x = position.x - 1; (x <= position.x + getCoordinateWidth()) && (! pickedup); x++) {
                    for (int y = position.y - 1; (y <= position.y + getCoordinateHeight()) && (!pickedup); y++) {
                        // Uses this player's fog-of-war view; null cells are skipped.
                        FOWPlanetCell fowPlanetCell = planet.getFOWPlanetCell(getPlayerColor(), x, y);
                        if ((fowPlanetCell != null) && (fowPlanetCell.getOccupiedByObject() != null)) {
                            if (fowPlanetCell.getOccupiedByObject().getType() == EvdeDexType.MOVE_BUILDING_TRUCK) {
                                MoveBuildingTruck moveBuildingTruck = (MoveBuildingTruck)(fowPlanetCell.getOccupiedByObject());
                                // The truck must be parked and accept the building; otherwise the
                                // scan goes on to the next cell.
                                if ((moveBuildingTruck.isParkedOnCoordinate()) && moveBuildingTruck.setBuilding(buildingInProduction)) {
                                    pickedup = true;
                                    oneProductionCompleted();
                                }
                            }
                        }
                    }
                }
                return;
        }
    }

    @Override
    public void loadFrom(StringUtil.Fields fields, int saveFileVersion, Planet planet) {
        super.loadFrom(fields, saveFileVersion, planet);
        // Stored as an ordinal, so reordering EvdeDexType changes how saved data loads.
        buildingInProduction = EvdeDexType.values()[fields.readInt()];
        if (buildingInProduction != EvdeDexType.NOTHING) {
            buildingData = Constants.getBuildingData(buildingInProduction);
        } else {
            buildingData = null;
        }
    }

    @Override
    public void saveTo(StringBuilder stringBuilder) {
        super.saveTo(stringBuilder);
        StringUtil.appendedField(stringBuilder, buildingInProduction.ordinal());
    }
}
