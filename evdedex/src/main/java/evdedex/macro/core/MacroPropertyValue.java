/*
 * Holds one value for a MacroProperty and notifies registered listeners each time setValue stores
 * a value, including null. A non-null value must match the property's type exactly and be
 * Serializable.
 */
package evdedex.macro.core;

import java.io.Serializable;

public class MacroPropertyValue implements Serializable {
  private MacroProperty macroProperty;
  private Object value;
  /**
   * Transient and created on the first add, so a newly built or deserialized value notifies no one
   * until a listener is added.
   */
  private transient MacroPropertyValueChangedListenerList macroPropertyValueChangedListenerList;
  private static final long serialVersionUID = -231844029087202247L;

  public MacroPropertyValue(MacroProperty macroProperty) {
    this.macroProperty = macroProperty;
  }
  
  public Object getValue() {
    return value;
  }
  
  public MacroProperty getMacroProperty() {
    return macroProperty;
  }
  
  public void setValue(Object value) {
    // Compares exact classes, so a subclass of the property's type is rejected; null skips both
    // checks and clears the value.
    if(value != null && value.getClass() != macroProperty.getType()) {
      throw new RuntimeException("Internal error: pvalue.getClass() != macroProperty.getType()");
    }
    if(value != null && !(value instanceof Serializable)) {
      throw new RuntimeException("Internal error: " + !(value instanceof Serializable));
    }
    
    this.value = value;
    
    // Listeners run after the value is stored, so a call to getValue inside them sees the new
    // value.
    if(macroPropertyValueChangedListenerList != null) {
      macroPropertyValueChangedListenerList.fireValueChanged();
    }
  }

  public void addMacroPropertyValueChangedListener(MacroPropertyValueChangedListener macroPropertyValueChangedListener) {
    if(macroPropertyValueChangedListenerList == null) {
      macroPropertyValueChangedListenerList = new MacroPropertyValueChangedListenerList();
    }
    macroPropertyValueChangedListenerList.add(macroPropertyValueChangedListener);
  }
  
  public void removeMacroPropertyValueChangedListener(MacroPropertyValueChangedListener macroPropertyValueChangedListener) {
    if(macroPropertyValueChangedListenerList == null) {
      return;
    }
    macroPropertyValueChangedListenerList.remove(macroPropertyValueChangedListener);
  }

  public String toString() {
    if(value == null) {
      return "Not set";
    }
    else {
      return value.toString();
    }
  }
}
