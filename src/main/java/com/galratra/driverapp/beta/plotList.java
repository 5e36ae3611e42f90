/*
 * Keeps an ordered collection of zones with a data version and gives each zone a sequential index
 * when it is added. fromString splits the input into records, makes a plot for each, adds it to a
 * full list, then filters into the list it returns according to the type code. Lookups scan the
 * list and fall back to the error plot.
 */
package com.galratra.driverapp.beta;

import android.content.Context;

import com.galratra.driverapp.beta.activities.ErrorActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class plotList {
	
	public List<plot> plots;
	private double vNo;
	private int ubound;
	
	public plotList(){
		plots = new ArrayList<plot>();
		ubound=0;
	}
	
	public List<plot> getPlotAsList()
	{
		return(plots);
	}
	
	public double getVersionNumber()
	{
		return (vNo);
	}
	
	public void setVersionNumber(double _version)
	{
		vNo=_version;
	}
	
	/**
	 * Rejects a zone whose short name is already present; accepted zones get the next index (0, 1,
	 * 2, ...), which replaces any index set by another list.
	 */
	public Boolean addPlot(plot _plot)
	{
		Boolean success=true;
		
		for (plot p : plots){
			if(p.getShortName().equals(_plot.getShortName())){
				success=false;
				break;
			}
		}
		
		if (success){
			_plot.setIndex(ubound);
			ubound++;
			plots.add(_plot);
		}
		return(success);
	}
	
	public plot getPlotByIndex(int index)
	{
		plot pl = plot.errorPlot();
		// There is no early exit, so the last matching zone wins; with no match the NAT error plot
		// is returned.
		for (plot p : plots){
			if (p.index() == index) pl = p;
		}
		return(pl);
	}
	
	public plot getPlotByLongName(String longName)
	{
		plot pl = plot.errorPlot();
		for (plot p : plots){
			if (p.getLongName().equals(longName)) pl = p;
		}
		return(pl);
	}
	
	public plot getPlotByShortName(String shortName)
	{
		plot pl = plot.errorPlot();
		for (plot p : plots){
			if (p.getShortName().equals(shortName)) pl = p;
		}
		return(pl);

	}
	
	public static plotList fromString(Context _c, String _zones, int _type)
	{
		Boolean namesOnly=false;
		
		Queue<String> zonesData = HandyTools.Conversions.Arrays.toQueue(_zones.split("\\^"));
		plotList pl = new plotList();
		plotList pl_sorted = new plotList();
		
		//Get version information (and validate that it exists!)
		String vn = zonesData.remove();			
		if (vn.equals("null")){
			return(new plotList()); //Return a blank list
		}
		pl.setVersionNumber(Double.valueOf(vn));
		
		//Get plot data.
		while(zonesData.size() > 0){
			String zone = zonesData.remove();
			String[] z = zone.split("@");
			if (z.length >=3)
			{
				Boolean isRank = false;
				String speakAs = "";
				
				if (z.length >= 4 && z[3].equals("1")) isRank = true;	
				if (z.length >=5) speakAs = z[4];
				plot p = new plot(z[2],z[0],isRank, speakAs);	


				//If we're not just interested in names, get the coordinates!
				if (!namesOnly)
				{
					//Get points
					String points[] = z[1].split(";");
					for (String pnt : points)
					{
						//Get latitude and longitude
						String[] pointData = pnt.split("#");
						// Point strings without exactly one '#' are skipped.
						if (pointData.length==2)
						{
							double[] point = {Double.valueOf(pointData[0]),Double.valueOf(pointData[1])};
							p.addPoint(point);
						}
					}
					p.loopPlot();
				}
				pl.addPlot(p);
				
				//Now add to sorted list and return sorted list
				if (_type == 0) {
					//Standard plots only
					for (plot standard_plot : pl.getPlotAsList()){
						if (!standard_plot.isRank()) pl_sorted.addPlot(standard_plot);
					}
				}
				else if (_type == 1) {
					//Ranked plots only
					for (plot rank_plot : pl.getPlotAsList()){
						if (rank_plot.isRank()) pl_sorted.addPlot(rank_plot);
					}
				}
				else if (_type == 99){
					//All plots
					pl_sorted=pl;
				}
			}
			else
			{
				// A record with fewer than three '@' fields is reported and skipped.
				ErrorActivity.handleError(_c, new ErrorActivity.ERRORS.ZONE_DATA_SKIPPED(zone));
			}
		}
		pl_sorted.setVersionNumber(pl.getVersionNumber());
		return(pl_sorted);
	}
}
