/*
 * Holds a title and a public isChecked flag; setChecked writes that field, and callers read it
 * directly since there is no getter.
 */
package com.dradetro.user.object;

public class RepeatsObject {
    private String title;
    public boolean isChecked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }
}
