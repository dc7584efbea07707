/*
 * Pairs a property name with a callback run for the unit that performs it; its type is null, so it
 * holds no value.
 */
package evdedex.macro.core;

import evdedex.macro.proxy.UnitProxy;
import evdedex.model.toplevel.ActiveObject;

public class MacroActionProperty extends MacroProperty {
  /**
   * Transient, so a serialized copy carries no action.
   */
  private transient MacroAction macroAction;
  private static final long serialVersionUID = 5011336039532191726L;


  public MacroActionProperty(String macroActionName, MacroAction macroAction) {
    super(macroActionName, null);
    this.macroAction = macroAction;
  }
  
  public void perform(ActiveObject macroExecuterUnit) {
    macroAction.perform(new UnitProxy(macroExecuterUnit));
  }
  
  public void perform(UnitProxy macroExecuterUnit) {
    macroAction.perform(macroExecuterUnit);
  }
}
