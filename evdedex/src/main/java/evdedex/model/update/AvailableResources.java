/*
 * Searches, lazily and once per start object, the cells around an active object for warehouse
 * parts of the same player. It follows built, unused pipelines into a chain of one raw material.
 * searchResourcesAndWarehouse only stores the start and clears old results. The first getter call
 * runs update, which walks the ring of cells around the start object and recurses through
 * pipelines via addActiveObjectsArea, addCoordinate and addActiveObject. For each raw material it
 * keeps the part with the most usable content and the part with the most free space, plus lists of
 * every part found. Performing a production through a pipeline chain marks those pipelines used
 * and clears the results, so the next query searches again.
 */
package evdedex.model.update;

import arcommon.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import evdedex.model.building.Pipeline;
import evdedex.model.core.CoordinateArea;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.PlanetCell;
import evdedex.model.core.PlanetCellMatrix;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.EvdeDexType;
import evdedex.model.core.WarehousePart;
import evdedex.model.toplevel.ActiveObject;

/** Collects the raw materials and the warehouse space reachable from an active object,
 * either directly around it or along chains of pipelines of the same raw material.
 */
public class AvailableResources {

	/**
	 * One candidate warehouse part. amount is the usable content or the free space, depending on
	 * which map holds the entry. pipelines is the chain leading to the part, or null when the part
	 * is next to the start object.
	 */
	public class AvailableResourceData {
		
		private int amount;
		private WarehousePart warehousePart;
		private List<Pipeline> pipelines;
		
		AvailableResources availableResources;

		public AvailableResourceData(AvailableResources availableResources) {
			
			this.availableResources = availableResources;
			amount = 0;
			warehousePart = null;
		}

		/**
		 * Each pipeline of the chain is used up, and the shared results are cleared because they
		 * may still point at those pipelines. Used pipelines are skipped by addActiveObject, so
		 * the next getter builds a fresh result without them.
		 */
		public void performOneProduction(int cost) {
	
			if (warehousePart == null) {
				Util.printMessageWithSourceLine("Internal error");
			}
			if (pipelines != null) {
				for (Pipeline pipeline : pipelines) {
					pipeline.use();
				}
				availableResources.clear();
			}
			warehousePart.performOneProduction(cost);
		}

		public WarehousePart getWarehousePart() {
			return warehousePart;
		}

		public int getAmount() {
			return amount;
		}

		public boolean isEmpty() {
			return amount == 0;
		}

		@Override
		public String toString() {

			return amount + " exists in " + warehousePart;
		}
	}

	private PlanetCellMatrix planetCellMatrix;
	private ActiveObject startActiveObject;
	private boolean updated;

	private HashMap<RawMaterial, AvailableResourceData> bestResources;
	private HashMap<RawMaterial, AvailableResourceData> bestWarehouseLocations;
	private HashMap<RawMaterial, List<AvailableResourceData>> allResources;
	private HashMap<RawMaterial, List<AvailableResourceData>> allWarehouseLocations;
	// coordinates already processed, either null for all or a specific RawMaterial
	private HashMap<RawMaterial, HashSet<CoordinatePosition>> coordinates;

	public AvailableResources(PlanetCellMatrix planetCellMatrix) {

		bestResources = new HashMap<>();
		bestWarehouseLocations = new HashMap<>();
		allResources = new HashMap<>();
		allWarehouseLocations = new HashMap<>();
		coordinates = new HashMap<>();
		
		this.planetCellMatrix = planetCellMatrix;
	}
	
	/** Sets the object to start the search from and discards earlier results.
	 * @param startActiveObject
	 */
	public void searchResourcesAndWarehouse(ActiveObject startActiveObject) {

		this.startActiveObject = startActiveObject;
		clear();	
	}
	
	private void clear() {
		updated = false;
		bestResources.clear();
		bestWarehouseLocations.clear();
		allResources.clear();
		allWarehouseLocations.clear();
		coordinates.clear();
	}
	
	/**
	 * updated is set before the search starts, so the update calls inside addCoordinate return at
	 * once instead of recursing.
	 */
	private void update() {
		if (updated) {
			return;
		}
		updated = true;
		addActiveObjectsArea(startActiveObject, null);
	}
	
