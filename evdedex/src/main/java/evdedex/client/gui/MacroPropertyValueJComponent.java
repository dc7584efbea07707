/*
 * Shows a two-column table of macro properties for one selected ActiveObject, with a row of
 * buttons below it to edit, reset or execute them. setSelectedObject builds the ordered row set
 * from the planet's properties and the object's existing values, filtered by player color, and
 * subscribes one shared change listener to every value. The table model and the overridden JTable
 * look rows up by their position in that set, and the model creates a missing non-action value on
 * first read. updateSelectedRow shows or hides buttons to suit the selected row, and subclasses
 * carry out the picking and coordinate actions. setPlanet and setPlayerColor must be called before
 * setSelectedObject.
 */
package evdedex.client.gui;

import arcommon.ui.component.MyJTableWithSettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import evdedex.macro.core.MacroActionProperty;
import evdedex.macro.core.MacroMacroProperty;
import evdedex.macro.core.MacroProperty;
import evdedex.macro.core.MacroPropertyValue;
import evdedex.macro.core.MacroPropertyValueChangedListener;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.Planet;
import evdedex.model.toplevel.ActiveObject;
import evdedex.model.vehicle.Vehicle;

public abstract class MacroPropertyValueJComponent extends JPanel {

	/**
	 * Source of the property list for each object type; setSelectedObject reads it whenever a
	 * non-null object is selected.
	 */
	private Planet planet;
	private ActiveObject selectedObject;
	/**
	 * Only properties with this player color become rows.
	 */
	private int playerColor;
	
	private MyJTableWithSettings macroPropertyValueMyJTableSettings;
	private AbstractTableModel tableModel;
	/**
	 * One instance renders every coordinate row and rewrites its label on each call, so the panel
	 * it returns is only valid until the next cell is painted.
	 */
	private CoordinatePositionEditorComponent coordinatePositionRendererComponent;
	
	/**
	 * Row order of the table: row i is the i-th element in iteration order. Null until the first
	 * setSelectedObject call, which is safe because getRowCount returns 0 while no object is
	 * selected.
	 */
	private HashSet<MacroProperty> allMacroProperties;
	
	private JButton setMacroJButton;
	private JToggleButton setCoordinatePositionJToggleButton;
	private JButton showCoordinatePositionJButton;
	private JButton moveToCoordinatePositionJButton;
	private JButton performMacroActionJButton;
	private JButton resetMacroPropertyJButton;
	
	private MacroPropertyValueChangedListener macroPropertyValueChangedListener;
	/**
	 * Every value that currently carries macroPropertyValueChangedListener, kept so
	 * setSelectedObject can unsubscribe them all before switching objects.
	 */
	private ArrayList<MacroPropertyValue> listeningToMacroPropertyValues;
	
	private static final long serialVersionUID = 651087969281443091L;

