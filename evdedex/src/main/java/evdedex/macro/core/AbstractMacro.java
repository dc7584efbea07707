/*
 * Base for macros, which implement start and stop and carry a player color set from outside.
 */
package evdedex.macro.core;

import evdedex.macro.proxy.PlanetProxy;

public abstract class AbstractMacro {
  private int playerColor;
  
  public abstract void start(PlanetProxy planet);
  
  public abstract void stop();
  
  public void setPlayerColor(int playerColor) {
    this.playerColor = playerColor;
  }
  
  public int getPlayerColor() {
    return playerColor;
  }
}
