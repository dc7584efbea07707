/*
 * Ordered, duplicate-free set of building listeners that broadcasts a build event to each one in
 * insertion order.
 */
package evdedex.model.listener;

import java.util.LinkedHashSet;

import evdedex.macro.proxy.UnitProxy;
import evdedex.model.building.Building;

public class BuildingStateChangedListenerList extends LinkedHashSet<BuildingStateChangedListener> {
  private static final long serialVersionUID = 3725297696669822471L;

  public void fireBuildingBuild(Building building) {
    for(BuildingStateChangedListener listener : this) {
      // Each listener gets its own new UnitProxy wrapping the same building.
      listener.buildingBuild(new UnitProxy(building));
    }
  }
}
