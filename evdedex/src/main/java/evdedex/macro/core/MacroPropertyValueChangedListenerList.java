/*
 * A set of listeners fired in the order they were added; adding the same listener twice keeps one
 * entry.
 */
package evdedex.macro.core;

import java.util.LinkedHashSet;

public class MacroPropertyValueChangedListenerList extends LinkedHashSet<MacroPropertyValueChangedListener> {
  private static final long serialVersionUID = 4781443312892640940L;

  public void fireValueChanged() {
    for(MacroPropertyValueChangedListener macroPropertyValueChangedListener : this) {
      macroPropertyValueChangedListener.valueChange();
    }
  }
}
