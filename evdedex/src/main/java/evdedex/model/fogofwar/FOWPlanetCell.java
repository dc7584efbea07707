/*
 * Keeps one player's fog-of-war view of a single planet cell, forwarding to the real PlanetCell
 * while the cell is in sight and falling back to a remembered snapshot once it is not. Each round,
 * prepare clears the per-round flag, setVisible marks the cell, and afterLoop commits the change;
 * leaving view copies the underground amount and material and builds GhostUnit copies of the
 * surface and underground occupants. Knowledge of the underground is tracked apart from sight: it
 * stays unknown until examineUnderground, and listeners are told of examinations and excavations.
 * saveTo and loadFrom persist the discovered and visible flags plus, for hidden cells only, the
 * snapshot and ghosts.
 */
package evdedex.model.fogofwar;

import arcommon.StringUtil;

import evdedex.model.core.Constants;
import evdedex.model.core.Planet;
import evdedex.model.core.PlanetCell;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.listener.UndergroundChangedListener;
import evdedex.model.listener.UndergroundChangedListenerList;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;

public class FOWPlanetCell extends VisibleObject {
	private PlanetCell planetCell;
	// variables when this planet cell is visible
	private boolean visibleThisRound;
	private boolean visible;
	/**
	 * Becomes true on the first switch to visible; only afterLoop and loading set it.
	 */
	private boolean discovered;
	// variables when this planet cell is existing but not visible
	private boolean undergroundUnknown; // true if the content of the underground is unknown
	/**
	 * These snapshot fields only matter while visible is false; afterLoop fills them at the moment
	 * the cell leaves view.
	 */
	private RawMaterial undergroundRawMaterial;
	private GhostUnit occupiedByObject; 
	private int undergroundContent;
	
	// underground shown like an occupied by object 
	private GhostUnit underground;
	/**
	 * Transient, so it is not saved; it is created lazily by addUndergroundChangedListener and
	 * stays null until then, which is why every fire site checks for null.
	 */
	public transient UndergroundChangedListenerList undergroundChangedListenerList;
	
	public FOWPlanetCell (int x, int y, PlanetCell planetCell) {
		this.planetCell = planetCell;
		// Cell coordinates are scaled to pixels, so x=3 becomes 3*PIXELS_PER_COORDINATE.
		setPosition(x*Constants.PIXELS_PER_COORDINATE, y*Constants.PIXELS_PER_COORDINATE);
		// the player does not know, what is in the underground
		undergroundUnknown = true;
		undergroundContent = 0;
	}

	@Override
	public void prepare() {
		// Runs at the start of each round before any setVisible; a cell nobody marks afterwards
		// counts as out of view in afterLoop.
		visibleThisRound = false;
	}

	public void setVisible() {
		visibleThisRound = true;
	}

	public boolean isVisible() {
		return visible;
	}
	
	public void afterLoop() {
		// Only the two transitions act; a cell that stays visible or stays hidden is left alone,
		// so a hidden cell's snapshot stays frozen at the moment it left view.
		if (visibleThisRound && ! visible) {
			// this planet cell is not visible and will be visible
			discovered = true;
			visible = true;
		} else if (! visibleThisRound && visible) {
			// this planet cell is visible and will not be visible
			visible = false;
			
			// Copying from the real cell here lets later reads show what was last seen, even if
			// the real cell changes while hidden.
			undergroundContent = planetCell.getUndergroundContent();
			undergroundRawMaterial = planetCell.getUndergroundRawMaterial();

			// The old ghost is marked dead before it is replaced, so it does not stay alive next
			// to the new snapshot.
			if (occupiedByObject != null) {
				occupiedByObject.setDead();
				occupiedByObject = null;
			}
			
			ActiveObject myOccupiedByObject=planetCell.getOccupiedByObject();
			if (myOccupiedByObject != null) {
				// something is on this cell, remember it as a ghost
				occupiedByObject = new GhostUnit(this, myOccupiedByObject.getType(), myOccupiedByObject.getPlayerColor(), myOccupiedByObject.getPosition(), myOccupiedByObject.getCoordinateWidth(), myOccupiedByObject.getCoordinateHeight());
				
    		}
			
			if (underground != null) {
				underground.setDead();
				underground = null;
			}

			ActiveObject myUnderground = planetCell.getUnderground();
			if (myUnderground != null) {
				// something is underground, remember it as a ghost
				underground = new GhostUnit(this, myUnderground.getType(), myUnderground.getPlayerColor(), myUnderground.getPosition(), myUnderground.getCoordinateWidth(), myUnderground.getCoordinateHeight());
				
    		}
			
		}
	}

