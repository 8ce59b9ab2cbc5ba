package edu.welsaro.secureftp.data;

import java.util.Hashtable;

/**
 * Maps each file name of a listing to its type code ("d", "l", "f", "%" for the parent entry).
 */
public class DirStruct extends Hashtable {
}
