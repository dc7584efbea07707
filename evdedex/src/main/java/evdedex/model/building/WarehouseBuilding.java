/*
 * Wraps a WarehousePart for one raw material, with capacity taken from the building constants, and
 * hands UI display, SET_CONTENT clicks, per-tick updates and save/load to it. While the building
 * is not built, the part is hidden from the UI and not performed, and getWarehousePart clears it
 * and returns null. The part's perform result becomes the building's activity state.
 */
package evdedex.model.building;

import arcommon.StringUtil;

import evdedex.model.core.Constants;
import evdedex.model.core.Planet;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.WarehousePart;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;

public class WarehouseBuilding extends Building {
    private WarehousePart content;

    public WarehouseBuilding(RawMaterial rawMaterial, int playerColor) {
        super(rawMaterial.toWarehouseType(), playerColor);
        Constants.BuildingData buildingData = Constants.getBuildingData(getType());
        // Capacity comes from maximumWarehouseContent of the warehouse type derived from the
        // material.
        content = new WarehousePart(this, rawMaterial, false, buildingData.maximumWarehouseContent);
    }

    // overrides Building
    @Override
    public void showInUI(ShowInUIObject showInUIObject) {
        super.showInUI(showInUIObject);
        // Asks for confirmation before disassembly only when something is stored and the building
        // is constructed or under construction.
        if (content.getContent() > 0 && (getBuildingState() == BuildingState.CONSTRUCTED || getBuildingState() == BuildingState.UNDER_CONSTRUCTION)) {
            showInUIObject.actionButtons[DISASSEMBLE_DESTROY_ACTION_NUMBER].warningText = "You will lose " + getName() + "'s content. Are you sure?";
        }
        if (!isBuild()) {
            // An unbuilt warehouse shows no content panel.
            showInUIObject.content = null;
            return;
        }

        content.showInUI(showInUIObject.content);
    }

    // overrides Building
    @Override
    public void clickOn(ClickObject clickObject) {
        super.clickOn(clickObject);
        switch(clickObject.clickType) {
            case SET_CONTENT:
                content.clickOn(clickObject);
                break;
            default: break;
        }
    }

    // overrides Building
    @Override
    public void perform(Planet planet) {
        super.perform(planet);
        if (isBuild()) updateActivityStateTo(content.perform(planet.getAvailableResources()));
    }

    @Override
    public WarehousePart getWarehousePart() {
        if (!isBuild()) {
            // Requesting the part of an unbuilt warehouse empties it, so anything stored there is
            // discarded.
            content.clear();
            return null;
        } else {
            return content;
        }
    }

    // overrides Building
    @Override
    public void loadFrom(StringUtil.Fields fields, int version, Planet planet) {
        super.loadFrom(fields, version, planet);
        // Part fields follow the inherited fields, in the same order saveTo writes them.
        content.loadFrom(fields, version, planet);
    }

    // overrides Building
    @Override
    public void saveTo(StringBuilder stringBuilder) {
        super.saveTo(stringBuilder);
        content.saveTo(stringBuilder);
    }
}
