/*
 * Builds a Metal look-and-feel theme named "User Defined" whose three primary colors are the ones
 * passed to the constructor. The Metal theme code reads them through the overridden getPrimary
 * methods.
 */
package edu.welsaro.secureftp.gui;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Class used for creating new themes independently of
 * the native theme bound to the user's current platform.
 */
public class Theme extends DefaultMetalTheme
{
  private Color color1,
	color2,
	color3;


  private String themeName;

  private ColorUIResource primary1;
  private ColorUIResource primary2;
  private ColorUIResource primary3;

  public Theme(Color color1, Color color2, Color color3)
  {
      this.color1 = color1;
      this.color2 = color2;
      this.color3 = color3;

      // Wrapping the colors as ColorUIResource marks them as look-and-feel defaults, which Swing
      // replaces when the look and feel changes.
      primary1 = new ColorUIResource(this.color1);
      primary2 = new ColorUIResource(this.color2);
      primary3 = new ColorUIResource(this.color3);

      themeName = "User Defined";
  }


  public String getName()
  {
      return themeName;
  }


  protected ColorUIResource getPrimary1()
  {
      return primary1;
  }


  protected ColorUIResource getPrimary2()
  {
      return primary2;
  }


  protected ColorUIResource getPrimary3()
  {
      return primary3;
  }

}
