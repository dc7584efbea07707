/*
 * Builds a fog-of-war grid with one FOWPlanetCell per cell of a PlanetCellMatrix, each wrapping
 * the real cell at the same x and y, and drives their per-round visibility. A round must call
 * prepare, then setVisible for every viewer, then afterLoop, because afterLoop compares the flags
 * set in between. Storage is a list of columns indexed first by x, then by y.
 */
package evdedex.model.fogofwar;

import java.util.ArrayList;

import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.PlanetCell;
import evdedex.model.core.PlanetCellMatrix;

public class FOWPlanetCellMatrix {
  private ArrayList<ArrayList<FOWPlanetCell>> content;
  private int coordinateXSize;
  private int coordinateYSize;
  
  public FOWPlanetCellMatrix(PlanetCellMatrix planetCellMatrix, int coordinateXSize, 
  		int coordinateYSize) {
    this.coordinateXSize = coordinateXSize;
    this.coordinateYSize = coordinateYSize;
    content = new ArrayList<ArrayList<FOWPlanetCell>>();
    for (int x=0; x < coordinateXSize; x++) {
      ArrayList<FOWPlanetCell> planetCellColumn = new ArrayList<FOWPlanetCell>();
      content.add(planetCellColumn);
      for (int y=0; y < coordinateYSize; y++) {
        PlanetCell planetCell = planetCellMatrix.getPlanetCell(x, y);
        planetCellColumn.add(new FOWPlanetCell(x, y, planetCell));
      }
    }
  }
  
  public boolean coordinateOk (int x, int y) {
    return (x >= 0 && y >= 0 && x < coordinateXSize 
    		 && y < coordinateYSize);
  }
  
  public FOWPlanetCell getPlanetCell(CoordinatePosition coordinatePosition) {
    if (coordinatePosition == null) {
      throw new RuntimeException("Internal error");
    }
    return getPlanetCell(coordinatePosition.x, coordinatePosition.y);
  }

  public FOWPlanetCell getPlanetCell(int x, int y) {
    if (coordinateOk(x, y) == false) {
      // Out-of-range coordinates give null rather than an exception, and setVisible relies on this
      // near the map edge.
      return null;
    }
    return content.get(x).get(y);
  }

  public void prepare() {
    for (int x=0; x < coordinateXSize; x++) {
      for (int y=0; y < coordinateYSize; y++) {
        FOWPlanetCell planetCell = getPlanetCell(x, y);
        planetCell.prepare();
      }
    }
  }

  /**
   * Marks the planet cells near position (planet coordinates).
   */
  public void setVisible(CoordinatePosition position, int viewDistance) {
    // The square has 2*viewDistance+1 cells per side: position (5,5) with distance 2 covers x and
    // y 3..7, which is 25 cells, while at (0,0) only the 9 cells inside the grid are marked.
    for (int x = position.x - viewDistance; x < position.x + viewDistance + 1; x++) {
      for (int y = position.y - viewDistance; y < position.y + viewDistance + 1; y++) {
        FOWPlanetCell fowPlanetCell = getPlanetCell(x, y);
        if (fowPlanetCell != null) {
          fowPlanetCell.setVisible();
        }
      }
    }
  }

  public void afterLoop() {
    for (int x=0; x < coordinateXSize; x++) {
      for (int y=0; y < coordinateYSize; y++) {
        FOWPlanetCell planetCell = getPlanetCell(x, y);
        planetCell.afterLoop();  
      }
    }
  }

	@Override
	public String toString() {
		String ret = "";
    // y is the outer loop, so each output line is one row of the map.
    for (int y=0; y < coordinateYSize; y++) {
      for (int x=0; x < coordinateXSize; x++) {
      	FOWPlanetCell planetCell = getPlanetCell(x, y);
      	ret += planetCell + ", ";
      }
      ret += "\n";
    }
		return ret;
	}

	public int getCoordinateXSize() {
		return coordinateXSize;
	}

	public int getCoordinateYSize() {
		return coordinateYSize;
	}

}
