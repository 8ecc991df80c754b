/*
 * LitePal model row holding an id, a sign, a sort value and two time values.
 */
package cn.obsavan.apps.sql;

import org.litepal.crud.LitePalSupport;

public class CacheSql extends LitePalSupport {
    public int id;
    public String sign;
    public String sort;
    public int stime;
    public long time;
}
