/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: the flips the game
 * asks for are done with MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // MIDP transforms: 2 mirror, 1 mirror + rotate 180 (a vertical flip), 3 rotate 180.
                int transform = 0;
                if (manipulation == FLIP_HORIZONTAL) {
                    transform = 2;
                } else if (manipulation == FLIP_VERTICAL) {
                    transform = 1;
                } else if (manipulation == ROTATE_180 || manipulation == (FLIP_HORIZONTAL | FLIP_VERTICAL)) {
                    transform = 3;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
