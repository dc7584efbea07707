/*
 * Models a building's life cycle as a five-state machine driven by timer ticks and player clicks.
 * perform counts buildingTimeCount down once per call; when the count is already zero it moves
 * UNDER_CONSTRUCTION to CONSTRUCTED, notifying any registered listeners, or UNDER_DISASSEMBLING to
 * DISASSEMBLED. clickOn and disassemble switch between construction and disassembly and rescale
 * the remaining timer so progress carries over. showInUI reports the state and fills action button
 * slot 0 (disassemble or destroy) and slot 1 (construct). saveTo and loadFrom persist the timer
 * and state after the superclass fields.
 */
package evdedex.model.building;

import arcommon.StringUtil;

import evdedex.model.core.Constants;
import evdedex.model.core.Planet;
import evdedex.model.core.EvdeDexType;
import evdedex.model.listener.BuildingStateChangedListener;
import evdedex.model.listener.BuildingStateChangedListenerList;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.DestroyableObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;

public abstract class Building extends DestroyableObject {
    /**
     * Slot indexes into showInUIObject.actionButtons. Slot 1 is also
     * ProducingBuilding.PRODUCER_ACTION_NUMBER, which that class fills only while CONSTRUCTED, a
     * state in which this class leaves slot 1 untouched.
     */
    public static final int DISASSEMBLE_DESTROY_ACTION_NUMBER = 0;
    public static final int CONSTRUCT_ACTION_NUMBER = 1;

    public enum BuildingState {
        UNDER_CONSTRUCTION,
        CONSTRUCTED,
        UNDER_DISASSEMBLING,
        DISASSEMBLED,
        DESTROYED}

    /**
     * Ticks left in the current construction or disassembly phase. It is zero on entering
     * CONSTRUCTED or DISASSEMBLED, because perform leaves a timed state only after counting it
     * down to zero.
     */
    private int buildingTimeCount;
    private BuildingState buildingState;
    /**
     * Created lazily on the first registration, and not among the fields written by saveTo.
     */
    private transient BuildingStateChangedListenerList buildingStateChangedListenerList;

    public Building(EvdeDexType buildingType, int playerColor) {
        super(buildingType, playerColor);
        buildingTimeCount = Constants.getBuildingData(buildingType).installationsTime;
        buildingState = BuildingState.UNDER_CONSTRUCTION;
    }

    @Override
    public void showInUI(ShowInUIObject showInUIObject) {
        super.showInUI(showInUIObject);
        Constants.BuildingData buildingData;
        showInUIObject.fuel = null;
        switch (buildingState) {
            case UNDER_CONSTRUCTION:
                buildingData = Constants.getBuildingData(getType());
                // Shows the share already built, for example installationsTime 50 with 20 ticks
                // left gives 30 * 100 / 50 = 60%.
                showInUIObject.status = "Under construction  (" + (buildingData.installationsTime - buildingTimeCount) * 100 / buildingData.installationsTime + "%)";
                showInUIObject.actionButtons[DISASSEMBLE_DESTROY_ACTION_NUMBER].title = "Disassemble";
                showInUIObject.actionButtons[DISASSEMBLE_DESTROY_ACTION_NUMBER].type = ClickObject.ActionButtonType.DISASSEMBLE;
                break;
            case CONSTRUCTED:
                showInUIObject.actionButtons[DISASSEMBLE_DESTROY_ACTION_NUMBER].title = "Disassemble";
                showInUIObject.actionButtons[DISASSEMBLE_DESTROY_ACTION_NUMBER].type = ClickObject.ActionButtonType.DISASSEMBLE;
                break;
            case UNDER_DISASSEMBLING:
                buildingData = Constants.getBuildingData(getType());
                // Shows the remaining ticks as a share of disassembleTime, so the value falls as
                // disassembly runs; 10 of 40 ticks left gives 25%.
                showInUIObject.status = "Under disassembling (" + buildingTimeCount * 100 / buildingData.disassembleTime + "%)";
                showInUIObject.actionButtons[CONSTRUCT_ACTION_NUMBER].title = "Construct";
                showInUIObject.actionButtons[CONSTRUCT_ACTION_NUMBER].type = ClickObject.ActionButtonType.CONSTRUCT;
                break;
            case DISASSEMBLED:
                showInUIObject.status = "Disassembled";
                showInUIObject.actionButtons[DISASSEMBLE_DESTROY_ACTION_NUMBER].title = "Destroy";
                showInUIObject.actionButtons[DISASSEMBLE_DESTROY_ACTION_NUMBER].type = ClickObject.ActionButtonType.DESTROY;
                showInUIObject.actionButtons[DISASSEMBLE_DESTROY_ACTION_NUMBER].warningText = "Are you sure?";
                showInUIObject.actionButtons[CONSTRUCT_ACTION_NUMBER].title = "Construct";
                showInUIObject.actionButtons[CONSTRUCT_ACTION_NUMBER].type = ClickObject.ActionButtonType.CONSTRUCT;
                break;
            case DESTROYED:
                showInUIObject.status = "Destroyed!!!! ";
                break;
        }
    }

