/*
 * Runs the Swing main window of a client for a planet simulation: a scrollable map, a right-hand
 * panel for the current selection, and a bottom bar of view and speed settings. The constructor
 * builds every component, logs on through ClientProtocolThread to get the Planet, then restores
 * scroll, speed and zoom from EvdeDexSettings. Map clicks go through clickedOn into
 * selectedObjects. Each user action becomes a ClickObject, and clickOnSelectedObject sends it once
 * per selected object that belongs to the chosen player color. update() rebuilds the panel from
 * the merged ShowInUIObject of the selection while the updating flag makes every listener ignore
 * the changes it makes itself. A timer saves the planet's properties every 500 ms on the event
 * dispatch thread.
 */
package evdedex.client.gui;

import abtupdatechecker.AbtUpdateChecker;

import arcommon.ApplicationUtil;
import arcommon.MyTimer;
import arcommon.StringUtil;
import arcommon.image.SimpleImageJComponent;
import arcommon.persistens.AbstractSettingWithFrameDialogAndTableSettings;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractSettingsJFrame;
import arcommon.xml.XmlDeserializerMapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evdedex.client.protocol.ClientProtocolThread;
import evdedex.macro.buildin.AttackMacro;
import evdedex.macro.core.MacroPropertyValue;
import evdedex.macro.proxy.UnitProxy;
import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.Planet;
import evdedex.model.core.PlanetCell;
import evdedex.model.core.EvdeDexType;
import evdedex.model.fogofwar.FOWPlanetCell;
import evdedex.model.fogofwar.GhostUnit;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIObject;
import evdedex.model.vehicle.Vehicle;

/**
 * Main frame; it also owns the client connection and the timer listener, and removes that listener
 * again in windowClosing.
 */
public class EvdeDexMain extends AbstractSettingsJFrame {
	private EvdeDexMapJComponent evdeDexMapJComponent;
	private JScrollBar horizontalJScrollBar;
	private JScrollBar verticalJScrollBar;
	private JPanel selectedPanel;
	private JPanel imageJPanel;
	private JPanel[] actionJPanels;
	private JToggleButton[] actionJToggleButton;
	/**
	 * Per action slot: true when pressing the button arms a targeted action in
	 * lastActionButtonType instead of sending it at once.
	 */
	private boolean[] selectButtons;
	private JCheckBox[] lockedJCheckBoxes;
	private MyJComboBox[] actionMyJComboBoxes;
	/**
	 * One array for all slots. It holds the type list last loaded into a combo box, and
	 * comboBoxItemStateChanged indexes it with that combo's selected index.
	 */
	private EvdeDexType[] actionItems;
	private ClickObject.ActionButtonType[] actionButtonTypes;
	/**
	 * Action armed by a right click or a select-style button, waiting for a target click on the
	 * map; null when nothing is armed.
	 */
	private ClickObject.ActionButtonType lastActionButtonType;
	private JLabel nameJLabel;
	private JLabel damageJLabel;
	private JLabel statusJLabel;
	private JLabel undergroundInfoJLabel;
	private JLabel coordinateInfoJLabel;
	private JLabel debugJLabel;
	private WarehousePartJComponent contentWarehousePartJComponent;
	private WarehousePartJComponent fuelWarehousePartJComponent;
	private MacroPropertyValueJComponent macroPropertyValueJComponent;
	/**
	 * When non-null, the next single click on the map fills this coordinate property instead of
	 * changing the selection.
	 */
	private MacroPropertyValue selectMacroPropertyValue;
	/**
	 * Insertion order matters: the first element drives the macro panel and the attack macro's
	 * player color; adding an object twice has no effect.
	 */
	private LinkedHashSet<VisibleObject> selectedObjects = new LinkedHashSet<VisibleObject>();
	private MyJComboBox speedMyJComboBox;
	private JCheckBox stepJCheckBox;
	private MyJComboBox playerColorMyJComboBox;
	/**
	 * Player index chosen in the player color box; ActiveObjects of any other color are skipped
	 * when clicks are sent.
	 */
	private int playerColor;
	private JSpinner zoomSpinner;

	private ActionListener timerActionListener;

	private Planet planet;
	private ClientProtocolThread clientProtocol;
	/**
	 * True only while update() runs, so listeners fired by its own setSelected and
	 * setSelectedIndex calls return without sending anything.
	 */
	private boolean updating;
	/**
	 * When above zero, single-object clicks stop right after the macro-property step.
	 */
	private int testNumber;

	private static final long serialVersionUID = 237163467404961145L;

