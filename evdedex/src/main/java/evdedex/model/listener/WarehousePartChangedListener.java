/*
 * Callback contract reporting a quantity change in a vehicle's warehouse part, passed as unit and
 * warehouse-part proxies.
 */
package evdedex.model.listener;

import evdedex.macro.proxy.UnitProxy;
import evdedex.macro.proxy.WarehousePartProxy;

public interface WarehousePartChangedListener {
  void warehousePathChanged(UnitProxy oVehicle, WarehousePartProxy oWarehousePart, int iQuantity);
}
