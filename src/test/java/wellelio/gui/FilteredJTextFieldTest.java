/*
 * Checks what FilteredJTextField lets through under each filter number, by appending text chunks
 * one at a time and reading back the field's text; -1 leaves the filter unset.
 */
package wellelio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FilteredJTextFieldTest {

    static String Typed(int filter, String... inputs) {
        FilteredJTextField field = new FilteredJTextField();
        if (filter >= 0) field.SetFilter(filter);
        for (String s : inputs) {
            // The caret goes to the end before each chunk, so replaceSelection appends it the way
            // typing at the end would.
            field.setCaretPosition(field.getText().length());
            field.replaceSelection(s);
        }
        return field.getText();
    }

    @Test
    void eachFilterKeepsOnlyWhatItsReadersCanParse() {
        assertEquals("125", Typed(0, "12", "a", "-", "5"));
        // Under filter 1 the comma and the second dot are refused, so these chunks make 12.50.
        assertEquals("12.50", Typed(1, "12", ",", ".", "5", ".", "0"));
        assertEquals("Pw9x", Typed(2, "Pw", "!", " ", "9x"));
        assertEquals("bz", Typed(3, "b", "B", "1", "z"));
        assertEquals("any 1.2,x!", Typed(-1, "any 1.2,x!"));

        FilteredJTextField km = new FilteredJTextField();
        km.SetFilter(1);
        km.setText("3.25");
        assertEquals("3.25", km.getText());
        // Text that does not fit is refused whole
        km.setText("3,25");
        assertEquals("3.25", km.getText());
    }
}
