package br.com.drarenia;

/**
 * Holds the permission name string for receiving C2DM messages.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive C2DM messages.
     */
    public static final String C2D_MESSAGE="com.exampleapp.permission.C2D_MESSAGE";
  }
}
