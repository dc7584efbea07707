/*
 * A projectile that travels in a straight pixel line from start to target, taking a fixed number
 * of pixel steps per tick. On reaching the target it creates an explosion there and reports itself
 * dead. setStart and setTarget must both be called before the first perform. The step along the
 * shorter axis is derived each time from the fixed start point rather than from the previous step.
 */
package evdedex.model.vehicle;

import static arcommon.MathUtil.signum;
import static arcommon.StringUtil.appendedField;
import static java.lang.Math.abs;

import arcommon.StringUtil.Fields;

import evdedex.model.core.Constants;
import evdedex.model.core.PixelPosition;
import evdedex.model.core.Planet;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ClickObject.ActionButtonType;

public class Shot extends ActiveObject {
	// fields ////////////////////////////////////////////////////////////////
	private PixelPosition start;
	private PixelPosition target;

	// constructor ///////////////////////////////////////////////////////////
	public Shot(int playerColor) {
		super(EvdeDexType.SHOT, playerColor);
	}


	// setters //////////////////////////////////////////////////////////////
	public void setStart(PixelPosition start) {
		this.start = start;
	}

	public void setTarget(PixelPosition target) {
		this.target = target;
	}
	
	
	// model /////////////////////////////////////////////////////////////////
	public boolean isDead() {
		// Dead exactly when the current position equals the target, compared by value rather than
		// by reference.
		return getPositionNoClone().equals(target);
	}

	public void perform(Planet planet) {
		super.perform(planet);
		
		int dx = target.x - start.x;
		int dy = target.y - start.y;
		// A shot whose start equals its target has no direction, and it throws.
		if(dx == 0 && dy == 0)
			throw new RuntimeException("Internal error");

		// up to 8 pixel steps per tick along the line from start to target
		for(int i = 0; i < Constants.SHOT_SPEED; i++) {
			int y;
			// Each iteration moves one pixel along the longer axis, and one along the shorter axis
			// only when the truncated expected offset changes. From (0,0) to (10,4), x=1 and x=2
			// give -0.4 and -0.8, which truncate to 0, so y stays put. At x=3 the value -1.2
			// truncates to -1, so y steps to 1.
			if(abs(dx) > abs(dy)) {
				y                           = (int)(((double)dy / dx) * (start.x - getPositionNoClone().x));
				getPositionNoClone().x     += signum(dx);
				if(y != (int)(((double)dy / dx) * (start.x - getPositionNoClone().x)))
					getPositionNoClone().y += signum(dy);
				// Passing the target on the longer axis snaps the position onto the target, so
				// isDead becomes true even if the shorter axis lagged behind.
				if(signum(getPositionNoClone().x - target.x) == signum(dx)) {
					getPositionNoClone().x  = target.x;
					getPositionNoClone().y  = target.y;
				}
			} else {
				y                           = (int)(((double)dx / dy) * (start.y - getPositionNoClone().y));
				getPositionNoClone().y     += signum(dy);
				if(y != (int)(((double)dx / dy) * (start.y - getPositionNoClone().y)))
					getPositionNoClone().x += signum(dx);
				if(signum(getPositionNoClone().y - target.y) == signum(dy)) {
					getPositionNoClone().x  = target.x;
					getPositionNoClone().y  = target.y;
				}
			}
			// The explosion is placed at the target and the loop ends, so no further steps are
			// taken this tick.
			if(isDead()) {
				planet.createObject(EvdeDexType.EXPLOSION, target, getPlayerColor());
				break;
			}
		}
	}


	// save and load /////////////////////////////////////////////////////////
	public void loadFrom(Fields fields, int version, Planet planet) {
		super.loadFrom(fields, version, planet);
		int x                            = fields.readInt();
		int y                            = fields.readInt();
		// (-1,-1) stands for a null position; saveTo writes target first, then start.
		if(x == -1 && y == -1)
			target                       = null;
		else
			target                       = new PixelPosition(x, y);
		// Saves before version 6 have no start, so the current position becomes the origin of the
		// line.
		if(version >= 6) {
			x                            = fields.readInt();
			y                            = fields.readInt();
			if(x == -1 && y == -1)
				start                    = null;
			else
				start                    = new PixelPosition(x, y);
		} else
			start                        = getPosition();
	}

	public void saveTo(StringBuilder text) {
		super.saveTo(text);
		if(target != null) {
			appendedField(text, target.x);
			appendedField(text, target.y);
		} else {
			appendedField(text, -1);
			appendedField(text, -1);
		}
		if(start != null) {
			appendedField(text, start.x);
			appendedField(text, start.y);
		} else {
			appendedField(text, -1);
			appendedField(text, -1);
		}
	}

	
	// click on //////////////////////////////////////////////////////////////
	public void clickOn(ClickObject clickObject) {
		throw new RuntimeException("Internal error");
	}
	

	// other ///////////////////////////////////////////////////////////////////
	public boolean       isSelectable()                                       { return false; }
	public boolean       isParkedOnCoordinate()                               { throw new RuntimeException("Internal error"); }
	public WarehousePart getWarehousePart()                                   { return null; }
	public ActionButtonType getRightClickActionButtonType(VisibleObject clickedObject) { throw new RuntimeException("Internal error"); }
}
