/*
 * Holds the data-binding property IDs; only _all exists, with ID 0.
 */
package at.valvanix.amliebstenimmer;

public class BR {
  public static final int _all = 0;
}
