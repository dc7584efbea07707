/*
 * Models one square of the planet grid: its pixel position, a hidden deposit of one raw material
 * with a remaining unit count, and links to one surface occupant and one underground object. The
 * constructor rolls the deposit at random, and excavation lowers the count until isEmpty reports
 * true. saveTo writes the superclass fields followed by the material ordinal and count, and
 * loadFrom reads that layout back. Older save versions also carry occupant and underground ids,
 * which are resolved through the Planet. Most VisibleObject hooks here do nothing or return fixed
 * values.
 */
package evdedex.model.core;

import arcommon.MathUtil;
import arcommon.StringUtil;

import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;

public class PlanetCell extends VisibleObject
{
    /**
     * Material of the deposit under this cell, or NO_R_M when there is none; saveTo writes its
     * ordinal.
     */
    private RawMaterial undergroundRawMaterial;
    /**
     * Units left in the deposit; zero means empty, and selectRandomUnderground keeps it at zero
     * for NO_R_M.
     */
    private int undergroundContent;
    private ActiveObject occupiedByObject; // Only one object can occupy a planet cell
    /**
     * Object below the surface of this cell, held apart from the surface occupant;
     * setOccupiedByObject refuses objects that report isInUnderground.
     */
    private ActiveObject underground;
    public int movingX;
    public int movingY;

    public PlanetCell(int xIndex, int yIndex)
    {
        // Grid indices become pixel coordinates, so index (2, 3) lands at (2 *
        // PIXELS_PER_COORDINATE, 3 * PIXELS_PER_COORDINATE).
        setPosition(xIndex * Constants.PIXELS_PER_COORDINATE, yIndex * Constants.PIXELS_PER_COORDINATE);

        undergroundContent = 0;
        // Rolls the material and content, overwriting the zero set just above; loadFrom may
        // overwrite them again.
        selectRandomUnderground();
    }

    public boolean isEmpty()
    {
        return undergroundContent == 0;
    }

    public int getUndergroundContent()
    {
        return undergroundContent;
    }

    public RawMaterial getUndergroundRawMaterial()
    {
        return undergroundRawMaterial;
    }

    private void selectRandomUnderground()
    {
        // Results 0 to 4 each pick one material, and any other result leaves the cell without a
        // deposit. These five materials are exactly the ones toPumpType can map to an extractor.
        switch (MathUtil.randomNumber(6))
        {
        case 0:
            undergroundRawMaterial = RawMaterial.WATER;
            break;
        case 1:
            undergroundRawMaterial = RawMaterial.IRON_ORE;
            break;
        case 2:
            undergroundRawMaterial = RawMaterial.COAL;
            break;
        case 3:
            undergroundRawMaterial = RawMaterial.OIL;
            break;
        case 4:
            undergroundRawMaterial = RawMaterial.MOON_DUST;
            break;
        default:
            undergroundRawMaterial = RawMaterial.NO_R_M;
            break;
        }

        if (undergroundRawMaterial != RawMaterial.NO_R_M)
            undergroundContent = MathUtil.randomNumber(Constants.MAXIMUM_UNDERGROUND_CONTENT - Constants.MINIMUM_UNDERGROUND_CONTENT) + Constants.MINIMUM_UNDERGROUND_CONTENT;
        else
            undergroundContent = 0;
    }

    @Override
    public void showInUI(ShowInUIObject showInUIObject)
    {
        // Cells carry no content or fuel, so both fields are cleared before the shared underground
        // details are filled in.
        showInUIObject.content = null;
        showInUIObject.fuel = null;

        showUndergroundInUI(showInUIObject);
    }

    public void showUndergroundInUI(ShowInUIObject showInUIObject)
    {   
        showInUIObject.coordinateInfo = getPositionNoClone().toString() + " ERROR!!!";
        // Debug text is set only when something occupies the cell; otherwise the object keeps
        // whatever debug value it already held.
        if (occupiedByObject != null)
            showInUIObject.debug = "Id: " + occupiedByObject.getId() + " " + occupiedByObject;
    }

    @Override
    public void clickOn(ClickObject clickObject)
    {
    }

