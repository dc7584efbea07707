/*
 * Callback contract for a building-moving truck picking a building up from a planet cell or
 * placing one, with proxies for the truck, building and cell.
 */
package evdedex.model.listener;

import evdedex.macro.proxy.PlanetCellProxy;
import evdedex.macro.proxy.UnitProxy;
import evdedex.model.core.EvdeDexType;

public interface MoveBuildingContentChangedListener {
  void buildingPickedUp(UnitProxy oMoveBuildingTruck, EvdeDexType objectType, PlanetCellProxy oPlanetCell);
  void buildingPlaced(UnitProxy oMoveBuildingTruck,EvdeDexType objectType, UnitProxy oBuilding, PlanetCellProxy oPlanetCell);
}
