/*
 * Records one photo's upload state in mutable fields: two local paths, a server path, a delete
 * flag, a position and a numeric status. The class itself never validates these fields or links
 * them to each other.
 */
package com.nornelin.icokit.model.bean;

public class UploadPhoto {

    private String oldLocalPath;
    private String newLocalPath;
    private String serverPath;
    /**
     * Read through isDelete() but written through setIsDelete(), so the two accessors do not share
     * one bean property name.
     */
    private boolean isDelete;
    private int index;
    /**
     * Like index, this starts at 0 until set, and callers choose which values it takes.
     */
    private int status;

    public String getOldLocalPath() {
        return oldLocalPath;
    }

    public void setOldLocalPath(String oldLocalPath) {
        this.oldLocalPath = oldLocalPath;
    }

    public String getNewLocalPath() {
        return newLocalPath;
    }

    public void setNewLocalPath(String newLocalPath) {
        this.newLocalPath = newLocalPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
