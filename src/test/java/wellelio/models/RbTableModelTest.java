/*
 * Checks the roadbook table model's trip-to-set handling. Checking a row's set-trip cell unlocks
 * its trip-to-set cell and proposes a value, and entering a value realigns the next row's partial.
 * Unchecking resets the value, and the last row's total can be edited on its own.
 */
package wellelio.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RbTableModelTest {

    @Test
    void tripToSetRealignsTheNextPartialAndIsEditableOnlyWhenSet() {
        RbTableModel m = new RbTableModel();
        // Rows are removed from the end, so the remaining indices stay valid while the default
        // rows are cleared.
        for (int i = m.getRowCount() - 1; i >= 0; i--) m.removeRow(i);
        m.addRow(new RoadbookNote(false, false, 1.00f, 1.00f, 0, "1", false, "1"));
        m.addRow(new RoadbookNote(false, false, 2.00f, 3.00f, 0, "2", false, "2"));
        m.addRow(new RoadbookNote(false, false, 0.51f, 0.50f, 0, "3", false, "3"));
        m.addRow(new RoadbookNote(false, false, 1.00f, 1.50f, 0, "4", false, "4"));
        assertFalse(m.isCellEditable(1, RbTableModel.TBL_TRIP_TO_SET));

        m.setValueAt(true, 1, RbTableModel.TBL_SET_TRIP);
        assertTrue(m.isCellEditable(1, RbTableModel.TBL_TRIP_TO_SET));
        // The proposed -0.01 matches the 0.01 by which row 2's partial, 0.51, stands above its
        // total, 0.50.
        assertEquals(-0.01f, m.GetRow(1).tripToSet, 0.001);
        // The trip set to 0.00 puts the next partial, 0.01 off, back in line
        m.setValueAt("0.00", 1, RbTableModel.TBL_TRIP_TO_SET);
        assertEquals(0.50f, m.GetRow(2).partial, 0.001);
        assertFalse(m.RowHasToBeYellow(1) || m.RowHasToBeOrange(1));
        m.setValueAt(false, 1, RbTableModel.TBL_SET_TRIP);
        assertEquals(0f, m.GetRow(1).tripToSet);

        // The last row's value is stored without touching the row before it
        m.setValueAt("1.49", 3, RbTableModel.TBL_TOTAL);
        assertEquals(1.49f, m.GetRow(3).total, 0.001);
        assertEquals(1.00f, m.GetRow(3).partial, 0.001);
    }
}
