/*
 * Gives macro code a limited handle on one game object. Queries are answered straight from the
 * wrapped ActiveObject. Each command is turned into a ClickObject and passed, together with that
 * object, to the shared static clientProtocol, so commands never change the model directly.
 * Subtype-specific methods first check the wrapped object's runtime class and throw a
 * RuntimeException when it doesn't match. Warehouse views are handed out as WarehousePartProxy
 * objects bound to the same owner. clientProtocol must be assigned before any command is issued,
 * otherwise the send throws a NullPointerException.
 */
package evdedex.macro.proxy;

import evdedex.client.protocol.ClientProtocolThread;
import evdedex.macro.core.MacroProperty;
import evdedex.model.building.Building;
import evdedex.model.building.ProducingBuilding;
import evdedex.model.building.RawMaterialProducingBuilding;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.PixelPosition;
import evdedex.model.core.RawMaterial;
import evdedex.model.core.EvdeDexType;
import evdedex.model.listener.BuildingStateChangedListener;
import evdedex.model.listener.MoveBuildingContentChangedListener;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.vehicle.MoveBuildingTruck;
import evdedex.model.vehicle.Tank;
import evdedex.model.vehicle.UndergroundExaminerTruck;
import evdedex.model.vehicle.Vehicle;

public class UnitProxy
{
    /**
     * Shared by every UnitProxy and by WarehousePartProxy; it stays null until assigned from
     * outside, and each command method dereferences it without a check.
     */
    public static ClientProtocolThread clientProtocol;

    /**
     * The wrapped object; equals, hashCode, toString and getId of the proxy all derive from it.
     */
    private ActiveObject activeObject;

    public UnitProxy(ActiveObject activeObject)
    {
        this.activeObject = activeObject;
    }

    public WarehousePartProxy getWarehousePart()
    {
        // Passes fuel=false, so writes through the returned proxy go out as SET_CONTENT clicks; a
        // new proxy is built on each call.
        return new WarehousePartProxy(activeObject, activeObject.getWarehousePart(), false);
    }

    public boolean isVehicle()
    {
        return activeObject instanceof Vehicle;
    }

    public WarehousePartProxy getFuelWarehouse()
    {
        if(!isVehicle())
            throw new RuntimeException("The method doesn't exist on this object");

        Vehicle vehicle = (Vehicle)activeObject;

        // fuel=true makes the returned proxy's setters send SET_FUEL instead of SET_CONTENT.
        return new WarehousePartProxy(activeObject, vehicle.getFuelWarehouse(), true);
    }

    public int getVehicleFuelConsumption()
    {
        // Same test as isVehicle(), written inline.
        if(!(activeObject instanceof Vehicle))
            throw new RuntimeException("The method doesn't exist on this object");

        return ((Vehicle)activeObject).getFuelConsumption();
    }

    public WarehousePartProxy getUndergroundExaminerWarehousePart()
    {
        if(!(activeObject instanceof UndergroundExaminerTruck))
            throw new RuntimeException("The method doesn't exist on this object");

        UndergroundExaminerTruck undergroundExaminerTruck = (UndergroundExaminerTruck)activeObject;

        // Also flagged as non-fuel, so its setters use SET_CONTENT, the same click type as
        // getWarehousePart().
        return new WarehousePartProxy(activeObject, undergroundExaminerTruck.getUndergroundExaminerWarehousePart(), false);
    }

    public boolean getUndergroundExaminerActive()
    {
        if(!(activeObject instanceof UndergroundExaminerTruck))
            throw new RuntimeException("The method doesn't exist on this object");

        return ((UndergroundExaminerTruck)activeObject).getActive();
    }

    public boolean getUndergroundExaminerActiveLocked()
    {
        if(!(activeObject instanceof UndergroundExaminerTruck))
            throw new RuntimeException("The method doesn't exist on this object");

        return ((UndergroundExaminerTruck)activeObject).getActiveLocked();
    }

    public Object getMacroPropertyValue(MacroProperty macroProperty)
    {
        return activeObject.getMacroPropertyValue(macroProperty);
    }

    public void setMacroPropertyValue(MacroProperty macroProperty, Object newValue)
    {
        // Unlike the command methods, this writes straight to the wrapped object instead of
        // sending a click through clientProtocol.
        activeObject.setMacroPropertyValue(macroProperty, newValue);
    }

    public void setMoveTarget(UnitProxy target)
    {
        // Converts the target's pixel position to a coordinate position and reuses the coordinate
        // overload; a null target throws NullPointerException here, before the vehicle check runs.
        setMoveTarget(target.getPosition().toCoordinatePosition());
    }

