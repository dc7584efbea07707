/*
 * A vehicle that reveals the unknown underground of the cell it is parked on. While it is active,
 * parked and holding power, each tick counts down a search delay. At zero it spends one unit of
 * power and examines the cell in its owner's fog-of-war map. It stays active afterwards only when
 * locked. While an examination is possible, an active truck refuses to move. Its state is saved
 * and loaded in the same field order, after the base vehicle's fields.
 */
package evdedex.model.vehicle;

import arcommon.StringUtil;

import evdedex.model.core.Constants;
import evdedex.model.core.Planet;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;

public class UndergroundExaminerTruck extends Vehicle {
	/**
	 * Index of the examiner's start/stop button in the action button array; the base vehicle uses
	 * index 1 for moving.
	 */
	public static final int EXAMINER_ACTION_NUMBER = 2;

	private boolean active = false;
	private boolean activeLocked;
	/**
	 * Ticks left before the current examination finishes; counts down to 0 and is reset to the
	 * full delay whenever no examination is running.
	 */
	private int timeCount;
	private WarehousePart content = new WarehousePart(this, RawMaterial.POWER, false, Constants.UNDERGROUND_EXAMINER_MAXIMUM_CONTENT);

	private transient String statusText;
	/**
	 * Recomputed each tick and not saved; true when the truck is active but has nothing to examine
	 * here, which lets canMove allow driving.
	 */
	private transient boolean examinationNotPossible;

	public UndergroundExaminerTruck(int playerColor) {
		super(EvdeDexType.UNDERGROUND_EXAMINER_TRUCK, playerColor);
		this.timeCount = Constants.UNDERGROUND_EXAMINER_SEARCH_DELAY;
	}

	/**
	 * Átadja azokat az adatokat, amelyeket a felhasználói felület számára meg szeretnénk jeleníteni. Ezeket csak
	 * akkor kérj be ha szükséged is van rájuk.
	 */
	@Override
	public void showInUI(ShowInUIObject showInUIObject) {
		super.showInUI(showInUIObject);
		content.showInUI(showInUIObject.content);
		showInUIObject.actionButtons[EXAMINER_ACTION_NUMBER].title = "Examine underground";
		if (active) {
			showInUIObject.actionButtons[EXAMINER_ACTION_NUMBER].type = ClickObject.ActionButtonType.STOP_EXAMINER;
		} else {
			showInUIObject.actionButtons[EXAMINER_ACTION_NUMBER].type = ClickObject.ActionButtonType.START_EXAMINER;
		}
		showInUIObject.actionButtons[EXAMINER_ACTION_NUMBER].pressed = active;
		showInUIObject.actionButtons[EXAMINER_ACTION_NUMBER].showLocked = true;
		showInUIObject.actionButtons[EXAMINER_ACTION_NUMBER].locked = activeLocked;
		// The button can only be used while the truck holds power, matching the check in clickOn.
		showInUIObject.actionButtons[EXAMINER_ACTION_NUMBER].enabled = content.getContent() > 0;
		showInUIObject.status = statusText;
	}

	/**
	 * Minden esetleges kattintást továbbkell adja. Pl ha üzemanya tartály ment a kattintás hozzá.
	 */
	@Override
	public void clickOn(ClickObject clickObject) {
		// The base class handles move and fuel clicks first; the cases below only act on click
		// types it leaves alone.
		super.clickOn(clickObject);
		switch (clickObject.clickType) {
		case SET_CONTENT:
			content.clickOn(clickObject);
			break;
		case ACTIVE_LOCKED:
			this.activeLocked = clickObject.activeLocked;
			// Locking also switches the examiner on, but unlocking leaves it running until the
			// current examination ends or it is stopped.
			if (activeLocked) {
				this.active = true;
			}
			clickObject.clickType = ClickObject.ClickType.CONSUMED;
			break;
		case ACTION_BUTTON:
			switch (clickObject.actionButtonType) {
			case START_EXAMINER:
				// Without power a start request is ignored and the click is left unconsumed.
				if (content.getContent() > 0) {
					this.active = true;
					clickObject.clickType = ClickObject.ClickType.CONSUMED;
					}
				break;
			case STOP_EXAMINER:
				this.active = false;
				clickObject.clickType = ClickObject.ClickType.CONSUMED;
				break;
			}
			break;
		}
	}

