package wellelio.gui;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that only takes the text its filter allows, whether typed or set from code.
 * Without a SetFilter call it takes anything.
 */
public class FilteredJTextField extends JTextField {

    /**
     * Filter 0: digits; 1: a decimal number with '.' as separator; 2: letters and digits;
     * 3: lower-case letters.
     */
    private static final String[] PATTERNS = {"[0-9]*", "[0-9]*\\.?[0-9]*", "[A-Za-z0-9]*", "[a-z]*"};

    public void SetFilter(int filter) {
        final String pattern = PATTERNS[filter];
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                String current = fb.getDocument().getText(0, fb.getDocument().getLength());
                String result = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
                // The change is dropped whole when the resulting text would not match
                if (result.matches(pattern)) {
                    fb.replace(offset, length, text, attrs);
                }
            }
        });
    }
}
