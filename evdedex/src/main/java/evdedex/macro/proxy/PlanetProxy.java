/*
 * Gives macro code a view of a planet limited to one player: unit queries drop other players'
 * units, and cell lookups use that player's FOWPlanetCellMatrix. Unit lists are built fresh on
 * each call, with each unit wrapped in a new UnitProxy, and every type filter goes through
 * getUnitsWithTypes. It also passes macro properties and planet listeners on to the planet and
 * moves groups of vehicles while keeping their formation.
 */
package evdedex.macro.proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evdedex.macro.core.MacroProperty;
import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.Planet;
import evdedex.model.core.EvdeDexType;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.fogofwar.FOWPlanetCellMatrix;
import evdedex.model.listener.PlanetChangedListener;
import evdedex.model.toplevel.ActiveObject;

public class PlanetProxy {
  private Planet planet;
  /**
   * Fixed at construction; every filter and lookup below uses it.
   */
  private int playerColor;
  
  public PlanetProxy(Planet planet, int playerColor) {
    this.planet = planet;
    this.playerColor = playerColor;
  }
  
  public List<UnitProxy> getUnits() {
    List<UnitProxy> unitList = new ArrayList<UnitProxy>();
    for(ActiveObject unit : this.planet.getUnits()) {
      if(unit.getPlayerColor() != this.playerColor) {
        // Don't send units of other players
        continue;
      }
      unitList.add(new UnitProxy(unit));
    }
    return unitList;
  }
  
  public List<UnitProxy> getUnitsWithType(EvdeDexType unit) {
    return getUnitsWithTypes(new EvdeDexType[] {unit});
  }
  
  public List<UnitProxy> getUnitsWithTypes(EvdeDexType[] units) {
    List<UnitProxy> unitList = new ArrayList<UnitProxy>();
    // Types are matched with List.contains, so an empty array yields an empty list.
    List<EvdeDexType> evdeDexTypeList = Arrays.asList(units);
    for(ActiveObject unit : this.planet.getUnits()) {
      if(!evdeDexTypeList.contains(unit.getType())) {
        continue;
      }
      if(unit.getPlayerColor() != this.playerColor) {
        // Don't send units of other players
        continue;
      }
      unitList.add(new UnitProxy(unit));
    }
    return unitList;
  }
  
  public List<UnitProxy> getAllVehicles() {
    return getUnitsWithTypes(Constants.getAllVehicles());
  }
  
  public List<UnitProxy> getAllTrucks() {
    return getUnitsWithTypes(Constants.getAllTrucks());
  }
  
  public List<UnitProxy> getAllUndergroundExaminerTrucks() {
    return getUnitsWithType(EvdeDexType.UNDERGROUND_EXAMINER_TRUCK);
  }
  
  public List<UnitProxy> getAllMoveBuildingTrucks() {
    return getUnitsWithType(EvdeDexType.MOVE_BUILDING_TRUCK);
  }
  
  public List<UnitProxy> getAllTinyTanks() {
    return getUnitsWithType(EvdeDexType.TINY_TANK);
  }

  public List<UnitProxy> getAllRawMaterialProducingBuildings() {
    return getUnitsWithTypes(Constants.getAllRawMaterialProducingBuildings());
  }
  
  /**
   * Moves each vehicle to the target plus its offset from the group's average position, so a tight
   * group keeps its shape.
   */
  public void moveVehiclesInParallel(List<UnitProxy> vehicleList, CoordinatePosition target) {
    // Returning here also keeps the averages below from dividing by zero.
    if(vehicleList.isEmpty()) {
      return;
    }
    int middleX = 0;
    int middleY = 0;
    for(UnitProxy vehicle : vehicleList) {
      CoordinatePosition unitPosition = vehicle.getPosition().toCoordinatePosition();
      middleX += unitPosition.x;
      middleY += unitPosition.y;
    }
    // Integer division truncates; for example, x positions 10, 12 and 30 sum to 52 and give a
    // middle of 17.
    middleX = middleX / vehicleList.size();
    middleY = middleY / vehicleList.size();
    
    for(UnitProxy vehicle : vehicleList) {
      CoordinatePosition unitPosition = vehicle.getPosition().toCoordinatePosition();
      int relativeOffsetX = unitPosition.x - middleX;
      int relativeOffsetY = unitPosition.y - middleY;
      
      // If either axis is out of range, both offsets reset; with a middle of 17, the vehicle at x
      // 10 has offset -7 and goes straight to the target, while one at offset -5 keeps that
      // offset.
      if(relativeOffsetX < -5 || relativeOffsetX > 5 || relativeOffsetY < -5 || relativeOffsetY > 5) {
        // If the vehicle is too far from the middle then don't move it relative to the middle
        relativeOffsetX = 0;
        relativeOffsetY = 0;
      }
      CoordinatePosition unitOffsetPosition = new CoordinatePosition(target.x + relativeOffsetX, target.y + relativeOffsetY);
      vehicle.setMoveTarget(unitOffsetPosition);
    }
  }

  public void addMacroProperty(EvdeDexType unitType, MacroProperty macroProperty) {
    // A MacroProperty takes the current player's color when it is built, so it must be created
    // while that player is this proxy's player, or this throws.
    if(macroProperty.getPlayerColor() != this.playerColor) {
      throw new RuntimeException("macroProperty.getColor() != playerColor");
    }
    this.planet.addMacroProperty(unitType, macroProperty);
  }
  
  public void addPlanetChangedListener(PlanetChangedListener planetChangedListener) {
    planet.addPlanetChangedListener(planetChangedListener);
  }
  
  public void removePlanetChangedListener(PlanetChangedListener planetChangedListener) {
    planet.removePlanetChangedListener(planetChangedListener);
  }

  public PlanetCellProxy getPlanetCell(CoordinatePosition planetCellPosition) {
    FOWPlanetCell fowPlanetCell = this.planet.getFOWPlanetCell(playerColor, planetCellPosition);
    return new PlanetCellProxy(fowPlanetCell);
  }
  
  /**
   * The pathfinder returns at most maxListLength cells of this player's matrix, ordered by
   * distance from the given point; each is wrapped in a new PlanetCellProxy.
   */
  public List<PlanetCellProxy> findPlanetCellInTheOrderOfDistance(int fromX, int fromY, int maxListLength) {
    FOWPlanetCellMatrix fowPlanetCellMatrix = this.planet.getFOWPlanetCellMatrix(playerColor);
    List<FOWPlanetCell> fowPlanetCellList = planet.getPathfinder().findPlanetCellInTheOrderOfDistance(fowPlanetCellMatrix, fromX, fromY, maxListLength);
    List<PlanetCellProxy> planetCellList = new ArrayList<PlanetCellProxy>();
    for(FOWPlanetCell fowPlanetCell : fowPlanetCellList) {
      planetCellList.add(new PlanetCellProxy(fowPlanetCell));
    }
    return planetCellList;
  }
}
