/*
 * Supplies the fixed encryption-strength text that the splash screen appends to its version label.
 */
package edu.welsaro.secureftp.gui;

public class Strength {

  public static String getStrength() {
	return "128-bit Encryption";
  }

}
