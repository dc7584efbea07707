/*
 * Steers underground examiner trucks to the nearest cells whose underground is still unknown and
 * unoccupied, and sends a truck to its player-set power position when its examiner warehouse part
 * runs empty. Once start has registered the properties and listeners and made the first move, each
 * later move comes from a listener. An examined cell or a full part calls moveToNextCoordinate,
 * and an empty part calls collectPower. The cached cell list and the first flag are shared by
 * these paths and by the restart action.
 */
package evdedex.macro.buildin;

import arcommon.Util;

import java.util.Iterator;
import java.util.List;

import evdedex.macro.core.AbstractMacro;
import evdedex.macro.core.MacroAction;
import evdedex.macro.core.MacroActionProperty;
import evdedex.macro.core.MacroProperty;
import evdedex.macro.proxy.PlanetCellProxy;
import evdedex.macro.proxy.PlanetProxy;
import evdedex.macro.proxy.UnitProxy;
import evdedex.macro.proxy.WarehousePartProxy;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.EvdeDexType;
import evdedex.model.listener.UndergroundChangedListener;
import evdedex.model.listener.WarehousePartChangedListener;

public class UndergroundExaminerMacro extends AbstractMacro {
  private PlanetProxy planet;
  private UndergroundChangedListener undergroundChangedListener;
  private MacroProperty powerMacroProperty;
  private WarehousePartChangedListener powerWarehousePartChangedListener;
  private List<PlanetCellProxy> planetCells;
  /**
   * While true, the next move that finds a cached list discards it, rebuilds it from the truck's
   * current position and clears the flag; for example, after start the list comes from the
   * starting spot, and the second move rebuilds it once from where the truck stopped.
   */
  private boolean first;
  private MacroActionProperty macroActionProperty;

  public void start(PlanetProxy planet) {
    this.planet = planet;

    first = true;

    undergroundChangedListener = new UndergroundChangedListener() {
      public void undergroundExamined(PlanetCellProxy planetCell) {
        // Detaches from this cell first, so a later underground change on it does not trigger
        // another move.
        planetCell.removeUndergroundChangedListener(undergroundChangedListener);
        moveToNextCoordinate();
      }
      
      public void undergroundContentChanged(PlanetCellProxy planetCell, int deltaUndergroundContent) {
      }
    };
    
    powerMacroProperty = new MacroProperty("Power", CoordinatePosition.class);
    
    powerWarehousePartChangedListener = new WarehousePartChangedListener() {
      public void warehousePathChanged(UnitProxy truck, WarehousePartProxy warehousePart, int deltaContent) {
        if(warehousePart.isFull()) {
          moveToNextCoordinate();
          
        }
        
        if(warehousePart.isEmpty()) {
          collectPower(truck);
        }
      }
    };
    planet.addMacroProperty(EvdeDexType.UNDERGROUND_EXAMINER_TRUCK, powerMacroProperty);
    

    macroActionProperty = new MacroActionProperty("Restart underground examiner", new MacroAction() {
      public void perform(UnitProxy macroExecuterTruck) {
        planetCells = null;
        first = true;
        moveToNextCoordinate();
      }
    });
    planet.addMacroProperty(EvdeDexType.UNDERGROUND_EXAMINER_TRUCK, macroActionProperty);

    for(UnitProxy truck : planet.getAllUndergroundExaminerTrucks()) {
      WarehousePartProxy warehousePart = truck.getUndergroundExaminerWarehousePart();
      // Because of the break below, only the first truck listed gets the warehouse listener.
      warehousePart.addWarehousePartChangedListener(powerWarehousePartChangedListener);
      break;
    }
    
    moveToNextCoordinate();
  }
  
  private void moveToNextCoordinate() {
    // Every path through this body ends in break or return, so only the first truck in the list is
    // handled.
    for(UnitProxy truck : planet.getAllUndergroundExaminerTrucks()) {
      WarehousePartProxy warehousePart = truck.getUndergroundExaminerWarehousePart();
      if(warehousePart.isEmpty()) {
        collectPower(truck);
        break;
      }
      
      if(!truck.getUndergroundExaminerActiveLocked()) {
        break;
      }
      
      CoordinatePosition underExaminerPosition = truck.getPosition().toCoordinatePosition();
      
      if(first && planetCells != null) {
        planetCells = null;
        first = false;
      }
      
      if(planetCells == null) {
        // Holds up to 50 cells sorted by distance from the truck and is reused on later moves
        // until set back to null.
        planetCells = planet.findPlanetCellInTheOrderOfDistance(underExaminerPosition.x, underExaminerPosition.y, 50);
      }
      
      for(PlanetCellProxy planetCell : planetCells) {
        boolean unknown = planetCell.isUnknown();
        UnitProxy occupiedBy = planetCell.getOccupiedByObject();
        
        if(unknown && occupiedBy == null) {
          truck.setMoveTarget(planetCell.getCoordinatePosition());
          planetCell.addUndergroundChangedListener(undergroundChangedListener);
          return;
        }
      }
      Util.printMessageWithSourceLine("No more coordinates");
      planetCells = null;
      break;
    }
  }
  
  private void collectPower(UnitProxy truck) {
    CoordinatePosition powerPosition = (CoordinatePosition) truck.getMacroPropertyValue(powerMacroProperty);
    // Resetting the list and the flag makes the next search start from wherever the truck is after
    // collecting power.
    planetCells = null;
    first = true;
    // With no power position set, the truck is not moved.
    if(powerPosition != null) {
      truck.setMoveTarget(powerPosition);
    }
  }

  public void stop() {
  }
}
