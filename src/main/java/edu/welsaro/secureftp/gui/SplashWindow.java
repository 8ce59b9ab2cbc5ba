package edu.welsaro.secureftp.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;

/**
 * A bordered window to display the splash image.
 */
class SplashWindow extends Window
{
    public SplashWindow(Frame parent)
    {
      super(parent);
    }


    public void paint(Graphics g)
    {
        Dimension size = getSize();
        // The minus one keeps the right and bottom edges inside the window, because drawRect
        // covers width+1 by height+1 pixels.
        g.drawRect(0, 0, size.width-1, size.height-1);
    }
}
