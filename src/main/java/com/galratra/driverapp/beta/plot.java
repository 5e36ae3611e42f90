/*
 * Describes a named zone as a list of two-value coordinate pairs, with a rank flag and an optional
 * spoken name. Points are added one by one, loopPlot repeats the first point at the end, and
 * getPolygon builds a Polygon from them. plotList sets the index when the zone is added, and
 * errorPlot makes the NAT placeholder that plotList lookups return on a miss.
 */
package com.galratra.driverapp.beta;

import com.galratra.driverapp.beta.autoplot.Point;
import com.galratra.driverapp.beta.autoplot.Polygon;

import java.util.ArrayList;
import java.util.List;

public class plot {
	public static String ERROR_PLOT = "NAT";
	
	private String pSName;		// Short name
	private String pLName;		// Full name
	private List<double[]> pPoints;
	private int idx;
	private boolean rank;
	private String sayAs;
	
	/**
	 * Needs at least two points; the first point's array is appended again by reference, so three
	 * points become four.
	 */
	public void loopPlot(){
		//Add the starting point as the end point (complete loop)
		if (pPoints.size()>1) pPoints.add(pPoints.get(0));
	}
	
	public plot(String shortname,String longname, Boolean isRank, String speakAs)
	{
		pSName = shortname;
		pLName = longname;
		pPoints = new ArrayList<double[]>();
		idx = -1;
		rank = isRank;
		sayAs = speakAs;
	}
		
	/**
	 * Two zones are equal when both are plot objects with the same short name and rank flag; long
	 * name and points are ignored.
	 */
	public boolean equals(Object _p){		
		if (_p.getClass().equals(plot.class)) {
		
		plot otherPlot = (plot)_p;			
		if (otherPlot.getShortName().equals(this.getShortName())) {
			return otherPlot.isRank().equals(this.isRank());
		}
		}
		return false;	
	}
	
	public String getShortName()
	{
		return(pSName);
	}
	
	public String getLongName()
	{
		if (pLName.isEmpty()) return (pSName);
		else return (pLName);
	}
	
	public void addPoint(double[] point)
	{
		pPoints.add(point);
	}
	
	public List<double[]> getPoints()
	{
		return(pPoints);
	}

	
	public Polygon getPolygon()
	{
		Polygon.Builder b = new Polygon.Builder();
		// Needs three or more points, otherwise returns null; the first point is added again as
		// the closing vertex.
		if (pPoints.size()>2) {			
			for (double[] p : pPoints){
				b.addVertex(new Point((float)p[0],(float)p[1]));
			}
			//Add the starting point
			b.addVertex(new Point((float)pPoints.get(0)[0],(float)pPoints.get(0)[1]));
			return (b.build());
		}
		else {
			return (null);
		}		
	}
	
	public int index()
	{
		return idx;
	}
	
	public void setIndex(int index)
	{
		idx = index;
	}
	
	public Boolean isRank()
	{
		return (rank);
	}
	
	public String getSpeachName(){
		if (sayAs.equals("")){
			return (this.getLongName());
		}
		else return (sayAs);
	}
	
	public String toString(){
		return ((isRank() ? "(RANK)" : "(NOT RANK)") + pSName + " - " + String.valueOf(pPoints.size()) + " points in polygon");
	}
	
	/**
	 * The copy shares the point arrays, has no spoken name and starts with index -1.
	 */
	public plot asRank(){
		plot newPlot = new plot(this.pSName,this.pLName,true,"");
		for(double[] p : this.getPoints()){
			newPlot.addPoint(p);
		}
		return(newPlot);
	}
	
	public static plot errorPlot()
	{
		return(new plot(ERROR_PLOT,ERROR_PLOT,false,""));
	}
}
