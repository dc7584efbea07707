/*
 * Names a setting that units of one type can hold per player, together with the class its values
 * must have.
 */
package evdedex.macro.core;

import java.io.Serializable;

import evdedex.model.core.Planet;

public class MacroProperty implements Serializable {
  private int playerColor;
  private String name;
  private Class<?> type;
  private static final long serialVersionUID = 4227743544002343696L;

  public MacroProperty(String name, Class<?> type) {
    this.name = name;
    this.type = type;
    
    // Macro properties always belong to the current player.
    this.playerColor = Planet.getCurrentPlayerColor();
  }
  
  public String getName() {
    return name;
  }
  
  public Class<?> getType() {
    return type;
  }
  
  public int getPlayerColor() {
    return playerColor;
  }
  
  /**
   * Two properties are equal when their name and player color match; the type is ignored, so
   * same-named properties of different types count as one.
   */
  public boolean equals(Object compareObject) {
    if(!(compareObject instanceof MacroProperty)) {
      return false;
    }
    MacroProperty compareMacroProperty = (MacroProperty) compareObject;

    return playerColor == compareMacroProperty.playerColor && name.equals(compareMacroProperty.name);
  }
  
  /**
   * Uses only the name, which keeps it consistent with equals, since equal properties share a
   * name.
   */
  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name + " (" + type + ")";
  }
}
