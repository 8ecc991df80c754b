/*
 * LitePal model of one search entry: engine id, searched value and a long time.
 */
package cn.obsavan.apps.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 搜索历史
 */
public class SearchHistorySql extends LitePalSupport {
    /**
     * Private and exposed only through getId, so code outside this class can read it but not set
     * it.
     */
    private int id;
    public long searchEngineId;
    public String value;
    public long time;

    public int getId() {
        return id;
    }
}
