/*
 * Holds one material's stock inside an active object, with user-set bounds, a target and a
 * priority level, and moves that stock one unit per call against other storage found through
 * AvailableResources. perform chooses a mode: with target search on and content off target, it
 * pushes one unit to a warehouse location or pulls one from a resource; otherwise performVersion2
 * pulls one unit from the first other warehouse part that counts as fuller after level weighting.
 * Every content change made by perform or performOneProduction is reported to the registered
 * listeners with the owner, this part, the fuel flag and the signed delta. clickOn applies UI
 * edits, showInUI exports the state, and saveTo and loadFrom use one fixed field order.
 */
package evdedex.model.core;

import arcommon.StringUtil;

import evdedex.model.listener.WarehousePartChangedListener;
import evdedex.model.listener.WarehousePartChangedListenerList;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIWarehousePartObject;
import evdedex.model.update.AvailableResources;

public class WarehousePart {
    /**
     * Saved as its ordinal, so loading depends on RawMaterial keeping its constant order.
     */
    private RawMaterial rawMaterial;
    private int content;            // current value
    /**
     * Upper bound for valueOk and isFull, and the divisor in performVersion2Local's percentages,
     * so it must be positive for that path.
     */
    private int maximum;            // general maximum of this warehouse part
    /**
     * In this class contentMinimum and contentMaximum only bound each other's edits in clickOn and
     * are shown, saved and loaded; perform reads neither.
     */
    private int contentMinimum;
    private int contentTarget;      // target where the warehouse searches for
    /**
     * Picks the mode in perform: when true and content differs from contentTarget, content is
     * driven toward the target; otherwise level balancing runs.
     */
    private boolean searchTowardsContentTarget;
    private int contentMaximum;
    /**
     * Starts at 10 and is set through SET_LEVEL with no range check; in balancing only the
     * difference to the other part's level counts, clamped to plus or minus
     * NUMBER_OF_LEVELS_TO_MOVE_FULL_CONTENT.
     */
    private int level;              // priority in version 2: a higher level pulls material from lower levels
    /**
     * Neither transient field is written by saveTo or read by loadFrom, so after loading they keep
     * whatever the constructor set.
     */
    private transient ActiveObject activeObject;
    /**
     * Not read by any logic here; it is only passed to listeners with each change.
     */
    private boolean fuel;
    private transient WarehousePartChangedListenerList warehousePartChangedListenerList;

    /**
     * The target starts at half of maximum with integer division, for example 1000 gives 500 and 7
     * gives 3, and the user bounds start at the full range 0 to maximum.
     */
    public WarehousePart(ActiveObject activeObject, RawMaterial rawMaterial, boolean fuel, int maximum) {
        this.activeObject = activeObject;
        this.rawMaterial = rawMaterial;
        this.fuel = fuel;
        this.maximum = maximum;
        this.content = 0;
        this.contentMinimum = 0;
        this.contentTarget = this.maximum / 2;
        this.contentMaximum = this.maximum;
        this.searchTowardsContentTarget = false;
        this.level = 10;
        this.warehousePartChangedListenerList = new WarehousePartChangedListenerList();
    }

    /**
     * Content goes out as text while the bounds, target and level stay ints; maximumAllowedValue
     * gives the UI the hard limit for the editable values.
     */
    public void showInUI(ShowInUIWarehousePartObject outObject) {
        outObject.content = "" + content;
        outObject.contentMinimum = this.contentMinimum;
        outObject.contentTarget = this.contentTarget;
        outObject.contentMaximum = this.contentMaximum;
        outObject.searchTowardsContentTarget = searchTowardsContentTarget;
        outObject.maximumAllowedValue = this.maximum;
        outObject.level = this.level;
    }

    /**
     * Inclusive range: 0 and maximum are both allowed.
     */
    private boolean valueOk(int newValue) {
        return newValue>=0 && newValue<=this.maximum;
    }

