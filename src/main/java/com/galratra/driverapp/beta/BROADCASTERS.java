/*
 * Sends in-app broadcasts carrying screen switches, state-change notices and user requests, and
 * holds the action strings their receivers match on. Every sender builds a fresh Intent, fills
 * string or Boolean extras, limits it to this app's package and calls sendBroadcast on the given
 * Context. Most user actions share the USER_REQUEST action with MESSAGE_TYPE "USER_REQUEST", name
 * the request in MESSAGE_DATA and put any payload in MESSAGE_EXTRA, so a receiver dispatches on
 * MESSAGE_DATA. The class holds no state, so its methods can be called in any order.
 */
package com.galratra.driverapp.beta;

import android.content.Context;
import android.content.Intent;

public class BROADCASTERS {
	
	/**
	 * Prefix for actions built at class load; it has no "release." segment, so ACTIVITY_SWITCHER
	 * is "com.galratra.driverapp.ACTIVITYSWITCH" while most literal actions below include one.
	 */
	private static final String HEADER = "com.galratra.driverapp.";

    public static final String NULL = "com.galratra.driverapp.release.NULL";

		//MESSAGES
    public static final String ACTIVITY_SWITCHER = HEADER + "ACTIVITYSWITCH";

		/**
		 * An extra is added only when _extraValue is non-empty, and an empty _extraKey then falls
		 * back to "MESSAGE_EXTRA"; key "" with value "42" gives MESSAGE_EXTRA=42, while value ""
		 * adds nothing whatever the key. _extraValue must not be null, nor _extraKey when a value
		 * is given, since equals is called on them.
		 */
		public static void SwitchActivity(Context _c, String _activity, String _extraKey, String _extraValue){
			Intent Message = new Intent(ACTIVITY_SWITCHER);
			Message.putExtra("MESSAGE_TYPE", "ACTIVITY_SWITCH");
			Message.putExtra("MESSAGE_DATA",_activity);
			// setPackage keeps the broadcast inside this app's package, so receivers in other apps
			// do not get it.
			Message.setPackage(_c.getPackageName());
			if (!_extraValue.equals("")) {
				if (_extraKey.equals("")) {
					_extraKey = "MESSAGE_EXTRA";
				}
				Message.putExtra(_extraKey,_extraValue);
			}
			// Only the activity switch and lock release senders add this package check extra.
			Message.putExtra(BroadcastHandler.CORRECT_PACKAGE_CHECK, "com.galratra.driverapp.release.");	
			_c.sendBroadcast(Message);
		}

		/**
		 * Same message as SwitchActivity with no optional extra, plus FORCE_ACTIVITY_SWITCH set to
		 * the string "true" rather than a boolean, so receivers must read it as text.
		 */
		public static void forceSwitchActivity(Context _c, String _activity){
			Intent Message = new Intent(ACTIVITY_SWITCHER);
			Message.putExtra("MESSAGE_TYPE", "ACTIVITY_SWITCH");
			Message.putExtra("MESSAGE_DATA",_activity);
			Message.putExtra(BroadcastHandler.FORCE_ACTIVITY_SWITCH,String.valueOf(true));
			Message.setPackage(_c.getPackageName());
			Message.putExtra(BroadcastHandler.CORRECT_PACKAGE_CHECK, "com.galratra.driverapp.release.");	
			_c.sendBroadcast(Message);
		}		
		
		/**
		 * Passes an empty key, so a non-empty _extraValue lands under MESSAGE_EXTRA.
		 */
		public static void SwitchActivity(Context _c, String _activity, String _extraValue){
			SwitchActivity(_c, _activity,"", _extraValue);
		}
		
		/**
		 * Chains through the three-argument form to the four-argument form with empty strings, so
		 * no optional extra is attached.
		 */
		public static void SwitchActivity(Context _c, String _activity){
			SwitchActivity(_c, _activity,"");
		}
		
    public static final String LOCK_RELEASE =  HEADER + "LOCK_RELEASE";

