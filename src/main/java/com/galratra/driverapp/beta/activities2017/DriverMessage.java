package com.galratra.driverapp.beta.activities2017;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.SOUNDMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities.ErrorActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a single driver message. Messages that need no confirmation close themselves when a
 * 30-second countdown ends. When not opened from the menu, the screen holds the STATUSMANAGER lock
 * until it is released on back, confirm or pause.
 */
public class DriverMessage extends TickingActivity implements ViewTreeObserver.OnGlobalLayoutListener
{
	protected String getDebugTag(){return "DriverMessage.java";}
	
	public static String _FROMMENU = "FROM_MENU";
	
	private ScrollView oScroller;
	private TextView oLblMessage;
	private ImageButton oBtnBack;
	private Integer oMessageTimeout;

	/**
	 * The seconds left: COUNTDOWN_TIMEOUT minus getSeconds(millis). Example: getSeconds
	 * of 12 gives 18.
	 */
	private Integer aSecondsRemaining;

	private boolean doScroll;
	private static final Integer COUNTDOWN_TIMEOUT = 30;
	
	private TextView lblCountDown;
	private boolean timerCancelled;

	/**
	 * Below this value the message is flagged as displayed again on every tick, not just once.
	 */
	private final Integer SECONDS_REMAINING_MESSAGE_SHOWN_THRESHOLD = 20; //the countdown value below which we call setDriverMessageToDisplayed()

