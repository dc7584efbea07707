/*
 * Callback contract told, through a unit proxy, when an object is created on the planet.
 */
package evdedex.model.listener;

import evdedex.macro.proxy.UnitProxy;

public interface PlanetChangedListener {
  void objectCreated(UnitProxy oObject);
}
