/*
 * Maps a base map type to the osmdroid tile source the map view loads tiles from. Four XYZ sources
 * are built once as static constants, each with four host URL templates, a zoom range and a tile
 * file extension. getTileSource returns one of them, osmdroid's MAPNIK, or osmdroid's default
 * source. UrlTemplateTileSource turns osmdroid's packed tile index into a request URL by filling
 * the template placeholders, so all four sources share one URL rule.
 */
package com.garrobex.tilesource;

import com.garrobex.constants.BaseMapType;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

public class BaseMapSourceFactory {

    // WGS84 tiles
    private static final ITileSource GOOGLE_ROAD = new UrlTemplateTileSource("GoogleRoad", 0, 20, ".png",
            new String[]{
                    "https://mt0.google.com/vt/lyrs=m&hl=en&x={x}&y={y}&z={z}",
                    "https://mt1.google.com/vt/lyrs=m&hl=en&x={x}&y={y}&z={z}",
                    "https://mt2.google.com/vt/lyrs=m&hl=en&x={x}&y={y}&z={z}",
                    "https://mt3.google.com/vt/lyrs=m&hl=en&x={x}&y={y}&z={z}"});

    /**
     * Aerial imagery is stored with a .jpg extension, while the road sources use .png.
     */
    private static final ITileSource GOOGLE_AERIAL = new UrlTemplateTileSource("GoogleAerial", 0, 20, ".jpg",
            new String[]{
                    "https://mt0.google.com/vt/lyrs=s&x={x}&y={y}&z={z}",
                    "https://mt1.google.com/vt/lyrs=s&x={x}&y={y}&z={z}",
                    "https://mt2.google.com/vt/lyrs=s&x={x}&y={y}&z={z}",
                    "https://mt3.google.com/vt/lyrs=s&x={x}&y={y}&z={z}"});

    // GCJ-02 tiles (the map code shifts its overlays with AndroidUtil.getGCJ02 for these)
    private static final ITileSource GOOGLE_CHINA_ROAD = new UrlTemplateTileSource("GoogleChinaRoad", 0, 20, ".png",
            new String[]{
                    "http://mt0.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&x={x}&y={y}&z={z}",
                    "http://mt1.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&x={x}&y={y}&z={z}",
                    "http://mt2.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&x={x}&y={y}&z={z}",
                    "http://mt3.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&x={x}&y={y}&z={z}"});

    /**
     * Zoom range 1 to 18, narrower than the 0 to 20 declared by the other three sources.
     */
    private static final ITileSource GAODE_ROAD = new UrlTemplateTileSource("GaodeRoad", 1, 18, ".png",
            new String[]{
                    "https://webrd01.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8&x={x}&y={y}&z={z}",
                    "https://webrd02.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8&x={x}&y={y}&z={z}",
                    "https://webrd03.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8&x={x}&y={y}&z={z}",
                    "https://webrd04.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8&x={x}&y={y}&z={z}"});

    // Online tile source of a base map type; the types without online tiles (none, offline, CAD) get osmdroid's default
    public static ITileSource getTileSource(BaseMapType mapType) {
        // A null mapType throws NullPointerException here, because Java switches on an enum
        // through its ordinal.
        switch (mapType) {
            case BM_OSM_ONLINE:
                return TileSourceFactory.MAPNIK;
            case BM_GOOGLE_ROAD_ONLINE:
                return GOOGLE_ROAD;
            case BM_GPPGLE_CHINA_ROAD_ONLINE:
                return GOOGLE_CHINA_ROAD;
            case BM_GOOGLE_AERIAL_ONLINE:
                return GOOGLE_AERIAL;
            case BM_GAODE:
                return GAODE_ROAD;
            default:
                return TileSourceFactory.DEFAULT_TILE_SOURCE;
        }
    }

    // XYZ tile server whose URL carries x, y and zoom as {x}, {y}, {z}
    private static class UrlTemplateTileSource extends XYTileSource {

        UrlTemplateTileSource(String name, int minZoom, int maxZoom, String imageExt, String[] urlTemplates) {
            // Tiles are fixed at 256 pixels square.
            super(name, minZoom, maxZoom, 256, imageExt, urlTemplates);
        }

        @Override
        public String getTileURLString(long pMapTileIndex) {
            // These templates put x, y and zoom in query parameters, which osmdroid's default
            // zoom/x/y path form cannot express. So the URL is built here, and the image extension
            // is never appended. getBaseUrl supplies one of the four host templates. Example: zoom
            // 3, x 5, y 2 gives ...&x=5&y=2&z=3.
            return getBaseUrl()
                    .replace("{x}", String.valueOf(MapTileIndex.getX(pMapTileIndex)))
                    .replace("{y}", String.valueOf(MapTileIndex.getY(pMapTileIndex)))
                    .replace("{z}", String.valueOf(MapTileIndex.getZoom(pMapTileIndex)));
        }
    }
}
