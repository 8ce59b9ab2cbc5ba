package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.debug;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  LString represents a string which is loaded directly from
 *  a localized source.
 */
public class LString
{
  
  //  The name of the resource bundle in which we will store
  //  all the localized data.
  //
  private static final String resource =
    "edu.welsaro.secureftp.resources.index";

  //  This is the actual resource bundle from which we load
  //  the data.
  //
  private static ResourceBundle rb =
    ResourceBundle.getBundle (resource);

  //  The localized value, kept locally.
  //
  private String data;


  public LString (String key, String defaultValue)
  {
    this (key, defaultValue, rb);
  }


  /**
   *  Most callers should use the two-argument constructor.
   *  The given default is used when the key is not found.
   */
  public LString (String key, String defaultValue, ResourceBundle source)
  {
    super();
    data = defaultValue;
    // A null source falls back to rb.
    if (source == null) source = rb;
    try
    {
      // data keeps the default until this lookup succeeds, so a missing key leaves the caller's
      // default in place.
      data = source.getString (key);
    }
    catch (MissingResourceException mre)
    {
      debug.println (
        "WARNING: localized string not found in " +
        resource +
        ": using " +
        defaultValue
      );
    }
  }


  /**
   * An empty string gives a space instead of throwing.
   */
  public char getFirstChar()
  {
    return (data.length() == 0) ? ' ' : data.charAt (0);
  }


  public String getString()
  {
    return data;
  }


  /**
   * Replaces the first "[^n]" placeholder with value. For key 2 the target is "[^2]", which is 4
   * characters. A string without the placeholder is left as it is.
   */
  public void replace (int key, String value)
  {
    String keystring = "[^" + key + "]";
    int first = data.indexOf (keystring);
    if (first < 0) return;
    int last = first + keystring.length();
    StringBuffer buff = new StringBuffer (data);
    buff.replace (first, last, value);
    data = buff.toString();
  }
}
