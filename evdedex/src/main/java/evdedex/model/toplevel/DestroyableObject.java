/*
 * Adds a damage level to active objects that starts at 100; each hit subtracts from it, and the
 * object counts as dead at zero or below. The level is written and read after the parent's fields
 * and shown in the UI.
 */
package evdedex.model.toplevel;

import arcommon.StringUtil;

import evdedex.model.core.Planet;
import evdedex.model.core.EvdeDexType;
import evdedex.model.ui.ShowInUIObject;

public abstract class DestroyableObject extends ActiveObject {
  private int damageLevel;

  public DestroyableObject(EvdeDexType type, int playerColor) {
    super(type, playerColor);
    this.damageLevel=100;
  }

  @Override
  public boolean isDead() {
    return damageLevel<=0;
  }

  public void hit(int damage) {
    // No lower bound: a hit of 150 on 100 leaves -50, which still counts as dead.
    this.damageLevel-=damage;
  }

  @Override
  public void showInUI(ShowInUIObject oShowInUIObject) {
    super.showInUI(oShowInUIObject);
    oShowInUIObject.damage="Damage: "+this.damageLevel;
  }

  @Override
  public void loadFrom(StringUtil.Fields fields, int iVersion, Planet planet) {
    super.loadFrom(fields, iVersion, planet);
    this.damageLevel=fields.readInt();
  }

  @Override
  public void saveTo(StringBuilder oSB) {
    super.saveTo(oSB);
    StringUtil.appendedField(oSB, this.damageLevel);
  }


}
