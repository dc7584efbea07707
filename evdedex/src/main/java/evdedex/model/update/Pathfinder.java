/*
 * Computes breadth-first step distances over a planet cell grid, where each of the eight
 * neighbours of a cell costs one step. It uses those distances to build routes, to list cells by
 * distance, or to visit cells in distance order through callbacks. Every public entry point stores
 * the given matrix, resets the shared distance grid to the unvisited marker, and floods outward
 * from a start cell through a FIFO queue, so one instance runs one search at a time. Route finding
 * floods from the start, picks the reached cell nearest the target, then walks the distances back
 * down to zero, prepending one route point per step.
 */
package evdedex.model.update;

import arcommon.StringUtil;
import arcommon.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.PlanetCellMatrix;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.fogofwar.FOWPlanetCellMatrix;

public class Pathfinder {
	/**
	 * Marks a cell not yet reached. reset fills the whole grid with it, and the limit of 100 in
	 * findRouteBetweenFromAndTo keeps such cells from ever being chosen as the route's end.
	 */
	private static final int MAXIMUM_DISTANCE = 999;
	/**
	 * The route flood and distanceIterator treat both marks like unvisited cells and overwrite
	 * them. 900 also ends findRouteBetween early when it is found at the start, and it limits
	 * enqueueing once it is met at a neighbour.
	 */
	private static final int NEAREST_NOT_OCCUPIED_DISTANCE = 900;
	private static final int NEAREST_OCCUPIED_DISTANCE = 901;
	private Queue<CoordinatePosition> coordinateQueue = new LinkedBlockingQueue<CoordinatePosition>();
	/**
	 * Step count from the current search's start, indexed [x][y]. It is sized once from the
	 * constructor's matrix, so later matrices must not be larger.
	 */
	private int[][] coordinateDistance;
	private FOWPlanetCellMatrix planetCellMatrix;
	/**
	 * Used by isCellFree when no see-through flag is given. Set true here, so cells whose occupant
	 * is moving can be crossed.
	 */
	private boolean seeThroughMotion;

	/**
	 * Only the grid dimensions are taken from this matrix; the planetCellMatrix field is assigned
	 * by each public method instead.
	 */
	public Pathfinder(PlanetCellMatrix planetCellMatrix) {
		coordinateDistance = new int[planetCellMatrix.getCoordinateXSize()][];
		for (int i=0; i<coordinateDistance.length; i++){
			coordinateDistance[i] = new int[planetCellMatrix.getCoordinateYSize()];
		}
		seeThroughMotion = true;
	}

	/**
	 * Returns an empty route when no cell within 99 rings of the target has a distance below 100.
	 * Otherwise the route leads from the start to the reached cell nearest the target, which is
	 * the target itself when it was reached.
	 */
	public PathfinderRoute findRouteBetweenFromAndTo(FOWPlanetCellMatrix planetCellMatrix, CoordinatePosition fromCoordRef,
			CoordinatePosition toCoord) {
		this.planetCellMatrix = planetCellMatrix;
		reset();
		findRouteBetween(fromCoordRef.x, fromCoordRef.y, toCoord.x, toCoord.y);
		// Ring 0 is just the target, so a reached target wins at once. For a blocked target whose
		// ring-1 neighbours hold distances 7 and 6, the cell at 6 is chosen.
		CoordinatePosition nearToCoord = findNearestCoordinate(toCoord.x, toCoord.y, 0, 100);
		PathfinderRoute ret = new PathfinderRoute();
		if (nearToCoord != null) {
			findRouteBetween(nearToCoord.x, nearToCoord.y, ret, toCoord.x, toCoord.y);
		}
		return ret;
	}

	/**
	 * Must run after planetCellMatrix is set, because the loop bounds come from it.
	 */
	private void reset() {
		coordinateQueue.clear();
		for (int x = 0; x < planetCellMatrix.getCoordinateXSize(); x++) {
			for (int y = 0; y < planetCellMatrix.getCoordinateYSize(); y++) {
				coordinateDistance[x][y] = MAXIMUM_DISTANCE;
			}
		}
	}