    @Override
    public void clickOn(ClickObject clickObject) {
        Constants.BuildingData buildingData;
        switch (clickObject.clickType) {
            case ACTION_BUTTON:
                switch (clickObject.actionButtonType) {
                    case DISASSEMBLE:
                        disassemble();
                        clickObject.clickType = ClickObject.ClickType.CONSUMED;
                        return;
                    case DESTROY:
                        // Destroying is accepted only from DISASSEMBLED; isDead then reports true.
                        if (buildingState == BuildingState.DISASSEMBLED) {
                            buildingState = BuildingState.DESTROYED;
                            clickObject.clickType = ClickObject.ClickType.CONSUMED;
                        }
                    case CONSTRUCT:
                        if ((buildingState == BuildingState.DISASSEMBLED)||(buildingState == BuildingState.UNDER_DISASSEMBLING)) {
                            buildingState = BuildingState.UNDER_CONSTRUCTION;
                            buildingData = Constants.getBuildingData(getType());
                            // Reverses disassemble's mapping: with disassembleTime 40, 24 ticks
                            // left and installationsTime 50, the result is 50 * (40 - 24) / 40 =
                            // 20 ticks of construction. From DISASSEMBLED the timer is 0, so the
                            // full installationsTime is used.
                            buildingTimeCount = buildingData.installationsTime * (buildingData.disassembleTime - buildingTimeCount) / buildingData.disassembleTime ;
                            clickObject.clickType = ClickObject.ClickType.CONSUMED;
                            return;
                        }
                    default:
                        return;
                }
            default:
        }
    }

    @Override
    public void perform(Planet planet) {
        super.perform(planet);
        // A finished building has nothing to count down.
        if (buildingState == BuildingState.CONSTRUCTED) {
            return;
        }
        // The state changes only on the call after the timer reaches zero, so a phase of N ticks
        // takes N + 1 perform calls.
        if (buildingTimeCount > 0) {
            buildingTimeCount--;
            updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
            return;
        }
        // DISASSEMBLED and DESTROYED match no case and stay as they are.
        switch (buildingState) {
            case UNDER_CONSTRUCTION:
                buildingState = BuildingState.CONSTRUCTED;
                // The list exists only once a listener has been added.
                if (buildingStateChangedListenerList != null) {
                    buildingStateChangedListenerList.fireBuildingBuild(this);
                }
                return;
            case UNDER_DISASSEMBLING:
                buildingState = BuildingState.DISASSEMBLED;
                return;
        }
    }

    public void disassemble() {
        // Only the two construction states can start disassembly; calling it again while
        // disassembling changes nothing.
        if ((buildingState == BuildingState.CONSTRUCTED)||(buildingState == BuildingState.UNDER_CONSTRUCTION)) {
            buildingState = BuildingState.UNDER_DISASSEMBLING;
            Constants.BuildingData buildingData = Constants.getBuildingData(getType());
            // Carries progress over: with installationsTime 50, 20 ticks left (30 done) and
            // disassembleTime 40, the result is 40 * 30 / 50 = 24 ticks of disassembly. From
            // CONSTRUCTED the timer is 0, giving the full 40.
            buildingTimeCount = buildingData.disassembleTime * (buildingData.installationsTime - buildingTimeCount) / buildingData.installationsTime;
        }
    }

    public BuildingState getBuildingState() {
        return buildingState;
    }

    public boolean isBuild() {
        return buildingState == BuildingState.CONSTRUCTED;
    }

    public boolean isDisassembled() {
        return buildingState == BuildingState.DISASSEMBLED;
    }

    @Override
    public boolean isParkedOnCoordinate() {
        return true;
    }

    /**
     * Sets DESTROYED directly from any state, without the DISASSEMBLED check that the DESTROY
     * button uses.
     */
    public void pickUp() {
        buildingState = BuildingState.DESTROYED;
    }

    @Override
    public boolean isDead() {
        return super.isDead() || (buildingState == BuildingState.DESTROYED);
    }

    @Override
    public ClickObject.ActionButtonType getRightClickActionButtonType(VisibleObject visibleObject) {
        return null;
    }

    @Override
    public int getCanSeeDistance() {
        return Constants.BUILDING_CAN_SEE_DISTANCE;
    }

    @Override
    public void loadFrom(StringUtil.Fields fields, int saveFileVersion, Planet planet) {
        // Reads in the order saveTo writes. The state is stored as its enum ordinal, so reordering
        // BuildingState changes how saved data loads.
        super.loadFrom(fields, saveFileVersion, planet);
        buildingTimeCount = fields.readInt();
        buildingState = BuildingState.values()[fields.readInt()];
    }

    @Override
    public void saveTo(StringBuilder stringBuilder) {
        super.saveTo(stringBuilder);
        StringUtil.appendedField(stringBuilder,buildingTimeCount);
        StringUtil.appendedField(stringBuilder,buildingState.ordinal());
    }

    public void addBuildingStateChangedListener (BuildingStateChangedListener buildingStateChangedListener) {
        if (buildingStateChangedListenerList == null) {
            buildingStateChangedListenerList = new BuildingStateChangedListenerList();
        }
        buildingStateChangedListenerList.add(buildingStateChangedListener);
    }

    public void removeBuildingStateChangedListener (BuildingStateChangedListener buildingStateChangedListener) {
        if (buildingStateChangedListenerList == null) {
            return;
        }
        buildingStateChangedListenerList.remove(buildingStateChangedListener);
    }
}
