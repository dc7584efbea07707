/*
 * Ordered, duplicate-free set of planet listeners; firing wraps the created object in a new
 * UnitProxy for each listener.
 */
package evdedex.model.listener;

import java.util.LinkedHashSet;

import evdedex.macro.proxy.UnitProxy;
import evdedex.model.toplevel.ActiveObject;

public class PlanetChangedListenerList extends LinkedHashSet<PlanetChangedListener> {
  private static final long serialVersionUID = 2982739520917256711L;

  public void fireObjectCreated(ActiveObject oObject) {
    for(PlanetChangedListener listener : this) {
      listener.objectCreated(new UnitProxy(oObject));
    }
  }
}
