/*
 * Adds three actions to tiny tanks: Attack1, Attack2 and Stop attack. An attack sends every tiny
 * tank to the fixed cell ATTACK1 or ATTACK2, fills its shot target to the maximum with searching
 * on, and unlocks its shot. The chosen target is kept in attacking1, and a planet listener repeats
 * the attack whenever a tank is created. stopAttack orders every tiny tank to cease fire.
 */
package evdedex.macro.buildin;

import arcommon.Util;

import evdedex.macro.core.AbstractMacro;
import evdedex.macro.core.MacroAction;
import evdedex.macro.core.MacroActionProperty;
import evdedex.macro.proxy.PlanetCellProxy;
import evdedex.macro.proxy.PlanetProxy;
import evdedex.macro.proxy.UnitProxy;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.EvdeDexType;
import evdedex.model.listener.PlanetChangedListener;

public class AttackMacro extends AbstractMacro {

	public static final CoordinatePosition ATTACK1 = new CoordinatePosition(10, 50);
	public static final CoordinatePosition ATTACK2 = new CoordinatePosition(10, 70);

	private MacroActionProperty attackMacroActionProperty1;
	private MacroActionProperty attackMacroActionProperty2;
	private MacroActionProperty stopAttackMacroActionProperty;

	private PlanetProxy planet;
	/** Das zuletzt gewählte Ziel, auf das auch neue Tanks fahren */
	private boolean attacking1;

	@Override
	public void start(PlanetProxy planet) {
		this.planet = planet;

		this.attackMacroActionProperty1 = new MacroActionProperty("Attack1", new MacroAction() {
			@Override
			public void perform(UnitProxy tank) {
				AttackMacro.this.attack(true);
			}
		});
		this.planet.addMacroProperty(EvdeDexType.TINY_TANK, this.attackMacroActionProperty1);


		this.attackMacroActionProperty2 = new MacroActionProperty("Attack2", new MacroAction() {
			@Override
			public void perform(UnitProxy tank) {
				AttackMacro.this.attack(false);
			}
		});
		this.planet.addMacroProperty(EvdeDexType.TINY_TANK, this.attackMacroActionProperty2);


		this.stopAttackMacroActionProperty = new MacroActionProperty("Stop attack", new MacroAction() {
			@Override
			public void perform(UnitProxy tank) {
				AttackMacro.this.stopAttack();
			}
		});
		this.planet.addMacroProperty(EvdeDexType.TINY_TANK, this.stopAttackMacroActionProperty);

		this.planet.addPlanetChangedListener(new PlanetChangedListener() {
			@Override
			public void objectCreated(UnitProxy planetObject) {
				if (planetObject.isTank()) {
					// attacking1 starts false, so a tank created before any Attack action sends
					// every tiny tank toward ATTACK2. The call also redirects all existing tiny
					// tanks, not only the new one.
					attack(attacking1);
				}
			}
		});
	}

	/** Greift entweder mit Tanks an, die diese Funktion nutzen und auf Ziel1 fahren, oder Ziel2
	 * @param toAttack1 Ob Ziel 1 (oder 2) angegriffen werden soll
	 */
	private void attack(boolean toAttack1) {
		attacking1 = toAttack1;
		int count = 0;
		for (UnitProxy unitProxy : this.planet.getAllTinyTanks()) {
			// This sets the target to the maximum content with searching towards the target, the
			// same pair the Full button sets in the warehouse panel.
			unitProxy.getTankShot().setContentTarget(unitProxy.getTankShot().getMaximumContent());
			unitProxy.getTankShot().setSearchTowardsContentTarget(true);
			PlanetCellProxy planetCellProxy;
			if (toAttack1) planetCellProxy = this.planet.getPlanetCell(ATTACK1);
			else planetCellProxy = this.planet.getPlanetCell(ATTACK2);
			unitProxy.setMoveTarget(planetCellProxy.getCoordinatePosition());
			count++;
			unitProxy.setTankShotLocked(false);
		}
		// The printed count equals the number of tiny tanks processed.
		Util.printMessageWithSourceLine("Count: "+count);

	}

	/** Lässt alle Tanks ihr Feuer einstellen
	 */
	private void stopAttack() {
		for (UnitProxy unitProxy : this.planet.getAllTinyTanks()) {
			unitProxy.tankCeasefire();
		}
	}

	/**
	 * Stopping does nothing; the properties and the listener stay registered.
	 */
	@Override
	public void stop() {
	}

}
