/*
 * Gives macro code a narrow view of one FOWPlanetCell, forwarding position, occupancy, underground
 * state and underground-change listeners to it.
 */
package evdedex.macro.proxy;

import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.RawMaterial;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.listener.UndergroundChangedListener;

public class PlanetCellProxy {
  private FOWPlanetCell planetCell;

  public PlanetCellProxy(FOWPlanetCell fowPlanetCell) {
    this.planetCell = fowPlanetCell;
  }
  
  public boolean isEmpty() {
    return planetCell.isEmpty();
  }
  
  public void addUndergroundChangedListener(UndergroundChangedListener listener) {
    planetCell.addUndergroundChangedListener(listener);
  }
  
  public void removeUndergroundChangedListener(UndergroundChangedListener listener) {
    planetCell.removeUndergroundChangedListener(listener);
  }
  
  /**
   * Converts the cell's position to a CoordinatePosition, the form that callers such as
   * setMoveTarget use.
   */
  public CoordinatePosition getCoordinatePosition() {
    return planetCell.getPosition().toCoordinatePosition();
  }
  
  /**
   * Returns null for a free cell; otherwise each call wraps the occupant in a new UnitProxy, so
   * two calls never return the same object.
   */
  public UnitProxy getOccupiedByObject() {
    if(planetCell.getOccupiedByObject() == null) {
      return null;
    }
    return new UnitProxy(planetCell.getOccupiedByObject());
  }

  public boolean isUnknown() {
    return planetCell.isUndergroundUnknown();
  }
  
  public RawMaterial getUndergroundRawMaterial() {
    return planetCell.getUndergroundRawMaterial();
  }
  
  public int getId() {
    return planetCell.getId();
  }
  
  public String toString() {
    return planetCell.toString();
  }
}
