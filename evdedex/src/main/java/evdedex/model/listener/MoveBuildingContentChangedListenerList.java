/*
 * Ordered, duplicate-free set of move-building listeners that relays pick-up and placement events.
 * For each listener, it wraps the truck, the building and the fog-of-war cell in fresh proxies
 * before making the call. The two events are delivered with different iteration styles, so whether
 * listeners may change the set during a callback depends on the event.
 */
package evdedex.model.listener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import evdedex.macro.proxy.PlanetCellProxy;
import evdedex.macro.proxy.UnitProxy;
import evdedex.model.building.Building;
import evdedex.model.core.EvdeDexType;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.vehicle.MoveBuildingTruck;

public class MoveBuildingContentChangedListenerList extends LinkedHashSet<MoveBuildingContentChangedListener> {
  private static final long serialVersionUID = 6589969249425565808L;

  /**
   * Iterates the live set, so a listener must not add or remove listeners from inside
   * buildingPickedUp.
   */
  public void fireBuildingPickedUp(MoveBuildingTruck oTruck,EvdeDexType objectType, FOWPlanetCell oPlanetCell) {
    for(MoveBuildingContentChangedListener listener : this) {
      listener.buildingPickedUp(new UnitProxy(oTruck), objectType, new PlanetCellProxy(oPlanetCell));
    }
  }

  public void fireBuildingPlaced(MoveBuildingTruck oTruck, EvdeDexType objectType,Building objectToDrop, FOWPlanetCell oPlanetCell) {
    // Iterates an ArrayList copy, so a listener may add or remove listeners during placement
    // without a ConcurrentModificationException; listeners added during the loop are not called
    // this time.
    for(Iterator<MoveBuildingContentChangedListener> iterator=new ArrayList<MoveBuildingContentChangedListener>(this).iterator();iterator.hasNext();) {
      MoveBuildingContentChangedListener listener = iterator.next();
      listener.buildingPlaced(new UnitProxy(oTruck), objectType, new UnitProxy(objectToDrop), new PlanetCellProxy(oPlanetCell));
    }
  }
}