    	/**
    	 * Bare LOCK_RELEASE action plus the package check extra; there is no payload.
    	 */
    	public static void ReleaseLock(Context _c){
			Intent i = new Intent(LOCK_RELEASE);
			i.setPackage(_c.getPackageName());
			i.putExtra(BroadcastHandler.CORRECT_PACKAGE_CHECK, "com.galratra.driverapp.release.");	
    		_c.sendBroadcast(i);
    	}
		
    public static final String PRICE_UPDATED =  "com.galratra.driverapp.release.PRICE_UPDATE";
    
	    public static void PriceUpdated(Context _c){
			Intent i = new Intent(PRICE_UPDATED);
			i.setPackage(_c.getPackageName());
	    	_c.sendBroadcast(i);
	    }
	    
    public static final String JOB_AMEND =  "com.galratra.driverapp.release.JOB_AMEND";
    
	    public static void JobAmended(Context _c){
			Intent i = new Intent(JOB_AMEND);
			i.setPackage(_c.getPackageName());
	    	_c.sendBroadcast(i);
	    }
	    
    public static final String PLOT_UPDATED =  "com.galratra.driverapp.release.PLOTUPDATE";
    
	    /**
	     * _force goes under MESSAGE_EXTRA as a Boolean object, not as text.
	     */
	    public static void PlotUpdated(Context _c, Boolean _force){
			Intent i = new Intent(BROADCASTERS.PLOT_UPDATED);
			i.putExtra("MESSAGE_EXTRA", _force);
			i.setPackage(_c.getPackageName());
	    	_c.sendBroadcast(i);
	    }	    

	//RESPONSES
    public static final String FUTURE_JOBS_UPDATE =  "com.galratra.driverapp.release.FUTUREJOBS";

	public static final String CONFIRM_MESSAGE =  "com.galratra.driverapp.release.CONFIRM_MESSAGE";

    /**
     * Goes out on USER_REQUEST as request CONFMESSAGE; the message travels only as its toString
     * text, so _m must not be null.
     */
    public static void ConfirmMessageRead(Context _c, STATUSMANAGER.DriverMessage _m){
        Intent i  = new Intent(BROADCASTERS.USER_REQUEST);
        i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
        i.putExtra("MESSAGE_DATA", "CONFMESSAGE");
        i.putExtra("MESSAGE_EXTRA",_m.toString());
        i.setPackage(_c.getPackageName());
        _c.sendBroadcast(i);
    }

	public static void FutureJobs(Context _c){
		Intent i  = new Intent(BROADCASTERS.USER_REQUEST);
		i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
		i.putExtra("MESSAGE_DATA", "FUTURE_JOBS");
		i.setPackage(_c.getPackageName());
		_c.sendBroadcast(i);
	}
    
    /**
     * Declared after methods that use it; a static final String initialised with a literal is a
     * compile-time constant, so the order does not matter.
     */
    public static final String USER_REQUEST = "com.galratra.driverapp.release.USER_REQUEST";

	public static final String DATA = "com.galratra.driverapp.release.DATAMESSAGE";
    
		/**
		 * Packs both arguments into one MESSAGE_EXTRA string as type, colon, plot name: type "T"
		 * and plot "P1" give "T:P1". A null argument becomes the text "null".
		 */
		public static void Bid(Context _c, String _shortPlotName, String _type){
			Intent Message = new Intent(BROADCASTERS.USER_REQUEST);
			Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			Message.putExtra("MESSAGE_DATA", "BID");
			String extra = _type + ":" + _shortPlotName;
			Message.putExtra("MESSAGE_EXTRA", extra);
			Message.setPackage(_c.getPackageName());
			_c.sendBroadcast(Message);			
		}
		
		public static void DriverMessage(Context _c, String _message){
			Intent i  = new Intent(BROADCASTERS.USER_REQUEST);
			i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			i.putExtra("MESSAGE_DATA", "DATA_MESSAGE");
			i.setPackage(_c.getPackageName());
			i.putExtra("MESSAGE_EXTRA", _message);
			_c.sendBroadcast(i);
		}		
	    	    
