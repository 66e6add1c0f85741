/*
 * Returns the given string unchanged and holds no state.
 */
package com.melvitra.customerportal;

public class ClassToTest {

  public String getString(String input) {
    return input;
  }
}