	/**
	 * Visits the one-cell ring around the object's rectangle. For x=10, y=20, width 2, height 1
	 * the top and bottom rows run x=9..12 at y=19 and y=21, and the sides are (9,20) and (12,20),
	 * giving 10 cells.
	 */
	private void addActiveObjectsArea(ActiveObject activeObject, List<Pipeline> pipelines) {
	
		CoordinateArea coordinateArea = new CoordinateArea(
			activeObject.getPosition().toCoordinatePosition(), 
			activeObject.getCoordinateWidth(), activeObject.getCoordinateHeight());
		
		int x = coordinateArea.x;
		int y = coordinateArea.y;
		int width = coordinateArea.width;
		int height = coordinateArea.height;
				
		for (int i = x - 1; i < x + width + 1; i++) {
			addCoordinate(i, y - 1, activeObject.getPlayerColor(), pipelines);
			addCoordinate(i, y + height, activeObject.getPlayerColor(), pipelines);
		}
		for (int i = y; i < y + height; i++) {
			addCoordinate(x - 1, i, activeObject.getPlayerColor(), pipelines);
			addCoordinate(x + width, i, activeObject.getPlayerColor(), pipelines);
		}
		// A fuel transport also checks its own origin cell, not only its surroundings.
		if (activeObject.getType() == EvdeDexType.FUEL_TRANSPORT) {
			addCoordinate(x, y, activeObject.getPlayerColor(), pipelines);
		}
	}

	/**
	 * The chain's material is taken from its first pipeline, since addActiveObject only extends a
	 * chain with pipelines of that same material.
	 */
	private void addCoordinate(int x, int y, int playerColor, List<Pipeline> pipelines)
	{
		update();
		CoordinatePosition coordinatePosition = new CoordinatePosition(x, y);
		RawMaterial rawMaterial = null;
		if (pipelines != null) {
			rawMaterial = pipelines.get(0).getRawMaterial();
		}
		// only process existing coordinates again in case they represent raw materials not 
		// yet in a raw material list
		HashSet<CoordinatePosition> hashSet = coordinates.get(rawMaterial);
		if (hashSet == null) {
			hashSet = new HashSet<>();
			coordinates.put(rawMaterial, hashSet);
		} else if (hashSet.contains(coordinatePosition)) {
			return;
		}
		// The cell is marked before the null-context check, so it is not reconsidered for this
		// material either way.
		hashSet.add(coordinatePosition);
		if (rawMaterial != null) {
			hashSet = coordinates.get(null);
			// A cell already handled directly next to the start object is not handled again
			// through a pipeline, so a direct, pipeline-free entry is not repeated with a chain.
			if (hashSet != null && hashSet.contains(coordinatePosition)) {
				return;
			}
		}
		
		PlanetCell planetCell = planetCellMatrix.getPlanetCell(coordinatePosition);
		// Cells outside the matrix, such as the ring of an object on the edge, yield null and are
		// skipped.
		if (planetCell == null) {
			return;
		}
		addActiveObject(planetCell.getOccupiedByObject(), playerColor, pipelines);
		addActiveObject(planetCell.getUnderground(), playerColor, pipelines);
	}

