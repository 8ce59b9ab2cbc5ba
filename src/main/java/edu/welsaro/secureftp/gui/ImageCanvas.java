package edu.welsaro.secureftp.gui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * A canvas that paints one image, sized to it. The image is waited for, so its size is known as
 * soon as the canvas exists.
 */
public class ImageCanvas extends Canvas
{
  private Image image;

  public ImageCanvas (Image image)
  {
    super();
    this.image = image;
    MediaTracker tracker = new MediaTracker (this);
    tracker.addImage (image, 0);
    try
    {
      // An interrupt ends the wait early. The width and height may then still be -1, so the canvas
      // can be sized 0 or less.
      tracker.waitForAll();
    }
    catch (InterruptedException e)
    {
    }
    setSize (getPreferredSize());
  }


  public Dimension getPreferredSize()
  {
    return new Dimension (image.getWidth (this), image.getHeight (this));
  }


  public void paint (Graphics g)
  {
    g.drawImage (image, 0, 0, this);
  }
}