		public static void NoShow(Context _c, String _message){
			Intent i  = new Intent(BROADCASTERS.USER_REQUEST);
			i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			i.putExtra("MESSAGE_DATA", "NO_SHOW");
			i.setPackage(_c.getPackageName());
			i.putExtra("MESSAGE_EXTRA", _message);
			_c.sendBroadcast(i);
		}
		
		public static void Quit(Context _c){
			Intent Message = new Intent(BROADCASTERS.USER_REQUEST);
			Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			Message.putExtra("MESSAGE_DATA", "QUIT");
			Message.setPackage(_c.getPackageName());
			_c.sendBroadcast(Message);			
		}
	
		public static void JobTotals(Context _c){
			Intent Message = new Intent(BROADCASTERS.USER_REQUEST);
			Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			Message.putExtra("MESSAGE_DATA", "JOB_TOTALS");
			Message.setPackage(_c.getPackageName());
			_c.sendBroadcast(Message);
		}
	
		/**
		 * _pinLogin is stored as a Boolean, unlike the string payloads of most requests.
		 */
		public static void Login(Context _c, Boolean _pinLogin){
			Intent Message = new Intent(BROADCASTERS.USER_REQUEST);
			Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			Message.putExtra("MESSAGE_DATA", "LOGIN");
			Message.putExtra("MESSAGE_EXTRA", _pinLogin);
			Message.setPackage(_c.getPackageName());
			_c.sendBroadcast(Message);
		}
	
		public static void CircuitFees(Context _c){
			Intent Message = new Intent(BROADCASTERS.USER_REQUEST);
			Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			Message.putExtra("MESSAGE_DATA", "CIRCUIT_FEES");
			Message.setPackage(_c.getPackageName());
			_c.sendBroadcast(Message);
		}
	    
		/**
		 * Sends LOG_TAG and LOG_MESSAGE as empty strings rather than leaving them out.
		 */
		public static void Logout(Context _c){
			BROADCASTERS.Logout(_c,"","");
		}
	    
		/**
		 * The log tag and message are separate extras beside MESSAGE_DATA, not packed into
		 * MESSAGE_EXTRA.
		 */
		public static void Logout(Context _c, String _logTag, String _logMessage){
			Intent Message = new Intent(BROADCASTERS.USER_REQUEST);
			Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			Message.putExtra("MESSAGE_DATA", "LOGOUT");
			Message.putExtra("LOG_TAG", _logTag);
			Message.putExtra("LOG_MESSAGE", _logMessage);
			Message.setPackage(_c.getPackageName());
			_c.sendBroadcast(Message);
		}
	
		public static void POD(Context _c, String _data){
			Intent Message = new Intent(BROADCASTERS.USER_REQUEST);
			Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			Message.putExtra("MESSAGE_DATA", "POD");
			Message.putExtra("MESSAGE_EXTRA", _data);
			Message.setPackage(_c.getPackageName());
			_c.sendBroadcast(Message);			
		}
	  
    public static final String SPEAK =  "com.galratra.driverapp.release.SPEAK";
    public static final String ANNOUNCE_NO_SIGNAL =  "com.galratra.driverapp.release.SPEAKNOSIGNAL";
    
    public static final String CARS_WORK_UPDATE =  "com.galratra.driverapp.release.CARSWORK";
    public static final String JOB_TOTALS_UPDATE =  "com.galratra.driverapp.release.JOB_TOTALS_UPDATE";
    public static final String JOB_STATUS_UPDATE =  "com.galratra.driverapp.release.JOB_STATUS_UPDATE";
    public static final String NEW_DRIVER_MESSAGE =  "com.galratra.driverapp.release.DRIVERMESSAGE_TEXT";
    public static final String LOCATION_UPDATED =  "com.galratra.driverapp.release.LOCATIONUPDATE";
    public static final String GPS_NO_FIX =  "com.galratra.driverapp.release.GPS_NOFIX";
    public static final String STATUS_UPDATE =  "com.galratra.driverapp.release.STATUSUPDATE";
    public static final String RESET_FIREBASE_ID =  "com.galratra.driverapp.release.RESET_FIREBASE";
    
