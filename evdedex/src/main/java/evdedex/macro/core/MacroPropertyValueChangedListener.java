/*
 * Callback run each time a MacroPropertyValue's value is set.
 */
package evdedex.macro.core;

public interface MacroPropertyValueChangedListener {
  public void valueChange();
}