	/**
	 * Flood fill from the start that stops once the target is popped. For a target that may be
	 * unreachable, it stops when a ring check around the target shows nothing more to gain.
	 */
	private void findRouteBetween(int fromx, int fromy, int tox, int toy) {
		if (coordinateDistance[fromx][fromy] == NEAREST_NOT_OCCUPIED_DISTANCE) {
			// Kleines Abbruchkriterium
			coordinateDistance[fromx][fromy] = 0;
			return;
		}
		pushCoordinate(fromx, fromy);
		coordinateDistance[fromx][fromy] = 0;
		int targetReachedCounter = -1;
		int counter = 0;
		int alreadyAllCheckedWith = -1;
		int nextAlreadyAllCheckedWith = -1;

		// The first ring check comes at the Chebyshev distance plus 5. From (2,3) to (10,6) that
		// is max(8,3)+5 = 13, then 23, 33 and so on.
		int ringDistance = Math.abs(fromx - tox);
		if (ringDistance < Math.abs(fromy - toy)) {
			ringDistance = Math.abs(fromy - toy);
		}
		ringDistance += 5;

		while (coordinateQueue.size() > 0) {
			CoordinatePosition coord = popCoordinate();
			if (coord.x == tox && coord.y == toy) {
				return;
			}
			// Counts down the pops after a 900 neighbour was met. At 0, new cells still get
			// distances but are no longer queued.
			if (targetReachedCounter > 0) {
				targetReachedCounter--;
			}

			// Each ring distance is checked once, when its first cell is popped, because the limit
			// then grows by 10. The search stops when the fully reached ring radius is 0 (the free
			// target is reached) or equals the radius from the previous check.
			if (coordinateDistance[coord.x][coord.y] == ringDistance) {
				nextAlreadyAllCheckedWith = allCoordinateInRingChecked(tox, toy, ringDistance);
				if ((alreadyAllCheckedWith == nextAlreadyAllCheckedWith && nextAlreadyAllCheckedWith != -1)
						|| nextAlreadyAllCheckedWith == 0) {
					return;
				}
				alreadyAllCheckedWith = nextAlreadyAllCheckedWith;
				ringDistance += 10;
			}
			for (int x = -1; x < 2; x++) {
				for (int y = -1; y < 2; y++) {
					int nx = coord.x + x;
					int ny = coord.y + y;
					if (isCoordinateOk(nx, ny)) {
						if (coordinateDistance[nx][ny] == NEAREST_NOT_OCCUPIED_DISTANCE && targetReachedCounter == -1) {
							// Wenn es über die Grenze geht, so muss
							// erstmal analysiert/expandiert werden.
							targetReachedCounter = coordinateQueue.size() + 1;
						}
						// Cells already holding a real distance are not revisited, which with FIFO
						// order keeps each distance minimal.
						if (coordinateDistance[nx][ny] == MAXIMUM_DISTANCE || coordinateDistance[nx][ny] == NEAREST_NOT_OCCUPIED_DISTANCE || coordinateDistance[nx][ny] == NEAREST_OCCUPIED_DISTANCE) {
							boolean isCellFree = isCellFree(nx, ny, x, y, tox, toy);
							// A diagonal step also needs both orthogonal cells beside it to be
							// free, so the path never cuts a blocked corner.
							if (isCellFree && x != 0 && y != 0) {
								if (!(isCellFree(nx, coord.y, x, 0, tox, toy) && isCellFree(coord.x, ny, 0, y, tox, toy))) {
									isCellFree = false;
								}
							}
							if (isCellFree) {
								coordinateDistance[nx][ny] = coordinateDistance[coord.x][coord.y] + 1;
								if (targetReachedCounter == -1 || targetReachedCounter > 0) {
									// Wenn die Koordinate NEAREST... ist, so
									// muss nur einmal vergrößert
									// werden
									pushCoordinate(nx, ny);
									counter++; // debug
								}
							}
						}
					}
				}
			}
		}
		// Reports unusually large floods through Util.printMessageWithSourceLine.
		if (counter > 1000) {
			Util.printMessageWithSourceLine(counter);
		}
	}

	private boolean isCellFree(int x, int y, int xDir, int yDir, int targetPositionX, int targetPositionY) {
		return isCellFree(x, y, xDir, yDir, targetPositionX, targetPositionY, seeThroughMotion);
	}

