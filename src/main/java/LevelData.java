/**
 * Background tile maps, 11 tiles a row, read three rows a strip by loadLayerTiles: layerTiles for
 * stage 1 (sheet images[87]), itemTiles for stage 2 (images[103]), effectTiles for stage 3
 * (images[120]). Every tile is tile 0 of its sheet.
 */
public class LevelData {
    static byte[] layerTiles = new byte[1111];
    static byte[] itemTiles = new byte[1188];
    static byte[] effectTiles = new byte[1221];
}
