/*
 * Holds one report reason for the report list: content is the text shown, and isSelect marks
 * whether the user has ticked it. The flag can be changed later through setIsSelect.
 */
package com.nornelin.icokit.model.bean;

/**
 * A report reason shown in the report list.
 */
public class Report {
    private int id;
    private String content;
    private boolean isSelect;

    public Report(int id, String content, boolean isSelect) {
        this.id = id;
        this.content = content;
        this.isSelect = isSelect;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
