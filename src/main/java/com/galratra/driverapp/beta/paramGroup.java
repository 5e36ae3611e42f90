/*
 * Holds an ordered list of name/value parameters with lookup, update, add and remove by exact
 * name, and rejects duplicate names on add so each name has at most one entry.
 */
package com.galratra.driverapp.beta;

import java.util.ArrayList;
import java.util.List;

public class paramGroup {
	private List<param> grpData;
	
	public paramGroup()
	{
		grpData=new ArrayList<param>();
	}
	
	public int Count()
	{
		return grpData.size();
	}
	
	public String getParamValue(String paramName)
	{
		return getParamValue(paramName,"");
	}
	
	/**
	 * Returns the first match's value, or defaultValue when no name matches; the one-argument form
	 * passes an empty string.
	 */
	public String getParamValue(String paramName, String defaultValue)
	{	
		String value = defaultValue;
		for (param p : grpData)
		{
			if (p.getName().equals(paramName))
			{
				value=p.getValue();
				break;			
			}
		}
		return value;		
	}
	
	public Boolean updateValue(String paramName,String newValue)
	{
		Boolean success = false;
		for (param p : grpData)
		{
			if (p.getName().equals(paramName))
			{
				p.setValue(newValue);
				success = true;
				break;
			}
		}
		return success;
	}
	
	public Boolean addParam(String name, String value)
	{
		Boolean success=true;
		for (param p : grpData)
		{
			// The scan does not stop early, but any match makes the add fail and leaves the list
			// unchanged.
			if (p.getName().equals(name)) success = false;
		}
		
		if (success) grpData.add(new param(name,value));
		return success;
	}
	
	public Boolean removeParam(String name)
	{
		Boolean success = false;
		
		for (int index=0;index <= grpData.size()-1;index++)
		{
			if (grpData.get(index).getName().equals(name))
			{
				grpData.remove(index);
				success = true;
				break;
			}
		}
		return(success);
	}
	
	public List<param> getParamList()
	{
		// Returns the backing list itself, so changes made through it change this group.
		return grpData;
	}
	
	@Override
	public String toString(){
		String out = "";
		for (param p : grpData){
			// Entries are joined with no separator, so a=1 and b=2 give "a - 1b - 2".
			out += p.getName() + " - " + p.getValue(); 
		}
		return(out);
	}
}
