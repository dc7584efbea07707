/*
 * Lists the materials the game handles and maps each one to a display name and to the EvdeDexType
 * used to transport, store, extract or pipe it. NO_R_M marks a cell without a deposit and has no
 * mapping, so toString and every converter throw for it. PlanetCell saves a material by its
 * ordinal, which makes the order of the constants part of the save format.
 */
package evdedex.model.core;

public enum RawMaterial
{
    /**
     * NO_R_M must stay first, because a saved ordinal of 0 loads as the no-deposit marker. New
     * constants must go at the end so that the ordinals in old saves still match.
     */
    NO_R_M, WATER, COAL, IRON_ORE, MOON_DUST, OIL, FUEL, IRON, OXYGEN, NATURAL_GAS, POWER, AMMUNITION;

    @Override
    public String toString()
    {
        // NO_R_M has no display name and throws.
        switch (this)
        {
        case NO_R_M:
            throw new RuntimeException("Internal error");
        case WATER:
            return "Water";
        case COAL:
            return "Coal";
        case IRON_ORE:
            return "Iron ore";
        case MOON_DUST:
            return "Moon dust";
        case OIL:
            return "Oil";
        case FUEL:
            return "Fuel";
        case IRON:
            return "Iron";
        case OXYGEN:
            return "Oxygen";
        case NATURAL_GAS:
            return "Natural gas";
        case POWER:
            return "Power";
        case AMMUNITION:
            return "Ammunition";
        }
        // Reached only if a constant has no case above; the throw also meets the compiler's need
        // for a return.
        throw new RuntimeException("Internal error");
    }

    public EvdeDexType toTransportType()
    {
        // Each material other than NO_R_M has its own transport type; NO_R_M drops out of the
        // switch and throws.
        switch (this)
        {
        case WATER:
            return EvdeDexType.WATER_TRANSPORT;
        case COAL:
            return EvdeDexType.COAL_TRANSPORT;
        case IRON_ORE:
            return EvdeDexType.IRON_ORE_TRANSPORT;
        case MOON_DUST:
            return EvdeDexType.MOON_DUST_TRANSPORT;
        case OIL:
            return EvdeDexType.OIL_TRANSPORT;
        case FUEL:
            return EvdeDexType.FUEL_TRANSPORT;
        case IRON:
            return EvdeDexType.IRON_TRANSPORT;
        case OXYGEN:
            return EvdeDexType.OXYGEN_TRANSPORT;
        case NATURAL_GAS:
            return EvdeDexType.NATURAL_GAS_TRANSPORT;
        case POWER:
            return EvdeDexType.POWER_TRANSPORT;
        case AMMUNITION:
            return EvdeDexType.AMMUNITION_TRANSPORT;
        case NO_R_M:
            break;
        }
        throw new RuntimeException("Internal error");
    }

    public EvdeDexType toWarehouseType()
    {
        // WATER, OIL, FUEL, OXYGEN and NATURAL_GAS map to tanks, and the other materials except
        // NO_R_M map to warehouses.
        switch (this)
        {
        case WATER:
            return EvdeDexType.WATER_TANK;
        case COAL:
            return EvdeDexType.COAL_WAREHOUSE;
        case IRON_ORE:
            return EvdeDexType.IRON_ORE_WAREHOUSE;
        case MOON_DUST:
            return EvdeDexType.MOON_DUST_WAREHOUSE;
        case OIL:
            return EvdeDexType.OIL_TANK;
        case FUEL:
            return EvdeDexType.FUEL_TANK;
        case IRON:
            return EvdeDexType.IRON_WAREHOUSE;
        case OXYGEN:
            return EvdeDexType.OXYGEN_TANK;
        case NATURAL_GAS:
            return EvdeDexType.NATURAL_GAS_TANK;
        case POWER:
            return EvdeDexType.POWER_WAREHOUSE;
        case AMMUNITION:
            return EvdeDexType.AMMUNITION_WAREHOUSE;
        case NO_R_M:
            break;
        }
        throw new RuntimeException("Internal error");
    }

    public EvdeDexType toPumpType()
    {
        // Only the five materials a planet cell can hold as a deposit have an extractor: WATER,
        // COAL, IRON_ORE, MOON_DUST and OIL. The other six and NO_R_M throw, so check the cell's
        // material before calling.
        switch (this)
        {
        case WATER:
            return EvdeDexType.WATER_PUMP;
        case COAL:
            return EvdeDexType.COAL_MINE;
        case IRON_ORE:
            return EvdeDexType.IRON_ORE_MINE;
        case MOON_DUST:
            return EvdeDexType.MOON_DUST_EXCAVATOR;
        case FUEL:
        case IRON:
        case OXYGEN:
        case NATURAL_GAS:
        case POWER:
        case AMMUNITION:
        case NO_R_M:
            break;
        case OIL:
            return EvdeDexType.OIL_DRILLING;
        }
        throw new RuntimeException("Internal error");
    }

    public EvdeDexType toPipelineType(boolean underground)
    {
        // Every material except NO_R_M has both a surface and an underground carrier. For example,
        // OIL with underground true gives OIL_PIPELINE_UNDERGROUND, and POWER gives
        // BURIED_POWER_LINE below ground or POWER_POLE above it.
        switch (this)
        {
        case WATER:
            if (underground)
                return EvdeDexType.WATER_PIPELINE_UNDERGROUND;
            else
                return EvdeDexType.WATER_PIPELINE;
        case COAL:
            if (underground)
                return EvdeDexType.COAL_CONVEYOR_BELT_UNDERGROUND;
            else
                return EvdeDexType.COAL_CONVEYOR_BELT;
        case IRON_ORE:
            if (underground)
                return EvdeDexType.IRON_ORE_CONVEYOR_BELT_UNDERGROUND;
            else
                return EvdeDexType.IRON_ORE_CONVEYOR_BELT;
        case MOON_DUST:
            if (underground)
                return EvdeDexType.MOON_DUST_CONVEYOR_BELT_UNDERGROUND;
            else
                return EvdeDexType.MOON_DUST_CONVEYOR_BELT;
        case OIL:
            if (underground)
                return EvdeDexType.OIL_PIPELINE_UNDERGROUND;
            else
                return EvdeDexType.OIL_PIPELINE;
        case FUEL:
            if (underground)
                return EvdeDexType.FUEL_PIPELINE_UNDERGROUND;
            else
                return EvdeDexType.FUEL_PIPELINE;
        case IRON:
            if (underground)
                return EvdeDexType.IRON_CONVEYOR_BELT_UNDERGROUND;
            else
                return EvdeDexType.IRON_CONVEYOR_BELT;
        case OXYGEN:
            if (underground)
                return EvdeDexType.OXYGEN_PIPELINE_UNDERGROUND;
            else
                return EvdeDexType.OXYGEN_PIPELINE;
        case NATURAL_GAS:
            if (underground)
                return EvdeDexType.NATURAL_GAS_PIPELINE_UNDERGROUND;
            else
                return EvdeDexType.NATURAL_GAS_PIPELINE;
        case POWER:
            if (underground)
                return EvdeDexType.BURIED_POWER_LINE;
            else
                return EvdeDexType.POWER_POLE;
        case AMMUNITION:
            if (underground)
                return EvdeDexType.AMMUNITION_CONVEYOR_BELT_UNDERGROUND;
            else
                return EvdeDexType.AMMUNITION_CONVEYOR_BELT;
        case NO_R_M:
            break;
        }
        // NO_R_M breaks out of the switch to reach this throw.
        throw new RuntimeException("Internal error");
    }
}
