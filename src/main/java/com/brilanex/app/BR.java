/*
 * Holds integer ids for bindable fields, with _all as 0 and vm as 1.
 */
package com.brilanex.app;

public class BR {
  public static final int _all = 0;

  public static final int vm = 1;
}
