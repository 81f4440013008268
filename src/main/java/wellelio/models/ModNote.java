package wellelio.models;

public class ModNote extends RoadbookNote implements Comparable<ModNote> {
    public char opCode = '\0';
    public final static char OPCODE_ADD = 'A';
    public final static char OPCODE_MODIFY = 'M';
    public final static char OPCODE_DELETE = 'D';
    public String targetNote =""; // In caso di modifiche, indica la nota che si vuole modificare

    public ModNote(){
    }

    /**
     * Copies the eight shared fields only. Delay and speedCheckFlag keep their defaults, opCode
     * stays '\0' and targetNote stays empty.
     */
    public ModNote(RoadbookNote n){
        this.reset = n.reset;
        this.set = n.set;
        this.partial = n.partial;
        this.total = n.total;
        this.tripToSet = n.tripToSet;
        this.noteName = n.noteName;
        this.hideNote = n.hideNote;
        this.imageName = n.imageName;
    }

    /**
     * compare serve per esser usato da Arrays.sort()
     * @param o ModNote da comparare
     * @return  0 = uguali
     *          1 le ADD vanno dopo le altre
     *          -1 prima le DELETE, poi le altre
     *
     */
    @Override
    public int compareTo(ModNote o) {
        if (this.opCode == o.opCode)
            return 0;
        else{
            // Sort order is DELETE, then MODIFY, then ADD. Arrays.sort on objects is stable, so
            // notes with the same opcode keep their relative order.
            switch (this.opCode){
                case ModNote.OPCODE_ADD:
                    return 1;
                case ModNote.OPCODE_DELETE:
                    return -1;
                case ModNote.OPCODE_MODIFY:
                    if (o.opCode == ModNote.OPCODE_ADD)
                        return -1;
                    else
                        return 1;
            }
        }

        return 0;
    }
}
