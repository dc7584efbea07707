/*
 * A property whose values must be exactly of class String.
 */
package evdedex.macro.core;

public class MacroMacroProperty extends MacroProperty {
  private static final long serialVersionUID = -91018777879121431L;

  public MacroMacroProperty(String macroName) {
    super(macroName, String.class);
  }
}
