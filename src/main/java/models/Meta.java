/*
 * Holds paging values page, limit and total, all kept as strings.
 */
package models;

public class Meta {
    public String page;
    public String limit;
    public String total;
}
