package com.galratra.driverapp.beta.autoplot;

import com.galratra.driverapp.beta.pdaLocation;
import com.galratra.driverapp.beta.plot;
import com.galratra.driverapp.beta.plotList;

import java.util.List;

public class cdAutoPlot {
	
	 /**
	  * Even-odd ray test. Each point is [lat, lon]. Each edge that straddles the given lon is
	  * checked for where it crosses that lon, and every crossing below the given lat flips the
	  * result, so an odd count means inside. An empty point list never enters the loop and returns
	  * false.
	  */
	 private static boolean pointInPolygon(double lat, double lon, plot _pl) {

         //get a list of points defining the rim of a plot and return whether the passed coordinates is within the listed rim

         List<double[]> points = _pl.getPoints();

         // Starting j at the last point makes the first edge run from the last point back to the
         // first, which closes the rim.
         int j = points.size() - 1;

         boolean isIn = false;

         for(int i=0; i<points.size(); i++) {

             // One end is strictly below lon and the other is at or above it. A vertex lying
             // exactly on lon therefore counts for only one of its two edges. The two lon values
             // also always differ, so the division below never divides by zero.
             if((points.get(i)[1] < lon && points.get(j)[1] >= lon)||(points.get(j)[1] < lon && points.get(i)[1] >= lon)) {

                 // Example: an edge from (0,0) to (10,10) with lon 5 crosses at lat 0 +
                 // (5-0)/(10-0)*(10-0) = 5. A given lat of 7 is above that, so the result flips.
                 if((points.get(i)[0] + ((lon - points.get(i)[1])/(points.get(j)[1]-points.get(i)[1]))*((points.get(j)[0]- points.get(i)[0]))) < lat) {
                     isIn = !isIn;
                 }

             }

             // j trails i, so each pass tests the edge from the previous point to the current one.
             j = i;

         }

         return isIn;

     }
     
     private static boolean pointInPolygon(pdaLocation _p, plot _pl) {
         
         // take a pdaLocation object and return whether it falls within the rim of the passed plot
         
         double lat = _p.getLat();
         double lon = _p.getLon();
         
         return pointInPolygon(lat, lon, _pl);
         
     }
     
     /**
      * Returns null when _plots is null or no plot contains the point.
      */
     private static plot getPlotFromPoint(plotList _plots, Point _point) {
         
    	 // run through the supplied list of plots and return which plot the given point falls within
    	 
         plot p = null;
         
         if (_plots != null) {
        	 
             //first try the built-in polygon object
             for(plot _p: _plots.getPlotAsList()) {
            	
            	 Polygon poly = _p.getPolygon();
            	 if (poly != null) {
            	 	// In this pass the first plot whose polygon contains the point wins.
            	 	if (poly.contains(_point)) {
            		 p = _p;
                     break;
            	 	}
            	 }
             }

             //if not found, try the old method as a backup
             if (p==null) {
            	 
            	 //if there exist more than one plot containing the point, return the last one in the list
            	 
	             for(plot _p: _plots.getPlotAsList()) {
	                 // The point holds lat in x and lon in y, matching the [lat, lon] order of the
	                 // rim points. Later matches overwrite earlier ones.
	                 if(pointInPolygon(_point.x, _point.y, _p)) {
	                     p = _p;
	                 }
	             }
             }
         }
         
         return p;
     
     }
	
	/**
	 * A rank found at the point always takes priority over a regular plot. errorPlot is returned
	 * when nothing matches.
	 */
	public static plot getAutoPlot(plotList _plots, plotList _ranks, pdaLocation _location, plot _currentPlot) {
		
		//return the most appropriate plot for the current coordinates
			
		Point currentPoint = new Point((float)_location.getLat(), (float)_location.getLon());
        plot plotFound = plot.errorPlot();
        boolean doautoplot = true;
        
        //check the present plot (if present), to see whether it should be replaced
        if (_currentPlot == null) {
        	doautoplot = true; 
        } else {
        	// check to see if it has a polygon first
        	if (_currentPlot.getPolygon() == null) {
        		doautoplot = true;
        	} else {
        		// A current plot with no polygon is never kept; it always goes through the full
        		// search.
        		if(_currentPlot.getPolygon().contains(currentPoint)) {
            		//the centre of our current position still falls within the bounds of the current plot, so leave it be
            		plotFound = _currentPlot;
            		doautoplot = false;
            		
            		//if we're on a rank plot then update the plot value to reflect it
            		plot rankPlot = getPlotFromPoint(_ranks, currentPoint);

                    // Ranks are searched even when the current plot is kept.
                    if (rankPlot!=null) {
                    	plotFound = rankPlot;
                    }
            	}
        	}
        } 
        
        // if the present plot is empty or doesn't fall within the plot's bounds, run the auto plot algorithm to find a better fit
        if (doautoplot) {
        	
        	//first let's see if we're on a plot area
        	
        	plot normalPlot = getPlotFromPoint(_plots, currentPoint);
        	
        	// Ranks are only checked once a regular plot has matched. A point on a rank outside
        	// every plot gives errorPlot.
        	if (normalPlot != null) {
        		//we've found a regular plot, see if we're on a rank too
        		plot rankPlot = getPlotFromPoint(_ranks, currentPoint);
        		if (rankPlot == null) {
        			//just give us the plot
        			plotFound = normalPlot;
        		} else {
        			// we're on a rank
        			plotFound = rankPlot;
        		}
        	}
        }
        
        return plotFound;
		
	}
	

}
