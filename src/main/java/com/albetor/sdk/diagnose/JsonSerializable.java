/*
 * Contract for types converting to and from a JSONObject; both directions may throw JSONException.
 */
package com.albetor.sdk.diagnose;

import org.json.JSONException;
import org.json.JSONObject;

public abstract interface JsonSerializable
{
  public abstract JSONObject toJson()
    throws JSONException;
  
  public abstract void fillFromJson(JSONObject json)
    throws JSONException;
}
