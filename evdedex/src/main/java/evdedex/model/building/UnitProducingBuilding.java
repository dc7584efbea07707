/*
 * Adds a three-step production state (ready, producing, produced) and a tick counter, both used by
 * subclasses, to ProducingBuilding and persists them after the base fields. Completing a
 * production returns the state to ready. loadFrom reads the fields in the same order saveTo writes
 * them.
 */
package evdedex.model.building;

import arcommon.StringUtil;

import evdedex.model.core.Planet;
import evdedex.model.core.EvdeDexType;

public abstract class UnitProducingBuilding extends ProducingBuilding {
    public static enum UnitProducingState {U_P_READY, U_P_PRODUCING, U_P_PRODUCED};

    protected UnitProducingState state;
    protected int unitProducingTimeCount = 0;

    public UnitProducingBuilding(EvdeDexType evdeDexType, int playerColor) {
        super(evdeDexType, playerColor);
        state = UnitProducingState.U_P_READY;
    }

    @Override
    protected void oneProductionCompleted() {
        super.oneProductionCompleted();
        state = UnitProducingState.U_P_READY;
    }

    // overrides Building
    @Override
    public void loadFrom(StringUtil.Fields fields, int version, Planet planet) {
        super.loadFrom(fields, version, planet);
        // The state is stored as its ordinal, so reordering the enum constants would change which
        // state an existing save restores.
        state = UnitProducingState.values()[fields.readInt()];
        unitProducingTimeCount = fields.readInt();
    }

    // overrides Building
    @Override
    public void saveTo(StringBuilder stringBuilder) {
        super.saveTo(stringBuilder);
        StringUtil.appendedField(stringBuilder, state.ordinal());
        StringUtil.appendedField(stringBuilder, unitProducingTimeCount);
    }
}
