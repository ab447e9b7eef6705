package it.carsh.Utils;

public class Costanti {
    /** How many of the nearest cars the camera shows around the user. */
    public static final int NearestPointMap = 3;
}
