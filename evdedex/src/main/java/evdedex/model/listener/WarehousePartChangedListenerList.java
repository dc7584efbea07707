/*
 * Ordered set of warehouse-part listeners; firing wraps the object and its part in proxies and
 * forwards the quantity.
 */
package evdedex.model.listener;

import java.util.LinkedHashSet;

import evdedex.macro.proxy.UnitProxy;
import evdedex.macro.proxy.WarehousePartProxy;
import evdedex.model.core.WarehousePart;
import evdedex.model.toplevel.ActiveObject;

public class WarehousePartChangedListenerList extends LinkedHashSet<WarehousePartChangedListener> {
  private static final long serialVersionUID = -5000196121485809842L;

  public void fireWarehousePartChanged(ActiveObject oObject, WarehousePart oWarehousePart, boolean bIsFuel, int iQuantity) {
    for(WarehousePartChangedListener listener : this) {
      // The fuel flag reaches listeners only inside the WarehousePartProxy, which is built from
      // the object, the part and the flag.
      listener.warehousePathChanged(new UnitProxy(oObject), new WarehousePartProxy(oObject, oWarehousePart, bIsFuel), iQuantity);
    }
  }
}
