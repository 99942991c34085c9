/*
 * Stand-in for the sticker library (replacement in stubs/): the corner icons of a sticker. This
 * replacement draws no icons, so the class has no members.
 */
package com.xiaopo.flying.sticker;

public class BitmapStickerIcon {
}