	/**
	 * Returns true, if there is no object in the underground and on this planet cell.
	 */
	public boolean isEmpty() {
		if (visible) {
			return planetCell.isEmpty();
		}
		// While hidden only the remembered amount counts; ghost occupants are not checked, so a
		// hidden cell with a remembered unit and amount 0 reports empty.
		return undergroundContent == 0;
	}

	/**
	 * amount of the raw material in the underground
	 */
	public int getUndergroundContent() {
		if (visible) {
			return planetCell.getUndergroundContent();
		}		
		return undergroundContent;
	}

	public boolean isUndergroundUnknown() {
		return undergroundUnknown;
	}

	public void examineUnderground() {
		// No method here sets the flag back to true, so once examined the underground stays known
		// for this view.
		undergroundUnknown = false;
		if (undergroundChangedListenerList != null) {
			undergroundChangedListenerList.fireUndergroundExamined(this);
		}
	}
	
	/**
	 * True once this planet cell has been visible.
	 */
	public boolean isDiscovered() {
		return discovered;
	}

	public RawMaterial getUndergroundRawMaterial() {
		// An unknown underground hides the material even while the cell is visible;
		// getUndergroundContent has no such check.
		if (undergroundUnknown) {
			return RawMaterial.NO_R_M;
		}
		if (visible) {
			return planetCell.getUndergroundRawMaterial();
		}
		return undergroundRawMaterial;
	}
	
	public ActiveObject getOccupiedByObject() {
		if (visible) {
			return planetCell.getOccupiedByObject();
		}		
		return occupiedByObject;
	}
	
	public ActiveObject getUnderground() {
		if (visible) {
			return planetCell.getUnderground();
		}		
		return underground;
	}

