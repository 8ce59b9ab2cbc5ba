/*
 * Hashtable type with no added members.
 */
package edu.welsaro.secureftp.data;

import java.util.Hashtable;

public class HostInfo extends Hashtable {
}
