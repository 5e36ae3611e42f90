/*
 * Holds one shared string constant, a package-style prefix that ends in a dot.
 */
package com.galratra.driverapp.beta;

public class MorphStrings
{
    public static final String BROADCAST_HEADER = "com.galratra.driverapp.release.";

}