	@Override
	public EvdeDexType getType() {
		return EvdeDexType.NOTHING;
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public WarehousePart getWarehousePart() {
		return null;
	}

	public void perform() {
	}

	public void performExcavationOfUndergroundRawMaterial() {
		// Excavation acts on the real cell only; a hidden cell keeps its remembered amount until
		// it is visible again.
		planetCell.performExcavationOfUndergroundRawMaterial();
		if (undergroundChangedListenerList != null) {
			undergroundChangedListenerList.fireUndergroundContentChanged(this, -1);
		}
	}
	
	@Override
	public void showInUI(ShowInUIObject showInUIObject) {
		showInUIObject.content = null;
		showInUIObject.fuel = null;
		showUndergroundInUI(showInUIObject);
	}
	
	public void showUndergroundInUI(ShowInUIObject showInUIObject) {
		showInUIObject.coordinateInfo=getPositionNoClone().toString();			
		if (getOccupiedByObject() != null) {
			showInUIObject.debug = "Id: " + getOccupiedByObject().getId() + " " + getOccupiedByObject();
		}
		if (undergroundUnknown) {
			showInUIObject.undergroundInfo = "The content of the underground is unknown";
		} else {
			// Unknown is checked first, so the amount and material are only shown once examined;
			// any material other than the five listed reaches the RuntimeException.
			if (getUndergroundContent() == 0) {
				showInUIObject.undergroundInfo = "The underground is empty";
			} else {
				switch (getUndergroundRawMaterial()) {
				case WATER:
					showInUIObject.undergroundInfo = "The underground contains water";
					break;
				case IRON_ORE:
					showInUIObject.undergroundInfo = "The underground contains iron ore";
					break;
				case COAL:
					showInUIObject.undergroundInfo = "The underground contains coal";
					break;
				case OIL:
					showInUIObject.undergroundInfo = "The underground contains oil";
					break;
				case MOON_DUST:
					showInUIObject.undergroundInfo = "The underground contains moon dust";
					break;
				default:
					throw new RuntimeException("Internal error");
				}
				// For example, known iron ore with 40 left gives "The underground contains iron
				// ore (Amount: 40)".
				showInUIObject.undergroundInfo += " (Amount: " + getUndergroundContent() + ")";
			}
		}
	}

	@Override
	public void clickOn(ClickObject clickObject) {
	}

	@Override
	public ClickObject.ActionButtonType getRightClickActionButtonType(VisibleObject clickedObject) {
		return null;
	}

	@Override
	public void saveTo(StringBuilder sb) {
		// The field order must match the version 13+ branch of loadFrom: discovered; if
		// discovered, visible and undergroundUnknown; if also hidden, the material ordinal or -1
		// and the amount when known, then each ghost as -1 or its saveToSpecial fields.
		super.saveTo(sb,false);
		StringUtil.appendedField(sb, discovered);
		if (discovered) {
			StringUtil.appendedField(sb, visible);
			StringUtil.appendedField(sb, undergroundUnknown);
			if (! visible) {
				if (! undergroundUnknown) {
					if (undergroundRawMaterial == null) {
						StringUtil.appendedField(sb, -1);
					} else {
						StringUtil.appendedField(sb, undergroundRawMaterial.ordinal());
					}
					StringUtil.appendedField(sb, undergroundContent);
				}
				if (occupiedByObject == null) {
					// The -1 marker works because saveToSpecial starts with the type ordinal,
					// which is never negative, and loadFrom reads that first int to tell the two
					// apart.
					StringUtil.appendedField(sb, -1);} else {
					occupiedByObject.saveToSpecial(sb);
				}
				if (underground == null) {
					StringUtil.appendedField(sb, -1);
				} else {
					underground.saveToSpecial(sb);
				}
			}
		}
	}
	
	@Override
	public void loadFrom(StringUtil.Fields f, int loadedVersion, Planet planet) {
		// Old format: base fields, undergroundUnknown, the material index (always for version 12,
		// earlier only when known), amount, visible, discovered; no ghosts are stored.
		if (loadedVersion <= 12) {
			super.loadFrom(f, loadedVersion, planet);
			undergroundUnknown = f.readBoolean();
			if (loadedVersion >= 12 || ! undergroundUnknown) {
				int undergroundType = f.readInt();
				if (undergroundType != -1) {
					undergroundRawMaterial = RawMaterial.values()[undergroundType];
				} else {
					undergroundRawMaterial = null;
				}
			}
			undergroundContent = f.readInt();
			visible = f.readBoolean();
			discovered = f.readBoolean();
		} else {
			super.loadFrom(f, loadedVersion, planet, false);
			discovered = f.readBoolean();
			if (discovered) {
				visible = f.readBoolean();
				// Versions 13 and 14 did not store undergroundUnknown, so it keeps its constructor
				// value true, which also skips the material and amount below.
				if (loadedVersion >= 15) {
					undergroundUnknown = f.readBoolean();
				}
				if (! visible) {
					if (loadedVersion < 15) {
						f.readBoolean(); // skip obsolete field
					}
					if (! undergroundUnknown) {
						int undergroundRawMaterialInt = f.readInt();
						if (undergroundRawMaterialInt != -1) {
							undergroundRawMaterial = RawMaterial.values()[undergroundRawMaterialInt];
						} else {
							undergroundRawMaterial = null;
						}
						undergroundContent = f.readInt();
					}
					// Ghosts are stored from version 14 on; an older hidden cell loads with no
					// remembered occupants.
					if (loadedVersion >= 14) {
						// read occupied by object
						int typeAtLoad = f.readInt();
						if (typeAtLoad != -1) {
							// it is occupied
							occupiedByObject = new GhostUnit(this, typeAtLoad, f, loadedVersion, planet);
						}
						typeAtLoad = f.readInt();
						if (typeAtLoad != -1) {
							// it is underground
							underground = new GhostUnit(this, typeAtLoad, f, loadedVersion, planet);
						}
					}
				}
			}
		}
	}

	public void addUndergroundChangedListener(
			UndergroundChangedListener undergroundChangedListener) {
		if (undergroundChangedListenerList == null) {
			undergroundChangedListenerList = new UndergroundChangedListenerList();
		}
		undergroundChangedListenerList.add(undergroundChangedListener);
	}

	
	public void removeUndergroundChangedListener(
			UndergroundChangedListener undergroundChangedListener) {
		if (undergroundChangedListenerList == null) {
			return;
		}
		undergroundChangedListenerList.remove(undergroundChangedListener);
	}

	@Override
	public boolean isParkedOnCoordinate() {
		return false;
	}

	public int getMovingX() {
		// Movement offsets are only exposed while the cell is visible; a hidden cell reports 0 in
		// both directions.
		if(visible) {
			return planetCell.movingX;
		}
		return 0;
	}

	public int getMovingY() {
		if(visible) {
			return planetCell.movingY;
		}
		return 0;
	}

	@Override
	public String toString() {
		return "Planet cell " + getPositionNoClone() + " occupiedByObject: " + occupiedByObject;
	}

}
