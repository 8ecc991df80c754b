/*
 * Stand-in for LitePal's model base class: save inserts a new row or updates the saved one,
 * delete removes it.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

public class LitePalSupport {

    private transient long baseObjId;

    public void assignBaseObjId(int id) {
        baseObjId = id;
    }

    private boolean isSaved() {
        return baseObjId > 0;
    }

    public boolean save() {
        try {
            org.litepal.Table table = org.litepal.Table.of(getClass());
            ContentValues values = table.values(this);
            if (isSaved()) {
                LitePal.update(getClass(), values, baseObjId);
            } else {
                long id = LitePal.getDatabase().insert(table.name, null, values);
                if (id < 0) return false;
                table.setId(this, id);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public int delete() {
        if (!isSaved()) return 0;
        int n = LitePal.delete(getClass(), baseObjId);
        baseObjId = 0;
        return n;
    }
}
