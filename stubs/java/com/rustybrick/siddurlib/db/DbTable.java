// Stand-in for the com.rustybrick siddur library's DbTable, not served here.
package com.rustybrick.siddurlib.db;

public enum DbTable {
    rb_location;

    public String getTableName() {
        return name();
    }
}
