/*
 * Converts raw materials over a cycle of conversionData.time ticks, using the ConversionData
 * looked up for the building's type. Each active perform call first checks every conversion entry
 * in order and stops at the first entry that lacks its input or output space. It then books this
 * tick's share of each entry's amount, taking inputs from the resources and putting outputs in the
 * warehouse locations. When the count reaches zero the cycle completes through
 * oneProductionCompleted and restarts. Only the count is saved; the ConversionData is reloaded
 * from the type.
 */
package evdedex.model.building;

import arcommon.StringUtil;

import java.util.Iterator;

import evdedex.model.core.Constants;
import evdedex.model.core.Planet;
import evdedex.model.core.EvdeDexType;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.update.AvailableResources;

public class ConvertingBuilding extends ProducingBuilding {
    /**
     * Ticks left in the current cycle, running from conversionData.time down to 1 before each tick
     * is booked.
     */
    private int count;
    private Constants.ConversionData conversionData;

    public ConvertingBuilding(EvdeDexType buildingType, int playerColor) {
        super(buildingType, playerColor);
        init();
        count = conversionData.time;
    }

    private void init() {
        conversionData = Constants.getConversionData(getType());
    }

    @Override
    public void perform(Planet planet) {
        super.perform(planet);
        if (! isActive()) {
            return;
        }
        boolean blocked = false;
        AvailableResources availableResources = planet.getAvailableResources();
        Iterator<Constants.ConversionDataElement> it = conversionData.conversions.iterator();
        while (it.hasNext() && (! blocked)) {
            Constants.ConversionDataElement conversionDataElement = it.next();
            // A negative amount is an input drawn from stock; a positive amount is an output
            // needing warehouse space.
            if (conversionDataElement.amount < 0) {
                if (availableResources.getResource(conversionDataElement.rawMaterial).isEmpty()) {
                    blocked = true;
                    setStatusText("Missing " + conversionDataElement.rawMaterial.toString());
                    updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                }
            } else {
                if (availableResources.getWarehouseLocation(conversionDataElement.rawMaterial).isEmpty()) {
                    blocked = true;
                    setStatusText("Missing space for " + conversionDataElement.rawMaterial.toString());
                    updateActivityStateTo(ActiveObject.ActivityState.WAITING_FOR_SOMETHING);
                }
            }
        }
        if (blocked) {
            return;
        }
        updateActivityStateTo(ActiveObject.ActivityState.IN_PROGRESS);
        for (Constants.ConversionDataElement conversionDataElement : conversionData.conversions) {
            // Integer shares that telescope to exactly the amount over one cycle. With amount 5
            // and time 3, counts 3, 2 and 1 give 5-3=2, 3-1=2 and 1-0=1; amount -5 gives -2, -2
            // and -1.
            int delta = (conversionDataElement.amount * count / conversionData.time) - (conversionDataElement.amount * (count - 1) / conversionData.time);
            if (delta != 0) {
                if (delta < 0) {
                    availableResources.getResource(conversionDataElement.rawMaterial).performOneProduction(delta);
                } else {
                    availableResources.getWarehouseLocation(conversionDataElement.rawMaterial).performOneProduction(delta);
                }
            }
        }
        // The percentage uses the count before it is decremented, so the first tick shows 0%; a
        // one-tick cycle shows no percentage.
        setStatusText("Producing" + ((conversionData.time==1)?"":(" (" + ((conversionData.time-count)*100/conversionData.time) + "%)")));
        count--;
        if (count == 0) {
            oneProductionCompleted();
            count = conversionData.time;
        }
    }

    @Override
    public void loadFrom(StringUtil.Fields fields, int saveFileVersion, Planet planet) {
        super.loadFrom(fields, saveFileVersion, planet);
        count = fields.readInt();
        // conversionData is not saved, so it is looked up again from the type.
        init();
    }

    @Override
    public void saveTo(StringBuilder stringBuilder) {
        super.saveTo(stringBuilder);
        StringUtil.appendedField(stringBuilder, count);
    }
}