    	/**
    	 * Sends the same extra-less LOCATION_UPDATED action as LocationUpdated, so receivers
    	 * cannot tell a speed change from a location change.
    	 */
    	public static void SpeedChanged(Context _c){
			Intent lc = new Intent(BROADCASTERS.LOCATION_UPDATED);
			lc.setPackage(_c.getPackageName());
	    	_c.sendBroadcast(lc);
    	}
	    	
	    public static void LocationUpdated(Context _c){
			Intent lc = new Intent(BROADCASTERS.LOCATION_UPDATED);
			lc.setPackage(_c.getPackageName());
	    	_c.sendBroadcast(lc);
	    }

		public static void AcceptJob(Context _c){
			Intent i  = new Intent(BROADCASTERS.USER_REQUEST);
			i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			i.putExtra("MESSAGE_DATA", "ACCEPT_JOB");
			i.setPackage(_c.getPackageName());
			_c.sendBroadcast(i);
		}

		public static void RejectJob(Context _c){
			Intent i  = new Intent(BROADCASTERS.USER_REQUEST);
			i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			i.putExtra("MESSAGE_DATA", "REJECT_JOB");
			i.setPackage(_c.getPackageName());
			_c.sendBroadcast(i);
		}

		public static void HistoryStringMessage(Context _c, String _message) {
			Intent i  = new Intent(BROADCASTERS.USER_REQUEST);
			i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			i.putExtra("MESSAGE_DATA", "HISTORY_LOG");
			i.setPackage(_c.getPackageName());
			i.putExtra("MESSAGE_EXTRA", _message);
			_c.sendBroadcast(i);
		}

		/**
		 * The price is passed as the caller's string with no parsing or formatting here.
		 */
		public static void setJobPrice(Context _c, String _price){
			Intent i  = new Intent(BROADCASTERS.USER_REQUEST);
			i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			i.putExtra("MESSAGE_DATA", "PRICE_UPDATE");
			i.putExtra("MESSAGE_EXTRA", _price);
			i.setPackage(_c.getPackageName());
			_c.sendBroadcast(i);
		}

        public static void onRank(Context _c){
			Intent i = new Intent( BROADCASTERS.USER_REQUEST);
			i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			i.putExtra("MESSAGE_DATA", "ON_RANK");
			i.setPackage(_c.getPackageName());
        	_c.sendBroadcast(i);
        }
       
        public static void offRank(Context _c){
			Intent i = new Intent(BROADCASTERS.USER_REQUEST);
			i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			i.putExtra("MESSAGE_DATA", "OFF_RANK");
			i.setPackage(_c.getPackageName());
        	_c.sendBroadcast(i);
        }
    
    
        public static void meterRequestUpdate(Context _c){
			Intent i = new Intent(BROADCASTERS.USER_REQUEST);
			i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			i.putExtra("MESSAGE_DATA", "METERUPDATE");
			// The meter type is read from settings when this runs, so the request carries the
			// value stored at send time.
			i.putExtra("MESSAGE_EXTRA", SETTINGSMANAGER.SETTINGS.METER_TYPE.getValue(_c));
			i.setPackage(_c.getPackageName());
        	_c.sendBroadcast(i);
        }

    /**
     * Network notices use the DATA action and set only MESSAGE_DATA, without the MESSAGE_TYPE
     * extra that user requests carry.
     */
    public static void NETWORK_OFF(Context _c){
        Intent i = new Intent(BROADCASTERS.DATA);
        i.putExtra("MESSAGE_DATA", "NETWORK_OFF");
        i.setPackage(_c.getPackageName());
        _c.sendBroadcast(i);

	};

    public static void NETWORK_RECONNECTING(Context _c){
         Intent i = new Intent(BROADCASTERS.DATA);
        i.putExtra("MESSAGE_DATA", "NETWORK_RECONNECTING");
        i.setPackage(_c.getPackageName());
        _c.sendBroadcast(i);
    }

    /**
     * Bare RESET_FIREBASE_ID action with no extras.
     */
    public static void resetFirebaseID(Context _c) {
        Intent i = new Intent(RESET_FIREBASE_ID);
        i.setPackage(_c.getPackageName());
        _c.sendBroadcast(i);
    }

}
