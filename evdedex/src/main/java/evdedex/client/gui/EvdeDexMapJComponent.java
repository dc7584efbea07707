package evdedex.client.gui;

import arcommon.FileUtil;
import arcommon.Util;
import arcommon.image.SimpleImageJComponent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JPanel;

import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.PixelArea;
import evdedex.model.core.PixelPosition;
import evdedex.model.core.Planet;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.EvdeDexType;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.fogofwar.FOWPlanetCellMatrix;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.update.PathfinderRoutePoint;
import evdedex.model.vehicle.Vehicle;

/**
 * Map display of a planet.
 */
abstract public class EvdeDexMapJComponent extends JPanel {
	
	/**
	 * The position of the upper left corner of this panel in GUI pixel.
	 */
	private int leftTopGuiX;
	/**
	 * The position of the upper left corner of this panel in GUI pixel.
	 */
	private int leftTopGuiY;
	
	/**
	 * The images, indexed by EvdeDexType.ordinal().
	 */
	private SimpleImageJComponent[] simpleImageComponents;
	
	/**
	 * The planet we display. Nothing is painted while it is null.
	 */
	private Planet planet;
	
	/**
	 * All objects that are displayed for the player of playerColor
	 * and are selectable (vehicles, buildings, minerals, etc),
	 * but excluding objects in the underground of a planet.
	 */
	private HashMap<VisibleObject, PixelArea> selectableObjects;
	/**
	 * All objects that are displayed for the player of playerColor
	 * and are selectable (vehicles, buildings, minerals, etc)
	 * and are in the underground of a planet.
	 */
	private HashMap<VisibleObject, PixelArea> selectableObjectsUnderground;
	
	/**
	 * Objects that are currently selected.
	 */
	private LinkedHashSet<VisibleObject> selectedObjects;

	/**
	 * True if the underground should be shown.
	 */
	private boolean showUnderground;

	/**
	 * True if a grid is to be shown with one cell per coordinate.
	 */
	private boolean showGrid;

	/**
	 * The target of a goto order for the vehicle of interest.
	 * Null if nothing must be displayed.
	 */
	private VisibleObject target;
	
	/**
	 * Animation step (0 to 3) of the moving dot on the indicator of active units.
	 */
	private int activeCount;
	
	/**
	 * The color of the player relative to whom certain contents are displayed.
	 */
	private int playerColor;
	
	/**
	 * Zoom factor.
	 */
	private int pixelsPerCoordinateInGUI = 30;
	
	/*
	 * For serialization.
	 */
	private static final long serialVersionUID = 6512891707776462209L;

