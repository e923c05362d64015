/*
 * Names the app's own C2D_MESSAGE permission used for push messaging.
 */
package com.garrobex.mobile.starlike;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.garrobex.mobile.starlike.permission.C2D_MESSAGE";
  }
}