	private STATUSMANAGER.DriverMessage oMessage;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.view_messages, menu);
		return true;
	}
	
	@Override
	public void onBackPressed()
	{	
		super.onBackPressed();
		
		// Only the path that took the lock in onCreate marks the message and releases the lock;
		// menu views skip both.
		if(!getIntent().getBooleanExtra(_FROMMENU,false))
		{
			oMessage = STATUSMANAGER.setDriverMessageToDisplayed(this, oMessage);
			STATUSMANAGER.releaseLock(this);
			Globals.CrossFunctions.Back(this);
		}
		
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		timerCancelled = false;

		//are there any messages to deal with?
		oMessage = STATUSMANAGER.getFirstUnconfirmedDriverMessage(this);
		
		// Unconfirmed messages take priority; only when there are none is the first unread message
		// shown.
		if(oMessage == null) //if there aren't any unconfirmed messages, show the first unread one.
		{
			List<STATUSMANAGER.DriverMessage> unreadMessages = STATUSMANAGER.getUnreadDriverMessages(this);
			if(unreadMessages.size() >=1)
				oMessage = unreadMessages.get(0); //just show the first message in this case
		}
			
		//close at once if there aren't any messages to deal with.
		if(oMessage != null)
		{
			//take the lock
			if(!getIntent().getBooleanExtra(_FROMMENU, false))
				STATUSMANAGER.aquireLock();
				
			//otherwise, get on with the show!
			setContentView(R.layout.activity_driver_message);
			setBackground();
	
			oLblMessage = (TextView)findViewById(R.id.frmDriverMessage_lblMessage);
			
			//set oLblMessage's font size...
			oLblMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, SETTINGSMANAGER.TextTools.getTextSizeDIP(this, SETTINGSMANAGER.TextTools.SIZE.DRIVER_MESSAGE));

			//the scroller around the message
			oScroller = (ScrollView)findViewById(R.id.frmDriverMessage_scroller);
	
			View.OnClickListener listen;
			
			if(oMessage.isConfirmationRequired())
			{
				oBtnBack = (ImageButton)findViewById(R.id.frmDriverMessage_btnConfirm);
				
				listen = new View.OnClickListener(){

					@Override
					public void onClick(View v) 
					{
						//now save and close
						oMessage = STATUSMANAGER.setDriverMessageToDisplayed(DriverMessage.this, oMessage);
						// Each setter returns the updated message and oMessage is replaced with
						// it, so the confirm step works on the displayed copy.
						oMessage = STATUSMANAGER.setDriverMessageToConfirmed(DriverMessage.this, oMessage);
						
						//talk to the API
				    	BROADCASTERS.ConfirmMessageRead(DriverMessage.this, oMessage);
						
						STATUSMANAGER.releaseLock(v.getContext());
						
						//now back out to the main menu
						Globals.CrossFunctions.Back(v);
						DriverMessage.this.finish();
					}
					
				};
			}
			else
			{
				oBtnBack = (ImageButton)findViewById(R.id.frmDriverMessage_btnBack);	
				
				listen = new View.OnClickListener(){

					@Override
					public void onClick(View v) 
					{
						DriverMessage.this.onBackPressed();
					}
					
				};
			}
	
			oBtnBack.setOnClickListener(listen);
			oBtnBack.setVisibility(View.VISIBLE);
			doScroll = true;
			
			//the countdown label
			lblCountDown = (TextView)findViewById(R.id.frmDriverMessage_lblCountDown);
			lblCountDown.setText(COUNTDOWN_TIMEOUT.toString());

			if(oMessage.isConfirmationRequired())
				lblCountDown.setVisibility(View.INVISIBLE);


			// Cleared here; the real text is appended by newMessage once the first layout pass has
			// run.
			oLblMessage.setText("");
			
			//scroll toggler
			oLblMessage.setOnClickListener(new View.OnClickListener() 
			{					
				@Override
				public void onClick(View v) 
				{
					//toggle the scroll
					doScroll = !doScroll;
					
					//stop the countdown too
					timerCancelled = true;
					// Tapping cancels the countdown for good, while it only toggles scrolling.
					lblCountDown.setVisibility(View.INVISIBLE);
					
					if(doScroll)
						doScroll();
				}
			});
			
			// Fires after the first layout, when the label height is known; onGlobalLayout removes
			// the listener so it runs once.
			oLblMessage.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
		else
			finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onTick(long millis)
	{
		aSecondsRemaining = COUNTDOWN_TIMEOUT - getSeconds(millis);
		if(!timerCancelled)
			updateCountdown();
	}

	private void updateCountdown()
	{
		// When no message was found the views and oMessage stay null and the screen closes at
		// once; a tick before then ends in the swallowed NullPointerException.
		try
		{
			if(aSecondsRemaining <= 0) //we're done!
			{
				lblCountDown.setText(String.valueOf(0));

				// Messages that need confirmation never close on timeout. performClick goes
				// through onBackPressed, which marks the message and releases the lock.
				if(!oMessage.isConfirmationRequired())
				{
					if(DriverMessage.this.getIntent().getBooleanExtra(_FROMMENU, false))
					{
						DriverMessage.this.finish();
					}
					else
						//a programmatic press works too :)
						oBtnBack.performClick();
				}
			}
			else
			{
				if(aSecondsRemaining < SECONDS_REMAINING_MESSAGE_SHOWN_THRESHOLD)
				{
					//flag this message as displayed
					STATUSMANAGER.setDriverMessageToDisplayed(DriverMessage.this, oMessage);
				}

				if(lblCountDown!= null)
					lblCountDown.setText(String.valueOf(aSecondsRemaining));
			}
		}
		catch(NullPointerException e)
		{
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onPause()
	{
		super.onPause();
		
		//ensure that this activity (which may be forgotten) has no lasting references
		oScroller = null;

		// Any pause, such as another screen or the device sleeping, closes the message and lets go
		// of the lock taken in onCreate. Nulling oScroller also stops the doScroll loop.
		if(!getIntent().getBooleanExtra(_FROMMENU,false))
			STATUSMANAGER.releaseLock(this);
		finish();
	}

	protected void newMessage(String _message, Boolean _addHandler)
	{
		try
		{
			// Each call appends after three line breaks, so the text starts well below the top
			// padding.
			oLblMessage.setText(oLblMessage.getText() + "\n\n\n" + _message);

			if(oMessage.isConfirmationRequired())
			{
				this.lblCountDown.setVisibility(View.INVISIBLE);
			}
			else
			{
				this.lblCountDown.setVisibility(View.VISIBLE);
			}

			doScroll = true;

			if(_addHandler)
			{
				try
				{
					// Posting lets the scroll start after the new text is laid out. getHandler is
					// null when the view is detached, and that exception is swallowed.
					oScroller.getHandler().post(new Runnable() 
					{
						@Override
						public void run() 
						{
							doScroll();
						}
					});
				}
				catch(Exception e){}
			}

			if(!getIntent().getBooleanExtra(_FROMMENU, false))
			{

				if (oMessage.getMode() == STATUSMANAGER.DriverMessage.MODE.DISPLAY_AND_SPEAK) { //DISPLAYED AND SPOKEN
					SOUNDMANAGER.say(this, _message);
				} else { //JUST DISPLAYED

					// The match ignores case. The price spoken comes from the current job, not
					// from the message text.
					if (_message.toUpperCase().contains("PRICE AMEND:")) {
						if (SETTINGSMANAGER.SETTINGS.SPEAK_PRICES.parseBoolean(this))
							SOUNDMANAGER.announcePrice(this, STATUSMANAGER.getCurrentJob(this).getPrice());
						else
							SOUNDMANAGER.playNewMessageSound(this);
					} else {
						SOUNDMANAGER.playNewMessageSound(this);
					}
				}
			}
		}
		catch(Exception e)
		{
			ErrorActivity.genericReportableError(e,"Error in DriverMessage.newMessage()");
		}
	}

	private void announceOrRead(STATUSMANAGER.DriverMessage _m)
	{
		if(_m.getMode().equals(STATUSMANAGER.DriverMessage.MODE.DISPLAY_AND_SPEAK))
			SOUNDMANAGER.say(this, _m.getMessage());
		else
			SOUNDMANAGER.playNewMessageSound(this);
	}

	private void doScroll()
	{
		if(oScroller!=null && doScroll)
		{
			View c = oScroller.findViewById(R.id.frmDriverMessage_lblMessage);
			// Example: bottom 800, height 500, scrollY 300 gives 0, so the view jumps back to the
			// top and the loop wraps.
			int diff = (c.getBottom() - (oScroller.getHeight() + oScroller.getScrollY())); // will be negative if we are near set-scroll
			
			if(diff<=0)
			{
				//do a quick scroll
				oScroller.scrollTo(0,0);
			}
			
			// One pixel every 10 ms, about 100 px per second. The loop repeats until doScroll is
			// false, oScroller is null or the view has no handler.
			oScroller.smoothScrollBy(0,1);
			
			Handler h = oScroller.getHandler();
            
            //do it again...
			if(h!=null)
	            h.postDelayed(new Runnable() 
	            {
	                @Override
	                public void run() 
	                {
	                	doScroll();
	                }
	            } , 10);	
		}		
	}	

	private static final int LABEL_PADDING = 10;
    /**
     * Callback method to be invoked when the global layout state or the visibility of views
     * within the view tree changes
     */
	@SuppressWarnings("deprecation")
    public void onGlobalLayout() 
    {
    	try
    	{
	        // Before API 16 only the deprecated removeGlobalOnLayoutListener exists.
	        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) 
	        {
	            oLblMessage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        }
	        else
	        {
	            oLblMessage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        }
	        
	        if(oMessage.isConfirmationRequired())
			{
	        	oLblMessage.setPadding(0, LABEL_PADDING, 0, LABEL_PADDING);
			}
			else
			{
				//set spacing to centre and push up the JobRecord text
				int txtHeight = oLblMessage.getHeight();
				// Example: a height of 200 gives top padding 100 and bottom padding 210.
				int newHeight = (int)(Math.ceil(txtHeight));
	
				int frontTweak = 0; //begets a top bias
				
				//add some padding to the front of the form and a backweight that is slightly more than  half so that the message will always back - up towards the top
				oLblMessage.setPadding(0, (newHeight+frontTweak)/2, 0, newHeight + LABEL_PADDING); //LABEL_PADDING adds slightly more backweight, even an odd # of lines will be pushed up to its centre
			}

			if(doScroll)
			{
				//show the message after a short delay
				oScroller.getHandler().postDelayed(new Runnable(){				
		
					@Override
					public void run() 
					{
						// Only messages without confirmation get the auto-scroll handler; a tap on
						// the label can still start scrolling.
						newMessage(oMessage.getMessage(),!oMessage.isConfirmationRequired());
					}	
				}, 100);
			}

        }
    	catch(Exception ex)
    	{
    		//report the error
    		Map<String, String> data = new HashMap<String, String>();
    		
    		// Reported with an empty data map.
    		ErrorActivity.genericReportableError(ex,data);
    	}
    }
}
