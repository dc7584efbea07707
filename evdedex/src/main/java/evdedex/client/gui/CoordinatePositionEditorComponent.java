/*
 * Draws a coordinate-valued MacroPropertyValue in a table cell as a left-aligned text label, and
 * also serves as that cell's editor. Renderer and editor calls both go through updateLabel, which
 * stores the value and sets the label text. Because one panel and label are reused,
 * getCellEditorValue returns whatever cell was drawn or edited last.
 */
package evdedex.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import evdedex.macro.core.MacroPropertyValue;
import evdedex.model.core.CoordinatePosition;

public class CoordinatePositionEditorComponent extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

	private JPanel panel = new JPanel();
	private JLabel label;
	private MacroPropertyValue macroPropertyValue;

	private static final long serialVersionUID = -8413181447454151214L;

	public CoordinatePositionEditorComponent() {
		panel.setLayout(new BorderLayout());
		label = new JLabel();
		panel.add(label, BorderLayout.CENTER);
		label.setHorizontalAlignment(JLabel.LEFT);
	}

	public void showCoordinatePosition(CoordinatePosition coordinatePosition) {

	}
	
	public void selectMacroPropertyValue(MacroPropertyValue macroPropertyValue) {
	}

	@Override
	public Object getCellEditorValue() {
		return macroPropertyValue;
	}
	
	/**
	 * Expects a MacroPropertyValue or null; a null argument and a value whose getValue() is null
	 * both show "<Not set>".
	 */
	private void updateLabel(Object value) {
		if (value != null) {
			macroPropertyValue = (MacroPropertyValue)value;
			if (macroPropertyValue.getValue() != null) {
				label.setText(macroPropertyValue.getValue().toString());
			} else {
				label.setText("<Not set>");
			}
		} else {
			label.setText("<Not set>");
		}
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		updateLabel(value);
		return panel;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// getSelectedRow returns the first selected row, so with a multi-row selection only that
		// row is tinted blue and the rest stay white.
		if (table.getSelectedRow() == row) {
			panel.setBackground(new Color(184,207,229));
			label.setBackground(new Color(184,207,229));
		} else {
			panel.setBackground(Color.WHITE);
			label.setBackground(Color.WHITE);
		}
		updateLabel(value);
		return panel;
	}

}