    /**
     * Any handled edit marks the click CONSUMED even when its value is rejected, so an invalid
     * value is dropped without a signal; an unknown warehousePartType throws.
     */
    public void clickOn(ClickObject clickObject) {
        if (clickObject.clickType != ClickObject.ClickType.SET_CONTENT && clickObject.clickType != ClickObject.ClickType.SET_FUEL) {
            // unknown click type
            return;
        }
        // we got a click command meant for the warehouse part
        // if it was interpreted by us it is marked as consumed, otherwise we keep the click type
        switch(clickObject.warehousePartType) {
            case SET_MINIMUM:
                // The minimum may not exceed the current contentMaximum; for example with maximum
                // 100 and contentMaximum 80, a new minimum of 90 is ignored.
                if (valueOk(clickObject.warehousePartNewValue) && clickObject.warehousePartNewValue<= this.contentMaximum) {
                    this.contentMinimum = clickObject.warehousePartNewValue;
                }
                clickObject.clickType = ClickObject.ClickType.CONSUMED;
                break;
            case SET_TARGET:
                // The target is checked only against 0 and maximum, not against the user minimum
                // or maximum.
                if (valueOk(clickObject.warehousePartNewValue)) {
                    this.contentTarget = clickObject.warehousePartNewValue;
                }
                clickObject.clickType = ClickObject.ClickType.CONSUMED;
                break;
            case SET_MAXIMUM:
                // Mirrors SET_MINIMUM: the maximum may not drop below the current contentMinimum.
                if (valueOk(clickObject.warehousePartNewValue) && clickObject.warehousePartNewValue>=this.contentMinimum) {
                    this.contentMaximum = clickObject.warehousePartNewValue;
                }
                clickObject.clickType = ClickObject.ClickType.CONSUMED;
                break;
            case SET_SEARCH_TARGET:
                this.searchTowardsContentTarget = clickObject.warehousePartNewSearchTarget;
                clickObject.clickType = ClickObject.ClickType.CONSUMED;
                break;
            case SET_LEVEL:
                // Any int is accepted, including negatives; performVersion2Local clamps level
                // differences, so extreme values act like the clamp limit.
                this.level = clickObject.warehousePartNewValue;
                clickObject.clickType = ClickObject.ClickType.CONSUMED;
                break;
            default:
                throw new RuntimeException("Internal error");
        }
    }

    /**
     * Moves at most one unit per call and reports IN_PROGRESS after a move, or
     * WAITING_FOR_SOMETHING when target mode finds no counterpart.
     */
    public ActiveObject.ActivityState perform(AvailableResources availableResources) {
        // you can lose content by performing warehouse work
        if (!searchTowardsContentTarget || this.content == this.contentTarget) {
            return performVersion2(availableResources);
        }
        // Here content is above a target that is at least 0 when set through clickOn or the
        // constructor, so it is at least 1 and the decrement cannot go below zero.
        if (this.content > this.contentTarget) {
            // we have too much -> find a location to place it
            AvailableResources.AvailableResourceData availableWarehousePart = availableResources.getWarehouseLocation(rawMaterial);
            if (!availableWarehousePart.isEmpty()) {
                availableWarehousePart.performOneProduction(1);
                --this.content;
                warehousePartChangedListenerList.fireWarehousePartChanged(activeObject, this, fuel, -1);
                return ActiveObject.ActivityState.IN_PROGRESS;
            } else {
                return ActiveObject.ActivityState.WAITING_FOR_SOMETHING;
            }
        } else {
            // we do not have enough -> find a location to get it from
            AvailableResources.AvailableResourceData availableWarehousePart = availableResources.getResource(rawMaterial);
            if (!availableWarehousePart.isEmpty()) {
                availableWarehousePart.performOneProduction(-1);
                ++this.content;
                warehousePartChangedListenerList.fireWarehousePartChanged(activeObject, this, fuel, 1);
                return ActiveObject.ActivityState.IN_PROGRESS;
            } else {
                return ActiveObject.ActivityState.WAITING_FOR_SOMETHING;
            }
        }
    }

    /**
     * Stops early when full; otherwise sources are tried in the order getAllResources gives, and
     * the first one that qualifies supplies the single unit.
     */
    private ActiveObject.ActivityState performVersion2(AvailableResources availableResources) {
        // only move 1 item per call
        if (this.content >= this.maximum) {
            return ActiveObject.ActivityState.NOT_IN_PROGRESS;
        }
        for(AvailableResources.AvailableResourceData availableData: availableResources.getAllResources(rawMaterial)) {
            if (performVersion2Local(availableData)) {
                return ActiveObject.ActivityState.IN_PROGRESS;
            }
        }
        return ActiveObject.ActivityState.NOT_IN_PROGRESS;
    }