	/**
	 * Out-of-grid and empty cells count as free. An occupied cell blocks when seeThrough is off,
	 * when its occupant stands still, or when it moves exactly against the step. For a step of
	 * (1,0), an occupant moving (-1,0) blocks; one moving (1,0) or (0,1) does not.
	 */
	private boolean isCellFree(int x, int y, int xDir, int yDir, int targetPositionX, int targetPositionY, boolean seeThrough) {
		boolean matrixCoordinateOk = isCoordinateOk(x, y);
		if (!matrixCoordinateOk){
			return true;
		}
		FOWPlanetCell p = planetCellMatrix.getPlanetCell(x, y);
		if (p.getOccupiedByObject() == null) {
			return true;
		} else {
			if (!seeThrough){
				return false;
			} else {
				if (p.getMovingX() == 0 && p.getMovingY() == 0) {
					return false;
				} else {
					if (p.getMovingX() == -xDir && p.getMovingY() == -yDir) {
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Returns the smallest ring radius below level around the target on which every in-grid empty
	 * cell has been reached and at least one such cell exists, or -1 if there is none. Cells
	 * holding any occupant are skipped, whether it moves or not.
	 */
	private int allCoordinateInRingChecked(int tox, int toy, int level) {
		for (int ringRadius = 0; ringRadius < level; ringRadius++) {
			// Zuerst die x-Linien prüfen
			boolean allAreChecked = true;
			boolean atLeastOneIsReachable = false;
			// A column is scanned only when its x lies in the grid, and the loops end as soon as
			// one empty cell is found unreached.
			for (int x = tox - ringRadius; x <= tox + ringRadius && allAreChecked; x++) {
				boolean onTheEnd = (x == tox - ringRadius) || (x == tox + ringRadius);
				if (isCoordinateOk(x, toy)) {
					for (int y = toy - ringRadius; y <= toy + ringRadius && allAreChecked; y++) {
						// Inner columns of the ring only have a top and a bottom cell, so the scan
						// jumps from the top row straight to the bottom. For radius 1 and column
						// tox, it visits toy-1 and toy+1.
						if (!onTheEnd && y == toy - ringRadius + 1) {
							y = toy + ringRadius;
						}
						if (isCoordinateOk(x, y)) {
							if (planetCellMatrix.getPlanetCell(x, y).getOccupiedByObject() == null) {
								atLeastOneIsReachable = true;
								if (coordinateDistance[x][y] == MAXIMUM_DISTANCE) {
									allAreChecked = false;
								}
							}
						}
					}
				}
			}
			if (allAreChecked && atLeastOneIsReachable) {
				return ringRadius;
			}
		}
		return -1;
	}

	/**
	 * Scans square rings outward from minDistance and returns the lowest-distance cell of the
	 * first ring that holds any cell below maxDistance. On ties the first cell scanned is kept,
	 * and null is returned when no cell qualifies.
	 */
	private CoordinatePosition findNearestCoordinate(int fromx, int fromy, int minDistance, int maxDistance) {
		CoordinatePosition ret = null;
		int distance = maxDistance;
		for (int ringRadius = minDistance; ringRadius < maxDistance && ret == null; ringRadius++) {
			for (int x = fromx - ringRadius; x <= fromx + ringRadius; x++) {
				boolean onTheEnd = (x == fromx - ringRadius) || (x == fromx + ringRadius);
				if (isCoordinateOk(x, fromy)) {
					for (int y = fromy - ringRadius; y <= fromy + ringRadius; y++) {
						if (!onTheEnd && y == fromy - ringRadius + 1) {
							y = fromy + ringRadius;
						}
						if (isCoordinateOk(x, y)) {
							if (distance > coordinateDistance[x][y]) {
								distance = coordinateDistance[x][y];
								ret = new CoordinatePosition(x, y);
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Neighbour offsets in try order: the four straight steps come before the four diagonals, so
	 * straight moves win among equally close cells.
	 */
	private final static int[] CONVERT_X = { 1, -1, 0, 0, 1, 1, -1, -1 };
	private final static int[] CONVERT_Y = { 0, 0, 1, -1, 1, -1, 1, -1 };

	/**
	 * Walks downhill from the chosen cell to a neighbour exactly one step closer, until distance
	 * 0, the start, is reached. Each step is prepended, so the route ends up ordered from the
	 * start. Each point holds the cell stepped to and the direction back toward the previous cell,
	 * which is the forward move out of it.
	 */
	private void findRouteBetween(int fromx, int fromy, PathfinderRoute route, int targetx, int targety) {
		int currentX = fromx;
		int currentY = fromy;
		int currentDistance = coordinateDistance[currentX][currentY];
		while (currentDistance > 0) {
			// first pass prefers free cells, second pass accepts any cell one step closer
			boolean found = false;
			for (int tryFirstFreeCell = 0; !found; tryFirstFreeCell++) {
				for (int position = 0; position < CONVERT_X.length; position++) {
					int nx = currentX + CONVERT_X[position];
					int ny = currentY + CONVERT_Y[position];
					// Wenn out of range prüfen, so wird bei der letzen
					// Zahl (nx == -1 und ny == -1) auch der letzte Punkt nicht
					// gesetzt
					if (isCoordinateOk(nx, ny)) {
						if (currentDistance - 1 == coordinateDistance[nx][ny]) {
							// The first pass runs with see-through off, so it avoids any occupied
							// cell. The second pass accepts any closer neighbour, and if none
							// exists the RuntimeException below is thrown.
							if (tryFirstFreeCell != 0 || isCellFree(nx, ny, CONVERT_X[position], CONVERT_Y[position], targetx, targety, false)) {
								currentX = nx;
								currentY = ny;
								currentDistance = coordinateDistance[currentX][currentY];
								FOWPlanetCell p = planetCellMatrix.getPlanetCell(currentX, currentY);
								PathfinderRoutePoint routePoint = new PathfinderRoutePoint();
								routePoint.direction = new Direction(-CONVERT_X[position], -CONVERT_Y[position]);
								routePoint.destinationPlanetCell = p;
								route.addFirst(routePoint);
								// Marks the route cell with -1 once its distance has been read.
								coordinateDistance[currentX][currentY] = -1;
								found = true;
								break;
							}
						}
					}
				}
				if (tryFirstFreeCell != 0) {
					if (!found) {
						throw new RuntimeException("Internal error");
					}
					break;
				}
			}
		}
	}

	/**
	 * Returns the cells reached within maxDist steps, in nondecreasing distance order, leaving out
	 * the start and any blocked cells. The flood ends when the first cell at maxDist is popped, so
	 * maxDist 0 gives an empty list.
	 */
	public List<FOWPlanetCell> findPlanetCellInTheOrderOfDistance(FOWPlanetCellMatrix planetCellMatrix, int fromx, int fromy, int maxDist) {
		this.planetCellMatrix = planetCellMatrix;
		reset();
		List<FOWPlanetCell> list = new ArrayList<FOWPlanetCell>();
		pushCoordinate(fromx, fromy);
		coordinateDistance[fromx][fromy] = 0;
		while (coordinateQueue.size() > 0) {
			CoordinatePosition coord = popCoordinate();
			if (coordinateDistance[coord.x][coord.y] == maxDist) {
				return list;
			}
			for (int x = -1; x < 2; x++) {
				for (int y = -1; y < 2; y++) {
					int nx = coord.x + x;
					int ny = coord.y + y;
					if (isCoordinateOk(nx, ny)) {
						if (coordinateDistance[nx][ny] == MAXIMUM_DISTANCE) {
							boolean isCellFree = isCellFree(nx, ny, x, y, fromx, fromy);
							if (isCellFree && x != 0 && y != 0) {
								if (!(isCellFree(nx, coord.y, x, 0, fromx, fromy) && isCellFree(coord.x, ny, 0, y, fromx, fromy))) {
									isCellFree = false;
								}
							}
							if (isCellFree) {
								coordinateDistance[nx][ny] = coordinateDistance[coord.x][coord.y] + 1;
								pushCoordinate(nx, ny);
								list.add(this.planetCellMatrix.getPlanetCell(nx, ny));

							}
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Callback for distanceIterator: mayContinue is asked before each popped cell, and a false
	 * ends the walk; cellPassed receives each cell in distance order.
	 */
	public static interface DistanceIteratorInterface {
		public void cellPassed(int x, int y);

		public boolean mayContinue();
	}

	/**
	 * Lets a caller override passability. logicalFreeValue is this class's own verdict for the
	 * cell and the step (dx, dy), and the returned value is used instead.
	 */
	public static interface IsCellFreeInterface {
		public boolean isCellFree(boolean logicalFreeValue, int x, int y, int dx, int dy);
	}

	/**
	 * Visits cells with the built-in passability rule unchanged.
	 */
	public void distanceIterator(FOWPlanetCellMatrix planetCellMatrix, int fromx, int fromy, DistanceIteratorInterface distanceIteratorInterface) {
		distanceIterator(planetCellMatrix, fromx, fromy, distanceIteratorInterface, new IsCellFreeInterface() {
			@Override
			public boolean isCellFree(boolean logicalFreeValue, int x, int y, int dx, int dy) {
				return Pathfinder.this.isCellFree(x, y, dx, dy, -1, -1);
			}
		});
	}

	/**
	 * Computes the built-in verdict first and hands it to the callback as its default.
	 */
	private boolean isCellFree(IsCellFreeInterface isCellFreeInterface, int x, int y, int dx, int dy) {
		return isCellFreeInterface.isCellFree(isCellFree(x, y, dx, dy, -1, -1), x, y, dx, dy);
	}

	/**
	 * Breadth-first walk that reports each popped cell, the start first, until the queue empties
	 * or mayContinue returns false. The cell popped at that moment is not reported.
	 */
	public void distanceIterator(FOWPlanetCellMatrix planetCellMatrix, int fromx, int fromy,
			DistanceIteratorInterface distanceIteratorInterface, IsCellFreeInterface isCellFreeInterface) {
		this.planetCellMatrix = planetCellMatrix;
		reset();
		pushCoordinate(fromx, fromy);
		coordinateDistance[fromx][fromy] = 0;
		int counter = 0;
		while (coordinateQueue.size() > 0) {
			CoordinatePosition coord = popCoordinate();
			if (!distanceIteratorInterface.mayContinue()) {
				return;
			}
			distanceIteratorInterface.cellPassed(coord.x, coord.y);
			for (int x = -1; x < 2; x++) {
				for (int y = -1; y < 2; y++) {
					int nx = coord.x + x;
					int ny = coord.y + y;
					if (isCoordinateOk(nx, ny) && (coordinateDistance[nx][ny] == MAXIMUM_DISTANCE || coordinateDistance[nx][ny] == NEAREST_NOT_OCCUPIED_DISTANCE
							|| coordinateDistance[nx][ny] == NEAREST_OCCUPIED_DISTANCE)) {
						boolean isCellFree = isCellFree(isCellFreeInterface, nx, ny, x, y);
						if (isCellFree && x != 0 && y != 0) {
							if (!(isCellFree(isCellFreeInterface, nx, coord.y, x, 0) && isCellFree(isCellFreeInterface, coord.x, ny, 0, y))) {
								isCellFree = false;
							}
						}
						if (isCellFree) {
							coordinateDistance[nx][ny] = coordinateDistance[coord.x][coord.y] + 1;
							pushCoordinate(nx, ny);
							counter++;

						}
					}
				}
			}
		}
		if (counter > 1000) {
			Util.printMessageWithSourceLine(counter);
		}
	}

	/**
	 * Delegates to the current matrix, so planetCellMatrix must already be set.
	 */
	private boolean isCoordinateOk(int x, int y) {
		return planetCellMatrix.coordinateOk(x, y);
	}

	private void pushCoordinate(int x, int y) {
		coordinateQueue.add(new CoordinatePosition(x, y));
	}

	/**
	 * Throws if the queue is empty; every caller checks the size first.
	 */
	private CoordinatePosition popCoordinate() {
		return coordinateQueue.remove();
	}

	/**
	 * Prints the queue, then a fixed window of 50 rows by 30 columns of distances. The grid must
	 * therefore be at least 30 wide and 50 tall.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(coordinateQueue.toString() + "\n");
		for (int y = 0; y < 50; y++) {
			sb.append(StringUtil.longToStringWithFixLengthWithSpace(y, 3));
			sb.append(": ");
			for (int x = 0; x < 30; x++) {
				if (x != 0) {
					sb.append(", ");
				}
				sb.append(StringUtil.longToStringWithFixLengthWithSpace(coordinateDistance[x][y], 3));
			}
			sb.append("\n");
		}
		return sb.toString();
	}

}
