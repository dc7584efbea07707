/*
 * Builds a Swing panel for one warehouse part, with a large text line, minimum/target/maximum
 * spinners, a "search towards target" checkbox, Empty and Full buttons, and a level combo box.
 * Every user change becomes a ClickObject, which is passed to the abstract clickOn(ClickObject)
 * that subclasses implement. setContent writes model values into the widgets while the updating
 * flag is raised, so the listeners those writes trigger return early and nothing is reported back.
 * clear reuses setContent with a default object whose controls are hidden.
 */
package evdedex.client.gui;

import arcommon.ui.component.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evdedex.model.core.Constants;
import evdedex.model.ui.ClickObject;
import evdedex.model.ui.ShowInUIWarehousePartObject;

public abstract class WarehousePartJComponent extends JPanel {
	private JPanel center;
	private JLabel content;
	private JSpinner minimumJSpinner;
	private JSpinner targetJSpinner;
	private JSpinner maximumJSpinner;
	private JCheckBox searchTowardsTarget;
	private JButton fullJButton;
	private JButton emptyJButton;
	private MyJComboBox levelMyJComboBox;

	/**
	 * True only while setContent runs. Every listener checks it, so values written from the model
	 * are not reported as user clicks.
	 */
	private boolean updating;

	private static final long serialVersionUID = -2452734038923356733L;