    /**
     * Only pulls into this part: each level of difference shifts each side's effective content by
     * one eighth of its own maximum, then fill percentages are compared. Example with a clamp of
     * at least 2: this level 12, max 800, content 300; other level 10, max 400, content 100. diff
     * 2 gives shifts 200 and 100, targets 100 and 200, percents 12500 and 50000, so 37500 > 100
     * and one unit moves here.
     */
    private boolean performVersion2Local(AvailableResources.AvailableResourceData availableWarehousePart) {
        if (availableWarehousePart.isEmpty()) {
            return false;
        }
        WarehousePart otherWarehousePart = availableWarehousePart.getWarehousePart();
        // Sources that are not backed by a WarehousePart cannot be compared and are skipped.
        if (otherWarehousePart == null) {
            return false;
        }
        int otherLevel = otherWarehousePart.level;
        int diffLevelPos = this.level - otherLevel;
        if (diffLevelPos>Constants.NUMBER_OF_LEVELS_TO_MOVE_FULL_CONTENT) {
            diffLevelPos = Constants.NUMBER_OF_LEVELS_TO_MOVE_FULL_CONTENT;
        }
        if (diffLevelPos<-Constants.NUMBER_OF_LEVELS_TO_MOVE_FULL_CONTENT) {
            diffLevelPos = -Constants.NUMBER_OF_LEVELS_TO_MOVE_FULL_CONTENT;
        }
        int thisMyTargetFixPart = this.maximum*diffLevelPos/8;
        int otherMyTargetFixPart = otherWarehousePart.maximum*diffLevelPos/8;
        int thisTarget = this.content - thisMyTargetFixPart;
        int otherTarget = otherWarehousePart.content + otherMyTargetFixPart;
        // use 100.000 instead of 100 in order to have some decimals in the result
        int thisContentPercent = thisTarget*100000/this.maximum;
        int otherContentPercent = otherTarget*100000/otherWarehousePart.maximum;
        int diff = otherContentPercent - thisContentPercent;
        // 100 in units of 1/100000 is 0.1 percent; this dead band keeps two nearly equal parts
        // from passing one unit back and forth.
        if (diff>100) {
            // there is more than 0.1% of difference -> move towards equilibrium
            availableWarehousePart.performOneProduction(-1);
            ++this.content;
            warehousePartChangedListenerList.fireWarehousePartChanged(activeObject, this, fuel, 1);
            return true;
        }
        return false;
    }

    /**
     * Reads in saveTo's order; a versionCode below 2 leaves level at the constructor's 10, and a
     * material index outside RawMaterial.values() throws ArrayIndexOutOfBoundsException.
     */
    public void loadFrom(StringUtil.Fields input, int versionCode, Planet planet) {
        this.content = input.readInt();
        this.contentMinimum = input.readInt();
        this.contentTarget = input.readInt();
        this.contentMaximum = input.readInt();
        this.maximum = input.readInt();
        this.searchTowardsContentTarget = input.readBoolean();
        int rawMaterialInt = input.readInt();
        this.rawMaterial = RawMaterial.values()[rawMaterialInt];
        if (versionCode>=2) {
            this.level = input.readInt();
        }
    }

    /**
     * level is always written, so saved text has the layout that loadFrom reads only when
     * versionCode is 2 or higher.
     */
    public void saveTo(StringBuilder saveString) {
        StringUtil.appendedField(saveString, content);
        StringUtil.appendedField(saveString, contentMinimum);
        StringUtil.appendedField(saveString, contentTarget);
        StringUtil.appendedField(saveString, contentMaximum);
        StringUtil.appendedField(saveString, maximum);
        StringUtil.appendedField(saveString, searchTowardsContentTarget);
        StringUtil.appendedField(saveString, rawMaterial.ordinal());
        StringUtil.appendedField(saveString, level);
    }

    public int getContent() {
        return content;
    }

    public int getContentMinimum() {
        return contentMinimum;
    }

    public int getContentTarget() {
        return contentTarget;
    }

    public int getContentMaximum() {
        return contentMaximum;
    }

    public int getMaximum() {
        return maximum;
    }

    public boolean getSearchTowardsContentTarget() {
        return searchTowardsContentTarget;
    }

    public int getLevel() {
        return level;
    }

    /**
     * No bounds check: content can go below 0 or above maximum here, and listeners get the signed
     * delta unchanged.
     */
    public void performOneProduction(int delta) {
        this.content += delta; // it can be either negative or positive
        warehousePartChangedListenerList.fireWarehousePartChanged(activeObject, this, fuel, delta);
    }

    public void clear() {
        content = 0;
        // the changed listeners are not notified here
    }

    public EvdeDexType toTransportType() {
        return rawMaterial.toTransportType();
    }

    public RawMaterial toRawMaterial() {
        return rawMaterial;
    }

    public EvdeDexType toWarehouseType() {
        return rawMaterial.toWarehouseType();
    }

    public String toRawMaterialString() {
        return rawMaterial.toString();
    }

    public void addWarehousePartChangedListener(WarehousePartChangedListener l) {
        warehousePartChangedListenerList.add(l);
    }

    public void removeWarehousePartChangedListener(WarehousePartChangedListener l) {
        warehousePartChangedListenerList.remove(l);
    }

    /**
     * Exact comparison: content below zero counts as not empty.
     */
    public boolean isEmpty() {
        return this.content == 0;
    }

    /**
     * Exact comparison: content pushed past maximum through performOneProduction counts as not
     * full, while performVersion2 still refuses to pull.
     */
    public boolean isFull() {
        return this.content == this.maximum;
    }

    @Override
    public String toString() {
        // Format: content, a space, the material, then the user minimum, target and user maximum
        // in parentheses; the hard maximum is left out.
        return "" + this.content + " " + rawMaterial + "(" + contentMinimum + ", " + contentTarget + ", " + contentMaximum + ")";
    }
}
