/*
 * Callback contract receiving a request URL and its parsed JSON reply.
 */
package com.personal.frame.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface BusinessResponse 
{
	public void OnMessageResponse(String Url ,JSONObject jo) throws JSONException;
}