    public void performExcavationOfUndergroundRawMaterial()
    {
        // Removes one unit per call, so a cell that started with n units reports isEmpty after n
        // calls.
        undergroundContent--;
    }

    public void perform()
    {
    }

    @Override
    public boolean isDead()
    {
        return false;
    }

    @Override
    public ClickObject.ActionButtonType getRightClickActionButtonType(VisibleObject placeInHandsOnRightClick)
    {
        return null;
    }

    @Override
    public EvdeDexType getType()
    {
        return EvdeDexType.NOTHING;
    }

    @Override
    public WarehousePart getWarehousePart()
    {
        return null;
    }

    @Override
    public boolean isParkedOnCoordinate()
    {
        return false;
    }

    @Override
    public void loadFrom(StringUtil.Fields fields, int versionNumber, Planet refPlanet)
    {
        // Saves from version 13 on use the four-argument form with false, matching the false that
        // saveTo passes.
        if (versionNumber <= 12)
            super.loadFrom(fields, versionNumber, refPlanet);
        else
            super.loadFrom(fields, versionNumber, refPlanet, false);
        
        // Up to version 9, a leading boolean flags an empty deposit.
        if (versionNumber <= 9)
        {
            boolean undergroundEmpty = fields.readBoolean();
            if (undergroundEmpty)
            {
                undergroundRawMaterial = null;
                // The stored count is read only to move past its field; selectRandomUnderground
                // then replaces both material and count with a fresh roll.
                undergroundContent = fields.readInt();

                selectRandomUnderground();
            }
            else
            {
                RawMaterial[] rawMaterialValues = RawMaterial.values();
                // Materials are stored by ordinal, so index 0 restores NO_R_M, and the order of
                // the RawMaterial constants must stay fixed.
                undergroundRawMaterial = rawMaterialValues[fields.readInt()];
                undergroundContent = fields.readInt();
            }
        }
        else
        {
            RawMaterial[] rawMaterialValues = RawMaterial.values();
            undergroundRawMaterial = rawMaterialValues[fields.readInt()];
            undergroundContent = fields.readInt();
        }

        // Versions up to 12 also stored the occupant's id, resolved against refPlanet; for newer
        // saves the occupant is set through setOccupiedByObject instead.
        if (versionNumber <= 12)
            occupiedByObject = (ActiveObject)refPlanet.getVisibleObjectWithIdNotSetAllowed(fields.readInt());

        if (versionNumber <= 4) // Removed
            fields.readBoolean();  

        // Version 9 passes through both this branch and the version 9 branch above, so it reads
        // its underground id after the occupant id.
        if (versionNumber >= 9 && versionNumber <= 12)
            underground = (ActiveObject)refPlanet.getVisibleObjectWithIdNotSetAllowed(fields.readInt());
    }

    @Override
    public void saveTo(StringBuilder stringBuilder)
    {
        // Superclass fields, then material ordinal, then count: this is the order loadFrom reads
        // for version 13 and later.
        super.saveTo(stringBuilder, false);

        StringUtil.appendedField(stringBuilder, undergroundRawMaterial.ordinal());
        StringUtil.appendedField(stringBuilder, undergroundContent);
    }

    @Override
    public String toString()
    {
        return "Planet cell " + getPositionNoClone() + " occupiedByObject: " + occupiedByObject;
    }

    public void hack()
    {
        // Forces a water deposit of 1200 units regardless of what was rolled.
        undergroundContent = 1200;
        undergroundRawMaterial = RawMaterial.WATER;
    }

    public void setOccupiedByObject(ActiveObject occupiedByObject)
    {
        // Underground objects belong in the underground slot, so passing one here throws; null is
        // accepted and clears the occupant.
        if (occupiedByObject != null && occupiedByObject.isInUnderground())
            throw new RuntimeException("Internal error");
        this.occupiedByObject = occupiedByObject;
    }

    public ActiveObject getOccupiedByObject()
    {
        return occupiedByObject;
    }

    public void setUnderground(ActiveObject underground)
    {
        this.underground = underground;
    }

    public ActiveObject getUnderground()
    {
        return underground;
    }
}
