/*
 * Lists every kind of object the game model tells apart: producers, converters, storage, ships,
 * factories, vehicles, combat effects and transport lines. Three lookups add data to some
 * constants: the raw material a producer yields, the buildings a building-type factory offers, and
 * the vehicles a vehicle-type factory offers. Each lookup covers only the constants named in its
 * switch and throws a RuntimeException for all others, so callers must pick the lookup that
 * matches the constant. toString gives every constant a display name.
 */
package evdedex.model.core;

/**
 * The order of the constants fixes ordinal() and the order of values(), so inserting or reordering
 * constants changes both.
 */
public enum EvdeDexType {
    /**
     * NOTHING appears as an entry in TANK_FACTORY_VEHICLES, so a factory's vehicle list can offer
     * it as an option next to real vehicles.
     */
    NOTHING,
    WATER_PUMP,
    COAL_MINE,
    IRON_ORE_MINE,
    OIL_DRILLING,
    MOON_DUST_EXCAVATOR,
    ELECTROLYSIS,
    BLAST_FURNACE,
    OIL_REFINERY,
    MOON_DUST_TO_OXYGEN,
    POWER_GENERATOR,
    SOLAR_CELL,
    AMMUNITION_FACTORY,
    WATER_TANK,
    COAL_WAREHOUSE,
    IRON_ORE_WAREHOUSE,
    OIL_TANK,
    MOON_DUST_WAREHOUSE,
    FUEL_TANK,
    IRON_WAREHOUSE,
    NATURAL_GAS_TANK,
    OXYGEN_TANK,
    POWER_WAREHOUSE,
    AMMUNITION_WAREHOUSE,
    MAIN_SPACESHIP,
    CARGO_SPACESHIP,
    BUILDING_FACTORY,
    TANK_FACTORY,
    VEHICLE_FACTORY,
    WAREHOUSE_FACTORY,
    PUMP_FACTORY,
    PIPELINE_FACTORY,
    UNDERGROUND_EXAMINER_TRUCK,
    MOVE_BUILDING_TRUCK,
    WATER_TRANSPORT,
    COAL_TRANSPORT,
    IRON_ORE_TRANSPORT,
    OIL_TRANSPORT,
    MOON_DUST_TRANSPORT,
    FUEL_TRANSPORT,
    IRON_TRANSPORT,
    NATURAL_GAS_TRANSPORT,
    OXYGEN_TRANSPORT,
    POWER_TRANSPORT,
    AMMUNITION_TRANSPORT,
    TINY_TANK,
    SHOT,
    EXPLOSION,
    WATER_PIPELINE,
    WATER_PIPELINE_UNDERGROUND,
    COAL_CONVEYOR_BELT,
    COAL_CONVEYOR_BELT_UNDERGROUND,
    IRON_ORE_CONVEYOR_BELT,
    IRON_ORE_CONVEYOR_BELT_UNDERGROUND,
    OIL_PIPELINE,
    OIL_PIPELINE_UNDERGROUND,
    MOON_DUST_CONVEYOR_BELT,
    MOON_DUST_CONVEYOR_BELT_UNDERGROUND,
    FUEL_PIPELINE,
    FUEL_PIPELINE_UNDERGROUND,
    IRON_CONVEYOR_BELT,
    IRON_CONVEYOR_BELT_UNDERGROUND,
    NATURAL_GAS_PIPELINE,
    NATURAL_GAS_PIPELINE_UNDERGROUND,
    OXYGEN_PIPELINE,
    OXYGEN_PIPELINE_UNDERGROUND,
    POWER_POLE,
    BURIED_POWER_LINE,
    AMMUNITION_CONVEYOR_BELT,
    AMMUNITION_CONVEYOR_BELT_UNDERGROUND;

    /**
     * Defined only for the five producer constants, which are exactly the PUMP_FACTORY_BUILDINGS
     * entries; for example COAL_MINE gives RawMaterial.COAL, while a warehouse or a transport
     * falls into the default and throws.
     */
    public RawMaterial getRawMaterial() {
        switch (this) {
            case WATER_PUMP:        return RawMaterial.WATER;
            case COAL_MINE:         return RawMaterial.COAL;
            case IRON_ORE_MINE:     return RawMaterial.IRON_ORE;
            case OIL_DRILLING:      return RawMaterial.OIL;
            case MOON_DUST_EXCAVATOR: return RawMaterial.MOON_DUST;
            default: throw new RuntimeException("Internal error");
        }
    }

    /**
     * getFactoryBuildings returns these arrays themselves and not copies, so every caller shares
     * one instance and must not write into it.
     */
    private static final EvdeDexType[] BUILDING_FACTORY_BUILDINGS = {
        BUILDING_FACTORY,
        TANK_FACTORY,
        VEHICLE_FACTORY,
        WAREHOUSE_FACTORY,
        PUMP_FACTORY,
        PIPELINE_FACTORY,
        ELECTROLYSIS,
        BLAST_FURNACE,
        OIL_REFINERY,
        MOON_DUST_TO_OXYGEN,
        POWER_GENERATOR,
        SOLAR_CELL,
        AMMUNITION_FACTORY
    };

