/*
 * Reports whether the device has a connected network and classifies the active network as Wi-Fi,
 * fast mobile or slow mobile. Both public methods read the ConnectivityManager's active network
 * info through one private helper, which queries the system service again on each call.
 */
package com.mitador.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.mitador.feed.Enums;

public class NetworkUtil {

	/**
	 * Checks whether the device is connected to a network.
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo2(context);
		return (networkInfo != null && networkInfo.isConnected()); 
	}
	
	public static Enums.ConnectionType getConnectionType(Context context){
		// Stays null, and is returned as null, when nothing is connected or when the active
		// network is neither mobile nor Wi-Fi.
		Enums.ConnectionType connectionType = null;
		int networkType;
		if(NetworkUtil.isNetworkConnected(context)){
			// The active network is fetched again here and on the next line, so type and subtype
			// come from separate queries.
			networkType = getActiveNetworkInfo2(context).getType();
			int subtype = getActiveNetworkInfo2(context).getSubtype();
			switch(networkType){
			case ConnectivityManager.TYPE_MOBILE:
				// 2G subtypes count as low speed, everything else as high speed
				switch(subtype){
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					connectionType = Enums.ConnectionType.L_SPEED;
					break;
				default:
					connectionType = Enums.ConnectionType.H_SPEED;
					break;
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				connectionType = Enums.ConnectionType.WIFI;
				break;
			}
		}
		return connectionType;
	}

	
		
	private static NetworkInfo getActiveNetworkInfo2(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}

}
