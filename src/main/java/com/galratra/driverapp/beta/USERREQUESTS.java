/*
 * Holds string constants naming the requests the app can raise, such as panic, job accept and
 * reject, break and waiting-time changes, status changes and flag-down start and stop. Nearly
 * every value equals its field name.
 */
package com.galratra.driverapp.beta;

public class USERREQUESTS {
	public final static String PANIC = "PANIC";
	public final static String CIRCUIT_FEES = "CIRCUIT_FEES";
	public final static String QUIT = "QUIT";
	public final static String LOGIN = "LOGIN";
	public final static String LOGOUT = "LOGOUT";
	public final static String ACCEPT_JOB = "ACCEPT_JOB";
	public final static String REJECT_JOB = "REJECT_JOB";
	public final static String BACK = "BACK";
	public final static String POD = "POD";
	public final static String BREAK_START = "BREAK_START";
	public final static String BID = "BID";
	public final static String BREAK_END = "BREAK_END";
	public final static String WAITING_TIME_START = "WAITING_TIME_START";
	public final static String WAITING_TIME_END = "WAITING_TIME_END";
	public final static String WAITING_TIME_AUTO_END = "WAITING_TIME_AUTO_END";
	public final static String JOB_TIMEOUT = "JOB_TIMEOUT";
	public final static String OFF_RANK = "OFF_RANK";
	public final static String ON_RANK = "ON_RANK";
	public final static String NO_SHOW = "NO_SHOW";
	public final static String FUTURE_JOBS= "FUTURE_JOBS";
	/**
	 * Its value is "CONFMESSAGE", which is not the field name.
	 */
	public final static String CONFIRM_MESSAGE_READ = "CONFMESSAGE";	
	public final static String SET_CLEAR = "SET_CLEAR";	
	public final static String SET_STP = "SET_STP";
	public final static String SET_STC = "SET_STC";
	public final static String SET_POB = "SET_POB";
	public final static String DATA_MESSAGE = "DATA_MESSAGE";
	public final static String VOICE_REQUEST = "VOICE_REQUEST";
	public final static String RETURN_JOB = "RETURN_JOB";
	public final static String HISTORY_LOG = "HISTORY_LOG";
	public final static String JOB_TOTALS = "JOB_TOTALS";
	public static final String ON_ROUTE_STOP = "ON_ROUTE_STOP";
	/**
	 * Its value is "METERUPDATE", which is not the field name.
	 */
	public static final String METER_REQUEST_FARE_UPDATE = "METERUPDATE";
	public static final String START_FLAGDOWN = "START_FLAGDOWN";
	public static final String STOP_FLAGDOWN = "STOP_FLAGDOWN";
	public static final String PLOT = "PLOT";
	public static final String PRICE_UPDATE = "PRICE_UPDATE";

}
