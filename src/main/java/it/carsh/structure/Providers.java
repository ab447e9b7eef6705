/*
 * Holds one fixed identifier string per car-sharing provider, as public static fields with no
 * instance state.
 */
package it.carsh.structure;

public class Providers {
    public static String EqSharing="57cc7d08-ceee-11e3-a891-525400fd9dd2";
    public static String Enjoy="0ae98b0d-b9a5-11e3-b3c8-16142271ceb7";
    public static String ItaliaEnergetica="58cc7d08-ceee-11e3-a891-525400fd9dd2";
    public static String GuidaMi="56cc7d08-ceee-11e3-a891-525400fd9dd2";
    public static String Car2Go="81b9d235-c14d-11e3-a3b6-525400fd9dd2";
}
