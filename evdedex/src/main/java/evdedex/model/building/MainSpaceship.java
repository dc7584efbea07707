/*
 * A building with a fixed 2 by 2 footprint, a sight distance of 2 in place of the building
 * default, and no warehouse part.
 */
package evdedex.model.building;

import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;

public class MainSpaceship extends Building {
    public MainSpaceship(int playerColor) {
        super(EvdeDexType.MAIN_SPACESHIP, playerColor);
    }

    @Override
    public WarehousePart getWarehousePart() {
        return null;
    }

    @Override
    public int getCoordinateWidth() {
        return 2;
    }

    @Override
    public int getCoordinateHeight() {
        return 2;
    }

    @Override
    public int getCanSeeDistance() {
        return 2;
    }

}