	/**
	 * Only objects of the searching player that are parked on a coordinate count. Both the cell's
	 * occupant and its underground object come through here.
	 */
	private void addActiveObject(ActiveObject activeObject, int playerColor, List<Pipeline> pipelines) {
		
		if (activeObject == null) {
			return;
		}
		if (activeObject.getPlayerColor() != playerColor) {
			return;
		}
		if (!activeObject.isParkedOnCoordinate()) {
			return;
		}
		if (activeObject instanceof Pipeline) {
			Pipeline pipeline = (Pipeline) activeObject;
			if (pipeline.isBuild() && !pipeline.isUsed()) {
				// only accept from pipelines with the same material
				boolean processPipeline = true;
				if (pipelines != null && pipelines.get(0).getRawMaterial() != pipeline.getRawMaterial()) {
					processPipeline = false;
				}
				if (processPipeline) {
					// add to a chain of pipelines
					List<Pipeline> newPipelines = new ArrayList<>();
					if (pipelines != null) {
						newPipelines.addAll(pipelines); 
					}	
					newPipelines.add(pipeline);
					addActiveObjectsArea(activeObject, newPipelines);
				}
			}
		}
		WarehousePart warehousePart = activeObject.getWarehousePart();
		if (warehousePart == null) {
			return;
		}
		RawMaterial rawMaterial = warehousePart.toRawMaterial();
		// only accept the same material as the pipeline
		if (pipelines != null && pipelines.get(0).getRawMaterial() != rawMaterial) {
			return;
		}
		// Usable content is content minus minimum, and free space is maximum minus content. With
		// content 30, minimum 10 and maximum 50, both come to 20.
		updateData(bestResources, rawMaterial, 
			warehousePart.getContent() - warehousePart.getContentMinimum(), warehousePart, 
			pipelines);
		addData(allResources, rawMaterial, 
			warehousePart.getContent() - warehousePart.getContentMinimum(), warehousePart, 
			pipelines);
		updateData(bestWarehouseLocations, rawMaterial, 
			warehousePart.getContentMaximum() - warehousePart.getContent(), warehousePart, 
			pipelines);
		addData(allWarehouseLocations, rawMaterial, 
			warehousePart.getContentMaximum() - warehousePart.getContent(), warehousePart, 
			pipelines);
	}
	
	/**
	 * Creates and stores an empty entry when none exists, so the getters never return null. Such
	 * an entry has amount 0 and a null warehousePart.
	 */
	private AvailableResourceData getData(
		HashMap<RawMaterial, AvailableResourceData> hashMap, RawMaterial rawMaterial) 
	{
		AvailableResourceData availableResourceData = hashMap.get(rawMaterial);
		if (availableResourceData == null) {
			availableResourceData = new AvailableResourceData(this);
			hashMap.put(rawMaterial, availableResourceData);
		}
		return availableResourceData;
	}
	
	private void updateData(HashMap<RawMaterial, AvailableResourceData> hashMap, 
		RawMaterial rawMaterial, int amount, WarehousePart warehousePart, List<Pipeline> pipelines) 
	{
		AvailableResourceData availableResourceData = getData(hashMap, rawMaterial);
		// Only a strictly larger amount replaces the current one. Since entries start at 0, parts
		// with zero or negative amounts never become best, and on a tie the first part found
		// stays.
		if (availableResourceData.amount < amount) {
			availableResourceData.amount = amount;
			availableResourceData.warehousePart = warehousePart;
			availableResourceData.pipelines = pipelines;
		}
	}

	private List<AvailableResourceData> getDatas(
		HashMap<RawMaterial, List<AvailableResourceData>> hashMap, RawMaterial rawMaterial) 
	{
		List<AvailableResourceData> availableResourceDatas = hashMap.get(rawMaterial);
		if (availableResourceDatas == null) {
			availableResourceDatas = new ArrayList<>();
			hashMap.put(rawMaterial, availableResourceDatas);
		}
		return availableResourceDatas;
	}

	/**
	 * Unlike updateData, this records every part, including those with zero or negative amounts.
	 */
	private void addData(HashMap<RawMaterial, List<AvailableResourceData>> hashMap, 
		RawMaterial rawMaterial, int amount, WarehousePart warehousePart, List<Pipeline> pipelines) 
	{		
		List<AvailableResourceData> availableResourceDatas = getDatas(hashMap, rawMaterial);
		AvailableResourceData availableResourceData = new AvailableResourceData(this);
		availableResourceData.amount = amount;
		availableResourceData.warehousePart = warehousePart;
		availableResourceData.pipelines = pipelines;
		availableResourceDatas.add(availableResourceData);
	}
	
	public AvailableResourceData getResource(RawMaterial rawMaterial) {
		
		update();
		return getData(bestResources, rawMaterial);
	}
	
	public AvailableResourceData getWarehouseLocation(RawMaterial rawMaterial) {
		
		update();
		return getData(bestWarehouseLocations, rawMaterial);
	}

	public List<AvailableResourceData> getAllResources(RawMaterial rawMaterial) {
		
		update();
		return getDatas(allResources, rawMaterial);
	}

	public List<AvailableResourceData> getAllWarehouseLocations(RawMaterial rawMaterial) {
		
		update();
		return getDatas(allWarehouseLocations, rawMaterial);
	}
}
