/*
 * Produces one device identifier and keeps it in both a static field and a private
 * SharedPreferences file. The first call loads the stored value, or derives one and writes it
 * back; later calls return the static field without reading preferences.
 */
package com.quabemex.huiwan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUuidFactory {

    public static final String PREFS_FILE = "device_id";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static String sUuid;

        /**
         * The null check is repeated under the class lock so that concurrent first calls derive
         * and store only one value. The fallback order is: stored id, non-empty device id, any
         * non-null subscriber id (an empty one is accepted), then a random UUID.
         */
        public static  String getDeviceUuid(Context con) {
	    if( sUuid == null ) {
	        synchronized (DeviceUuidFactory.class) {
	        if( sUuid == null) {
                SharedPreferences prefs = con.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
                String id = prefs.getString(PREFS_DEVICE_ID, null );

                if (id != null) {
                    // Use the ids previously computed and stored in the prefs file
                    sUuid = id;

                } else {
                	
                  String deviceId =  ((TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    
                    // Use the device id, falling back on the IMSI, then on a random UUID
                        if ( deviceId!=null && !"".equals(deviceId)) {
                            sUuid = deviceId;
                        } else {                        	
                       	 String imsi = ((TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();

                            if ( imsi != null) {
                                sUuid = imsi;
                            } else {
                                // Used only when both telephony ids are missing; a new value is
                                // generated after the preferences file is cleared.
                                sUuid = UUID.randomUUID().toString();
                            }
                            
                        }

                    // Write the value out to the prefs file
                    prefs.edit().putString(PREFS_DEVICE_ID, sUuid ).commit();
                }
	        }
	}
	   }
	    return sUuid;
	}
}
