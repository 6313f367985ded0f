package com.nornelin.icokit.model.bean;

/**
 * How the page wants the native toolbar: show "0"/"1", style "white"/"transparent".
 */
public class WebToolbar {
    /**
     * Both are text codes from the page. Compare them as strings, not as numbers or booleans.
     */
    private String show;
    private String style;

    public String getShow() {
        return show;
    }

    public String getStyle() {
        return style;
    }
}
