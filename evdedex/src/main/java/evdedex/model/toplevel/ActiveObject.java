/*
 * Base for placed, player-owned game objects: it holds the object's type, owning player color and
 * a map of macro property values, and tracks an activity state within each round. perform binds
 * the object to the owner's fog-of-war cell at its position, which showInUI then uses to display
 * the underground. saveTo writes the type ordinal and color before the VisibleObject fields, and
 * loadFrom reads them back in that order, checking the stored type against the constructed one.
 * Equality and hashing use only the id.
 */
package evdedex.model.toplevel;

import arcommon.StringUtil;
import arcommon.Util;

import java.util.LinkedHashMap;
import java.util.Set;

import evdedex.macro.core.MacroProperty;
import evdedex.macro.core.MacroPropertyValue;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.Planet;
import evdedex.model.core.PlanetCell;
import evdedex.model.core.EvdeDexType;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.ui.ShowInUIObject;

public abstract class ActiveObject extends VisibleObject {
  /**
   * updateActivityStateTo only moves the state away from NOT_IN_PROGRESS and never leaves
   * IN_PROGRESS; only prepare resets it.
   */
  public static enum ActivityState {
    NOT_IN_PROGRESS,
    WAITING_FOR_SOMETHING,
    IN_PROGRESS		// One of the above 3 states can be set multiple times, but only one time to IN_PROGRESS
  }

  private EvdeDexType type;
  private LinkedHashMap<MacroProperty, MacroPropertyValue> macroPropertyValues;
  private int playerColor;
  /**
   * Transient and null until perform runs; showInUI skips the underground display while it is
   * null.
   */
  private transient FOWPlanetCell planetCell;
  private transient ActivityState activityState;

  public ActiveObject(EvdeDexType type, int playerColor) {
    this.type=type;
    this.playerColor=playerColor;
    this.macroPropertyValues=new LinkedHashMap<MacroProperty, MacroPropertyValue>();
    clearActivityState();
  }

  @Override
  public void showInUI(ShowInUIObject oShowInUIObject) {
    super.showInUI(oShowInUIObject);
    oShowInUIObject.playerColor=playerColor;
    if (planetCell!=null)
      planetCell.showUndergroundInUI(oShowInUIObject);
  }

  public void perform(Planet oPlanet) {
    // Looks the cell up by the owner's color and the position converted to coordinates, so the
    // position must be set before this call.
    this.planetCell=oPlanet.getFOWPlanetCell(this.getPlayerColor(), this.getPositionNoClone().toCoordinatePosition());
  }

  public void removeOccupiedBy(Planet oPlanet) {
    // Covers every coordinate the pixel area spans, so an object wider than one cell frees each of
    // its cells.
    Set<CoordinatePosition> coordinates=getPixelArea().toCoordinates();
    if (coordinates.size()==0)
      throw new RuntimeException("Internal error");
    for(CoordinatePosition oCoordinatePosition : coordinates) {
      PlanetCell tempPlanetCell = oPlanet.getPlanetCell(oCoordinatePosition);

      // Underground objects sit in the cell's underground slot, others in its occupied slot; a
      // slot is cleared only if it still holds this object, otherwise a message is printed and the
      // other object stays.
      if (isInUnderground()) {
        if (tempPlanetCell.getUnderground()==this)
          tempPlanetCell.setUnderground(null);
        else
          Util.printMessageWithSourceLine("tempPlanetCell.getUnderground() != this");
      }
      else {
        if (tempPlanetCell.getOccupiedByObject()==this)
          tempPlanetCell.setOccupiedByObject(null);
        else
          Util.printMessageWithSourceLine("tempPlanetCell.getOccupiedByObject() != this");
      }
    }
  }

  @Override
  public void loadFrom(StringUtil.Fields fields, int iVersion, Planet planet) {
    // The planet maps the stored number for this save version before it is compared with the type
    // given at construction.
    int typeInt=planet.modifyType(fields.readInt(), iVersion);
    if (getType()!=EvdeDexType.values()[typeInt])
      throw new RuntimeException("Internal error");
    // Saves before version 3 carry no color, so the constructor's color is kept; a stored -1 is
    // reported and becomes 0.
    if (iVersion>=3) {
      this.playerColor=fields.readInt();
      if (this.playerColor==-1) {
        Util.printMessageWithSourceLine("playerColor == -1");
        this.playerColor=0;
      }
    }
    // Own fields come first, matching saveTo, which writes the type and color before the parent's
    // position and id.
    super.loadFrom(fields, iVersion, planet);
  }

  @Override
  public void saveTo(StringBuilder oSB) {
    StringUtil.appendedField(oSB, getType().ordinal());
    StringUtil.appendedField(oSB, playerColor);
    super.saveTo(oSB);
  }

  @Override
  public final EvdeDexType getType() {
    return type;
  }

  public int getPlayerColor() {
    return playerColor;
  }

  public int getCanSeeDistance() {
    return 0;
  }

  private void clearActivityState() {
    activityState=ActivityState.NOT_IN_PROGRESS;
  }

  public ActivityState getActivityState() {
    return activityState;
  }

  @Override
  public void prepare() {
    super.prepare();
    // Each prepare restarts the state at NOT_IN_PROGRESS, so updates in the new round start fresh.
    clearActivityState();
  }

  /**
   * Only an IN_PROGRESS request passes; for example, WAITING_FOR_SOMETHING is dropped here
   * although updateActivityStateTo would accept it.
   */
  protected void updateActivityStateToOnlyActive(ActivityState newActivityState) {
    if (newActivityState!=ActivityState.IN_PROGRESS)
      return;
    updateActivityStateTo(newActivityState);
  }

  /**
   * NOT_IN_PROGRESS is never set here, so the state can only rise until prepare clears it.
   */
  protected void updateActivityStateTo(ActivityState newActivityState) {
    if (newActivityState==ActivityState.NOT_IN_PROGRESS)
      return;
    if (activityState==ActivityState.IN_PROGRESS)
      return;
    activityState=newActivityState;
  }

  /**
   * Returns the live map, so a caller's changes alter this object's properties.
   */
  public LinkedHashMap<MacroProperty, MacroPropertyValue> getMacroPropertyValues() {
    return macroPropertyValues;
  }

  public Object getMacroPropertyValue(MacroProperty oMacroProperty) {
    MacroPropertyValue oMacroPropertyValue= macroPropertyValues.get(oMacroProperty);
    if (oMacroPropertyValue==null)
      return null;
    return oMacroPropertyValue.getValue();
  }

  /**
   * The holder is created on first use and kept in the order properties were first set.
   */
  public void setMacroPropertyValue(MacroProperty oMacroProperty, Object value) {
    MacroPropertyValue oMacroPropertyValue= macroPropertyValues.get(oMacroProperty);
    if (oMacroPropertyValue==null) {
      oMacroPropertyValue=new MacroPropertyValue(oMacroProperty);
      macroPropertyValues.put(oMacroProperty, oMacroPropertyValue);
    }
    oMacroPropertyValue.setValue(value);
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof ActiveObject)) {
      return false;
    }
    ActiveObject activeObject = (ActiveObject)other;
    // Objects with matching ids are equal whatever their type or position; hashCode returns the
    // same id to stay consistent.
    return getId()==activeObject.getId();
  }

  @Override
  public int hashCode() {
    return getId();
  }

}
