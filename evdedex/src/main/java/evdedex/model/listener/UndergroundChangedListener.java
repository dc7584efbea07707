/*
 * Callback contract for a planet cell's underground being examined or its content quantity
 * changing.
 */
package evdedex.model.listener;

import evdedex.macro.proxy.PlanetCellProxy;

public interface UndergroundChangedListener {
  void undergroundExamined(PlanetCellProxy oPlanetCell);
  void undergroundContentChanged(PlanetCellProxy oPlanetCell, int iQuantity);
}
