/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: only the member
 * the game calls. DirectUtils wraps a MIDP Graphics in it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_180 = 180;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
