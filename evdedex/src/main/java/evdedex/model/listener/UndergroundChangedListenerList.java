/*
 * Ordered set of underground listeners that turns fog-of-war cell events into PlanetCellProxy
 * callbacks, with one new proxy per listener.
 */
package evdedex.model.listener;

import java.util.LinkedHashSet;

import evdedex.macro.proxy.PlanetCellProxy;
import evdedex.model.fogofwar.FOWPlanetCell;

public class UndergroundChangedListenerList extends LinkedHashSet<UndergroundChangedListener> {
  private static final long serialVersionUID = -5000196121485809842L;

  public void fireUndergroundExamined(FOWPlanetCell oPlanetCell) {
    for(UndergroundChangedListener listener : this) {
      listener.undergroundExamined(new PlanetCellProxy(oPlanetCell));
    }
  }

  /**
   * The quantity is forwarded as given; no check on its sign or range is made here.
   */
  public void fireUndergroundContentChanged(FOWPlanetCell oPlanetCell, int iQuantity) {
    for(UndergroundChangedListener listener : this) {
      listener.undergroundContentChanged(new PlanetCellProxy(oPlanetCell), iQuantity);
    }
  }
}
