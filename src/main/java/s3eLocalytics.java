/*
 * Wraps one LocalyticsSession and a map of pending event attributes. s3eLocalyticsInitSession must
 * run first, because it creates both the session and the map that every other method dereferences.
 * Attributes added with s3eLocalyticsPopulateEventData travel with the next s3eLocalyticsTagEvent
 * and are then cleared.
 */
import android.content.Context;

import com.ideaworks3d.ixvitia.LoaderAPI;
import com.localytics.android.LocalyticsSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class s3eLocalytics
{

  public void s3eLocalyticsInitSession(String Key)
  {
    final String localytics_licence_key = Key;

    // Once a session exists, later calls do nothing, including calls with a different key.
    if(localyticsSession == null)
    {
      Context ctx = LoaderAPI.getActivity().getApplicationContext();
      localyticsSession = new LocalyticsSession(ctx, localytics_licence_key);
      m_EventData = new HashMap<String, String>();
      localyticsSession.open();
      localyticsSession.upload();
    }
  }

  public void s3eLocalyticsResume()
  {
    localyticsSession.open();
    localyticsSession.upload();
  }

  public void s3eLocalyticsStop()
  {
    localyticsSession.close();
    localyticsSession.upload();
  }

  public void s3eLocalyticsTagScreen(String name)
  {
    localyticsSession.tagScreen(name);
  }

  public void s3eLocalyticsTagEvent(String name)
  {
    // With no attributes, the event is tagged by name alone. Otherwise the attributes are copied
    // into a new map first, so the clear below does not empty the map handed to the session.
    if(m_EventData.isEmpty())
    {
      localyticsSession.tagEvent(name);
    }
    else
    {
      HashMap<String, String> map = new HashMap<String, String>();
      Iterator mapIterator = m_EventData.entrySet().iterator();
      while(mapIterator.hasNext())
      {
        Map.Entry entry = (Map.Entry)mapIterator.next();
        map.put((String)entry.getKey(), (String)entry.getValue());
      }
      localyticsSession.tagEvent(name, map);
    }
    // Runs after either branch, so attributes never carry over to the next event.
    s3eLocalyticsClearEventData();
  }

  /**
   * Adding an existing key replaces that key's value for the next event.
   */
  public void s3eLocalyticsPopulateEventData(String key, String value)
  {
    m_EventData.put(key, value);
  }

  public void s3eLocalyticsClearEventData()
  {
    m_EventData.clear();
  }

  public void s3eLocalyticsUploadData()
  {
    localyticsSession.upload();
  }

  /**
   * Opt-in is inverted into the session's opt-out flag.
   */
  public void s3eLocalyticsSetOptIn(boolean optIn)
  {
    localyticsSession.setOptOut(!optIn);
  }

  public void s3eLocalyticsSetUserName(String name)
  {
    localyticsSession.setCustomerName(name);
  }

  public void s3eLocalyticsSetUserID(String id)
  {
    localyticsSession.setCustomerId(id);
  }

  public void s3eLocalyticsSetUserEmail(String email)
  {
    localyticsSession.setCustomerEmail(email);
  }

  // FIELDS
  private LocalyticsSession localyticsSession;

  /**
   * Pending attributes for the next event, created in s3eLocalyticsInitSession.
   */
  private HashMap<String, String> m_EventData;
}
