/*
 * Data holder for one region row: term_id and name are fixed at construction, and checked is the
 * one field that can change, through setChecked. The picker tests read checked back from the
 * shared list even after a row has scrolled off screen.
 */
package br.com.drarenia;

/**
 * One region of the picker: its id, its name and whether the user checked it.
 */
public class RegionList {

    private int term_id;
    private String name;
    private boolean checked;

    public RegionList(int term_id, String name, boolean checked) {
        this.term_id = term_id;
        this.name = name;
        this.checked = checked;
    }

    public int getTerm_id() {
        return term_id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
