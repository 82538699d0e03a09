// Stand-in for the Nokia UI API's DirectGraphics: the calls the game makes, drawn through the
// MIDP Graphics it wraps.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws 0x0RGB pixels (format 444, 4 bits a channel), opaque, cut to the clip; manipulation is
     * not used.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int w = Math.min(x + width, g.getClipX() + g.getClipWidth()) - left;
        int h = Math.min(y + height, g.getClipY() + g.getClipHeight()) - top;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] rgb = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = pixels[offset + (top - y + row) * scanlength + left - x + col];
                rgb[row * w + col] = 0xFF000000 | (p & 0xF00) * 0x1100 | (p & 0xF0) * 0x110 | (p & 0xF) * 0x11;
            }
        }
        g.drawRGB(rgb, 0, w, left, top, w, h, false);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        int color = g.getColor();
        g.setColor(argbColor & 0xFFFFFF);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.setColor(color);
    }

    /** Fills the polygon as a fan of triangles from its first point. */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        for (int i = 1; i < nPoints - 1; i++) {
            fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i], yPoints[yOffset + i],
                    xPoints[xOffset + i + 1], yPoints[yOffset + i + 1], argbColor);
        }
    }
}
