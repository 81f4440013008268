/*
 * Holds a named layout of five rectangles, one per slot indexed by KM_BOX through EXTRA; the
 * constructor fills every slot with an empty Rectangle, and SetExtraBox switches the extra slot on
 * or off.
 */
package wellelio.models;

import java.awt.Rectangle;
import java.io.Serializable;

public class LayoutPreset implements Serializable {
    public String name;
    public Rectangle[] rect;
    private boolean hasExtra = false;

    public static final int KM_BOX = 0;
    public static final int KM_TEXT_TOTAL = 1;
    public static final int KM_TEXT_PARTIAL = 2;
    public static final int TULIP = 3;
    public static final int EXTRA = 4;

    public static final int N_FIELDS = 5;

    public LayoutPreset(){
        name = "";
        rect = new Rectangle[LayoutPreset.N_FIELDS];
        for (int i=0; i<LayoutPreset.N_FIELDS; i++){
            rect[i] = new Rectangle();
        }
    }

    // Metodi

    public void SetExtraBox(boolean enable, Rectangle r){
        if (enable){
            this.hasExtra = true;
            this.rect[LayoutPreset.EXTRA] = r;
        } else {
            // Disabling clears only the flag; the rectangle already in the EXTRA slot stays
            // stored.
            this.hasExtra = false;
        }


    }
}
