/*
 * Holds the planet's cells as a grid of lists, indexed first by x and then by y. One PlanetCell is
 * created per coordinate, so each cell starts with its own random deposit. Lookups check bounds
 * and return null outside the grid. extendTo grows the grid in place and keeps the cells already
 * there.
 */
package evdedex.model.core;

import java.util.ArrayList;

public class PlanetCellMatrix
{
    /**
     * The outer list is indexed by x and each inner list by y, so a cell is content.get(x).get(y).
     */
    private ArrayList<ArrayList<PlanetCell>> content;
    private int coordinateXSize;
    private int coordinateYSize;

    public PlanetCellMatrix(int coordinateXSize, int coordinateYSize)
    {
        this.coordinateXSize = coordinateXSize;
        this.coordinateYSize = coordinateYSize;

        content = new ArrayList<ArrayList<PlanetCell>>();
        for (int xIndex = 0; xIndex < coordinateXSize; xIndex++)
        {
            ArrayList<PlanetCell> row = new ArrayList<PlanetCell>();
            content.add(row);

            for (int yIndex = 0; yIndex < coordinateYSize; yIndex++)
                row.add(new PlanetCell(xIndex, yIndex));
        }
    }

    public boolean coordinateOk(int xIndex, int yIndex)
    {
        // Valid indices run from 0 to size minus one on each axis; in a 4 by 3 grid, (3, 2) passes
        // while (4, 0) and (-1, 0) fail.
        return xIndex >= 0 && yIndex >= 0 && xIndex < coordinateXSize && yIndex < coordinateYSize;
    }

    public PlanetCell getPlanetCell(CoordinatePosition coordinate)
    {
        return getPlanetCell(coordinate.x, coordinate.y);
    }

    public PlanetCell getPlanetCell(int xIndex, int yIndex)
    {
        // Out-of-range coordinates return null rather than throwing, so callers must check the
        // result.
        if (!coordinateOk(xIndex, yIndex))
            return null;

        return content.get(xIndex).get(yIndex);
    }

    public void extendTo(int newCoordinateXSize, int newCoordinateYSize)
    {
        // New x lists start empty and are filled by the second loop.
        for (int xIndex = coordinateXSize; xIndex < newCoordinateXSize; xIndex++)
        {
            ArrayList<PlanetCell> row = new ArrayList<PlanetCell>();
            content.add(row);
        }
        // Sizes only grow; a smaller request on either axis keeps the current size.
        coordinateXSize = newCoordinateXSize > coordinateXSize ? newCoordinateXSize : coordinateXSize;
        coordinateYSize = newCoordinateYSize > coordinateYSize ? newCoordinateYSize : coordinateYSize;

        for (int xIndex = 0; xIndex < coordinateXSize; xIndex++)
        {
            ArrayList<PlanetCell> row = content.get(xIndex);

            // Each list is topped up from its own current length, so existing cells are kept.
            // Extending 2 by 2 to 3 by 4 adds y 2 and 3 to lists 0 and 1, and y 0 to 3 to the new
            // list 2.
            for (int yIndex = row.size(); yIndex < coordinateYSize; yIndex++)
                row.add(new PlanetCell(xIndex, yIndex));
        }
    }

    @Override
    public String toString()
    {
        String result = "";
        for (int yIndex = 0; yIndex < coordinateYSize; yIndex++)
        {
            for (int xIndex = 0; xIndex < coordinateXSize; xIndex++)
            {
                PlanetCell currentCell = getPlanetCell(xIndex, yIndex);
                // Prints occupants row by row in y order, and an unoccupied cell prints as null.
                result += currentCell.getOccupiedByObject() + ", ";
            }
            result += "\n";
        }
        return result;
    }

    public int getCoordinateXSize()
    {
        return coordinateXSize;
    }

    public int getCoordinateYSize()
    {
        return coordinateYSize;
    }
}
