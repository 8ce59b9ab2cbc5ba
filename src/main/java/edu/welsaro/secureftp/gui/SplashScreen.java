package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.net.URL;

/**
 * The splash screen that appears before the SFTP GUI is
 * displayed.
 */
public class SplashScreen extends Frame implements Constants
{
  private Label status;
  /**
   * Public constructor builds the splash screen.
   */
  public SplashScreen()
  {
    // build the info panel
    Panel info_panel = new Panel();
    info_panel.setLayout(new BorderLayout());
    // The version text ends with the encryption strength string from Strength.
    Label version = new Label(" Secure FTP v. 1.6.3 " + Strength.getStrength());
    version.setFont(new Font("Dialog", Font.BOLD, 14));
    Label copyright = new Label(" \u00a9 2000-03 Example Software Lab");
    copyright.setFont(new Font("Dialog", Font.PLAIN, 10));
    status = new Label();
    status.setFont(new Font("Dialog", Font.ITALIC, 10));
    status.setAlignment(Label.RIGHT);
    info_panel.add(version, BorderLayout.NORTH);
    info_panel.add(copyright, BorderLayout.WEST);
    info_panel.add(status, BorderLayout.CENTER);
    info_panel.setBackground(Color.white);

    // build a bordered window to hold the splash image
    SplashWindow frame = new SplashWindow(this);
    frame.setBackground(Color.white);


    // build the splash image canvas
    URL logo_url = this.getClass().getResource("images/logo.jpg");
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    // getImage loads asynchronously. getWidth and getHeight return -1 until the size is known.
    Image logo_image = toolkit.getImage(logo_url);
    ImageCanvas image_canvas = new ImageCanvas(logo_image);
    image_canvas.setBackground(Color.white);

    Panel image_panel = new Panel();
    image_panel.setBackground(Color.white);
    image_panel.add(image_canvas);

    // add the image canvas to the frame
    frame.setLayout(new FlowLayout());
    Container container = new Container();
    container.setLayout(new BorderLayout());
    frame.add(container);

    container.add(image_panel, BorderLayout.CENTER);
    container.add(info_panel, BorderLayout.SOUTH);

    // set the frame and image canvas to the size of the image
    Dimension screen_size = toolkit.getScreenSize();
    int image_width = logo_image.getWidth(this);
    int image_height = logo_image.getHeight(this);
    // Example: a 300x200 image gives a 350x265 window and a 348x263 container. That leaves room
    // inside the border the window draws.
    int border = 50;
    int extra_wh = 15;

    frame.setSize(image_width + border, image_height + border  + extra_wh);
    container.setSize(new Dimension(image_width + (border-2), image_height + (border-2) + extra_wh));
    // center the splash screen
    frame.setLocation(( (screen_size.width / 2) - (frame.getSize().width / 2)),
		      ( (screen_size.height / 2) - (frame.getSize().height / 2)));
    // This frame only owns the window. It is the window that is shown, raised and centred on the
    // screen, e.g. a 350x265 window on 1024x768 sits at 337,252.
    frame.show();
    frame.toFront();
    setResizable(false);
  }

  public void setStatus(String input_status) {
    status.setText(input_status);
  }
}