    /**
     * One storage type per transported good, power and ammunition included; the same goods each
     * have a transport and a line type further down.
     */
    private static final EvdeDexType[] WAREHOUSE_FACTORY_BUILDINGS = {
        WATER_TANK,
        COAL_WAREHOUSE,
        IRON_ORE_WAREHOUSE,
        OIL_TANK,
        MOON_DUST_WAREHOUSE,
        FUEL_TANK,
        IRON_WAREHOUSE,
        NATURAL_GAS_TANK,
        OXYGEN_TANK,
        POWER_WAREHOUSE,
        AMMUNITION_WAREHOUSE
    };

    /**
     * The same five constants that getRawMaterial accepts, so every entry here has a raw material.
     */
    private static final EvdeDexType[] PUMP_FACTORY_BUILDINGS = {
        WATER_PUMP,
        COAL_MINE,
        IRON_ORE_MINE,
        OIL_DRILLING,
        MOON_DUST_EXCAVATOR
    };

    /**
     * Each good has a surface and an underground variant, listed as adjacent pairs; power uses
     * POWER_POLE and BURIED_POWER_LINE instead of pipeline names.
     */
    private static final EvdeDexType[] PIPELINE_FACTORY_PIPELINES = {
        WATER_PIPELINE,
        WATER_PIPELINE_UNDERGROUND,
        COAL_CONVEYOR_BELT,
        COAL_CONVEYOR_BELT_UNDERGROUND,
        IRON_ORE_CONVEYOR_BELT,
        IRON_ORE_CONVEYOR_BELT_UNDERGROUND,
        OIL_PIPELINE,
        OIL_PIPELINE_UNDERGROUND,
        MOON_DUST_CONVEYOR_BELT,
        MOON_DUST_CONVEYOR_BELT_UNDERGROUND,
        FUEL_PIPELINE,
        FUEL_PIPELINE_UNDERGROUND,
        IRON_CONVEYOR_BELT,
        IRON_CONVEYOR_BELT_UNDERGROUND,
        NATURAL_GAS_PIPELINE,
        NATURAL_GAS_PIPELINE_UNDERGROUND,
        OXYGEN_PIPELINE,
        OXYGEN_PIPELINE_UNDERGROUND,
        POWER_POLE,
        BURIED_POWER_LINE,
        AMMUNITION_CONVEYOR_BELT,
        AMMUNITION_CONVEYOR_BELT_UNDERGROUND
    };

    /**
     * Only the four factories that produce buildings or lines have a list here; TANK_FACTORY and
     * VEHICLE_FACTORY throw and must use getFactoryVehicles, and any non-factory also throws.
     */
    public EvdeDexType[] getFactoryBuildings() {
        switch (this) {
            case BUILDING_FACTORY: return BUILDING_FACTORY_BUILDINGS;
            case WAREHOUSE_FACTORY: return WAREHOUSE_FACTORY_BUILDINGS;
            case PUMP_FACTORY: return PUMP_FACTORY_BUILDINGS;
            case PIPELINE_FACTORY: return PIPELINE_FACTORY_PIPELINES;
            default: throw new RuntimeException("Internal error");
        }
    }

    /**
     * NOTHING is the second entry, so this list holds one real vehicle and one empty choice.
     */
    private static final EvdeDexType[] TANK_FACTORY_VEHICLES = {
        TINY_TANK,
        NOTHING
    };

    /**
     * A transport for each good plus the two special trucks; like the other lists, the array is
     * shared with every caller.
     */
    private static final EvdeDexType[] VEHICLE_FACTORY_VEHICLES = {
        WATER_TRANSPORT,
        COAL_TRANSPORT,
        IRON_ORE_TRANSPORT,
        OIL_TRANSPORT,
        MOON_DUST_TRANSPORT,
        FUEL_TRANSPORT,
        IRON_TRANSPORT,
        NATURAL_GAS_TRANSPORT,
        OXYGEN_TRANSPORT,
        POWER_TRANSPORT,
        AMMUNITION_TRANSPORT,
        UNDERGROUND_EXAMINER_TRUCK,
        MOVE_BUILDING_TRUCK
    };

    /**
     * The counterpart of getFactoryBuildings for the two vehicle-producing factories; every other
     * constant, including the other four factories, throws.
     */
    public EvdeDexType[] getFactoryVehicles() {
        switch (this) {
            case TANK_FACTORY: return TANK_FACTORY_VEHICLES;
            case VEHICLE_FACTORY: return VEHICLE_FACTORY_VEHICLES;
            default: throw new RuntimeException("Internal error");
        }
    }