	/**
	 * Initializes the GUI application with its settings class, allows table settings for
	 * MacroPropertyValue, and maps the XML class name "evdedex.client.gui.Settings" to
	 * EvdeDexSettings. The window and the background update check are then started on the event
	 * dispatch thread.
	 */
	public static void main(String[] args) {
		ApplicationUtil.initGuiApplication("Sim Plan Client", EvdeDexClientVersion.VERSION, EvdeDexClientVersion.BUILD, EvdeDexSettings.class);
		AbstractSettingWithFrameDialogAndTableSettings.setValidTableSettingsIds(new String[]{ MacroPropertyValue.class.getSimpleName() });
		XmlDeserializerMapper.addClassMapping("evdedex.client.gui.Settings", EvdeDexSettings.class);
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				new EvdeDexMain();
				AbtUpdateChecker.checkForUpdatesInGUIApplicationInTheBackground();
			}

		});
	}

	/**
	 * Builds the map area, the right panel and the bottom bar, registers the save timer, logs on,
	 * and only then restores state. setPlanet must run before the scroll values are applied,
	 * because the scrollbar maximum depends on the planet size.
	 */
	public EvdeDexMain() {
		getContentPane().setLayout(new BorderLayout());
		{
			JPanel jPanel1 = new JPanel();
			getContentPane().add(jPanel1, BorderLayout.CENTER);
			jPanel1.setLayout(new BorderLayout());
			{
				horizontalJScrollBar = new JScrollBar();
				jPanel1.add(horizontalJScrollBar, BorderLayout.SOUTH);
				horizontalJScrollBar.setOrientation(JScrollBar.HORIZONTAL);
				horizontalJScrollBar.addAdjustmentListener(new AdjustmentListener() {

					@Override
					public void adjustmentValueChanged(AdjustmentEvent e) {
						// Each scroll move is both persisted and applied as the map's left-top
						// pixel.
						EvdeDexSettings.load().setScrollX(e.getValue());
						evdeDexMapJComponent.setLeftTopX(e.getValue());
					}

				});
				horizontalJScrollBar.setBlockIncrement(30); // This will be updated when changing zoom
			}
			{
				verticalJScrollBar = new JScrollBar();
				jPanel1.add(verticalJScrollBar, BorderLayout.EAST);
				verticalJScrollBar.addAdjustmentListener(new AdjustmentListener() {
					@Override
					public void adjustmentValueChanged(AdjustmentEvent e) {
						EvdeDexSettings.load().setScrollY(e.getValue());
						evdeDexMapJComponent.setLeftTopY(e.getValue());
					}

				});
				verticalJScrollBar.setBlockIncrement(30); // This will be updated when changing zoom
			}
			{
				// Forwards both map click callbacks to this frame: the single-object form and the
				// list form that replaces or extends the selection in one step.
				evdeDexMapJComponent = new EvdeDexMapJComponent() {

					private static final long serialVersionUID = -5905583327370086310L;

					@Override
					public void clickedOn(VisibleObject cell, int mouseButton, boolean additive) {
						EvdeDexMain.this.clickedOn(cell, mouseButton, additive);
					}

					@Override
					public void clickedOn(ArrayList<VisibleObject> list,
							int mouseButton, boolean additive) {
						EvdeDexMain.this.clickedOn(list, mouseButton, additive);						
					}

				};
				jPanel1.add(evdeDexMapJComponent, BorderLayout.CENTER);
				evdeDexMapJComponent.addMouseWheelListener(new MouseAdapter(){
					public void mouseWheelMoved(MouseWheelEvent event) {
						// Shift plus wheel scrolls horizontally, otherwise vertically, 50 units
						// per notch; rotation 2 moves 100. setValue fires the adjustment listener,
						// which moves the map.
						int rotation = event.getWheelRotation();
						if((event.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK){
							horizontalJScrollBar.setValue(horizontalJScrollBar.getValue() + rotation * 50);
						}else{
							verticalJScrollBar.setValue(verticalJScrollBar.getValue() + rotation * 50);
						}
					}
				});
			}
		}
		// Shared width for every part of the right panel.
		int rightPanelWidth = 423;

		{
			//right panel
			selectedPanel = new JPanel();
			getContentPane().add(selectedPanel, BorderLayout.EAST);
			selectedPanel.setPreferredSize(new java.awt.Dimension(rightPanelWidth, 800));
			{
				imageJPanel = new JPanel();
				selectedPanel.add(imageJPanel);
				imageJPanel.setPreferredSize(new java.awt.Dimension(rightPanelWidth, 45));
				imageJPanel.setLayout(new BorderLayout());
			}
			{//Create panel for actions
				JPanel actionsPanel = new JPanel();
				selectedPanel.add(actionsPanel);
				// One grid row per action slot.
				GridLayout actionsPanelLayout = new GridLayout(Constants.NUMBER_OF_ACTION_BUTTONS, 1);
				actionsPanelLayout.setHgap(0);
				actionsPanelLayout.setVgap(0);
				actionsPanel.setLayout(actionsPanelLayout);
				actionsPanel.setPreferredSize(new java.awt.Dimension(rightPanelWidth, 100));
				actionJPanels = new JPanel[Constants.NUMBER_OF_ACTION_BUTTONS];
				actionJToggleButton = new JToggleButton[Constants.NUMBER_OF_ACTION_BUTTONS];
				selectButtons = new boolean[Constants.NUMBER_OF_ACTION_BUTTONS];
				lockedJCheckBoxes = new JCheckBox[Constants.NUMBER_OF_ACTION_BUTTONS];
				actionMyJComboBoxes = new MyJComboBox[Constants.NUMBER_OF_ACTION_BUTTONS];
				actionButtonTypes = new ClickObject.ActionButtonType[Constants.NUMBER_OF_ACTION_BUTTONS];
				{
					// Each slot gets a toggle button, a Locked check box and a hidden combo box;
					// the final copy of t lets each listener know its slot.
					for (int t = 0; t < actionJToggleButton.length; t++) {
						actionJPanels[t] = new JPanel();
						actionsPanel.add(actionJPanels[t]);
						actionJPanels[t].setLayout(new FlowLayout(FlowLayout.LEFT));
						{
							final int x = t;
							actionJToggleButton[t] = new JToggleButton("Action " + t);
							actionJPanels[t].add(actionJToggleButton[t]);
							actionJToggleButton[t].addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(ActionEvent event) {
									// Ignore the events update() triggers while it sets up the
									// slot.
									if(updating){
										return;
									}
									actionButtonEvent(x);
								}

							});
						}
						{
							final int x = t;
							lockedJCheckBoxes[t] = new JCheckBox("Locked");
							actionJPanels[t].add(lockedJCheckBoxes[t]);
							lockedJCheckBoxes[t].addItemListener(new ItemListener() {

								@Override
								public void itemStateChanged(ItemEvent event) {
									if(updating){
										return;
									}
									lockedItemStateChanged(x);
								}

							});
						}
						{
							final int x = t;
							actionMyJComboBoxes[t] = new MyJComboBox();
							actionJPanels[t].add(actionMyJComboBoxes[t]);
							actionMyJComboBoxes[t].setVisible(false);
							actionMyJComboBoxes[t].addItemListener(new java.awt.event.ItemListener() {
								public void itemStateChanged(java.awt.event.ItemEvent event) {
									if(updating){
										return;
									}
									// A selection change fires DESELECTED for the old item and
									// SELECTED for the new one, so handling only SELECTED sends a
									// single click.
									if (event.getStateChange() == ItemEvent.DESELECTED) {
										//Only react on the select event
										return;
									}
									comboBoxItemStateChanged(x);
								}
							});
						}
					}
				}
			}
			{//Create info
				JPanel infoPanel = new JPanel();
				selectedPanel.add(infoPanel);
				// Seven rows: name, damage, status, an empty spacer, underground info, coordinate
				// info and debug info.
				infoPanel.setLayout(new GridLayout(7,1));
				infoPanel.setPreferredSize(new java.awt.Dimension(rightPanelWidth, 120));
				{
					nameJLabel = new JLabel("Name");
					infoPanel.add(nameJLabel);
				}
				{
					damageJLabel = new JLabel("Damage");
					infoPanel.add(damageJLabel);
				}
				{
					statusJLabel = new JLabel("Status");
					infoPanel.add(statusJLabel);
				}
				{
					infoPanel.add(new JLabel(""));
				}
				{
					undergroundInfoJLabel = new JLabel("Underground info");
					infoPanel.add(undergroundInfoJLabel);
				}
				{
					coordinateInfoJLabel = new JLabel("Coordinate info");
					infoPanel.add(coordinateInfoJLabel);
				}
				{
					debugJLabel = new JLabel("Debug info");
					infoPanel.add(debugJLabel);
				}
			}
			{
				contentWarehousePartJComponent = new WarehousePartJComponent(rightPanelWidth) {

					private static final long serialVersionUID = -4614340330916816483L;

					@Override
					public void clickOn(ClickObject clickObject) {
						if(updating){
							return;
						}
						// Marks the warehouse click as a content change before it goes to every
						// selected object of the player's color.
						clickObject.clickType = ClickObject.ClickType.SET_CONTENT;
						clickOnSelectedObject(clickObject);
					}

				};
				selectedPanel.add(contentWarehousePartJComponent);					
			}
			{
				fuelWarehousePartJComponent = new WarehousePartJComponent(rightPanelWidth) {

					private static final long serialVersionUID = 5406613800719902214L;

					@Override
					public void clickOn(ClickObject clickObject) {
						if(updating){
							return;
						}
						// Same route as the content part, but tagged as a fuel change.
						clickObject.clickType = ClickObject.ClickType.SET_FUEL;
						clickOnSelectedObject(clickObject);
					}

				};
				selectedPanel.add(fuelWarehousePartJComponent);					
			}
			{
				macroPropertyValueJComponent = new MacroPropertyValueJComponent() {

					private static final long serialVersionUID = -6484340755321249263L;

					@Override
					public void selectCoordinatePositionMacroPropertyValue(MacroPropertyValue macroPropertyValue) {
						if(updating){
							return;
						}
						// Stores the property so the next map click in clickedOn writes its
						// coordinate into it.
						selectMacroPropertyValue = macroPropertyValue;
					}

					@Override
					public void showCoordinatePosition(CoordinatePosition coordinatePosition) {
						// Looks up the fog-of-war cell as the current player sees it and makes it
						// the map's target.
						FOWPlanetCell planetCell = EvdeDexMain.this.planet.getFOWPlanetCell(EvdeDexMain.this.playerColor, coordinatePosition);
						evdeDexMapJComponent.setTarget(planetCell);
					}

					@Override
					public void selectMacroPropertyValue(MacroPropertyValue value) {
						// Records the AttackMacro class name as the property value and starts the
						// macro for the color of the first selected object. It expects a non-empty
						// selection with an ActiveObject first.
						AttackMacro macro = new AttackMacro();
						value.setValue(macro.getClass().getName());
						VisibleObject object = selectedObjects.iterator().next();
						EvdeDexMain.this.planet.startMacro(macro, ((ActiveObject)object).getPlayerColor());
					}

					@Override
					public void moveToCoordinatePosition(CoordinatePosition coordinatePosition) {
						for(VisibleObject object: selectedObjects){
							// UnitProxy sends through the static clientProtocol assigned in the
							// constructor.
							UnitProxy unit = new UnitProxy((ActiveObject)object);
							unit.setMoveTarget(coordinatePosition);
						}
					}

				};

				selectedPanel.add(macroPropertyValueJComponent);
				macroPropertyValueJComponent.setPreferredSize(new java.awt.Dimension(rightPanelWidth, 240));
			}
			{
				JButton testAButton = new JButton("TestA");
				selectedPanel.add(testAButton);
				testAButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						testA();
					}
				});
			}
			{
				JButton testBButton = new JButton("TestB");
				selectedPanel.add(testBButton);
				testBButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						testB();
					}
				});
			}
			{
				JButton testCButton = new JButton("TestC");
				selectedPanel.add(testCButton);
				testCButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						testC();
					}
				});
			}
			{
				JButton saveButton = new JButton("Save");
				selectedPanel.add(saveButton);
				saveButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						planet.saveTo(Constants.SAVED_GAME_FILE_NAME);
					}
				});
			}
		}
		{
			JPanel bottomPanel = new JPanel();
			getContentPane().add(bottomPanel, BorderLayout.SOUTH);
			{//Show underground
				JCheckBox checkBox = new JCheckBox("Show underground");
				bottomPanel.add(checkBox);
				checkBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// getSelectedObjects() returns null when the box is unticked, so this is
						// the ticked state; it is stored in the settings and applied to the map.
						EvdeDexSettings.load().setShowUnderground(((JCheckBox)e.getSource()).getSelectedObjects() != null);
						evdeDexMapJComponent.setShowUnderground(((JCheckBox)e.getSource()).getSelectedObjects() != null);
					}
				});
				// setSelected does not fire ActionListeners, so the saved value is applied to the
				// map explicitly.
				checkBox.setSelected(EvdeDexSettings.load().getShowUnderground());
				evdeDexMapJComponent.setShowUnderground(EvdeDexSettings.load().getShowUnderground());
			}
			{//Show grid
				JCheckBox checkBox = new JCheckBox("Show grid");
				bottomPanel.add(checkBox);
				checkBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						EvdeDexSettings.load().setShowGrid(((JCheckBox)e.getSource()).getSelectedObjects() != null);
						evdeDexMapJComponent.setShowGrid(((JCheckBox)e.getSource()).getSelectedObjects() != null);
					}
				});
				checkBox.setSelected(EvdeDexSettings.load().getShowGrid());
				evdeDexMapJComponent.setShowGrid(EvdeDexSettings.load().getShowGrid());
			}
			{//Speed
				String[] speeds = new String[Constants.SPEEDS.length];
				for (int t = 0; t < Constants.SPEEDS.length; t++) {
					// Labels are "x" plus the speed value; a speed of 2 shows as "x2".
					speeds[t] = "x" + Constants.SPEEDS[t];
				}
				speedMyJComboBox = new MyJComboBox(speeds);
				bottomPanel.add(speedMyJComboBox);
				// Restored before the listener is added, so no speed is sent while clientProtocol
				// is still null; the constructor calls updateSpeed after logon.
				speedMyJComboBox.setSelectedIndex(EvdeDexSettings.load().getSpeedIndex());
				speedMyJComboBox.addItemListener(new ItemListener() {

					@Override
					public void itemStateChanged(ItemEvent e) {
						EvdeDexSettings.load().setSpeedIndex(speedMyJComboBox.getSelectedIndex());
						updateSpeed();

					}

				});
			}
			{
				stepJCheckBox = new JCheckBox("Step");
				bottomPanel.add(stepJCheckBox);
				// Restored before the listener is added, for the same reason as the speed box.
				stepJCheckBox.setSelected(EvdeDexSettings.load().getStep());
				stepJCheckBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						EvdeDexSettings.load().setStep(stepJCheckBox.getSelectedObjects() != null);
						updateSpeed();
					}
				});
			}
			{
				bottomPanel.add(new JLabel("Player color"));
				playerColorMyJComboBox = new MyJComboBox();
				bottomPanel.add(playerColorMyJComboBox);
				playerColorMyJComboBox.addItemListener(new ItemListener() {

					@Override
					public void itemStateChanged(ItemEvent e) {
						String s = playerColorMyJComboBox.getSelectedString();
						// Nothing to apply without a selected entry.
						if (s == null) {
							return;
						}
						// Entries are the player indexes added in the constructor; "2" becomes
						// color 2 for the macro panel and the map.
						playerColor = StringUtil.stringToInt(s);
						macroPropertyValueJComponent.setPlayerColor(playerColor);
						evdeDexMapJComponent.setPlayerColor(playerColor);
					}

				});
			}
			{
				bottomPanel.add(new JLabel("Zoom"));
				zoomSpinner = new JSpinner();
				bottomPanel.add(zoomSpinner);
				// The saved zoom is set before the listener is attached; the constructor applies
				// it later through setZoom. Values are kept between 1 and 200.
				zoomSpinner.setValue(EvdeDexSettings.load().getZoom());
				zoomSpinner.setPreferredSize(new java.awt.Dimension(40, 20));
				((JSpinner.NumberEditor) zoomSpinner.getEditor()).getFormat()
				.setGroupingUsed(false);
				SpinnerNumberModel model = (SpinnerNumberModel) zoomSpinner
				.getModel();
				model.setMinimum(1);
				model.setMaximum(200);
				zoomSpinner.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent evt) {
						// Applies the zoom to map and scrollbars, then persists it.
						int zoom = (Integer) zoomSpinner.getValue();
						setZoom(zoom);
						EvdeDexSettings.load().setZoom(zoom);
					}
				});

			}
			{
				JButton button = new JButton("Debug");
				bottomPanel.add(button);
				button.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						debug();
					}
				});
			}
		}
		// Each tick runs the property save on the event dispatch thread and waits for it. Save
		// errors are caught and printed inside the runnable; an interrupt or other failure is
		// rethrown as RuntimeException.
		timerActionListener = new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				Runnable runnable = new Runnable(){

					@Override
					public void run() {
						try{
							if(planet == null){
								//Planet load is not done yet
								return;
							}
							planet.savePropertiesTo(Constants.CLIENT_PROPERTIES_FILE_NAME);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}

				};
				try {
					SwingUtilities.invokeAndWait(runnable);
				} catch (InterruptedException e1) {
					throw new RuntimeException(e1);
				} catch (InvocationTargetException e1) {
					throw new RuntimeException(e1);
				}
			}

		};
		// Registered before logon, which is why the runnable checks planet for null.
		MyTimer.addActionListener(500, timerActionListener);

		addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent event) {
				// The visible map size changes the scrollable range, so it is recomputed on
				// resize.
				updateScrollbar();
			}
		});

		//Set preferred size
		this.setPreferredSize(new java.awt.Dimension(788, 600));
		//Read scroll position before logon
		int scrollX = EvdeDexSettings.load().getScrollX();
		int scrollY = EvdeDexSettings.load().getScrollY();

		clientProtocol = new ClientProtocolThread(this);
		// Static field, so every UnitProxy sends through this connection.
		UnitProxy.clientProtocol = clientProtocol;

		Planet newPlanet = null;
		{
			try {
				// On failure a 1x1x1 planet lets the rest of the constructor finish; the timer
				// removal and dispose are queued so they run after the constructor returns.
				newPlanet = clientProtocol.logon("localhost");
			} catch (Exception e) {
				e.printStackTrace();
				newPlanet = new Planet(1,1,1);
				GUIUtil.showErrorMessage("Logon failed");
				SwingUtilities.invokeLater(new Runnable(){

					@Override
					public void run() {
						MyTimer.removeActionListener(timerActionListener);
						dispose();
					}
					
				});
			}
		}

		setPlanet(newPlanet);
		// One entry per player index; a planet with 3 players gives "0", "1" and "2".
		for (int t = 0; t < planet.getNumberOfPlayers(); t++) {
			playerColorMyJComboBox.addItem("" + t);				
		}

		try{
			// A missing or unreadable properties file is only printed, so the client still starts.
			newPlanet.loadPropertiesFrom(Constants.CLIENT_PROPERTIES_FILE_NAME);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Set after setPlanet so the restored value is not clamped to the default maximum. The map
		// is set directly because setValue fires no event when the value does not change.
		horizontalJScrollBar.setValue(scrollX);
		evdeDexMapJComponent.setLeftTopX(scrollX);
		verticalJScrollBar.setValue(scrollY);
		evdeDexMapJComponent.setLeftTopY(scrollY);

		// Sends the restored speed now that the connection exists.
		updateSpeed();
		setZoom(EvdeDexSettings.load().getZoom());
		this.setVisible(true);
	}


	protected void debug() {
		evdeDexMapJComponent.repaint();
	}

	/**
	 * Unticks Step and sends the resulting speed of 0.
	 */
	public void stopStep(){
		stepJCheckBox.setSelected(false);
		updateSpeed();
	}

	/**
	 * With Step ticked, sends the speed chosen in the speed box: index 1 sends
	 * Constants.SPEEDS[1]. Unticked, it sends 0.
	 */
	private void updateSpeed() {
		if(stepJCheckBox.getSelectedObjects() != null){
			//Do run step
			int speedIndex = speedMyJComboBox.getSelectedIndex();
			clientProtocol.sendSetSpeed(Constants.SPEEDS[speedIndex]);
		}else{
			clientProtocol.sendSetSpeed(0);
		}
	}

	/**
	 * A non-additive click replaces the selection and an additive one extends it; the set ignores
	 * objects already present.
	 */
	private void clickedOn(ArrayList<VisibleObject> list, int mouseButton, boolean additive) {

		if(!additive){
			selectedObjects.clear();
		}
		selectedObjects.addAll(list);
		updateSelectedObjects();
	}

	/**
	 * Handles one clicked object in a fixed order. First a pending coordinate property consumes
	 * the click; any other property type is an internal error. Then a right click or an armed
	 * action is sent to own objects. Only otherwise does the click change the selection, and the
	 * panel is refreshed at the end.
	 */
	private void clickedOn(VisibleObject selectedObject, int mouseButton, boolean additive) {
		if (selectMacroPropertyValue != null) {
			if (selectMacroPropertyValue.getMacroProperty().getType() == CoordinatePosition.class) {
				selectMacroPropertyValue.setValue(selectedObject.getPosition().toCoordinatePosition());
				selectMacroPropertyValue = null;
				evdeDexMapJComponent.setTarget(selectedObject);
				return;
			}else{
				throw new RuntimeException("Internal error");
			}
		}
	
		if(testNumber > 0){
			return;
		}
		
		// Right click asks each own object for its action on the target; an armed action is sent
		// as is. Objects that are not ActiveObjects are always included.
		if (mouseButton == MouseEvent.BUTTON3 || lastActionButtonType != null) {
			for(VisibleObject object: selectedObjects){
				if(object instanceof ActiveObject){
					if(((ActiveObject)object).getPlayerColor() != playerColor){
						continue;
					}
				}
				if (mouseButton == MouseEvent.BUTTON3) {
					// Overwritten per object, so the last object's answer decides whether anything
					// follows; a null answer there stops the loop's effect at the check below.
					lastActionButtonType = object.getRightClickActionButtonType(selectedObject);
				}
				if(selectedObject instanceof GhostUnit){
					// A GhostUnit target is replaced by the PlanetCell at its coordinate before
					// the click is sent.
					selectedObject = planet.getPlanetCell(selectedObject.getPosition().toCoordinatePosition());
				}
				if (lastActionButtonType != null) {
					ClickObject clickObject = new ClickObject();
					clickObject.clickType = ClickObject.ClickType.OBJECT_SELECTED;
					clickObject.actionButtonType = lastActionButtonType;
					clickObject.selectedObject = selectedObject;
					clickOnSelectedObject(clickObject);
				}
			}
			if (lastActionButtonType == null) {
				//Don't do more
				return;
			}
		}
	
		if (lastActionButtonType != null) {
			// The armed action is used up by this click, so the next plain click selects again.
			lastActionButtonType = null;
		} else {
			// Plain click: the selection becomes just this object, or empty for a null target.
			// Additive click: toggles this object in or out.
			if(!additive){
				selectedObjects.clear();
				if(selectedObject != null){
					selectedObjects.add(selectedObject);
				}
			}else{
				if(selectedObjects.contains(selectedObject)){
					selectedObjects.remove(selectedObject);
				}else{
					selectedObjects.add(selectedObject);
				}
			}
			updateSelectedObjects();
		}
		update();
	}


	/**
	 * Pushes the selection to the map. The macro panel gets the first selected object if it is an
	 * ActiveObject, else null, which also covers an empty selection.
	 */
	private void updateSelectedObjects() {
		evdeDexMapJComponent.setSelectedObjects(selectedObjects);
		VisibleObject selectedObject = null;
		if(selectedObjects.size() > 0){
			selectedObject = selectedObjects.iterator().next();
		}
		if(selectedObject instanceof ActiveObject){
			macroPropertyValueJComponent.setSelectedObject((ActiveObject)selectedObject);
		}else{
			macroPropertyValueJComponent.setSelectedObject(null);
		}
	}

	/**
	 * A select-style slot toggles arming its action for the next map click. Any other slot merges
	 * the UI state of all selected objects, asks for confirmation if the slot has a warning, and
	 * sends an ACTION_BUTTON click.
	 */
	private void actionButtonEvent(int t) {
		if (selectButtons[t]) {
			if (lastActionButtonType == null) {
				lastActionButtonType = actionButtonTypes[t];
			} else {
				lastActionButtonType = null;
			}
		} else {
			ShowInUIObject so = null;
			for(VisibleObject object: selectedObjects){
				ShowInUIObject so2 = new ShowInUIObject();
				object.showInUI(so2);
				if(so == null){
					so = so2;
				}else{
					so.merge(so2);
				}
			}
			// Any answer other than YES, including cancel, drops the action.
			if(so.actionButtons[t].warningText != null){
				if(GUIUtil.showYesNoCancelDialog(so.actionButtons[t].warningText) != GUIUtil.YesNoDialogAnswer.YES){
					return;
				}
			}

			ClickObject clickObject = new ClickObject();
			clickObject.clickType = ClickObject.ClickType.ACTION_BUTTON;
			clickObject.actionButtonType = actionButtonTypes[t];
			clickOnSelectedObject(clickObject);	
		}
	}

	/**
	 * Sends the slot's new Locked state as an ACTIVE_LOCKED click.
	 */
	private void lockedItemStateChanged(int t) {
		ClickObject clickObject = new ClickObject();
		clickObject.clickType = ClickObject.ClickType.ACTIVE_LOCKED;
		clickObject.actionButtonType = actionButtonTypes[t];
		clickObject.activeLocked = (lockedJCheckBoxes[t].getSelectedObjects() != null);
		clickOnSelectedObject(clickObject);	
	}

	private void comboBoxItemStateChanged(int t) {
		ClickObject clickObject = new ClickObject();
		clickObject.clickType = ClickObject.ClickType.TYPE_SELECTED;
		clickObject.actionButtonType = actionButtonTypes[t];
		// The combo's index points into actionItems, the list loaded by update().
		clickObject.evdeDexType = actionItems[actionMyJComboBoxes[t].getSelectedIndex()];
		clickOnSelectedObject(clickObject);	
	}

	private void clickOnSelectedObject(ClickObject clickObject) {
		// Listeners return early while updating is set, so arriving here during update() counts as
		// an internal error.
		if(updating){
			//Should not happen
			throw new RuntimeException("Internal error");
		}
		for(VisibleObject object: selectedObjects){
			if(object instanceof ActiveObject){
				// Shadows the field; only ActiveObjects of another color are skipped, other
				// objects are always sent the click.
				int playerColor = ((ActiveObject)object).getPlayerColor();
				if(this.playerColor != playerColor){
					continue;
				}
			}
		
			clientProtocol.sendClick(object, clickObject);				
		}
	}

	/**
	 * Sets updating, drops dead objects, then fills the panel from the merged ShowInUIObject of
	 * the rest: images, action slots, labels and warehouses. An empty selection hides the slot
	 * controls and clears the labels and warehouses. The flag is cleared before the map repaints.
	 */
	public void update(){
		updating = true;
		{
			Iterator<VisibleObject> it = selectedObjects.iterator();
			while(it.hasNext()){
				if(it.next().isDead()){
					// Iterator.remove is used because the set is being iterated.
					it.remove();
				}
			}				
		}
		if(selectedObjects.size() > 0){
			ShowInUIObject so = null;
			// The first object's state becomes the base and the others are merged into it.
			for(VisibleObject object: selectedObjects){
				ShowInUIObject so2 = new ShowInUIObject();
				object.showInUI(so2);
				if(so == null){
					so = so2;
				}else{
					so.merge(so2);
				}
			}
			imageJPanel.removeAll();
			{//Show the images of the selected active object types
				{
					Iterator<VisibleObject> it = selectedObjects.iterator();
					// A set, so an image component returned twice is shown once.
					LinkedHashSet<SimpleImageJComponent> images = new LinkedHashSet<SimpleImageJComponent>();
					while(it.hasNext()){
						VisibleObject object = it.next();
						if(!(object instanceof ActiveObject)){
							continue;
						}
						SimpleImageJComponent c = evdeDexMapJComponent.getImageForType(object.getType());
						images.add(c);
						// Stops after five distinct images.
						if(images.size() >= 5){
							//Only 5 images
							break;
						}
					}
					
					if(images.size() == 1){
						SimpleImageJComponent c = images.iterator().next();
						c.setPreferredSize(new java.awt.Dimension(350, 30));
						imageJPanel.add(c, BorderLayout.CENTER);
					}
					// Several images share one row, so three types give GridLayout(1, 3).
					if(images.size() > 1){
						JPanel p = new JPanel();
						imageJPanel.add(p, BorderLayout.CENTER);
						p.setLayout(new GridLayout(1, images.size()));
						for(SimpleImageJComponent c: images){
							c.setPreferredSize(new java.awt.Dimension(350, 30));
							p.add(c);							
						}
					}
				}
			}
			imageJPanel.doLayout();
			imageJPanel.repaint();
			for (int t = 0; t < so.actionButtons.length; t++) {
				if(so.actionButtons[t].title != null && so.actionButtons[t].type == null){
					//Title shows but not type
					throw new RuntimeException("Internal error");
				}
				// The merged color differs from the player's, so title, type list and lock are
				// cleared, which hides the button, combo and check box below.
				if(so.playerColor != playerColor){
					//Simulate don't know action for enemy objects
					so.actionButtons[t].title = null;
					so.actionButtons[t].selectTypes = null;
					so.actionButtons[t].showLocked = false;
				}
				actionJToggleButton[t].setText(so.actionButtons[t].title);
				actionJToggleButton[t].setVisible(so.actionButtons[t].title != null);
				actionJToggleButton[t].setEnabled(so.actionButtons[t].enabled);
				// Shown pressed if the objects report it or if it is the currently armed action.
				actionJToggleButton[t].setSelected(so.actionButtons[t].pressed || lastActionButtonType == so.actionButtons[t].type);
				selectButtons[t] = so.actionButtons[t].selectButton;
				actionButtonTypes[t] = so.actionButtons[t].type;
				lockedJCheckBoxes[t].setVisible(so.actionButtons[t].showLocked);
				lockedJCheckBoxes[t].setSelected(so.actionButtons[t].locked);
				if(so.actionButtons[t].selectTypes != null){
					actionMyJComboBoxes[t].setVisible(true);
					actionMyJComboBoxes[t].setEnabled(so.actionButtons[t].selectTypeEnabled);
					// Compared by reference: items are rebuilt only when a different array
					// arrives.
					if(actionItems != so.actionButtons[t].selectTypes){
						actionMyJComboBoxes[t].removeAllItems();
						actionItems = so.actionButtons[t].selectTypes;
						for(int a=0; a < so.actionButtons[t].selectTypes.length; a++){
							if(so.actionButtons[t].selectTypes[a] == EvdeDexType.NOTHING){
								actionMyJComboBoxes[t].addItem("");
							}else{
								String text = so.actionButtons[t].selectTypes[a].toString();
								// Long names are shortened step by step. Over 20 characters,
								// "underground" becomes "(u)"; still over 25, "conveyor belt"
								// becomes "c.b."; still over 25, the text is cut to its first 25
								// characters.
								if(text.length() > 20){
									text = text.replace("underground", "(u)");
								}
								if(text.length() > 25){
									text = text.replace("conveyor belt", "c.b.");
								}
								if(text.length() > 25){
									text = text.substring(0, 25);
								}
								actionMyJComboBoxes[t].addItem(text);
							}
						}
					}
					// Stays -1 when selectedType is not in the list, which leaves the combo
					// without a selection; with duplicates the last match wins.
					int selectedIndex = -1;
					for(int a=0; a < so.actionButtons[t].selectTypes.length; a++){
						if(so.actionButtons[t].selectTypes[a] == so.actionButtons[t].selectedType){
							selectedIndex = a;
						}
					}
					actionMyJComboBoxes[t].setSelectedIndex(selectedIndex);
				}else{
					actionMyJComboBoxes[t].setVisible(false);
				}
			}
			{
				nameJLabel.setText(so.name + " (Color: " + so.playerColor + ")");
				damageJLabel.setText(so.damage);
				statusJLabel.setText(so.status);
				coordinateInfoJLabel.setText(so.coordinateInfo);
				undergroundInfoJLabel.setText(so.undergroundInfo);
				debugJLabel.setText("Debug: " + so.debug);
			}
			{
				// Warehouse contents are shown only for the player's own objects.
				if(so.content != null && so.playerColor == playerColor){
					contentWarehousePartJComponent.setContent(so.content);
				}else{
					contentWarehousePartJComponent.clear();
				}
			}
			{
				if(so.fuel != null && so.playerColor == playerColor){
					fuelWarehousePartJComponent.setContent(so.fuel);
				}else{
					fuelWarehousePartJComponent.clear();
				}
			}
		}else{
			for (int t = 0; t < actionJToggleButton.length; t++) {
				actionJToggleButton[t].setVisible(false);
				lockedJCheckBoxes[t].setVisible(false);
				actionMyJComboBoxes[t].setVisible(false);
			}
			{
				nameJLabel.setText("");
				damageJLabel.setText("");
				statusJLabel.setText("");
				coordinateInfoJLabel.setText("");
				undergroundInfoJLabel.setText("");
				debugJLabel.setText("");
			}
			{
				contentWarehousePartJComponent.clear();
			}
			{
				fuelWarehousePartJComponent.clear();
			}
		}
		updating = false;
		evdeDexMapJComponent.repaint();
	}

	/**
	 * Runs one round on the client's planet and refreshes the panel.
	 */
	private void testA() {
		planet.performOneRound();
		update();
	}

	private void testB() {
		// Creates a MAIN_SPACESHIP at (5, 14) with color 0.
		planet.createObject(EvdeDexType.MAIN_SPACESHIP, new CoordinatePosition(5, 14), 0);
		update();
	}

	private void testC() {
		moveLump();
	}

	/**
	 * Sends up to 35 vehicles to one cell in row 40; non-vehicles are skipped and not counted. The
	 * column is fixed by the first vehicle: if its x is above 10 they all go to (5, 40), else to
	 * (15, 40). The first five vehicles get the listed colors. Clicks go straight to each vehicle,
	 * not through clientProtocol.
	 */
	private void moveLump() {
		Iterator<ActiveObject> it = planet.getUnits().iterator();
		int x = -1;
		int y = 40;
		int index = 0;
		Color[] colors = new Color[]{ Color.BLUE, Color.YELLOW, Color.GRAY, Color.RED, Color.GREEN };
		while(it.hasNext() && index < 35){
			ActiveObject object = it.next();
			if(!(object instanceof Vehicle)){
				continue;
			}
			Vehicle vehicle = (Vehicle)object;
			if(x == -1){
				if(vehicle.getPosition().toCoordinatePosition().x > 10){
					x = 5;
				}else{
					x = 15;
				}
			}
			PlanetCell planetCell = planet.getPlanetCell(x, y);
			ClickObject clickObject = new ClickObject();
			clickObject.clickType = ClickObject.ClickType.OBJECT_SELECTED;
			clickObject.actionButtonType = ClickObject.ActionButtonType.MOVE;
			clickObject.selectedObject = planetCell;
			if(index < colors.length){
				vehicle.guiTempColor = colors[index];
			}
			vehicle.clickOn(clickObject);
			index++;
		}		
	}


	/**
	 * The map and macro panel both need the planet, and the scrollbar range depends on its size,
	 * so the scrollbar is updated last.
	 */
	private void setPlanet(Planet planet) {
		this.planet = planet;
		evdeDexMapJComponent.setPlanet(this.planet);
		macroPropertyValueJComponent.setPlanet(this.planet);
		updateScrollbar();
	}

	private void updateScrollbar() {
		// Range is the map width in pixels minus the visible width plus 11. With 100 cells at 10
		// pixels each in a 600 pixel wide view this gives 1000 - 600 + 11 = 411.
		int maximum = planet.getCoordinateXSize() * evdeDexMapJComponent.getPixelsPerCoordinateInGUI() - evdeDexMapJComponent.getWidth() + 11;
		// Zero or less means the map fits, so scrolling resets to 0 and the bar is hidden.
		if(maximum > 0){
			horizontalJScrollBar.setMaximum(maximum);
		}else{
			horizontalJScrollBar.setValue(0);
		}
		horizontalJScrollBar.setVisible(maximum > 0);
		maximum = planet.getCoordinateYSize() * evdeDexMapJComponent.getPixelsPerCoordinateInGUI() - evdeDexMapJComponent.getHeight() + 11;
		if(maximum > 0){
			verticalJScrollBar.setMaximum(maximum);
		}else{
			verticalJScrollBar.setValue(0);
		}
		verticalJScrollBar.setVisible(maximum > 0);
	}

	private void setZoom(int zoom) {
		evdeDexMapJComponent.setPixelsPerCoordinateInGUI(zoom);
		// Block increment equals the pixels per cell, so at zoom 20 a click in the track moves 20
		// pixels, one cell.
		horizontalJScrollBar.setBlockIncrement(zoom); 
		verticalJScrollBar.setBlockIncrement(zoom);
		updateScrollbar();
	}


	@Override
	public void windowClosing(WindowEvent event) {
		// Closes the connection and stops the timer before the final saves, so no timer save runs
		// alongside them.
		clientProtocol.close();
		MyTimer.removeActionListener(timerActionListener);
		EvdeDexSettings.save();
		planet.savePropertiesTo(Constants.CLIENT_PROPERTIES_FILE_NAME);
		super.windowClosing(event);
	}

}
