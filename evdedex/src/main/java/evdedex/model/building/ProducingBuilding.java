/*
 * Adds an on/off production switch with a lock to a building. START turns production on, STOP
 * turns both flags off, and the ACTIVE_LOCKED click sets the lock. Subclasses run production in
 * perform only while isActive, which also requires CONSTRUCTED, and call oneProductionCompleted
 * after each cycle; that turns production off unless the lock is set. perform drops both flags
 * whenever the building is not constructed and turns production back on each tick while locked.
 * Both flags are saved; the status text is not.
 */
package evdedex.model.building;

import arcommon.StringUtil;

import evdedex.model.core.Planet;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;

public abstract class ProducingBuilding extends Building {
    /**
     * The same slot as Building.CONSTRUCT_ACTION_NUMBER, filled here only while the building is
     * constructed.
     */
    public static final int PRODUCER_ACTION_NUMBER = 1;

    private boolean activeLocked = false;
    private boolean active = false;
    private String statusText;

    public ProducingBuilding(EvdeDexType producingBuildingType, int playerColor) {
        super(producingBuildingType, playerColor);
    }

    @Override
    public void showInUI(ShowInUIObject showInUIObject) {
        super.showInUI(showInUIObject);
        showInUIObject.content = null;
        if (!isBuild()) {
            return;
        }
        if (active) {
            showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].title = "Producing";
            showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].type = ClickObject.ActionButtonType.STOP;
            showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].pressed = true;
            showInUIObject.status = statusText;
        } else {
            showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].title = "Produce";
            showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].type = ClickObject.ActionButtonType.START;
            showInUIObject.status = "The building is stopped";
        }
        // The lock toggle is shown together with its current value.
        showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].showLocked = true;
        showInUIObject.actionButtons[PRODUCER_ACTION_NUMBER].locked = activeLocked;
    }

    @Override
    public void clickOn(ClickObject clickObject) {
        // Clicks that Building handles, such as DISASSEMBLE, are marked CONSUMED there, so the
        // switch below ignores them.
        super.clickOn(clickObject);
        switch (clickObject.clickType) {
            case ACTION_BUTTON:
                switch (clickObject.actionButtonType) {
                    case START:
                        active = true;
                        clickObject.clickType = ClickObject.ClickType.CONSUMED;
                        return;
                    case STOP:
                        active = false;
                        activeLocked = false;
                        clickObject.clickType = ClickObject.ClickType.CONSUMED;
                        return;
                }
                return;
            case ACTIVE_LOCKED:
                activeLocked = clickObject.activeLocked;
                clickObject.clickType = ClickObject.ClickType.CONSUMED;
                return;
        }
    }

    @Override
    public void perform(Planet planet) {
        super.perform(planet);
        // Starting disassembly therefore stops production and clears the lock, and neither comes
        // back when the building is constructed again.
        if (! isBuild()) {
            activeLocked = false;
            active = false;
            return;
        }
        if (activeLocked) {
            active = true;
        }
    }

    protected void oneProductionCompleted() {
        if (activeLocked) {
            active = true;
        } else {
            active = false;
        }
    }

    @Override
    public WarehousePart getWarehousePart() {
        return null;
    }

    protected void setStatusText(String statusText) {
        // Subclasses may set status only after checking isActive.
        if (! isActive()) {
            throw new RuntimeException("Internal error");
        }
        this.statusText = statusText;
    }

    public boolean isActive() {
        return isBuild() && active;
    }

    public void setActiveLocked(boolean activeLocked) {
        this.activeLocked = activeLocked;
    }

    @Override
    public void loadFrom(StringUtil.Fields fields, int saveFileVersion, Planet planet) {
        super.loadFrom(fields, saveFileVersion, planet);
        // Read in the same order saveTo writes them.
        active = fields.readBoolean();
        activeLocked = fields.readBoolean();
    }

    @Override
    public void saveTo(StringBuilder stringBuilder) {
        super.saveTo(stringBuilder);
        StringUtil.appendedField(stringBuilder,active);
        StringUtil.appendedField(stringBuilder,activeLocked);
    }
}
