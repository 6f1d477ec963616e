/*
 * Maps a row of symbol_bitmaps: a symbol's image bytes, a full-color flag and a hot point, keyed
 * by symbol_id.
 */
package com.garrobex.databases;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "symbol_bitmaps")
public class SymbolBitmap {

    public byte[] getBitmap() {
        return bitmap;
    }

    public Boolean getFull_color() {
        return full_color;
    }

    public float getHotpoint_x() {
        return hotpoint_x;
    }

    public float getHotpoint_y() {
        return hotpoint_y;
    }

    public Integer getSymbol_id() {
        return symbol_id;
    }

    @Column(name = "symbol_id", isId = true, property = "NOT NULL UNIQUE")
    Integer symbol_id;

    @Column(name = "full_color")
    Boolean full_color;
    @Column(name = "bitmap")
    byte[] bitmap;

    @Column(name="hotpoint_x")
    float hotpoint_x;

    @Column(name="hotpoint_y")
    float hotpoint_y;

    /**
     * symbol_id is not set here. The Integer hot point values are unboxed into floats, so a null
     * one throws.
     */
    public SymbolBitmap(Boolean full_color, byte[] bitmap, Integer hot_x, Integer hot_y) {
        super();
        this.full_color = full_color;
        this.bitmap = bitmap;
        this.hotpoint_x = hot_x;
        this.hotpoint_y = hot_y;
    }

    /**
     * Used by the ORM when loading rows.
     */
    public SymbolBitmap() {

    }
}
