/*
 * Root of on-map objects: it holds a pixel position and a numeric id taken from a shared static
 * counter, and derives the pixel area from the object's size in coordinate cells. Saving writes
 * the optional position, then the id. Loading compares the stored position with the one already
 * set and raises the counter above any loaded id, so new objects do not reuse it.
 */
package evdedex.model.toplevel;

import arcommon.StringUtil;

import java.awt.Color;
import java.util.ArrayList;

import evdedex.model.core.Constants;
import evdedex.model.core.PixelArea;
import evdedex.model.core.PixelPosition;
import evdedex.model.core.Planet;
import evdedex.model.core.PlanetCell;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;

public abstract class VisibleObject {
  public static final int ID_NOT_SET=-1;

  private PixelPosition position = null;
  /**
   * Shared by all instances; each constructor call and each overrideId takes the next value.
   */
  public static int nextId = 0;
  private int id = ID_NOT_SET;
  public transient Color guiTempColor;

  public void overrideId() {
    this.id=nextId++;
  }

  public VisibleObject() {
    this.id=nextId++;
  }

  public abstract boolean isDead();
  public abstract EvdeDexType getType();

  public void setPosition(int iX, int iY) {
    this.position = new PixelPosition(iX, iY);
  }

  public PixelPosition getPosition() {
    // Returns a copy so callers cannot move the object; code in this hierarchy uses
    // getPositionNoClone to skip the allocation.
    return new PixelPosition(this.position);
  }

  protected PixelPosition getPositionNoClone() {
    return this.position;
  }

  public int getCoordinateWidth() {
    return 1;
  }

  public int getCoordinateHeight() {
    return 1;
  }

  public String getName() {
    return getType().toString();
  }

  public void showInUI(ShowInUIObject oShowInUIObject) {
    oShowInUIObject.name=getName();
  }

  public boolean isSelectable() {
    return true;
  }

  public boolean isInUnderground() {
    return false;
  }

  public void setOccupiesCells(ArrayList<PlanetCell> oFOWOccupiedAreaCells) {
    // empty
  }

  public void prepare() {
    // empty
  }

  public abstract void clickOn(ClickObject oClickObject);
  public abstract WarehousePart getWarehousePart();

  public abstract boolean isParkedOnCoordinate();
  public abstract ClickObject.ActionButtonType getRightClickActionButtonType(VisibleObject oTarget);

  // each coordinate cell is 30 pixels wide and high
  public PixelArea getPixelArea() {
    // The area is anchored at the position, and its sides are cell counts times
    // PIXELS_PER_COORDINATE, so the default 1x1 size gives exactly one cell's square.
    return new PixelArea(getPositionNoClone(), getCoordinateWidth()*Constants.PIXELS_PER_COORDINATE, getCoordinateHeight()*Constants.PIXELS_PER_COORDINATE);
  }

  public boolean isObjectInArea(PixelArea oPixelArea) {
    return getPixelArea().intersects(oPixelArea);
  }

  public void loadFrom(StringUtil.Fields fields, int iVersion, Planet planet) {
    loadFrom(fields,iVersion,planet,true);
  }

  public void loadFrom(StringUtil.Fields fields, int iVersion, Planet planet, boolean bReadPosition) {
    // The position is not loaded but compared with the one set beforehand; any mismatch aborts
    // loading.
    if (bReadPosition) {
      if (fields.readInt()!=getPositionNoClone().x)
        throw new RuntimeException("Internal error");
      if (fields.readInt()!=getPositionNoClone().y)
        throw new RuntimeException("Internal error");
    }
    this.id=fields.readInt();
    // Keeps nextId above every loaded id; for example, loading id 41 while nextId is 10 makes it
    // 42.
    if (VisibleObject.nextId<=this.id)
      VisibleObject.nextId=this.id+1;
  }

  public void saveTo(StringBuilder oSB) {
    saveTo(oSB,true);
  }

  public void saveTo(StringBuilder oSB, boolean bWritePosition) {
    if (bWritePosition) {
      StringUtil.appendedField(oSB, getPositionNoClone().x);
      StringUtil.appendedField(oSB, getPositionNoClone().y);
    }
    StringUtil.appendedField(oSB, this.id);
  }

  public void setId(int iId) {
    if (this.id==ID_NOT_SET)
      throw new RuntimeException("Internal error");
    this.id = iId;
  }

  public int getId() {
    return this.id;
  }

  @Override
  public String toString() {
    return getType()+" at "+getPositionNoClone()+" id: "+this.id;
  }
}
