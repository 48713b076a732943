/*
 * A mutable pair of a field name and the server table it belongs to; both are null until set.
 */
package org.pridefen.capi.model;

/** One field of the upload structure and the server table that holds it. */
public class SQLSynchStructure {
    private String mFieldName;
    private String mTableName;

    public String getmFieldName() {
        return mFieldName;
    }

    public void setmFieldName(String mFieldName) {
        this.mFieldName = mFieldName;
    }

    public String getmTableName() {
        return mTableName;
    }

    public void setmTableName(String mTableName) {
        this.mTableName = mTableName;
    }
}
