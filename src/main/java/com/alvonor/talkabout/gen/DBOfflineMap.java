/*
 * Holds one offline map download record: a box given by top-left and bottom-right integer
 * coordinates, a zoom range, a style, download progress, final size, a name, a cache id and a
 * queue id. It is Serializable, so it can be passed whole between components. DBOfflineMapDao
 * copies its fields to and from the DBOFFLINE_MAP table in one fixed 13-column order.
 * DBOfflineMapManager reads and writes it through that DAO. Every field is a boxed type that can
 * be null. The table, however, requires a value for every column except _id.
 */
package com.alvonor.talkabout.gen;

import java.io.Serializable;

public class DBOfflineMap implements Serializable {
    /**
     * Fixed so that instances serialized earlier still deserialize. Changing it makes those
     * streams fail with an InvalidClassException.
     */
    private static final long serialVersionUID = 3117732032656899688L;

    /**
     * 下載離線地圖信息的Id
     */
    private Long _id;
    /**
     * 左上
     */
    private Integer topleftlat;
    /**
     * Together with topleftlat this gives the top-left corner. The DAO unboxes it when binding, so
     * it must be set before an insert or update.
     */
    private Integer topleftlng;
    /**
     * 右下
     */
    private Integer bottomrightlat;
    /**
     * Together with bottomrightlat this gives the bottom-right corner. Like every non-key field, a
     * null here makes the DAO's bindValues throw.
     */
    private Integer bottomrightlng;
    /**
     * Tile图的最小缩放级别和最大缩放级别.
     */
    private Integer minzoom;
    /**
     * Pairs with minzoom to bound the zoom range. Nothing here checks that minzoom is not greater
     * than maxzoom.
     */
    private Integer maxzoom;
    /**
     * 样式
     */
    private Integer style;
    /**
     * 下载进度
     */
    private Integer percentage;
    /**
     * 下载完成后该离线包大小
     */
    private Long downloadedSize;
    /**
     * 离线包名
     */
    private String name;
    /**
     * 离线文件缓冲id
     */
    private Long cacheid;

    /**
     * 离线地图node队列唯一id
     */
    private String UUID;

    /**
     * Used by DBOfflineMapDao.readEntity, which passes the columns in offsets 0..12 in exactly
     * this argument order. Reordering the parameters would silently swap fields. The downloadSize
     * argument is stored into downloadedSize.
     */
    public DBOfflineMap(Long _id, Integer topleftlat, Integer topleftlng, Integer bottomrightlat, Integer bottomrightlng, Integer minzoom, Integer maxzoom, Integer style, Integer percentage, Long downloadSize, String name, Long cacheid, String UUID) {
        this._id = _id;
        this.topleftlat = topleftlat;
        this.topleftlng = topleftlng;
        this.bottomrightlat = bottomrightlat;
        this.bottomrightlng = bottomrightlng;
        this.minzoom = minzoom;
        this.maxzoom = maxzoom;
        this.style = style;
        this.percentage = percentage;
        this.downloadedSize = downloadSize;
        this.name = name;
        this.cacheid = cacheid;
        this.UUID = UUID;
    }

    /**
     * Leaves _id null, so hasKey is false and an insert lets SQLite pick the autoincrement key.
     * The DAO then writes that key back through set_id.
     */
    public DBOfflineMap(Integer topleftlat, Integer topleftlng, Integer bottomrightlat, Integer bottomrightlng, Integer minzoom, Integer maxzoom, Integer style, Integer percentage, Long downloadSize, String name, Long cacheid, String UUID) {
        this.topleftlat = topleftlat;
        this.topleftlng = topleftlng;
        this.bottomrightlat = bottomrightlat;
        this.bottomrightlng = bottomrightlng;
        this.minzoom = minzoom;
        this.maxzoom = maxzoom;
        this.style = style;
        this.percentage = percentage;
        this.downloadedSize = downloadSize;
        this.name = name;
        this.cacheid = cacheid;
        this.UUID = UUID;
    }

    /**
     * Leaves every field null. Such an instance must have all fields except _id set before it is
     * inserted, because bindValues unboxes them.
     */
    public DBOfflineMap() {

    }

    public Long get_id() {
        return _id;
    }

    /**
     * Called by the DAO after an insert with the new row id. Setting it to null makes the entity
     * count as unsaved for hasKey.
     */
    public void set_id(Long _id) {
        this._id = _id;
    }

    public Integer getTopleftlat() {
        return topleftlat;
    }

    public void setTopleftlat(Integer topleftlat) {
        this.topleftlat = topleftlat;
    }

    public Integer getTopleftlng() {
        return topleftlng;
    }

    public void setTopleftlng(Integer topleftlng) {
        this.topleftlng = topleftlng;
    }

    public Integer getBottomrightlat() {
        return bottomrightlat;
    }

    public void setBottomrightlat(Integer bottomrightlat) {
        this.bottomrightlat = bottomrightlat;
    }

    public Integer getBottomrightlng() {
        return bottomrightlng;
    }

    public void setBottomrightlng(Integer bottomrightlng) {
        this.bottomrightlng = bottomrightlng;
    }

    public Integer getMinzoom() {
        return minzoom;
    }

    public void setMinzoom(Integer minzoom) {
        this.minzoom = minzoom;
    }

    public Integer getMaxzoom() {
        return maxzoom;
    }

    public void setMaxzoom(Integer maxzoom) {
        this.maxzoom = maxzoom;
    }

    public Integer getStyle() {
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }

    public Integer getPercentage() {
        return percentage;
    }

    /**
     * queryLastUnDownloadedMap treats any value below 100 as unfinished. For example, 99 is still
     * pending and 100 is complete.
     */
    public void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }

    public Long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * The parameter name differs, but the value is written to downloadedSize, the field that the
     * getter and the DAO use.
     */
    public void setDownloadedSize(Long downloadSize) {
        this.downloadedSize = downloadSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCacheid() {
        return cacheid;
    }

    public void setCacheid(Long cacheid) {
        this.cacheid = cacheid;
    }

    public String getUUID() {
        return UUID;
    }

    /**
     * queryMapByUUID matches on this value and returns the first row found. Nothing here enforces
     * that it is unique.
     */
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
