/*
 * A building that carries one raw material, on the surface or underground; the constructor picks
 * the concrete type through RawMaterial.toPipelineType. A transient used flag marks the segment as
 * used: prepare clears it and use sets it, logging a message if it was already set. getRawMaterial
 * maps each surface and underground type back to its material and throws for any other type.
 */
package evdedex.model.building;

import arcommon.Util;

import evdedex.model.core.RawMaterial;
import evdedex.model.core.WarehousePart;
import evdedex.model.toplevel.ActiveObject;

public class Pipeline extends Building {
    private boolean underground;
    /**
     * Not among the saved fields; it holds only from one prepare call to the use calls that
     * follow.
     */
    private transient boolean used;

    public Pipeline(RawMaterial rawMaterial, int playerColor, boolean underground) {
        super(rawMaterial.toPipelineType(underground), playerColor);
        this.underground = underground;
    }

    @Override
    public WarehousePart getWarehousePart() {
        return null;
    }

    @Override
    public boolean isInUnderground() {
        return underground;
    }

    @Override
    public void prepare() {
        super.prepare();
        used = false;
    }

    public boolean isUsed() {
        return used;
    }

    public void use() {
        if (used) {
            // A repeated use is only logged; the flag stays set and the activity state is still
            // updated.
            Util.printMessageWithSourceLine("Have already been used: "+this);
        }
        used = true;
        updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
    }

    public RawMaterial getRawMaterial() {
        switch (getType()) {
            case WATER_PIPELINE:
                return RawMaterial.WATER;
            case WATER_PIPELINE_UNDERGROUND:
                return RawMaterial.WATER;
            case COAL_CONVEYOR_BELT:
                return RawMaterial.COAL;
            case COAL_CONVEYOR_BELT_UNDERGROUND:
                return RawMaterial.COAL;
            case IRON_ORE_CONVEYOR_BELT:
                return RawMaterial.IRON_ORE;
            case IRON_ORE_CONVEYOR_BELT_UNDERGROUND:
                return RawMaterial.IRON_ORE;
            case OIL_PIPELINE:
                return RawMaterial.OIL;
            case OIL_PIPELINE_UNDERGROUND:
                return RawMaterial.OIL;
            case MOON_DUST_CONVEYOR_BELT:
                return RawMaterial.MOON_DUST;
            case MOON_DUST_CONVEYOR_BELT_UNDERGROUND:
                return RawMaterial.MOON_DUST;
            case FUEL_PIPELINE:
                return RawMaterial.FUEL;
            case FUEL_PIPELINE_UNDERGROUND:
                return RawMaterial.FUEL;
            case IRON_CONVEYOR_BELT:
                return RawMaterial.IRON;
            case IRON_CONVEYOR_BELT_UNDERGROUND:
                return RawMaterial.IRON;
            case NATURAL_GAS_PIPELINE:
                return RawMaterial.NATURAL_GAS;
            case NATURAL_GAS_PIPELINE_UNDERGROUND:
                return RawMaterial.NATURAL_GAS;
            case OXYGEN_PIPELINE:
                return RawMaterial.OXYGEN;
            case OXYGEN_PIPELINE_UNDERGROUND:
                return RawMaterial.OXYGEN;
            // The pole and the buried line are the surface and underground power carriers and both
            // map to POWER.
            case POWER_POLE:
                return RawMaterial.POWER;
            case BURIED_POWER_LINE:
                return RawMaterial.POWER;
            case AMMUNITION_CONVEYOR_BELT:
                return RawMaterial.AMMUNITION;
            case AMMUNITION_CONVEYOR_BELT_UNDERGROUND:
                return RawMaterial.AMMUNITION;
            default:
                // Reached for a type that has no listed material.
                throw new RuntimeException("Internal error");
            }
        }
}
