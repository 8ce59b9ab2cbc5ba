package edu.welsaro.secureftp.gui;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** A panel laid out with a BoxLayout.
  */
class ContainerWithBoxLayout extends JPanel {

    /** Simple wrapper for BoxLayout
     */
    public ContainerWithBoxLayout(int jaxis) {
        // The layout needs this panel as its target, so it is created here rather than passed in.
        setLayout(new BoxLayout(this, jaxis));
    }

} // end class ContainerWithBoxLayout
