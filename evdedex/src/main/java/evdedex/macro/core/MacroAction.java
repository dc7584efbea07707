/*
 * Callback run for a unit when a MacroActionProperty is performed.
 */
package evdedex.macro.core;

import evdedex.macro.proxy.UnitProxy;

public interface MacroAction {
  void perform(UnitProxy macroExecuterUnit);
}
