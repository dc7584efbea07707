/*
 * Callback contract notified, through a unit proxy, when a building is built.
 */
package evdedex.model.listener;

import evdedex.macro.proxy.UnitProxy;

public interface BuildingStateChangedListener {
  void buildingBuild(UnitProxy oBuilding);
}