	/**
	 * Minden időegységben mi történjen.
	 */
	@Override
	public void perform(Planet planet) {
		super.perform(planet);
		if (isParkedOnCoordinate()) {
			// Power is topped up from the planet's resources only while standing still on a
			// coordinate.
			updateActivityStateToOnlyActive(content.perform(planet.getAvailableResources()));
		}
		boolean isInProgress = false;
		examinationNotPossible = false;
		if (!active) {
			statusText = "Stopped";
		}
		else if (content.getContent() == 0) {
			statusText = "Missing power";
			examinationNotPossible = true;
		}
		else if (!isParkedOnCoordinate()) {
			// examinationNotPossible stays false here, so the next canMove check on a coordinate
			// halts the active truck, and examination begins once it is parked.
			statusText = "Is not parked";
		}
		else {
			FOWPlanetCell cell = planet.getFOWPlanetCellMatrix(getPlayerColor()).getPlanetCell(getPositionNoClone().toCoordinatePosition());
			if (cell != null && cell.isUndergroundUnknown()) {
				updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
				// Shows elapsed ticks against the delay; with a delay of D and timeCount at D-3
				// this reads "In progress (3 / D)".
				statusText = "In progress ("+(Constants.UNDERGROUND_EXAMINER_SEARCH_DELAY - timeCount)+" / "+Constants.UNDERGROUND_EXAMINER_SEARCH_DELAY+")"; 
				isInProgress = true;
				if (timeCount == 0) {
					// Finishing takes one tick more than the delay, since the tick that reaches 0
					// is the one that spends one unit of power and reveals the cell.
					content.performOneProduction(-1);
					cell.examineUnderground();
					// timeCount is not reset here; on the next tick the cell is known, so the
					// branch below resets the counter.
					active = activeLocked;
				} else {
					timeCount--;
				}
			} else {
				statusText = "The underground is known";
				examinationNotPossible = true;
			}
		}
		if (!isInProgress) {
			// Any tick without a running examination restarts the countdown, so moving or losing
			// power midway starts the search over.
			timeCount = Constants.UNDERGROUND_EXAMINER_SEARCH_DELAY;
		}
	}

	/**
	 * Ha nem mozoghat akkor nem is mozog.
	 */
	@Override
	public boolean canMove() {
		// Besides having fuel, an active truck may only move when there is nothing it can examine
		// at its current place.
		return super.canMove() && (!active || examinationNotPossible);
	}

	/**
	 * Beolvassa a mentésből az adatokat, a mentés sorrendjében.
	 */
	@Override
	public void loadFrom(StringUtil.Fields fields, int version, Planet planet) {
		super.loadFrom(fields, version, planet);
		// Fields must be read in exactly the order saveTo writes them.
		this.active = fields.readBoolean();
		this.activeLocked = fields.readBoolean();
		this.timeCount = fields.readInt();
		content.loadFrom(fields, version, planet);
	}

	/**
	 * Elmenti az adatokat, a beolvasás sorrendjében.
	 */
	@Override
	public void saveTo(StringBuilder stringBuilder) {
		super.saveTo(stringBuilder);
		StringUtil.appendedField(stringBuilder, active);
		StringUtil.appendedField(stringBuilder, activeLocked);
		StringUtil.appendedField(stringBuilder, timeCount);
		content.saveTo(stringBuilder);
	}

	//---<Gettes-setterek>---------------------------------------------------------------------------------------------

	public WarehousePart getUndergroundExaminerWarehousePart() {
		return content;
	}

	public boolean getActive() {
		return active;
	}

	public boolean getActiveLocked() {
		return activeLocked;
	}

	@Override
	public WarehousePart getWarehousePart() {
		// This vehicle reports no general warehouse part; its power store is reached through
		// getUndergroundExaminerWarehousePart.
		return null;
	}
}
