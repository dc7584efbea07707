/*
 * Holds the client's persisted view state: scroll offsets, zoom, speed index and the step,
 * underground and grid flags. load and save delegate to SettingsUtil, and load casts its result to
 * this class.
 */
package evdedex.client.gui;

import arcommon.persistens.AbstractSettingWithFrameDialogAndTableSettings;
import arcommon.persistens.SettingsUtil;

public class EvdeDexSettings extends AbstractSettingWithFrameDialogAndTableSettings {

	public static EvdeDexSettings load() {
		// The cast assumes SettingsUtil was set up to produce this class.
		return (EvdeDexSettings) SettingsUtil.load();
	}
	
	public static void save() {
		SettingsUtil.saveUsingTempFileIfChanged();
	}
	
	private int scrollX;
	private int scrollY;
	
	/**
	 * Zoom starts at 30 for new settings and step starts true via the constructor; the other
	 * fields default to zero or false.
	 */
	private int zoom = 30;
	private int speedIndex;
	private boolean step;
	private boolean showUnderground;
	private boolean showGrid;
	
	private static final long serialVersionUID = -4658126755103902231L;
	
	public EvdeDexSettings() {
		super();
		step = true;
	}
	
	@Override
	public void dispose() {
		
	}
	
	public int getScrollX() {
		return scrollX;
	}
	
	public void setScrollX(int scrollX) {
		this.scrollX = scrollX;
	}
	
	public int getScrollY() {
		return scrollY;
	}
	
	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}
	
	public int getSpeedIndex() {
		return speedIndex;
	}
	
	public void setSpeedIndex(int speedIndex) {
		this.speedIndex = speedIndex;
	}
	
	public void setStep(boolean value) {
		this.step = value;
	}
	
	public boolean getStep() {
		return step;
	}
	
	public void setShowUnderground(boolean value) {
		this.showUnderground = value;
	}
	
	public boolean getShowUnderground() {
		return showUnderground;
	}
	
	public void setShowGrid(boolean value) {
		this.showGrid = value;
	}
	
	public boolean getShowGrid() {
		return showGrid;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public int getZoom() {
		return zoom;
	}
	
}
