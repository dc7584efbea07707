/*
 * Exposes one warehouse slot of a game object to macro code. Getters and listener registration go
 * straight to the WarehousePart, while every setter sends a ClickObject for the owning
 * ActiveObject through UnitProxy.clientProtocol. The fuel flag given at construction decides
 * whether those clicks are SET_FUEL or SET_CONTENT, and the WarehouseClickType names the field
 * being changed. The click carries the owner and that flag, not the WarehousePart reference
 * itself.
 */
package evdedex.macro.proxy;

import evdedex.model.core.WarehousePart;
import evdedex.model.listener.WarehousePartChangedListener;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.ui.ClickObject;

public class WarehousePartProxy
{
    private ActiveObject activeObject;
    private WarehousePart warehousePart;
    /**
     * Fixed at construction; selects SET_FUEL over SET_CONTENT in every outgoing click.
     */
    private boolean fuel; //whether the warehousetype is fuel or not

    public WarehousePartProxy(ActiveObject activeObject, WarehousePart warehousePart, boolean fuel)
    {
        this.activeObject = activeObject;
        this.warehousePart = warehousePart;
        this.fuel = fuel;
    }

    public void addWarehousePartChangedListener(WarehousePartChangedListener listener)
    {
        // Registers on the underlying part directly; no click is sent.
        warehousePart.addWarehousePartChangedListener(listener);
    }

    public void removeWarehousePartChangedListener(WarehousePartChangedListener listener)
    {
        warehousePart.removeWarehousePartChangedListener(listener);
    }

    public boolean isFull()
    {
        return warehousePart.isFull();
    }

    public boolean isEmpty()
    {
        return warehousePart.isEmpty();
    }

    public int getContent()
    {
        return warehousePart.getContent();
    }


    /**
     * Shared path for the integer setters: it picks the click type from fuel, then stores which
     * field to change and its new value. For example, setLevel(3) on a fuel proxy sends SET_FUEL
     * with SET_LEVEL and 3.
     */
    private void sendClickObject(ClickObject.WarehouseClickType clickType, int newValue)
    {
        ClickObject clickObject = new ClickObject();
        if(fuel)
            clickObject.clickType = ClickObject.ClickType.SET_FUEL;
        else
            clickObject.clickType = ClickObject.ClickType.SET_CONTENT;
        clickObject.warehousePartType = clickType;
        clickObject.warehousePartNewValue = newValue;
        UnitProxy.clientProtocol.sendClick(activeObject, clickObject);
    }

    public int getTargetMinimum()
    {
        // Reads the model's content minimum, so it does not return a value just passed to
        // setTargetMinimum unless the model itself has changed.
        return warehousePart.getContentMinimum();
    }

    public void setTargetMinimum(int targetMinimum)
    {
        sendClickObject(ClickObject.WarehouseClickType.SET_MINIMUM, targetMinimum);
    }

    public int getContentTarget()
    {
        return warehousePart.getContentTarget();
    }

    public void setContentTarget(int targetContent)
    {
        sendClickObject(ClickObject.WarehouseClickType.SET_TARGET, targetContent);
    }

    public int getTargetMaximum()
    {
        return warehousePart.getContentMaximum();
    }

    public void setTargetMaximum(int targetMaximum)
    {
        sendClickObject(ClickObject.WarehouseClickType.SET_MAXIMUM, targetMaximum);
    }

    public boolean getSearchTowardsContentTarget()
    {
        return warehousePart.getSearchTowardsContentTarget();
    }

    public void setSearchTowardsContentTarget(boolean newSearchTowardsContentTarget)
    {
        // Built separately from sendClickObject because the boolean goes into
        // warehousePartNewSearchTarget rather than the integer field.
        ClickObject clickObject = new ClickObject();
        if(fuel)
            clickObject.clickType = ClickObject.ClickType.SET_FUEL;
        else
            clickObject.clickType = ClickObject.ClickType.SET_CONTENT;
        clickObject.warehousePartType = ClickObject.WarehouseClickType.SET_SEARCH_TARGET;
        clickObject.warehousePartNewSearchTarget = newSearchTowardsContentTarget;
        UnitProxy.clientProtocol.sendClick(activeObject, clickObject);
    }

    public int getLevel()
    {
        return warehousePart.getLevel();
    }

    public void setLevel(int level)
    {
        sendClickObject(ClickObject.WarehouseClickType.SET_LEVEL, level);
    }

    public int getMaximumContent()
    {
        // Capacity from getMaximum(), distinct from getTargetMaximum(), which reads
        // getContentMaximum().
        return warehousePart.getMaximum();
    }
}