	public MacroPropertyValueJComponent() {
		setLayout(new BorderLayout());
		
		coordinatePositionRendererComponent = new CoordinatePositionEditorComponent(); 
			
		macroPropertyValueMyJTableSettings = new MyJTableWithSettings("MacroPropertyValue") {

			private static final long serialVersionUID = -1999517996300724819L;

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				// Column 1 is the Value column; column 0 falls through to the default handling.
				if (column == 1) {
					MacroProperty macroProperty = getMacroProperty(row);
					// A null editor keeps JTable from editing coordinate cells in place; their
					// values are set through the Set toggle and the subclass instead.
					if (macroProperty.getType() == CoordinatePosition.class) {
						return null;
					}
					// The model reports Object for the Value column, so the checkbox editor and
					// renderer have to be chosen here for each row.
					if (macroProperty.getType() == Boolean.class) {
						return getDefaultEditor(Boolean.class);
					}
				}
				return super.getCellEditor(row, column);
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == 1) {
					MacroProperty macroProperty = getMacroProperty(row);
					if (macroProperty.getType() == CoordinatePosition.class) {
						return coordinatePositionRendererComponent;
					}
					if (macroProperty.getType() == Boolean.class) {
						return getDefaultRenderer(Boolean.class);
					}
				}
				return super.getCellRenderer(row, column);
			}
		};
		
		add(macroPropertyValueMyJTableSettings, BorderLayout.CENTER);
		macroPropertyValueMyJTableSettings.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while a drag selection is still in progress, so the
				// buttons update once.
				if (e.getValueIsAdjusting()) {
					return;
				}
				updateSelectedRow();
			}
		});
		
		tableModel = new AbstractTableModel() {

			private static final long serialVersionUID = -4565406273286756853L;

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				if (columnIndex == 0) {
					return String.class;
				}
				// Value cells mix types, so editors and renderers are chosen per row in the JTable
				// overrides above.
				return Object.class;
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int columnIndex) {
				if (columnIndex == 0) {
					return "Property";
				}
				return "Value";
			}

			@Override
			public int getRowCount() {
				// No object means no rows, which also keeps allMacroProperties from being read
				// before it is first built.
				if (selectedObject == null) {
					return 0;
				}
				return allMacroProperties.size();
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				MacroProperty macroProperty = getMacroProperty(rowIndex);
				
				if (columnIndex == 0) {
					return macroProperty.getName();
				} else {
					
					// If not set value, set with null
					MacroPropertyValue macroPropertyValue = getMacroPropertyValue(macroProperty);
					// Action properties get no value object; they show a fixed label and are run
					// with the Execute button.
					if (macroPropertyValue == null) {
						if (macroProperty instanceof MacroActionProperty) {
							return "<<Execute>>";
						}
						// Booleans start as false rather than null so the checkbox renderer has a
						// value to show.
						if (macroProperty.getType() == Boolean.class) {
							selectedObject.setMacroPropertyValue(macroProperty, Boolean.valueOf(false)); // false is default		
						} else {
							selectedObject.setMacroPropertyValue(macroProperty, null);
						}
						// Re-reads the entry just stored and subscribes to it, so later changes
						// refresh the table and the listener is removed when the object changes.
						macroPropertyValue = selectedObject.getMacroPropertyValues().get(macroProperty);
						listeningToMacroPropertyValues.add(macroPropertyValue);
						macroPropertyValue.addMacroPropertyValueChangedListener(macroPropertyValueChangedListener);
					}
					
					// Boolean rows give the raw Boolean to the checkbox renderer; every other type
					// passes the MacroPropertyValue itself, which the coordinate renderer expects.
					if (macroProperty.getType() == Boolean.class) {
						return macroPropertyValue.getValue(); // Boolean.class
					}
					
					return macroPropertyValue;
				}
			}
			
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				MacroProperty macroProperty = getMacroProperty(rowIndex);
				// Only Value cells of non-action properties are editable; coordinate cells still
				// get no editor from getCellEditor.
				return columnIndex == 1 && macroProperty != null && !(macroProperty instanceof MacroActionProperty);
			}
			
			@Override
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
				// Writes into the row's existing MacroPropertyValue and repaints only that row.
				MacroPropertyValue macroPropertyValue = getMacroPropertyValue(rowIndex);
				macroPropertyValue.setValue(value);
				fireTableRowsUpdated(rowIndex, rowIndex);
			}
		};
		
		macroPropertyValueMyJTableSettings.setModel(tableModel);
		
		JPanel buttonJPanel = new JPanel();
		add(buttonJPanel, BorderLayout.SOUTH);
		
		setMacroJButton = new JButton("Set...");
		buttonJPanel.add(setMacroJButton);
		setMacroJButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MacroPropertyValue macroPropertyValue = getSelectedMacroPropertyValue();
				if (macroPropertyValue == null) {
					setMacroJButton.setSelected(false);
					return;
				}
				selectMacroPropertyValue(macroPropertyValue);
			}
		});
		
		setCoordinatePositionJToggleButton = new JToggleButton("Set...");
		buttonJPanel.add(setCoordinatePositionJToggleButton);
		setCoordinatePositionJToggleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MacroPropertyValue macroPropertyValue = getSelectedMacroPropertyValue();
				if (macroPropertyValue == null) {
					// Un-presses the toggle when no value is selected, so it does not stay pressed
					// with nothing to set.
					setCoordinatePositionJToggleButton.setSelected(false);
					return;
				}
				// The toggle stays pressed until the shared listener clears it on a value change,
				// or until another object is selected.
				selectCoordinatePositionMacroPropertyValue(macroPropertyValue);
			}
		});
		
		showCoordinatePositionJButton = new JButton("Show");
		buttonJPanel.add(showCoordinatePositionJButton);
		showCoordinatePositionJButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MacroPropertyValue macroPropertyValue = getSelectedMacroPropertyValue();
				if (macroPropertyValue == null) {
					return;
				}
				// The cast assumes a coordinate row; this button is only visible for
				// CoordinatePosition properties and only enabled when the value is set.
				showCoordinatePosition((CoordinatePosition) macroPropertyValue.getValue());
			}
		});
		
		moveToCoordinatePositionJButton = new JButton("Move to");
		buttonJPanel.add(moveToCoordinatePositionJButton);
		moveToCoordinatePositionJButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MacroPropertyValue macroPropertyValue = getSelectedMacroPropertyValue();
				if (macroPropertyValue == null) {
					return;
				}
				// Move to is only enabled for a Vehicle with a set coordinate, as decided in
				// updateSelectedRow.
				moveToCoordinatePosition((CoordinatePosition) macroPropertyValue.getValue());
			}
		});
		
		performMacroActionJButton = new JButton("Execute");
		buttonJPanel.add(performMacroActionJButton);
		performMacroActionJButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Execute is only visible on action rows, so the cast fits; with no row selected,
				// null passes through the cast to the check below.
				MacroActionProperty macroActionProperty = (MacroActionProperty) getSelectedMacroProperty();
				if (macroActionProperty == null) {
					return;
				}
				macroActionProperty.perform(selectedObject);
			}
		});
		
		resetMacroPropertyJButton = new JButton("Reset");
		buttonJPanel.add(resetMacroPropertyJButton);
		resetMacroPropertyJButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MacroPropertyValue macroPropertyValue = getSelectedMacroPropertyValue();
				if (macroPropertyValue == null) {
					return;
				}
				// A reset value stays in the map as null until setSelectedObject prunes it when
				// another object is selected.
				macroPropertyValue.setValue(null);
				tableModel.fireTableRowsUpdated(macroPropertyValueMyJTableSettings.getSelectedRow(), macroPropertyValueMyJTableSettings.getSelectedRow());
				// Refreshes the buttons because Show and Move to depend on whether the value is
				// null.
				updateSelectedRow();
			}
		});
		
		macroPropertyValueChangedListener = new MacroPropertyValueChangedListener() {
			@Override
			public void valueChange() {
				// One listener serves every row, so any value change ends a pending coordinate
				// pick and redraws the whole table.
				setCoordinatePositionJToggleButton.setSelected(false);
				tableModel.fireTableDataChanged();
			}
		};
		listeningToMacroPropertyValues = new ArrayList<>();
		
		// With no object and no selection, every optional button starts hidden and Reset starts
		// disabled.
		updateSelectedRow();
	}

	public void setSelectedObject(ActiveObject selectedObject) {
		// Unsubscribes from the previous object's values first, so their changes no longer redraw
		// this table.
		for (MacroPropertyValue macroPropertyValue : listeningToMacroPropertyValues) {
			macroPropertyValue.removeMacroPropertyValueChangedListener(macroPropertyValueChangedListener);
		}
		listeningToMacroPropertyValues.clear();
		
		// Remove empty values
		if (this.selectedObject != null) {
			// Drops the outgoing object's entries whose value is null, such as unset or reset
			// ones, so only set values remain on it.
			for (Iterator<MacroProperty> iterator = this.selectedObject.getMacroPropertyValues().keySet().iterator(); iterator.hasNext();) {
				MacroProperty macroProperty = iterator.next();
				MacroPropertyValue macroPropertyValue = this.selectedObject.getMacroPropertyValues().get(macroProperty);
				if (macroPropertyValue.getValue() == null) {
					iterator.remove();
				}
			}
		}
		
		// Clears any pending coordinate pick, which belonged to the previous object.
		setCoordinatePositionJToggleButton.setSelected(false);

		this.selectedObject = selectedObject;

		// Add all possible macro property
		allMacroProperties = new LinkedHashSet<MacroProperty>();
		if (this.selectedObject != null) {
			List<MacroProperty> macroProperties = planet.getMacroProperties(selectedObject.getType());
			if (macroProperties != null) {
				for (MacroProperty macroProperty : macroProperties) {
					// Planet properties are offered only when both the property and the selected
					// object belong to this player color.
					if (macroProperty.getPlayerColor() == playerColor) {
						if (this.selectedObject.getPlayerColor() == playerColor) {
							allMacroProperties.add(macroProperty);
						}
					}
				}
			}
			// Existing values are added even when the planet does not list their property, as long
			// as the property matches the player color.
			Set<MacroProperty> keySet = this.selectedObject.getMacroPropertyValues().keySet();
			if (keySet != null) {
				for (MacroProperty macroProperty : keySet) {
					if (macroProperty.getPlayerColor() == playerColor) {
						allMacroProperties.add(macroProperty);
					}
				}
			}
			
			// Subscribes to every existing value, including values whose property was filtered out
			// of the rows.
			for (MacroPropertyValue macroPropertyValue : this.selectedObject.getMacroPropertyValues().values()) {
				listeningToMacroPropertyValues.add(macroPropertyValue);
				macroPropertyValue.addMacroPropertyValueChangedListener(macroPropertyValueChangedListener);
			}
		}

		// A structure change, because the row set was replaced rather than edited.
		tableModel.fireTableStructureChanged();

		updateSelectedRow();
	}

	/**
	 * Called by the macro Set button with the selected value; the subclass decides how the new
	 * value is chosen.
	 */
	public abstract void selectMacroPropertyValue(MacroPropertyValue macroPropertyValue);

	public abstract void selectCoordinatePositionMacroPropertyValue(MacroPropertyValue macroPropertyValue);
	
	public abstract void showCoordinatePosition(CoordinatePosition coordinatePosition);
	
	public abstract void moveToCoordinatePosition(CoordinatePosition coordinatePosition);
	
	/**
	 * Decides which buttons show from the selected row. With no value, an action property shows
	 * only Execute, and any other property leaves Reset visible but disabled. A set value enables
	 * Reset and, depending on the property's kind, shows the coordinate buttons or the macro Set
	 * button.
	 */
	private void updateSelectedRow() {
		final MacroPropertyValue selectedMacroPropertyValue = getSelectedMacroPropertyValue();
		MacroProperty selectedMacroProperty = getSelectedMacroProperty();

		boolean enableReset = false;
		boolean visibleReset = true;
		
		boolean visibleMacro = false;

		boolean visibleCoordinatePosition = false;
		
		boolean visibleExecute = false;

		if (selectedMacroPropertyValue == null) {
			
			// Set default
			if (selectedMacroProperty instanceof MacroActionProperty) {
				visibleExecute = true;
				visibleReset = false;
			}
			
		} else {
			
			enableReset = true;

			if (selectedMacroProperty.getType() == CoordinatePosition.class) {
				visibleCoordinatePosition = true;
				setCoordinatePositionJToggleButton.setEnabled(true);
				showCoordinatePositionJButton.setEnabled(selectedMacroPropertyValue.getValue() != null);
				// Move to needs both a set coordinate and a Vehicle as the selected object.
				moveToCoordinatePositionJButton.setEnabled(selectedMacroPropertyValue.getValue() != null && (selectedObject instanceof Vehicle));
			}
			
			if (selectedMacroProperty instanceof MacroMacroProperty) {
				visibleMacro = true;
				setMacroJButton.setEnabled(true);
			}
		}

		setMacroJButton.setVisible(visibleMacro);
		setCoordinatePositionJToggleButton.setVisible(visibleCoordinatePosition);
		showCoordinatePositionJButton.setVisible(visibleCoordinatePosition);
		moveToCoordinatePositionJButton.setVisible(visibleCoordinatePosition);
		performMacroActionJButton.setVisible(visibleExecute);
		resetMacroPropertyJButton.setEnabled(enableReset);
		resetMacroPropertyJButton.setVisible(visibleReset);
	}

	/**
	 * Get selected MacroPropertyValue
	 * 
	 * @return MacroPropertyValue or null
	 */
	private MacroPropertyValue getSelectedMacroPropertyValue() {
		MacroProperty macroProperty = getSelectedMacroProperty();
		if (macroProperty == null) {
			return null;
		}
		return getMacroPropertyValue(macroProperty);
	}

	/**
	 * Get MacroPropertyValue for row
	 * 
	 * @param rowIndex
	 * @return MacroPropertyValue or null
	 */
	private MacroPropertyValue getMacroPropertyValue(int rowIndex) {
		MacroProperty macroProperty = getMacroProperty(rowIndex);
		if (macroProperty == null) {
			return null;
		}
		return getMacroPropertyValue(macroProperty);
	}
	
	/**
	 * Get MacroPropertyValue of the selected object for a MacroProperty
	 * 
	 * @return MacroPropertyValue
	 */
	private MacroPropertyValue getMacroPropertyValue(MacroProperty macroProperty) {
		// Null when the object has no entry for this property yet.
		return selectedObject.getMacroPropertyValues().get(macroProperty);
	}

	/**
	 * Get selected MacroProperty
	 * 
	 * @return MacroProperty
	 */
	private MacroProperty getSelectedMacroProperty() {
		int index = macroPropertyValueMyJTableSettings.getSelectedRow();
		// -1 means no row is selected.
		if (index == -1) {
			return null;
		}
		return getMacroProperty(index);
	}

	/**
	 * Get MacroProperty for row
	 * 
	 * @param index
	 * @return MacroProperty
	 */
	private MacroProperty getMacroProperty(int index) {
		// Walks the set to the index-th element, so each lookup costs time in proportion to the
		// index. The index must be below the set size, otherwise next() throws
		// NoSuchElementException. For index 2 over A, B, C, it counts down past A and B and
		// returns C.
		Iterator<MacroProperty> iterator = allMacroProperties.iterator();
		while (true) {
			MacroProperty macroProperty = iterator.next();
			if (index == 0) {
				return macroProperty;
			}
			index--;
		}
	}

	public void modelChanged() {
		// Redraws all values without rebuilding the row set; setSelectedObject must be called to
		// pick up newly added properties.
		tableModel.fireTableDataChanged();
	}
	
	public void setPlanet(Planet planet) {
		this.planet = planet;
	}
	
	public void setPlayerColor(int playerColor) {
		this.playerColor = playerColor;
	}
}
