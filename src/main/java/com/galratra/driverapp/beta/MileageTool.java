/*
 * Estimates distance in miles on a flat grid, using 69.1 miles per degree of latitude and 53 per
 * degree of longitude.
 */
package com.galratra.driverapp.beta;

public class MileageTool
{
    /**
     * For example, 1° north and 1° east gives sqrt(69.1² + 53²) ≈ 87.1.
     */
    protected Double getCrudeMileage(Double _fromLat, Double _fromLon, Double _toLat, Double _toLon)
    {
        Double x, y;

        x = (_toLat - _fromLat) * 69.1;
        y = (_toLon - _fromLon) * 53.0;

        x = x*x;
        y = y*y;

        return Math.sqrt(x + y);
    }
}