    /**
     * Every constant has a case, so the default throws only for a constant added later without its
     * own name.
     */
    @Override
    public String toString() {
        switch (this) {
            case NOTHING:                       return "Nothing";
            case WATER_PUMP:                    return "Water pump";
            case COAL_MINE:                     return "Coal mine";
            case IRON_ORE_MINE:                 return "Iron ore mine";
            case OIL_DRILLING:                  return "Oil drilling";
            case MOON_DUST_EXCAVATOR:           return "Moon dust excavator";
            case BUILDING_FACTORY:              return "Building factory";
            case WAREHOUSE_FACTORY:             return "Warehouse factory";
            case PUMP_FACTORY:                  return "Pump factory";
            case PIPELINE_FACTORY:              return "Pipeline factory";
            case TANK_FACTORY:                  return "Tank factory";
            case VEHICLE_FACTORY:               return "Vehicle factory";
            case ELECTROLYSIS:                  return "Electrolysis";
            case BLAST_FURNACE:                 return "Blast furnace";
            case OIL_REFINERY:                  return "Oil refinery";
            case MOON_DUST_TO_OXYGEN:           return "Moon dust to oxygen";
            case POWER_GENERATOR:               return "Power generator";
            case SOLAR_CELL:                    return "Solar cell";
            case AMMUNITION_FACTORY:            return "Ammunition factory";
            case WATER_TANK:                    return "Water tank";
            case COAL_WAREHOUSE:                return "Coal warehouse";
            case IRON_ORE_WAREHOUSE:            return "Iron ore warehouse";
            case OIL_TANK:                      return "Oil tank";
            case MOON_DUST_WAREHOUSE:           return "Moon dust warehouse";
            case FUEL_TANK:                     return "Fuel tank";
            case IRON_WAREHOUSE:                return "Iron warehouse";
            case NATURAL_GAS_TANK:              return "Natural gas tank";
            case OXYGEN_TANK:                   return "Oxygen tank";
            // The display name for POWER_WAREHOUSE differs from its constant name; this text is
            // what users see.
            case POWER_WAREHOUSE:               return "Battery";
            case AMMUNITION_WAREHOUSE:          return "Ammunition warehouse";
            case MAIN_SPACESHIP:                return "Main spaceship";
            case CARGO_SPACESHIP:               return "Cargo spaceship";
            case UNDERGROUND_EXAMINER_TRUCK:    return "Underground examiner truck";
            case MOVE_BUILDING_TRUCK:           return "Move building truck";
            case WATER_TRANSPORT:               return "Water transport";
            case COAL_TRANSPORT:                return "Coal transport";
            case IRON_ORE_TRANSPORT:            return "Iron ore transport";
            case OIL_TRANSPORT:                 return "Oil transport";
            case MOON_DUST_TRANSPORT:           return "Moon dust transport";
            case FUEL_TRANSPORT:                return "Fuel transport";
            case IRON_TRANSPORT:                return "Iron transport";
            case NATURAL_GAS_TRANSPORT:         return "Natural gas transport";
            case OXYGEN_TRANSPORT:              return "Oxygen transport";
            case POWER_TRANSPORT:               return "Power transport";
            case AMMUNITION_TRANSPORT:          return "Ammunition transport";
            case TINY_TANK:                     return "Tiny tank";
            case SHOT:                          return "Shot";
            case EXPLOSION:                     return "Explosion";
            case WATER_PIPELINE:                return "Water pipeline";
            case WATER_PIPELINE_UNDERGROUND:    return "Water pipeline underground";
            case COAL_CONVEYOR_BELT:            return "Coal conveyor belt";
            case COAL_CONVEYOR_BELT_UNDERGROUND:return "Coal conveyor belt underground";
            case IRON_ORE_CONVEYOR_BELT:        return "Iron ore conveyor belt";
            case IRON_ORE_CONVEYOR_BELT_UNDERGROUND:return "Iron ore conveyor belt underground";
            case OIL_PIPELINE:                  return "Oil pipeline";
            case OIL_PIPELINE_UNDERGROUND:      return "Oil pipeline underground";
            case MOON_DUST_CONVEYOR_BELT:       return "Moon dust conveyor belt";
            case MOON_DUST_CONVEYOR_BELT_UNDERGROUND:return "Moon dust conveyor belt underground";
            case FUEL_PIPELINE:                 return "Fuel pipeline";
            case FUEL_PIPELINE_UNDERGROUND:     return "Fuel pipeline underground";
            case IRON_CONVEYOR_BELT:            return "Iron conveyor belt";
            case IRON_CONVEYOR_BELT_UNDERGROUND:return "Iron conveyor belt underground";
            case NATURAL_GAS_PIPELINE:          return "Natural gas pipeline";
            case NATURAL_GAS_PIPELINE_UNDERGROUND:return "Natural gas pipeline underground";
            case OXYGEN_PIPELINE:               return "Oxygen pipeline";
            case OXYGEN_PIPELINE_UNDERGROUND:   return "Oxygen pipeline underground";
            case POWER_POLE:                    return "Power pole";
            case BURIED_POWER_LINE:             return "Buried power line";
            case AMMUNITION_CONVEYOR_BELT:      return "Ammunition conveyor belt";
            case AMMUNITION_CONVEYOR_BELT_UNDERGROUND:return "Ammunition conveyor belt underground";
            // Throwing here instead of falling back to name() makes a constant without a display
            // name fail as soon as it is printed.
            default: throw new RuntimeException("Internal error");
        }
    }
}
