/*
 * Pairs a route cell with the direction of the step leaving it.
 */
package evdedex.model.update;

import evdedex.model.fogofwar.FOWPlanetCell;

public class PathfinderRoutePoint {
	public Direction direction;
	public FOWPlanetCell destinationPlanetCell;
}
