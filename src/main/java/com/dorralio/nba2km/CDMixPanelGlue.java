package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.SuperPropertyUpdate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CDMixPanelGlue {
	private final static String TAG = CDMixPanelGlue.class.getSimpleName();
	private final static boolean DEBUG = false;
    
    private Activity mActivity;

	private boolean mSessionIntegrated = false;
	/**
	 * Both maps are created together in addCustomDimension, so either both are null or both exist.
	 * setCustomDimension relies on this.
	 */
	private TreeMap<Integer, String> mCustomDimensionNames = null; // holds the mapping of indices to dimension names
	private HashMap<String, String> mCustomDimensionValues = null; // holds the mapping of dimension names to values
	private MixpanelAPI mMixpanel = null;
	
	protected boolean mNewIntentCalled = false;
	protected boolean mPlayerIDSet = false; 
	protected String  mMixpanelCampaignID = null; 
	protected String  mMixpanelMessageID = null; 
	
  	public void onCreate(Activity activity, Bundle savedInstanceState) 
  	{
  		mActivity = activity;
		Intent intent = activity.getIntent();	// hook into any Intents we got
		
		// if we have a connection, we should get the intent stuff at onResume
		if (intent != null) 
		{
			// Makes the first onResume read the launch intent's campaign extras.
			mNewIntentCalled = true;
		}
  	}


  	public void onNewIntent(Activity activity, Intent intent)
	{
		mNewIntentCalled = true;
	}
	
	
	public void onResume()
	{
		Intent intent = mActivity.getIntent();	// hook into any Intents we got
		
		// if we have a connection, we should get the intent stuff at onResume
		if (intent != null && mNewIntentCalled) 
		{
			Bundle extrasBundle = intent.getExtras();
			if (extrasBundle != null)
			{
				if (extrasBundle.containsKey("mp_campaign_id"))
				{
					mMixpanelCampaignID = intent.getExtras().getString("mp_campaign_id");
				}
				
				if (extrasBundle.containsKey("mp_message_id"))
				{
					mMixpanelMessageID = intent.getExtras().getString("mp_message_id");
				}
			}
			// Cleared so later resumes do not read the same extras again.
			mNewIntentCalled = false;
		}
	}
	
	public void onPause()
	{ 
		if (mSessionIntegrated)
		{
			mMixpanel.flush();
		}
	}

	public void onStart(Activity activity)
	{
		// need to safeguarded against user putting us in the background and
		// then exiting back to us. If they do that, we will not re-add onStart
		// as a superProperty because it is already present.
		if (mSessionIntegrated && !mMixpanel.getSuperProperties().has("Session")) 
		{
			mMixpanel.timeEvent("$app_open");

			JSONObject superProperties = new JSONObject();
			try {
				superProperties.put("Session", true); //Session started
			} catch (JSONException e) {
				Log.e(TAG, "Unable to add super properties to JSONObject", e);
			}
			mMixpanel.registerSuperProperties(superProperties);
		}
	}
	
	public void onStop()
	{		
		if (mSessionIntegrated)
		{
			mMixpanel.track("$app_open");
			mMixpanel.unregisterSuperProperty("Session");
			mMixpanel.flush();
		}
	}

	public void registerSuperProperties(final String token, final String dimensionName, final String dimensionValue)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				System.gc ();
				System.runFinalization ();
				System.gc ();

		        synchronized (LifeCycleEvents.getGameInstance()) 
		        {
		            try 
		            {
		            	// Runs later on the UI thread, and this replaces any instance startSession
		            	// set.
		            	mMixpanel = MixpanelAPI.getInstance(mActivity, token, true);

		            	JSONObject superProperties = new JSONObject();
		            	superProperties.put(dimensionName, dimensionValue);
		            	mMixpanel.registerSuperProperties(superProperties);
		            	mMixpanel.getPeople().set(dimensionName, dimensionValue);
		            } 
		            catch (Exception e) 
		            {
		                Log.e(TAG, "getInstance() Exception: " + e.toString());
		                e.printStackTrace();
		            }
		        }
			}
		});
	}

	public void startSession(final String token, final String playerIDAlias) 
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// just get the instance so we can start tracking
				System.gc ();
				System.runFinalization ();
				System.gc ();
	
		        synchronized (LifeCycleEvents.getGameInstance()) 
		        {
		            try 
		            {

		            	// Until this runnable finishes, mSessionIntegrated stays false, and every
		            	// guarded call before then is dropped.
		            	mMixpanel = MixpanelAPI.getInstance(mActivity, token, true);

		            	JSONObject superProperties =  new JSONObject();
		    			// register the superProperties now, always
		            	TreeMap <Integer, String> allDimensions = mCustomDimensionNames;
		            	if (allDimensions != null)
		    			{
		    				Collection<String> allValues = allDimensions.values();
		    				Iterator<String> valuesIter = allValues.iterator(); 
		    				
		            		while (valuesIter.hasNext())
		    	        	{
		    	        		String dimensionName = valuesIter.next();
		    	        		String dimensionValue = mCustomDimensionValues.get(dimensionName);
		    	        		if (dimensionValue != null)
		    	        		{
		    	        			superProperties.put(dimensionName, dimensionValue);
		    	        		}
		    	        	}
		    				mMixpanel.registerSuperProperties(superProperties);
		    			}
						// remember we've done this
						mSessionIntegrated = true;
			    		// A null or empty alias keeps the current distinct id.
			    		if (playerIDAlias != null && !playerIDAlias.isEmpty())
						{
							mMixpanel.identify(playerIDAlias);        
						}
		            } 
		            catch (Exception e) 
		            {
		                Log.e(TAG, "getInstance() Exception: " + e.toString());
		                e.printStackTrace();
		            }
		        }
	        
	        }	
		});
	}

	public void setProfileString(final String key, final String value)
	{
		if (mSessionIntegrated)
		{
			mMixpanel.getPeople().set(key, value);
		}
	}

	public void setProfileValue(final String key, final long value)
	{
		if (mSessionIntegrated)
		{
			mMixpanel.getPeople().set(key, value);
		}
	}

	// sets the push notification ID for the user. This is the device token
	public void setPushNotificationID(String pushNotificationID)
	{
		if (mSessionIntegrated)
		{
			mMixpanel.getPeople().set("CD Push Android Device", pushNotificationID);
		}
	}
	
	public void setPushNotificationLanguage(String lang)
	{
		if (mSessionIntegrated)
		{
			mMixpanel.getPeople().set("CD Push Language Code", lang);
		}
	}
	
	public void addCustomDimension (int dimensionIDX, String dimensionName, String value)
	{
		if (mCustomDimensionNames == null)
		{
			mCustomDimensionNames = new TreeMap<Integer, String>();
		}

		if (mCustomDimensionValues == null)
		{
			mCustomDimensionValues = new HashMap<String, String>();
		}

		// just write them already
		mCustomDimensionNames.put(dimensionIDX, dimensionName);
		mCustomDimensionValues.put(dimensionName, value);
		
		// if the session is already running, push this new dimension data now.
		if (mSessionIntegrated)
		{
			// Sends only the value; the name was already stored above.
			setCustomDimension(dimensionIDX, value);
		}
	}
	
	public void setCustomDimension (final int dimensionIDX, final String value)
	{
		// just write them already
		if (mCustomDimensionValues != null)
		{
			// A dimensionIDX never passed to addCustomDimension is ignored.
			final String dimensionName = mCustomDimensionNames.get(dimensionIDX);
			if (dimensionName != null)
			{
				mCustomDimensionValues.put(dimensionName, value);
				if (mSessionIntegrated)
				{
					mMixpanel.updateSuperProperties(new SuperPropertyUpdate() {

					    @Override
					    public JSONObject update(JSONObject superProperties) {
					        try {
					        	superProperties.put(dimensionName, value);
					        	return superProperties;
					        } catch (JSONException e) {
								Log.e(TAG,"Can't write " + dimensionName + " super property",e);
								e.printStackTrace();
					        	return superProperties;
					        }
					    }
					});
				}
			}
		}	
	}

	
	public void setPlayerID(String playerID)
	{
		if (mSessionIntegrated)
		{
			if (playerID != null && playerID.length() != 0)
			{
				mMixpanel.identify(playerID);        
			}
			else
			{
				// An empty or null playerID re-identifies with the current distinct id, keeping
				// the anonymous user.
				mMixpanel.identify(mMixpanel.getDistinctId());       
			}
			mPlayerIDSet = true; // set this true. we can report start either way . playerID anonymous or wiath alias.
		}
	}

	public void setPlayerIDAlias(String playerID)
	{
		if (mSessionIntegrated)
		{
			if (playerID != null && playerID.length() != 0)
			{
				// Links the new id to the current distinct id; an empty or null id links nothing.
				mMixpanel.alias(playerID, mMixpanel.getDistinctId());
			}
			mPlayerIDSet = true; // set this true. we can report start either way . playerID anonymous or wiath alias.
		}
	}

	public void trackPurchase(double amount, Bundle props)
	{
		if (mSessionIntegrated)
		{
			JSONObject jProps = new JSONObject();
			if (props != null)
			{
				String[] keys = props.keySet().toArray(new String[0]);
				for (String property : keys) 
				{
					try 
					{
						// Only String values survive: Bundle.getString yields null for other
						// types, and JSONObject.put with a null value removes the key.
						jProps.put(property, props.getString(property));
					} catch (JSONException e) 
					{
						Log.e(TAG,"Error setting property" + "\"" + property + "\"", e);
						e.printStackTrace();
					}
				}
			}
			mMixpanel.getPeople().trackCharge(amount, jProps);
		}
	}

	public void trackEvent(String eventName, Bundle props) 
	{

		if (mSessionIntegrated)
		{

			JSONObject jProps = null;
			// if we havent told the server we are started yet, we need to do that now.
			if (mPlayerIDSet && mMixpanelCampaignID != null && mMixpanelMessageID != null)
			{
				// if we haven't set up a player Id or alias, then we don't get the benefit of a player start in Mixpanel so we should skip this
				// and just wait for the next event to tell mixpanel we opened this thing.
				JSONObject startProperties = new JSONObject();
				try {
					// The IDs must be decimal integer strings, for example "123", which becomes
					// 123.
					startProperties.put("campaign_id", Integer.valueOf(mMixpanelCampaignID).intValue());
					startProperties.put("message_id",  Integer.valueOf(mMixpanelMessageID).intValue());
					startProperties.put("message_type",    "push");
					mMixpanel.track("$campaign_received", startProperties);
					mMixpanelCampaignID = null;
					mMixpanelMessageID = null;
					// flush events now to make sure our dashboard is seeing data being sent NOW
					mMixpanel.flush();		
				} catch (JSONException e) {
					
					Log.e(TAG,"Error setting push notification property ", e);
					e.printStackTrace();
				}

			}
			
			if (props != null)
			{
				jProps = new JSONObject();
				String[] keys = props.keySet().toArray(new String[0]);
				for(String property : keys)
				{
					try
					{
						jProps.put(property, props.getString(property));
					} catch ( JSONException e )
					{
						Log.e(TAG, "Error setting property \"" + property + "\"", e);
						e.printStackTrace();
					}
				}
			}
			// With no props, jProps stays null.
			mMixpanel.track(eventName, jProps);
		}
	}

	public void timeEvent(String eventName)
	{
		if (mSessionIntegrated)
		{
			mMixpanel.timeEvent(eventName);
		}
	}
	
	public void callReset()
	{
		if (mSessionIntegrated)
		{
			mMixpanel.reset();
		}
	}

	public void callFlush()
	{
		if (mSessionIntegrated)
		{
			mMixpanel.flush();
		}
	}

	public boolean isSessionIntegrated()
	{
		return mSessionIntegrated;
	}

	public int sessionIsIntegrated()
	{
		return mSessionIntegrated ? 1 : 0;
	}
}