    public void setMoveTarget(CoordinatePosition position)
    {
        if(!isVehicle())
            throw new RuntimeException("The method doesn't exist on this object");

        // OBJECT_SELECTED with MOVE and a position selects a destination; stop() sends the same
        // button type as an ACTION_BUTTON press with no position.
        ClickObject clickObject = new ClickObject();
        clickObject.clickType = ClickObject.ClickType.OBJECT_SELECTED;
        clickObject.actionButtonType = ClickObject.ActionButtonType.MOVE;
        clickObject.coordinatePosition = position;
        clientProtocol.sendClick(activeObject, clickObject);
    }

    public CoordinatePosition getMoveTarget()
    {
        if(!isVehicle())
            throw new RuntimeException("The method doesn't exist on this object");

        Vehicle vehicle = (Vehicle)activeObject;
        // Null means the vehicle has no move target; otherwise the stored pixel target is
        // converted to a coordinate position.
        if(vehicle.getMoveTarget() == null)
            return null;
        else
            return vehicle.getMoveTarget().toCoordinatePosition();
    }

    public void stop()
    {
        if(!isVehicle())
            throw new RuntimeException("The method doesn't exist on this object");

        // Unlike setMoveTarget, no coordinate is attached: the click is a plain ACTION_BUTTON
        // press on MOVE.
        ClickObject clickObject = new ClickObject();
        clickObject.clickType = ClickObject.ClickType.ACTION_BUTTON;
        clickObject.actionButtonType = ClickObject.ActionButtonType.MOVE;
        clientProtocol.sendClick(activeObject, clickObject);
    }

    public boolean isTank()
    {
        return activeObject instanceof Tank;
    }

    public WarehousePartProxy getTankShot()
    {
        if(!isTank())
            throw new RuntimeException("The method doesn't exist on this object");

        Tank tank = (Tank)activeObject;

        return new WarehousePartProxy(activeObject, tank.getShot(), false);
    }

    public UnitProxy getTankTarget()
    {
        if(!isTank())
            throw new RuntimeException("The method doesn't exist on this object");

        Tank tank = (Tank)activeObject;
        if(tank.getTarget() == null)
            return null;
        else
            return new UnitProxy((ActiveObject)tank.getTarget());
    }


    /**
     * A null target is treated as a ceasefire. Because the PlanetCellProxy overload also accepts
     * null, a literal null argument must be cast to pick one of the two.
     */
    public void setTankTarget(UnitProxy target)
    {
        if(!isTank())
            throw new RuntimeException("The method doesn't exist on this object");

        if(target == null)
        {
            tankCeasefire();
            return;
        }

        ClickObject clickObject = new ClickObject();
        clickObject.clickType = ClickObject.ClickType.OBJECT_SELECTED;
        clickObject.actionButtonType = ClickObject.ActionButtonType.SHOOT;
        // Targets a unit by object reference, whereas the cell overload identifies its target by
        // id.
        clickObject.selectedObject = target.activeObject;
        clientProtocol.sendClick(activeObject, clickObject);
    }

    public void setTankTarget(PlanetCellProxy cell)
    {
        if(!isTank())
            throw new RuntimeException("The method doesn't exist on this object");

        if(cell == null)
        {
            tankCeasefire();
            return;
        }

        ClickObject clickObject = new ClickObject();
        clickObject.clickType = ClickObject.ClickType.OBJECT_SELECTED;
        clickObject.actionButtonType = ClickObject.ActionButtonType.SHOOT;
        // Cells are addressed through selectedObjectId, not selectedObject.
        clickObject.selectedObjectId = cell.getId();
        clientProtocol.sendClick(activeObject, clickObject);
    }


    public void tankCeasefire()
    {
        if(!isTank())
            throw new RuntimeException("The method doesn't exist on this object");

        // ACTION_BUTTON on SHOOT with no selected object; both setTankTarget overloads route a
        // null argument here.
        ClickObject clickObject = new ClickObject();
        clickObject.clickType = ClickObject.ClickType.ACTION_BUTTON;
        clickObject.actionButtonType = ClickObject.ActionButtonType.SHOOT;
        clientProtocol.sendClick(activeObject, clickObject);
    }

    public boolean getTankShotLocked()
    {
        if(!isTank())
            throw new RuntimeException("The method doesn't exist on this object");

        return ((Tank)activeObject).getShootLocked();
    }

    public void setTankShotLocked(boolean shotLocked)
    {
        if(!isTank())
            throw new RuntimeException("The method doesn't exist on this object");

        // ACTIVE_LOCKED together with SHOOT carries the new lock value; getTankShotLocked reads
        // the model's current value, not the value just sent.
        ClickObject clickObject = new ClickObject();
        clickObject.clickType = ClickObject.ClickType.ACTIVE_LOCKED;
        clickObject.actionButtonType = ClickObject.ActionButtonType.SHOOT;
        clickObject.activeLocked = shotLocked;
        clientProtocol.sendClick(activeObject, clickObject);

    }