	/**
	 * Erstellt die WarehousePartJComponent Komponente
	 * @param width Breite der Komponente
	 */
	public WarehousePartJComponent(int width) {
		// The component is 100 pixels high, and the width comes from the caller. The text label
		// and the spinner row are each given 25 pixels of that height.
		this.setPreferredSize(new Dimension(width, 100));

		this.content = new JLabel();
		this.add(content);
		this.content.setPreferredSize(new Dimension(width, 25));
		this.content.setHorizontalAlignment(SwingConstants.CENTER);
		this.content.setFont(this.content.getFont().deriveFont(20.0f));


		this.center = new JPanel();
		this.add(this.center);
		this.center.setPreferredSize(new Dimension(width, 25));


		this.center.add(new JLabel("Min.: "));
		// A default JSpinner uses a SpinnerNumberModel holding Integer values and no maximum. The
		// maximum is set later in setContent, and the casts to SpinnerNumberModel and Integer
		// elsewhere rely on this model.
		this.minimumJSpinner = new JSpinner();
		this.center.add(this.minimumJSpinner);
		// Digit grouping is switched off next, so a value such as 1000 shows without a thousands
		// separator in the narrow field.
		this.minimumJSpinner.setPreferredSize(new Dimension(55, 20));
		((JSpinner.NumberEditor)this.minimumJSpinner.getEditor()).getFormat().setGroupingUsed(false);

		// This fires on every value change, including changes made by setContent. clickOn(type,
		// spinner) filters those out through updating.
		this.minimumJSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				WarehousePartJComponent.this.clickOn(ClickObject.WarehouseClickType.SET_MINIMUM, minimumJSpinner);
			}
		});



		this.center.add(new JLabel("Target: "));
		this.targetJSpinner = new JSpinner();
		this.center.add(this.targetJSpinner);
		this.targetJSpinner.setPreferredSize(new Dimension(55, 20));
		((JSpinner.NumberEditor)this.targetJSpinner.getEditor()).getFormat().setGroupingUsed(false);

		this.targetJSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				WarehousePartJComponent.this.clickOn(ClickObject.WarehouseClickType.SET_TARGET, targetJSpinner);
			}
		});



		this.center.add(new JLabel("Max.: "));
		this.maximumJSpinner = new JSpinner();
		this.center.add(this.maximumJSpinner);
		this.maximumJSpinner.setPreferredSize(new Dimension(55, 20));
		((JSpinner.NumberEditor)this.maximumJSpinner.getEditor()).getFormat().setGroupingUsed(false);

		this.maximumJSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				WarehousePartJComponent.this.clickOn(ClickObject.WarehouseClickType.SET_MAXIMUM, maximumJSpinner);
			}
		});

		JPanel panel = new JPanel();
		this.add(panel);

		this.emptyJButton = new JButton("Empty");
		panel.add(emptyJButton);
		this.emptyJButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Wenn man "Empty" drückt, dann soll er gezielt oder vom Ziel zum Minimum leer werden
				WarehousePartJComponent.this.searchTowardsTarget.setSelected(true);
				// Changing the checkbox fires its ItemListener (SET_SEARCH_TARGET), and changing
				// this value fires the target spinner's listener (SET_TARGET 0). One press can
				// therefore send up to two ClickObjects, and none for a part that is already in
				// that state.
				targetJSpinner.setValue(0);
			}
		});

		this.searchTowardsTarget = new JCheckBox("Search towards target");
		panel.add(this.searchTowardsTarget);
		this.searchTowardsTarget.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (updating) return;
				ClickObject clickObject = new ClickObject();
				clickObject.warehousePartType = ClickObject.WarehouseClickType.SET_SEARCH_TARGET;
				// getSelectedObjects returns null when the box is unchecked, so this flag is true
				// exactly when it is checked.
				clickObject.warehousePartNewSearchTarget = WarehousePartJComponent.this.searchTowardsTarget.getSelectedObjects() != null;
				clickOn(clickObject);
			}
		});

		this.fullJButton = new JButton("Full");
		panel.add(fullJButton);
		this.fullJButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Wenn man "Full" drückt, dann soll er gezielt oder vom Ziel zum Maximum voll werden
				WarehousePartJComponent.this.searchTowardsTarget.setSelected(true);
				SpinnerNumberModel model = (SpinnerNumberModel)targetJSpinner.getModel();
				// The model's maximum is the maximumAllowedValue last passed to setContent. For
				// example, if that value is 500, Full sets the target to 500 and sends SET_TARGET
				// with 500.
				targetJSpinner.setValue(model.getMaximum());
			}
		});

		this.levelMyJComboBox = new MyJComboBox();
		panel.add(this.levelMyJComboBox);
		// The items are "1" up to MAXIMUM_WAREHOUSE_PART_LEVEL, so index i stands for level i+1.
		for (int i=0;i<Constants.MAXIMUM_WAREHOUSE_PART_LEVEL;i++) this.levelMyJComboBox.addItem(""+(i+1));
		this.levelMyJComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one. Skipping DESELECTED sends only one SET_LEVEL per change.
				if (e.getStateChange() == ItemEvent.DESELECTED) return;
				if (updating) return;
				ClickObject clickObject = new ClickObject();
				clickObject.warehousePartType = ClickObject.WarehouseClickType.SET_LEVEL;
				// Selecting the third item (index 2) sends level 3.
				clickObject.warehousePartNewValue = 1+WarehousePartJComponent.this.levelMyJComboBox.getSelectedIndex();
				clickOn(clickObject);
			}
		});

	}

	/**
	 * Wenn der Benutzer auf ein Element der WarehousePartJComponent Komponente geklickt hat
	 * @param warehousePartType Art des WarehousePartJComponent Objektes
	 * @param jSpinner Spinner, der geändert wurde
	 */
	private void clickOn(ClickObject.WarehouseClickType warehousePartType, JSpinner jSpinner) {
		if (updating) return;
		ClickObject clickObject = new ClickObject();
		clickObject.warehousePartType = warehousePartType;
		// The value is read after the change, so it is the new one. The cast relies on the
		// spinner's number model holding Integer values.
		clickObject.warehousePartNewValue = (Integer) jSpinner.getValue();
		this.clickOn(clickObject);
	}

	/**
	 * Um wird angezeigt, dass auf das aktuelle WarehousePartJComponent Objekt geklickt wurde
	 */
	public abstract void clickOn(ClickObject clickObject);

	/**
	 * Löscht alle erfassten Daten
	 */
	public void clear() {
		ShowInUIWarehousePartObject showInUIWarehousePartObject = new ShowInUIWarehousePartObject();
		// With the controls hidden, only the text line from the default object stays visible.
		showInUIWarehousePartObject.showMinimumMaximumTarget = false;
		this.setContent(showInUIWarehousePartObject);
	}

	/** Setzt den Inhalt der Komponente
	 * @param contentObject Objekt indem alle relevanten Daten enthalten sind
	 */
	public void setContent(ShowInUIWarehousePartObject contentObject) {
		// The flag must be raised before any setter below, because each setter fires its widget's
		// listener.
		this.updating = true;

		this.content.setText(contentObject.content);
		this.center.setVisible(contentObject.showMinimumMaximumTarget);
		// Each spinner's maximum follows maximumAllowedValue, which is also the value the Full
		// button uses.
		this.minimumJSpinner.setValue(contentObject.contentMinimum);
		((SpinnerNumberModel)this.minimumJSpinner.getModel()).setMaximum(contentObject.maximumAllowedValue);
		this.targetJSpinner.setValue(contentObject.contentTarget);
		((SpinnerNumberModel)this.targetJSpinner.getModel()).setMaximum(contentObject.maximumAllowedValue);
		this.maximumJSpinner.setValue(contentObject.contentMaximum);
		((SpinnerNumberModel)this.maximumJSpinner.getModel()).setMaximum(contentObject.maximumAllowedValue);
		this.fullJButton.setVisible(contentObject.showMinimumMaximumTarget);
		this.searchTowardsTarget.setSelected(contentObject.searchTowardsContentTarget);
		this.searchTowardsTarget.setVisible(contentObject.showMinimumMaximumTarget);
		// The model level starts at 1 and the combo index starts at 0, so level 1 selects index 0.
		this.levelMyJComboBox.setSelectedIndex(contentObject.level-1);
		this.levelMyJComboBox.setVisible(contentObject.showMinimumMaximumTarget);
		this.emptyJButton.setVisible(contentObject.showMinimumMaximumTarget);

		// Lowering the flag again means later user edits are reported as clicks.
		this.updating = false;

	}

	/** Diese Funktion setzt die Komponente auf aktiv/inaktiv
	 * @param enabled ob die Komponente aktiv sein soll
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Disabling a JPanel does not disable its children in Swing, so each control is switched
		// individually.
		super.setEnabled(enabled);
		this.minimumJSpinner.setEnabled(enabled);
		this.targetJSpinner.setEnabled(enabled);
		this.maximumJSpinner.setEnabled(enabled);
		this.searchTowardsTarget.setEnabled(enabled);
		this.emptyJButton.setEnabled(enabled);
		this.fullJButton.setEnabled(enabled);
		this.levelMyJComboBox.setEnabled(enabled);
		// Text cleared here comes back only on the next setContent, not when the component is
		// enabled again.
		if (!enabled) this.content.setText("");
	}
}