	/**
	 * Creates a new display and loads the images.
	 */
	public EvdeDexMapJComponent() {
		selectableObjects = new HashMap<VisibleObject, PixelArea>();
		selectableObjectsUnderground = new HashMap<VisibleObject, PixelArea>();
		selectedObjects = new LinkedHashSet<VisibleObject>();
		simpleImageComponents = new SimpleImageJComponent[EvdeDexType.values().length];
		// Images are searched in the vehicle, building, miscellaneous and pipeline folders, in
		// that order, and the first existing file wins. NOTHING keeps a null slot. Any other type
		// without an image makes the constructor throw.
		for (int i = 0 ; i < simpleImageComponents.length ; i++) {
			// Read in the image and create a corresponding simpleImageComponent.
			EvdeDexType type = EvdeDexType.values()[i];
			if (type == EvdeDexType.NOTHING) continue;
			String typeName = type.toString();
			String path1 = Constants.IMAGE_PATH_VEHICLES + typeName + Constants.IMAGE_EXTENSION;
			if (FileUtil.exists(path1)) {
				simpleImageComponents[i] = new SimpleImageJComponent(path1);
				continue;
			}
			String path2 = Constants.IMAGE_PATH_BUILDINGS + typeName + Constants.IMAGE_EXTENSION;
			if (FileUtil.exists(path2)) {
				simpleImageComponents[i] = new SimpleImageJComponent(path2);
				continue;
			}
			String path3 = Constants.IMAGE_PATH_MISCELLANEOUS + typeName + Constants.IMAGE_EXTENSION;
			if (FileUtil.exists(path3)) {
				simpleImageComponents[i] = new SimpleImageJComponent(path3);
				continue;
			}
			String path4 = Constants.IMAGE_PATH_PIPELINES + typeName + Constants.IMAGE_EXTENSION;
			if (FileUtil.exists(path4)) {
				simpleImageComponents[i] = new SimpleImageJComponent(path4);
				continue;
			}
			throw new RuntimeException("Image for type was not found " + typeName);
		}
		addMouseListener(new MouseAdapter() {
			private int startX;
			private int startY;
			@Override
			public void mousePressed(MouseEvent event) {
				// Remember the point where the mouse was pressed.
				startX = convertGuiPixelsToPixel(event.getX() + leftTopGuiX);
				// Hit areas are stored in planet pixels, so press and release are converted,
				// scroll offset included.
				startY = convertGuiPixelsToPixel(event.getY() + leftTopGuiY);
			}
			@Override
			public void mouseReleased(MouseEvent event) {
				int x = convertGuiPixelsToPixel(event.getX() + leftTopGuiX);
				int y = convertGuiPixelsToPixel(event.getY() + leftTopGuiY);
				// Check whether there is an interesting something in the 
				// rectangle between press and release.
				int width = Math.max(startX, x) - Math.min(startX, x);
				int height = Math.max(startY, y) - Math.min(startY, y);
				// A plain click gives an empty rectangle, and Rectangle.intersects never reports a
				// hit for one. Widening it to 1 by 1 lets a single click select.
				if (width == 0) width = 1;
				if (height == 0) height = 1;
				Rectangle r = new Rectangle(Math.min(startX, x), Math.min(startY, y), width, height);
				ArrayList<VisibleObject> hits = new ArrayList<VisibleObject>();
				// The maps only hold objects drawn during the last paint, so only those can be
				// hit.
				for (VisibleObject object : selectableObjects.keySet()) {
					PixelArea area = selectableObjects.get(object);
					if (r.intersects(area)) {
						hits.add(object);
					}
				}
				if (hits.size() > 0) {
					clickedOn(hits, event);
					return;
				}
				// So there were no hits on "normal" selectable objects.
				// Only now we check for the underground objects.
				for (VisibleObject object : selectableObjectsUnderground.keySet()) {
					PixelArea area = selectableObjectsUnderground.get(object);
					if (r.intersects(area)) {
						hits.add(object);
					}
				}
				if (hits.size() > 0) {
					clickedOn(hits, event);
					return;
				}
				// Send event for the planet cell.
				FOWPlanetCell cell = planet.getFOWPlanetCellMatrix(playerColor).getPlanetCell(new PixelPosition(x, y).toCoordinatePosition());
				// A release outside the map has no cell and is dropped.
				if (cell == null) return;
				boolean control = (event.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK;
				clickedOn(cell, event.getButton(), control);
			}
		});
	}
	
	/**
	 * One hit goes to the single-object callback, several go to the list callback. Both get the
	 * button and whether CTRL was held at release.
	 */
	private void clickedOn(ArrayList<VisibleObject> objects, MouseEvent event) {
		if (objects.size() == 1) {
			boolean control = (event.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK;
			clickedOn(objects.get(0), event.getButton(), control);
		} else {
			boolean control = (event.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK;
			clickedOn(objects, event.getButton(), control);
		}
	}
	
	/**
	 * Called upon a mouse click in the region covered by a single object.
	 * @param notifyingObject the object that was clicked on.
	 * @param mouseButton 1 for left mouse button, 2 for middle, 3 for right.
	 * @param withControlKeyPressed true if the CTRL key is also pressed.
	 */
	public abstract void clickedOn(VisibleObject notifyingObject, int mouseButton, boolean withControlKeyPressed);

	/**
	 * Called upon a mouse click in the region covered by several objects.
	 * @param objects list of objects that were clicked on.
	 * @param mouseButton 1 for left mouse button, 2 for middle, 3 for right.
	 * @param withControlKeyPressed true if the CTRL key is also pressed.
	 */
	public abstract void clickedOn(ArrayList<VisibleObject> objects, int mouseButton, boolean withControlKeyPressed);

	/**
	 * Paint the map.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (planet == null) return;
		// The top left corner of the bounding box - in pixel.
		int x1 = convertGuiPixelsToPixel(leftTopGuiX);
		int y1 = convertGuiPixelsToPixel(leftTopGuiY);
		// The size of the visible region - in pixel.
		int height = convertGuiPixelsToPixel(getHeight());
		int width = convertGuiPixelsToPixel(getWidth());
		// The pixel area of the current drawing region, bloated by 60 pixels.
		PixelArea bounding = new PixelArea(x1 - 60, y1 - 60, width + 60, height + 60);
		// Get the visible coordinate region (the coordinates, not the pixels).
		CoordinatePosition topLeft = new PixelPosition(x1, y1).toCoordinatePosition();
		CoordinatePosition bottomRight = new PixelPosition(x1 + width, y1 + height).toCoordinatePosition();
		// From here on x1 and y1 are coordinates, not pixels.
		x1 = topLeft.x;
		y1 = topLeft.y;
		int x2 = bottomRight.x;
		// x2 and y2 become exclusive bounds for the x < x2 loops, so the partially visible last
		// column and row are still painted.
		x2++;
		int y2 = bottomRight.y;
		y2++;
		
		// Grid.
		if (showGrid) {
			paintGrid(g);
		}
		
		// Underground.
		if (showUnderground) {
			paintUnderground(g, x1, y1, x2, y2);
		}
		
		// Background for undiscovered areas.
		paintUndiscovered(g, x1, y1, x2, y2);
		
		// Update the activeCount to move the dot on the indicator for active units.
		activeCount++;
		// The counter advances once per paint, not per unit of time, so the dot only moves on
		// repaint. It stays within 0..3 for the offset tables in drawActive.
		if (activeCount >= 4) activeCount = 0;
		
		// drawImage rebuilds both maps during this paint and skips objects already in them, so
		// they must be cleared before the first drawImage call. Layers are painted bottom to top,
		// each covering the ones before.
		selectableObjects.clear();
		selectableObjectsUnderground.clear();
		
		// Draw underground units.
		paintUndergroundUnits(g, x1, y1, x2, y2);
		
		// Fetched once, used for routes and targets.
		List<Vehicle> vehicleList = planet.getAllVehicles(playerColor);
		
		// Planned routes.
		paintRoute(g, vehicleList);
		
		// Draw units.
		paintUnits(g, x1, y1, x2, y2);
		
		// Paint the targets of the vehicles' moveTo commands.
		paintRouteTarget(g, vehicleList);
		
		// Paint non-selectable objects on top.
		paintNonSelectableObjects(g, bounding);
		
		// Draw the shadows on top of the non-selectable objects.
		paintShadows(g, x1, y1, x2, y2);
		
		// Draw selected planet cells on top.
		for (VisibleObject object : selectedObjects) {
			// Selected units get their circle while they are drawn. Selected planet cells only get
			// it here, above the shadows.
			if (object instanceof FOWPlanetCell) drawSelected(g, object);
		}
		
		// Draw target on top.
		if (target != null) {
			// Same magenta as the selection circle.
			g.setColor(new Color(255, 43, 239));
			drawTarget(g, target.getPosition());
		}
	}

	/**
	 * Draw a coordinate "grid".
	 */
	private void paintGrid(Graphics g) {
		int height = planet.getCoordinateYSize() * pixelsPerCoordinateInGUI - leftTopGuiY;
		if (height > getHeight()) height = getHeight();
		// Size + 1 lines, so both outer borders are drawn.
		for (int i = 0 ; i < planet.getCoordinateXSize() + 1 ; i++) {
			g.drawLine(i * pixelsPerCoordinateInGUI - leftTopGuiX, 0, i * pixelsPerCoordinateInGUI - leftTopGuiX, height);
		}
		int width = planet.getCoordinateXSize() * pixelsPerCoordinateInGUI - leftTopGuiX;
		if (width > getWidth()) width = getWidth();
		for (int i = 0 ; i < planet.getCoordinateYSize() + 1 ; i++) {
			g.drawLine(0, i * pixelsPerCoordinateInGUI - leftTopGuiY, width, i * pixelsPerCoordinateInGUI - leftTopGuiY);
		}
	}

	/**
	 * Paint the background for undiscovered areas.
	 */
	private void paintUndiscovered(Graphics g, int x1, int y1, int x2, int y2) {
		paintShadowsOrUndiscoveredWithRoundedCorners(g, x1, y1, x2, y2, false);
	}

	/**
	 * Draw planned routes.
	 */
	private void paintRoute(Graphics g, List<Vehicle> vehicleList) {
		for (Vehicle vehicle : vehicleList) {
			if (vehicle.tempRoute == null) continue;
			setColorFor(g, vehicle);
			Iterator<PathfinderRoutePoint> iterator = vehicle.tempRoute.iterator();
			PixelPosition pixelPosition = vehicle.tempRouteStartPosition;
			while (iterator.hasNext()) {
				PathfinderRoutePoint route = iterator.next();
				// Each step starts where the previous one ended; lines join the centres of
				// coordinates (+ half a zoom). tempRouteStartPosition is read whenever tempRoute
				// is set.
				int x1 = convertPixelsToGuiPixel(pixelPosition.x) + pixelsPerCoordinateInGUI / 2;
				int y1 = convertPixelsToGuiPixel(pixelPosition.y) + pixelsPerCoordinateInGUI / 2;
				pixelPosition = route.direction.addDirectionToPixelPosition(pixelPosition);
				int x2 = convertPixelsToGuiPixel(pixelPosition.x) + pixelsPerCoordinateInGUI / 2;
				int y2 = convertPixelsToGuiPixel(pixelPosition.y) + pixelsPerCoordinateInGUI / 2;
				g.drawLine(x1 - leftTopGuiX, y1 - leftTopGuiY, x2 - leftTopGuiX, y2 - leftTopGuiY);
			}
		}
	}

	/**
	 * Possibly set the color depending on some special criterion.
	 */
	private void setColorFor(Graphics g, Vehicle vehicle) {
		// Precedence: the vehicle's own guiTempColor, then magenta if selected, then black.
		if (vehicle.guiTempColor != null) {
			g.setColor(vehicle.guiTempColor);
			return;
		}
		// Hot pink for selected objects.
		if (selectedObjects.contains(vehicle)) {
			g.setColor(new Color(255, 43, 239));
			return;
		}
		// Default = black.
		g.setColor(Color.BLACK);
	}

	/**
	 * Draw the underground units that are visible for the player.
	 */
	private void paintUndergroundUnits(Graphics g, int x1, int y1, int x2, int y2) {
		FOWPlanetCellMatrix matrix = planet.getFOWPlanetCellMatrix(playerColor);
		for (int x = x1 ; x < x2 ; x++) {
			for (int y = y1 ; y < y2 ; y++) {
				FOWPlanetCell fowPlanetCell = matrix.getPlanetCell(x, y);
				if (fowPlanetCell == null) continue;
				if (fowPlanetCell.isDiscovered() == false) continue;
				ActiveObject underground = fowPlanetCell.getUnderground();
				// Draw what is in the underground.
				if (underground != null) {
					drawImage(g, underground, true);
					// The underground image is always drawn, and surface units are painted over it
					// later. Activity and selection marks appear only when no surface object sits
					// on the cell.
					if (fowPlanetCell.getOccupiedByObject() == null) {
						drawActive(g, underground);
						if (selectedObjects.contains(underground)) drawSelected(g, underground);
					}
				}
			}
		}
	}

	/**
	 * Draw the units that are visible for the player.
	 */
	private void paintUnits(Graphics g, int x1, int y1, int x2, int y2) {
		FOWPlanetCellMatrix matrix = planet.getFOWPlanetCellMatrix(playerColor);
		for (int x = x1 ; x < x2 ; x++) {
			for (int y = y1 ; y < y2 ; y++) {
				FOWPlanetCell fowPlanetCell = matrix.getPlanetCell(x, y);
				if (fowPlanetCell == null) continue;
				if (fowPlanetCell.isDiscovered() == false) continue;
				ActiveObject surface = fowPlanetCell.getOccupiedByObject();
				// Draw the unit.
				if (surface != null) {
					drawImage(g, surface, false);
					drawActive(g, surface);
					drawPlayerColor(g, surface);
					if (selectedObjects.contains(surface)) drawSelected(g, surface);
				}
			}
		}
	}

	/**
	 * Draw the targets of the vehicles' moveTo commands.
	 */
	private void paintRouteTarget(Graphics g, List<Vehicle> vehicleList) {
		for (Vehicle vehicle : vehicleList) {
			PixelPosition target = vehicle.getMoveTarget();
			if (target == null) continue;
			// Set color depending on the selection state.
			setColorFor(g, vehicle);
			drawTarget(g, target);
		}
	}

	/**
	 * Paint non-selectable objects that are on top of everything.
	 * @param bounding the pixel area within which the non-selectable objects must be painted.
	 */
	private void paintNonSelectableObjects(Graphics g, PixelArea bounding) {
		List<ActiveObject> nonSelectableObjectsList = planet.getAllNotSelectableObjects(playerColor, bounding);
		for (ActiveObject object : nonSelectableObjectsList) {
			drawImage(g, object, false);
		}
	}

	/**
	 * Paint shadows.
	 */
	private void paintShadows(Graphics g, int x1, int y1, int x2, int y2) {
		paintShadowsOrUndiscoveredWithRoundedCorners(g, x1, y1, x2, y2, true);
	}

	/**
	 * Paint shadows or background for undiscovered areas 
	 * using rounded corners.
	 * Cells that are unoccupied, missing or (for shadows) not visible are 
	 * painted, with rounded corners where neighbouring cells differ.
	 * @param x1 coordinate.
	 * @param y1 coordinate.
	 * @param x2 coordinate.
	 * @param y2 coordinate.
	 * @param stippled true for shadows, false for undiscovered.
	 */
	private void paintShadowsOrUndiscoveredWithRoundedCorners(Graphics g, int x1, int y1, int x2, int y2, boolean stippled) {
		g.setColor(Color.BLACK);
		// Paint debug colors or stippled area?
		boolean debugColors = false; // Should be set to false for productive use.
		// Shadows are skipped below zoom 2; the undiscovered background is still drawn.
		if (pixelsPerCoordinateInGUI < 2 && stippled) return;
		// Distance of straight line from pixel border.
		int shadowOffset = 7;
		int cornerSize1 = 10; // Minimum zoom for edges and rounded corners.
		// Below zoom 10 cells are filled whole; the continue below and the zoom test further down
		// skip edges and corners.
		if (pixelsPerCoordinateInGUI < cornerSize1) shadowOffset = 0;
		// Example at zoom 30: the centre block spans offsets 7 to 24 of the cell (fillRect width
		// 23 - 7 + 2 = 18), and the edge bands span 1 to 6 and 25 to 30, so bands and centre meet
		// without gaps. Below zoom 10 the offset is 0, and the block covers 0 to zoom + 1,
		// overlapping the next cells by two pixels.
		int normal1 = shadowOffset;
		int normal2 = shadowOffset;
		int normal3 = pixelsPerCoordinateInGUI - shadowOffset;
		int normal4 = pixelsPerCoordinateInGUI - shadowOffset;
		int border1 = 1;
		int border2 = 5;
		FOWPlanetCellMatrix matrix = planet.getFOWPlanetCellMatrix(playerColor);
		int x2end = Math.min(x2 + 1, matrix.getCoordinateXSize() + 1);
		int y2end = Math.min(y2 + 1, matrix.getCoordinateYSize() + 1);
		// Starts one cell before the visible region and ends one after it, capped at one past the
		// map size. Corners are drawn at each cell's top left corner, so this also puts them along
		// the right and bottom border.
		for (int x = x1 - 1 ; x < x2end ; x++) {
			for (int y = y1 - 1 ; y < y2end ; y++) {
				FOWPlanetCell centerCell = matrix.getPlanetCell(x, y);
				// occupiedXY is true if the cell at that offset is missing, 
				// undiscovered or (for shadows) not visible, i.e. must be painted.
				boolean occupied11 = false;
				boolean occupied21 = false;
				int gx11 = (x    ) * pixelsPerCoordinateInGUI - leftTopGuiX;
				int gy11 = (y    ) * pixelsPerCoordinateInGUI - leftTopGuiY;
				if (centerCell == null || centerCell.isDiscovered() == false) {
					occupied11 = true;
				} else {
					if (stippled) {
						if (centerCell.isVisible() == false) {
							occupied11 = true;
						}
					}
				}
				// A cell outside the matrix counts as painted for its neighbours, but gets no
				// centre block.
				if (centerCell != null && occupied11) {
					if (debugColors) g.setColor(Color.BLACK);
					if (stippled) {
						// Dots are two pixels apart, and drawLine with equal endpoints sets a
						// single pixel. At zoom 30 the centre (7..23), band (1..5, 25..29) and
						// corner (-5..5) dots all fall on odd offsets from the cell corner, so
						// neighbouring patterns mesh.
						for (int dx = normal1 ; dx <= normal3 ; dx += 2) {
							for (int dy = normal2 ; dy <= normal4 ; dy += 2) {
								g.drawLine(gx11 + dx, gy11 + dy, gx11 + dx, gy11 + dy);
							}
						}
					} else {
						g.fillRect(gx11 + normal1, gy11 + normal2, normal3 - normal1 + 2, normal4 - normal2 + 2);
					}
					if (pixelsPerCoordinateInGUI < cornerSize1) continue;
					FOWPlanetCell eastCell = matrix.getPlanetCell(x + 1, y);
					if (eastCell == null || eastCell.isDiscovered() == false) {
						occupied21 = true;
					} else {
						if (stippled) {
							if (eastCell.isVisible() == false) {
								occupied21 = true;
							}
						}
					}
				}
				if (pixelsPerCoordinateInGUI >= cornerSize1) {
					FOWPlanetCell westCell = matrix.getPlanetCell(x - 1, y);
					boolean occupied01 = false;
					if (westCell == null) {
						occupied01 = true;
					} else {
						if (westCell.isDiscovered() == false) {
							occupied01 = true;
						} else {
							if (stippled) {
								if (westCell.isVisible() == false) {
									occupied01 = true;
								}
							}
						}
					}
					FOWPlanetCell southCell = matrix.getPlanetCell(x, y + 1);
					boolean occupied12 = false;
					if (southCell == null) {
						occupied12 = true;
					} else {
						if (southCell.isDiscovered() == false) {
							occupied12 = true;
						} else {
							if (stippled) {
								if (southCell.isVisible() == false) {
									occupied12 = true;
								}
							}
						}
					}
					FOWPlanetCell northCell = matrix.getPlanetCell(x, y - 1);
					boolean occupied10 = false;
					if (northCell == null) {
						occupied10 = true;
					} else {
						if (northCell.isDiscovered() == false) {
							occupied10 = true;
						} else {
							if (stippled) {
								if (northCell.isVisible() == false) {
									occupied10 = true;
								}
							}
						}
					}
					FOWPlanetCell northWestCell = matrix.getPlanetCell(x - 1, y - 1);
					boolean occupied00 = false;
					if (northWestCell == null) {
						occupied00 = true;
					} else {
						if (northWestCell.isDiscovered() == false) {
							occupied00 = true;
						} else {
							if (stippled) {
								if (northWestCell.isVisible() == false) {
									occupied00 = true;
								}
							}
						}
					}
					// Now paint the straight edges.
					if ((occupied11 && occupied10) || (occupied11 && occupied01 && occupied10 == false) || (occupied11 && occupied01 == false && occupied10 == false)) {
						// North edge.
						if (debugColors) g.setColor(Color.YELLOW);
						if (stippled) {
							for (int dx = normal1 ; dx <= normal3 ; dx += 2) {
								for (int dy = border1 ; dy <= border2 ; dy += 2) {
									g.drawLine(gx11 + dx, gy11 + dy, gx11 + dx, gy11 + dy);
								}
							}
						} else {
							g.fillRect(gx11 + normal1, gy11 + border1, normal3 - normal1 + 2, border2 - border1 + 2);
						}
					}
					if (occupied11 && occupied12 || occupied11 && occupied01 || occupied11 && occupied01 == false && occupied12 || occupied11 && occupied01 == false && occupied12 == false) {
						// South edge.
						if (debugColors) g.setColor(Color.RED);
						if (stippled) {
							for (int dx = normal1 ; dx <= normal3 ; dx += 2) {
								for (int dy = pixelsPerCoordinateInGUI - border2 ; dy <= pixelsPerCoordinateInGUI - border1 ; dy += 2) {
									g.drawLine(gx11 + dx, gy11 + dy, gx11 + dx, gy11 + dy);
								}
							}
						} else {
							g.fillRect(gx11 + normal1, gy11 + pixelsPerCoordinateInGUI - border2, normal3 - normal1 + 2, border2 - border1 + 2);
						}
					}
					if (occupied11 && occupied01 || occupied11 && occupied01 == false && occupied00 == false || occupied11 && occupied01 == false && occupied00 || occupied11 && occupied01 == false && occupied12 == false && occupied00) {
						// West edge.
						if (debugColors) g.setColor(Color.GREEN);
						if (stippled) {
							for (int dx = border1 ; dx <= border2 ; dx += 2) {
								for (int dy = normal2 ; dy <= normal4 ; dy += 2) {
									g.drawLine(gx11 + dx, gy11 + dy, gx11 + dx, gy11 + dy);
								}
							}
						} else {
							g.fillRect(gx11 + border1, gy11 + normal2, border2 - border1 + 2, normal4 - normal2 + 2);
						}
					}
					// Each of the four edge conditions reduces to occupied11 (occupied21 is only
					// set when occupied11 is), so every painted cell gets all four edge bands. The
					// neighbours only decide which corner pattern is drawn below.
					if (occupied21 || occupied11 && occupied10 || occupied11 && occupied01 && occupied10 == false || occupied11 && occupied01 == false && occupied10 == false) {
						// East edge.
						if (debugColors) g.setColor(Color.BLUE);
						if (stippled) {
							for (int dx = pixelsPerCoordinateInGUI - border2 ; dx <= pixelsPerCoordinateInGUI - border1 ; dx += 2) {
								for (int dy = normal2 ; dy <= normal4 ; dy += 2) {
									g.drawLine(gx11 + dx, gy11 + dy, gx11 + dx, gy11 + dy);
								}
							}
						} else {
							g.fillRect(gx11 + pixelsPerCoordinateInGUI - border2, gy11 + normal2, border2 - border1 + 2, normal4 - normal2 + 2);
						}
					}
					// Rounded corner pattern (6 x 6 dots) around the top left corner 
					// of this cell, depending on this cell and its west, north and 
					// north-west neighbours.
					boolean array[][] = null;
					// Rows are y and columns x, two pixels per entry. The lower right quadrant
					// stands for this cell, the upper left for the north-west cell, the upper
					// right for the north cell and the lower left for the west cell. Exactly one
					// pattern matches each combination, except when all four are unpainted, which
					// leaves array null.
					if (occupied11 && occupied01 == false && occupied10 == false && occupied00 == false) {
						array = new boolean[][] {
								{false, false, false, false, false, false},
								{false, false, false, false, false, false},
								{false, false, false, false, false, false},
								{false, false, false, false, false, true},
								{false, false, false, false, true, true},
								{false, false, false, true, true, true}
							};
					}
					if (occupied11 && occupied01 == false && occupied10 == false && occupied00) {
						array = new boolean[][] {
								{true, true, true, true, false, false},
								{true, true, true, true, true, false},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{false, true, true, true, true, true},
								{false, false, true, true, true, true}
							};
					}
					if (occupied11 && occupied01 == false && occupied10 && occupied00) {
						array = new boolean[][] {
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{false, true, true, true, true, true},
								{false, false, true, true, true, true}
							};
					}
					if (occupied11 && occupied01 && occupied10 && occupied00) {
						array = new boolean[][] {
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true}
							};
					}
					if (occupied11 && occupied01 && occupied10 == false && occupied00 == false) {
						array = new boolean[][] {
								{false, false, false, false, false, false},
								{false, false, false, false, false, false},
								{false, false, false, false, false, false},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true}
							};
					}
					if (occupied11 == false && occupied01 && occupied10 == false && occupied00 == false) {
						array = new boolean[][] {
								{false, false, false, false, false, false},
								{false, false, false, false, false, false},
								{false, false, false, false, false, false},
								{true, false, false, false, false, false},
								{true, true, false, false, false, false},
								{true, true, true, false, false, false}
							};
					}
					if (occupied11 && occupied01 == false && occupied10 && occupied00 == false) {
						array = new boolean[][] {
								{false, false, false, true, true, true},
								{false, false, false, true, true, true},
								{false, false, false, true, true, true},
								{false, false, false, true, true, true},
								{false, false, false, true, true, true},
								{false, false, false, true, true, true}
							};
					}
					if (occupied11 && occupied01 && occupied10 && occupied00 == false) {
						array = new boolean[][] {
								{false, false, true, true, true, true},
								{false, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true}
							};
					}
					if (occupied11 && occupied01 && occupied10 == false && occupied00) {
						array = new boolean[][] {
								{true, true, true, true, false, false},
								{true, true, true, true, true, false},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true}
							};
					}
					if (occupied11 == false && occupied01 && occupied10 && occupied00) {
						array = new boolean[][] {
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, false},
								{true, true, true, true, false, false}
							};
					}
					if (occupied11 == false && occupied01 == false && occupied10 == false && occupied00) {
						array = new boolean[][] {
								{true, true, true, false, false, false},
								{true, true, false, false, false, false},
								{true, false, false, false, false, false},
								{false, false, false, false, false, false},
								{false, false, false, false, false, false},
								{false, false, false, false, false, false}
							};
					}
					if (occupied11 == false && occupied01 == false && occupied10 && occupied00 == false) {
						array = new boolean[][] {
								{false, false, false, true, true, true},
								{false, false, false, false, true, true},
								{false, false, false, false, false, true},
								{false, false, false, false, false, false},
								{false, false, false, false, false, false},
								{false, false, false, false, false, false}
							};
					}
					if (occupied11 == false && occupied01 && occupied10 == false && occupied00) {
						array = new boolean[][] {
								{true, true, true, false, false, false},
								{true, true, true, false, false, false},
								{true, true, true, false, false, false},
								{true, true, true, false, false, false},
								{true, true, true, false, false, false},
								{true, true, true, false, false, false}
							};
					}
					if (occupied11 == false && occupied01 == false && occupied10 && occupied00) {
						array = new boolean[][] {
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{false, false, false, false, false, false},
								{false, false, false, false, false, false},
								{false, false, false, false, false, false}
							};
					}
					if (occupied11 == false && occupied01 && occupied10 && occupied00 == false) {
						array = new boolean[][] {
								{false, false, true, true, true, true},
								{false, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, true},
								{true, true, true, true, true, false},
								{true, true, true, true, false, false}
							};
					}
					if (array != null) {
						int width = 1;
						if (stippled) width++;
						int size = 10;
						int centerX = size / 2;
						int centerY = size / 2;
						if (debugColors) g.setColor(Color.CYAN);
						// dx and dy run 0, 2, ..., 10 minus 5, so dots lie at -5, -3, ..., 5
						// around the top left corner of the cell. drawRect with width 1 fills 2 by
						// 2 pixels, so the solid variant covers -5 to 6 without holes.
						for (int dx = 0 ; dx <= size ; dx += 2) {
							for (int dy = 0 ; dy <= size ; dy += 2) {
								if (array[dy / 2][dx / 2] == false) continue;
								if (stippled) {
									g.drawLine(gx11 + dx - centerX, gy11 + dy - centerY, gx11 + dx - centerX, gy11 + dy - centerY);
								} else {
									g.drawRect(gx11 + dx - centerX, gy11 + dy - centerY, width, width);
								}
							}
						}
						// Later cells rely on black being set.
						g.setColor(Color.BLACK);
					}
					if (debugColors) {
						if (occupied11) {
							g.setColor(Color.BLACK);
							g.drawLine(gx11  + 1, gy11  + 2, gx11  + 1, gy11  + 2);
						}
						if (occupied01) {
							g.setColor(Color.RED);
							g.drawLine(gx11  + 2, gy11  + 2, gx11  + 2, gy11  + 2);
						}
						if (occupied10) {
							g.setColor(Color.GREEN);
							g.drawLine(gx11  + 3, gy11  + 2, gx11  + 3, gy11  + 2);
						}
						if (occupied00) {
							g.setColor(Color.BLUE);
							g.drawLine(gx11  + 4, gy11  + 2, gx11  + 4, gy11  + 2);
						}
						g.setColor(Color.WHITE);
						g.drawLine(gx11 , gy11 , gx11 , gy11 );
					}
				}
			}
		}
	}

	/**
	 * Paint the underground raw materials as bars, or "?" where the 
	 * underground is unknown.
	 */
	private void paintUnderground(Graphics g, int x1, int y1, int x2, int y2) {
		// Nothing is drawn below this zoom.
		if (pixelsPerCoordinateInGUI < 15) return;
		FOWPlanetCellMatrix matrix = planet.getFOWPlanetCellMatrix(playerColor);
		for (int x = x1 ; x < x2 ; x++) {
			for (int y = y1 ; y < y2 ; y++) {
				FOWPlanetCell fowPlanetCell = matrix.getPlanetCell(x, y);
				if (fowPlanetCell == null) continue;
				// The "?" sits at fixed GUI offsets within the cell that do not scale with zoom.
				if (fowPlanetCell.isUndergroundUnknown()) {
					g.setColor(Color.black);
					String s = "?";
					g.drawString(s, convertPixelsToGuiPixel(fowPlanetCell.getPosition().x) + 23 - leftTopGuiX, convertPixelsToGuiPixel(fowPlanetCell.getPosition().y) + 28 - leftTopGuiY);
				} else if (fowPlanetCell.isEmpty() == false) {
					RawMaterial rawMaterial = fowPlanetCell.getUndergroundRawMaterial();
					Color color = null;
					// Materials not listed leave color null and get no bar.
					switch (rawMaterial) {
						case IRON_ORE:
							color = new Color(178, 34, 34);
							break;
						case MOON_DUST:
							color = Color.YELLOW;
							break;
						case OIL:
							color = new Color(139, 69, 19);
							break;
						case COAL:
							color = Color.BLACK;
							break;
						case WATER:
							color = Color.BLUE;
							break;
					}
					if (color != null) {
						g.setColor(color);
						// Bar height proportional to the content, full height at the maximum underground content.
						int l = (int)((double)fowPlanetCell.getUndergroundContent() * pixelsPerCoordinateInGUI / Constants.MAXIMUM_UNDERGROUND_CONTENT);
						int width = 5;
						g.fillRect(convertPixelsToGuiPixel(fowPlanetCell.getPosition().x) - 1 + (pixelsPerCoordinateInGUI - width) - leftTopGuiX, convertPixelsToGuiPixel(fowPlanetCell.getPosition().y) + (pixelsPerCoordinateInGUI - l) - leftTopGuiY, width, l);
					}
				}
			}
		}
	}

	/**
	 * Draw a selected circle.
	 */
	private void drawSelected(Graphics g, VisibleObject object) {
		// Magenta.
		g.setColor(new Color(255, 43, 239));
		PixelArea area = object.getPixelArea();
		// x and y are the centre; the oval is then placed from the left and top again, inset by
		// one pixel. Example: a 2 by 1 object at zoom 30 gets a 58 by 28 oval.
		int x = convertPixelsToGuiPixel(area.x) - leftTopGuiX + object.getCoordinateWidth() * pixelsPerCoordinateInGUI / 2;
		int y = convertPixelsToGuiPixel(area.y) - leftTopGuiY + object.getCoordinateHeight() * pixelsPerCoordinateInGUI / 2;
		g.drawOval(x - object.getCoordinateWidth() * pixelsPerCoordinateInGUI / 2 + 1, y - object.getCoordinateHeight() * pixelsPerCoordinateInGUI / 2 + 1, object.getCoordinateWidth() * pixelsPerCoordinateInGUI - 2, object.getCoordinateHeight() * pixelsPerCoordinateInGUI - 2);
	}
	
	/**
	 * Draw an indicator for a target.
	 */
	private void drawTarget(Graphics g, PixelPosition target) {
		// The foot of the flag is in the middle of the cell, 10 GUI pixels above its bottom.
		// Shapes scale by zoom / PIXELS_PER_COORDINATE. At ratio 1 the base is 8 by 4 and the pole
		// 15 high, with a pennant 3 wide.
		int centerX = convertPixelsToGuiPixel(target.x) - leftTopGuiX + pixelsPerCoordinateInGUI / 2;
		int centerY = convertPixelsToGuiPixel(target.y) - leftTopGuiY + pixelsPerCoordinateInGUI - 10;
		double ratio = pixelsPerCoordinateInGUI / (double) Constants.PIXELS_PER_COORDINATE;
		// Draw base and flag.
		g.drawOval((int)(centerX - 4 * ratio), (int)(centerY - 2 * ratio), (int)(8 * ratio), (int)(4 * ratio));
		g.drawLine(centerX, centerY, centerX, (int)(centerY - 15 * ratio));
		g.drawLine(centerX, (int)(centerY - 15 * ratio), (int)(centerX + 3 * ratio), (int)(centerY - 12 * ratio));
		g.drawLine((int)(centerX + 3 * ratio), (int)(centerY - 12 * ratio), centerX, (int)(centerY - 9 * ratio));
	}

	/**
	 * Draw the activity state.
	 */
	private void drawActive(Graphics g, VisibleObject object) {
		if (object instanceof ActiveObject == false) return;
		// Avoid pointless work on tiny graphics.
		if (pixelsPerCoordinateInGUI < 8) return;
		PixelPosition pixel = object.getPosition();
		ActiveObject.ActivityState activityState
			= ((ActiveObject)object).getActivityState();
		// A missing state is only logged, so painting goes on.
		if (activityState == null) {
			Util.printMessageWithSourceLine("activityState == null");
			return;
		}
		int x = convertPixelsToGuiPixel(pixel.x);
		int y = convertPixelsToGuiPixel(pixel.y);
		// NOT_IN_PROGRESS draws nothing; any state not listed throws.
		switch (activityState) {
		case NOT_IN_PROGRESS:
			break;
		case IN_PROGRESS:
			g.setColor(Color.GREEN);
			g.fillOval(x + pixelsPerCoordinateInGUI - 8 - leftTopGuiX, y - leftTopGuiY, 5, 5);
			// Indexed by activeCount, these offsets move the white dot up, right, down and left,
			// one step per paint.
			int xOffset[] = {0, 1, 0, -1};
			int yOffset[] = {-1, 0, 1, 0};
			g.setColor(Color.WHITE);
			g.fillRect(x + pixelsPerCoordinateInGUI - 6 + xOffset[activeCount] - leftTopGuiX, y + 2 + yOffset[activeCount] - leftTopGuiY, 2, 2);
			break;
		case WAITING_FOR_SOMETHING:
			g.setColor(Color.RED);
			g.fillOval(x + pixelsPerCoordinateInGUI - 8 - leftTopGuiX, y - leftTopGuiY, 5, 5);
			g.setColor(Color.WHITE);
			g.drawLine(x + pixelsPerCoordinateInGUI - 8 - leftTopGuiX, y + 5 - leftTopGuiY, x + pixelsPerCoordinateInGUI - 3 - leftTopGuiX, y + 5 - leftTopGuiY);
			break;
		default:
			throw new RuntimeException("Internal error");
		}
	}

	/**
	 * Draw an indicator for the player color.
	 */
	private void drawPlayerColor(Graphics g, VisibleObject object) {
		if (object instanceof ActiveObject == false) return;
		ActiveObject activeObject = (ActiveObject)object;
		PixelPosition pixel = object.getPosition();
		int objectPlayerColor = activeObject.getPlayerColor();
		// Player 0 is blue, 1 red, any other black.
		switch (objectPlayerColor) {
		case 0:
			g.setColor(Color.BLUE);
			break;
		case 1:
			g.setColor(Color.RED);
			break;
		default:
			g.setColor(Color.BLACK);
			break;
		}
		// Size steps with zoom: 1 up to 8, 3 up to 16, 5 below 60, 10 below 120, 20 from 120 on.
		int size = 1;
		if (pixelsPerCoordinateInGUI > 8) size = 3;
		if (pixelsPerCoordinateInGUI > 16) size = 5;
		if (pixelsPerCoordinateInGUI >= 60) size = 10;
		if (pixelsPerCoordinateInGUI >= 120) size = 20;
		// Example at zoom 30: size 5 gives a right-pointing triangle 5 wide and 10 high, from (2,
		// 0) to (7, 10) relative to the object's top left.
		int x = convertPixelsToGuiPixel(pixel.x) + 2 - leftTopGuiX;
		int y = convertPixelsToGuiPixel(pixel.y) + size - leftTopGuiY;
		g.fillPolygon(new int[] {x, x + size, x}, new int[] {y - size, y, y + size}, 3);
	}

	private void drawImage(Graphics g, VisibleObject object, boolean drawUnderground) {
		// Objects covering several coordinates are returned by several cells; the maps make sure a
		// selectable one is drawn and registered once per paint. Non-selectable objects are never
		// registered, so every call draws them.
		if (selectableObjects.containsKey(object) || selectableObjectsUnderground.containsKey(object)) return;
		PixelPosition pixel = object.getPosition();
		int x = pixel.x;
		int y = pixel.y;
		int coordinateW = object.getCoordinateWidth();
		int coordinateH = object.getCoordinateHeight();
		SimpleImageJComponent sic = simpleImageComponents[object.getType().ordinal()];
		// Only NOTHING has no image, so such objects are neither drawn nor clickable.
		if (sic == null) return;
		// Remember the pixel areas of selectable objects for mouse hits.
		if (object.isSelectable()) {
			// Areas are in planet pixels, matching the converted mouse positions in the listener.
			if (drawUnderground) {
				this.selectableObjectsUnderground.put(object, new PixelArea(x, y, object.getCoordinateWidth() * Constants.PIXELS_PER_COORDINATE, object.getCoordinateHeight() * Constants.PIXELS_PER_COORDINATE));
			} else {
				this.selectableObjects.put(object, new PixelArea(x, y, object.getCoordinateWidth() * Constants.PIXELS_PER_COORDINATE, object.getCoordinateHeight() * Constants.PIXELS_PER_COORDINATE));
			}
		}
		// Center underground image horizontally, shifted 2 pixels to the left.
		if (object.isInUnderground()) x += (Constants.PIXELS_PER_COORDINATE * coordinateW - sic.getBufferedImageWidth()) / 2 - 2;
		// Align the bottom of an underground image with the bottom of its coordinates.
		if (object.isInUnderground()) y += Constants.PIXELS_PER_COORDINATE * coordinateH - sic.getBufferedImageHeight();
		// The underground adjustments above are in planet pixels and must come before this
		// conversion.
		x = convertPixelsToGuiPixel(x);
		y = convertPixelsToGuiPixel(y);
		boolean centerHorizontally = true;
		boolean centerVertically = false;
		boolean keepAspectRatio = true;
		// Width and height one pixel less than the covered coordinates.
		int width = object.getCoordinateWidth() * pixelsPerCoordinateInGUI - 1;
		int height = object.getCoordinateHeight() * pixelsPerCoordinateInGUI - 1;
		// Shots keep their native size and are centred both ways. Underground images were placed
		// by hand above, so they are not centred horizontally.
		if (object.getType() == EvdeDexType.SHOT) {
			keepAspectRatio = false;
		}
		if (object.isInUnderground()) {
			centerHorizontally = false;
		}
		if (object.getType() == EvdeDexType.SHOT) {
			centerVertically = true;
		}
		drawImage(g, sic, x, y, width, height, centerHorizontally, centerVertically, keepAspectRatio);
	}

	/**
	 * Draw image of fixed width and height. Creates a copy of the graphics context.
	 * @param width is the absolute width of the image, in pixel.
	 * @param height is the absolute height of the image, in pixel.
	 */
	private void drawImage(Graphics g, SimpleImageJComponent sic, int leftX, int upY, int width, int height, boolean centerHorizontally, boolean centerVertically, boolean keepAspectRatio) {
		// The clip keeps the image inside the object's cells. The copy is disposed at the end, so
		// the caller's context keeps its state.
		Graphics cg = g.create(leftX - leftTopGuiX, upY - leftTopGuiY, width + 1, height + 1);
		int imageWidth = sic.getBufferedImageWidth();
		int imageHeight = sic.getBufferedImageHeight();
		// factor*imageHeight shall be height, and factor*imageWidth shall not 
		// be bigger than width.
		float factor;
		if (keepAspectRatio) {
			// Example: width and height 29, image 58 by 29. Factor 29 / 29 = 1 would make it 58
			// wide, so factor becomes 29 / 58 = 0.5, giving 29 by 14, offsetX 1 and offsetY 29 -
			// 14 + 1 = 16.
			factor = (float)height / (float)imageHeight;
			// However, if factor*imageWidth is bigger than width, we use another factor.
			if (factor * imageWidth > width) {
				factor = (float)width / (float)imageWidth;
			}
		} else {
			// Without aspect ratio the image keeps its native size; the clip cuts off anything
			// beyond it.
			factor = 1;
		}
		int newWidth = (int)(factor * imageWidth);
		int newHeight = (int)(factor * imageHeight);
		int offsetX = 0;
		int offsetY = 0;
		if (centerHorizontally) {
			offsetX = (width - newWidth) / 2 + 1;
		}
		if (centerVertically) {
			offsetY = (height - newHeight) / 2 + 1;
		} else {
			// Align the image with the bottom.
			offsetY = height - newHeight + 1;
		}
		sic.paintAt(cg, offsetX, offsetY, newWidth, newHeight);
		cg.dispose();
	}
	
	/**
	 * Converts pixels to the corresponding GUI pixels at the current zoom.
	 */
	private int convertPixelsToGuiPixel(int pixels) {
		// Multiplying first maps one coordinate's worth of pixels to exactly
		// pixelsPerCoordinateInGUI. The result is truncated toward zero.
		return pixels * pixelsPerCoordinateInGUI / Constants.PIXELS_PER_COORDINATE;
	}

	/**
	 * Converts GUI pixel coordinates into pixels coordinates.
	 */
	private int convertGuiPixelsToPixel(int guiPixel) {
		// The zoom is the divisor here, so it must be positive.
		return guiPixel * Constants.PIXELS_PER_COORDINATE  / pixelsPerCoordinateInGUI;
	}

	/**
	 * Sets the planet this display is based on.
	 * @param notEmptyPlanet shall not be null.
	 */
	public void setPlanet(Planet notEmptyPlanet) {
		// No repaint here.
		this.planet = notEmptyPlanet;
	}

	/**
	 * Sets the GUI pixel position of the upper left corner 
	 * of this component/panel on the planet.
	 * Does a repaint if the value changed.
	 */
	public void setLeftTopX(int x) {
		if (leftTopGuiX == x) return;
		leftTopGuiX = x;
		repaint();
	}
	
	/**
	 * The GUI pixel position of the upper left corner of this component/panel.
	 */
	public int getLeftTopX() {
		return leftTopGuiX;
	}
	
	/**
	 * Sets the GUI pixel position of the upper left corner 
	 * of this component/panel on the planet.
	 * Does a repaint if the value changed.
	 */
	public void setLeftTopY(int topY) {
		if (leftTopGuiY == topY) return;
		leftTopGuiY = topY;
		repaint();
	}
	
	/**
	 * The GUI pixel position of the upper left corner of this component/panel.
	 */
	public int getLeftTopY() {
		return leftTopGuiY;
	}

	/**
	 * Set the objects to be indicated as selected.
	 */
	public void setSelectedObjects(LinkedHashSet<VisibleObject> objectsLinkedHashSet) {
		// The objects are copied into this component's own set, so later changes to the argument
		// do not show. No repaint here.
		selectedObjects.clear();
		selectedObjects.addAll(objectsLinkedHashSet);
		// Selecting objects clears the target.
		target = null;
	}

	/**
	 * Set whether the underground shall be shown.
	 */
	public void setShowUnderground(boolean b) {
		// No repaint here; the caller has to trigger one.
		this.showUnderground = b;
	}
	
	/**
	 * Sets a target to be displayed.
	 * It is cleared again by setSelectedObjects().
	 */
	public void setTarget(VisibleObject targetPlanetCell) {
		this.target = targetPlanetCell;
	}
	
	/**
	 * The color of the player.
	 */
	public void setPlayerColor(int color) {
		playerColor = color;
	}
	
	/**
	 * Set the pixel zoom.
	 */
	public void setPixelsPerCoordinateInGUI(int pixelsPerCoordinateInGUI) {
		// No repaint here. The next paint also rebuilds the hit areas.
		this.pixelsPerCoordinateInGUI = pixelsPerCoordinateInGUI;
	}
	
	/**
	 * The current pixel zoom.
	 */
	public int getPixelsPerCoordinateInGUI() {
		return pixelsPerCoordinateInGUI;
	}

	/**
	 * Whether the grid shall be shown.
	 */
	public void setShowGrid(boolean b) {
		this.showGrid = b;
	}
	
	/**
	 * Whether the grid is currently shown.
	 */
	public boolean getShowGrid() {
		return showGrid;
	}
	
	/**
	 * The image loaded for the given type, or null if there is none.
	 */
	public SimpleImageJComponent getImageForType(EvdeDexType type) {
		// Null only for NOTHING; every other type has an image once the constructor has returned.
		return simpleImageComponents[type.ordinal()];
	}

}
