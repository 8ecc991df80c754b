/*
 * Serializable group of OItem entries under a title.
 */
package cn.obsavan.apps.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OItems implements Serializable {

    public String title;

    /**
     * Starts empty; the two-argument constructor stores the caller's list itself, so later changes
     * to it show here too.
     */
    public List<OItem> items = new ArrayList<>();

    public OItems(String str) {
        this.title = str;
    }

    public OItems() {
    }

    public OItems(String str, List<OItem> list) {
        this.title = str;
        this.items = list;
    }
}
