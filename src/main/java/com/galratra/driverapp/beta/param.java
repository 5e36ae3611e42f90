/*
 * Holds one named string value; the name is fixed at construction, while setValue can replace the
 * value.
 */
package com.galratra.driverapp.beta;

/**
 * One name/value pair of a paramGroup.
 */
public class param {
	private String oName;
	private String oValue;

	public param(String _name, String _value)
	{
		oName = _name;
		oValue = _value;
	}

	public String getName()
	{
		return oName;
	}

	public String getValue()
	{
		return oValue;
	}

	public void setValue(String _value)
	{
		oValue = _value;
	}
}