    public CoordinatePosition getBuildingMoveTarget()
    {
        if(!(activeObject instanceof MoveBuildingTruck))
            throw new RuntimeException("The method doesn't exist on this object");

        MoveBuildingTruck moveBuildingTruck = (MoveBuildingTruck)activeObject;

        // Null when the truck has no target; otherwise the stored target is converted to a
        // coordinate position.
        if(moveBuildingTruck.getTarget() == null)
            return null;
        else
            return moveBuildingTruck.getTarget().toCoordinatePosition();
    }

    public void setMoveBuildingTarget(CoordinatePosition position)
    {
        if(!(activeObject instanceof MoveBuildingTruck))
            throw new RuntimeException("The method doesn't exist on this object");

        ClickObject clickObject = new ClickObject();
        clickObject.clickType = ClickObject.ClickType.OBJECT_SELECTED;
        // A PLACE click carrying the position; getBuildingMoveTarget reads the truck's stored
        // target back from the model.
        clickObject.actionButtonType = ClickObject.ActionButtonType.PLACE;
        clickObject.coordinatePosition = position;
        clientProtocol.sendClick(activeObject, clickObject);
    }

    /**
     * Listener methods register directly on the model object and bypass clientProtocol; a listener
     * stays attached until the matching remove method is called.
     */
    public void addMoveBuildingContentChangedListener(MoveBuildingContentChangedListener listener)
    {
        if(!(activeObject instanceof MoveBuildingTruck))
            throw new RuntimeException("The method doesn't exist on this object");

        ((MoveBuildingTruck)activeObject).addMoveBuildingContentChangedListener(listener);
    }

    public void removeMoveBuildingContentChangedListener(MoveBuildingContentChangedListener listener)
    {
        if(!(activeObject instanceof MoveBuildingTruck))
            throw new RuntimeException("The method doesn't exist on this object");

        ((MoveBuildingTruck)activeObject).removeMoveBuildingContentChangedListener(listener);
    }

    public void addBuildingStateChangedListener(BuildingStateChangedListener listener)
    {
        // Any Building subtype qualifies here, while setActiveLocked requires the narrower
        // ProducingBuilding.
        if(!(activeObject instanceof Building))
            throw new RuntimeException("The method doesn't exist on this object");

        ((Building)activeObject).addBuildingStateChangedListener(listener);
    }

    public void removeBuildingStateChangedListener(BuildingStateChangedListener listener)
    {
        if(!(activeObject instanceof Building))
            throw new RuntimeException("The method doesn't exist on this object");

        ((Building)activeObject).removeBuildingStateChangedListener(listener);
    }

    public void disassemble()
    {
        if(!(activeObject instanceof Building))
            throw new RuntimeException("The method doesn't exist on this object");

        // An ACTION_BUTTON DISASSEMBLE click for the building; nothing is changed locally.
        ClickObject clickObject = new ClickObject();
        clickObject.clickType = ClickObject.ClickType.ACTION_BUTTON;
        clickObject.actionButtonType = ClickObject.ActionButtonType.DISASSEMBLE;
        clientProtocol.sendClick(activeObject, clickObject);
    }

    public void setActiveLocked(boolean activeLocked)
    {
        if(!(activeObject instanceof ProducingBuilding))
            throw new RuntimeException("The method doesn't exist on this object");

        // Unlike setTankShotLocked, no action button type is set, so only the click type and the
        // lock value are filled in.
        ClickObject clickObject = new ClickObject();
        clickObject.clickType = ClickObject.ClickType.ACTIVE_LOCKED;
        clickObject.activeLocked = activeLocked;
        clientProtocol.sendClick(activeObject, clickObject);
    }

    public RawMaterial getRawMaterialProducingBuildingsRawMaterial()
    {
        if(!(activeObject instanceof RawMaterialProducingBuilding))
            throw new RuntimeException("The method doesn't exist on this object");

        // Read directly from the model; no click is involved.
        return ((RawMaterialProducingBuilding)activeObject).getRawMaterial();
    }


    public EvdeDexType getType()
    {
        return activeObject.getType();
    }

    public PixelPosition getPosition()
    {
        return activeObject.getPosition();
    }

    @Override
    public String toString()
    {
        return "Proxy: " + activeObject.toString();
    }

    /**
     * Two proxies are equal when they wrap equal objects; null or any non-UnitProxy yields false,
     * because instanceof fails for null.
     */
    @Override
    public boolean equals (Object other)
    {
        if(!(other instanceof UnitProxy))
            return false;

        UnitProxy otherProxy = (UnitProxy)other;
        return activeObject.equals(otherProxy.activeObject);
    }

    /**
     * Kept consistent with equals(), so proxies wrapping the same object can serve as HashMap keys
     * or set members.
     */
    @Override
    public int hashCode()
    {
        return activeObject.hashCode();
    }

    public int getId()
    {
        return activeObject.getId();

    }
}
