/*
 * Answers questions about the device's current connection: whether any network, Wi‑Fi or mobile
 * data is up, which APN, operator group and radio generation a mobile link has, which HTTP proxy
 * applies and what the device's IP addresses are. Most methods start from getActiveNetworkInfo and
 * return null or an UNKNOWN value when no network is active. getOperatorType builds on getApnType,
 * and getIpAddress builds on getNetworkType. GetNetIp is the one asynchronous call: it fetches the
 * public address on a background thread and reports it through NetIpCallBack.
 */
package com.common.utils.tools;

import com.synoria.shopplatform.utils.Debuglog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.amazonaws.util.StringUtils;
import com.common.CommonApplication;
import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.albetor.ndk.common.io.IoUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;

public class NetworkUtil {

    /**
     * Content URI of the carrier's preferred APN entry, queried by getApnType when the name in the
     * network info matches no known APN.
     */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    
    /**
     * Shared by isWifiOk and isMobileOk; set lazily from the application context on first use and
     * then kept for the life of the process.
     */
    private static ConnectivityManager mConnectivityManager = null;
    
    public static boolean isNetAvailable(Context context) {
    	NetworkInfo networkInfo = getActiveNetworkInfo(context);
    	// False when no network is active, because getActiveNetworkInfo then returns null.
    	return networkInfo!= null ? networkInfo.isAvailable(): false;
    }
    
    public static boolean isWifiOk() {
    	boolean bFlag = false;
    	if (mConnectivityManager == null) {
    		mConnectivityManager = (ConnectivityManager) CommonApplication.getInstance().getContext().
    				getSystemService(Context.CONNECTIVITY_SERVICE);
    	}
    	// getNetworkInfo can return null for a type the device lacks; the empty catch turns that,
    	// or any other error, into false.
    	try {
			int i = ConnectivityManager.TYPE_WIFI;
			bFlag = mConnectivityManager.getNetworkInfo(i).isConnected();
		} catch (Exception e) {}
    	return bFlag;
    }
    
    public static boolean isMobileOk() {
    	boolean bFlag = false;
    	if (mConnectivityManager == null) {
    		mConnectivityManager = (ConnectivityManager) CommonApplication.getInstance().getContext().
    				getSystemService(Context.CONNECTIVITY_SERVICE);
    	}
    	// Same lookup as isWifiOk but for the mobile type; any exception leaves the result false.
    	try {
			int i = ConnectivityManager.TYPE_MOBILE;
			bFlag = mConnectivityManager.getNetworkInfo(i).isConnected();
		} catch (Exception e) {}
    	
    	return bFlag;
    }
    
    /**
     * Looks up the connectivity service afresh with the caller's context on each call, unlike the
     * cached manager above; returns null when no network is active.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }

    /**
     * Get the APN type of the active mobile connection.
     */
    public static com.common.utils.enums.EApnType getApnType(final Context context) {
    	com.common.utils.enums.EApnType eType = com.common.utils.enums.EApnType.APN_UNKNOWN;
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The APN name comes from the network's extra info string, and EApnType.valueof maps
            // it to a known constant or APN_UNKNOWN.
            eType = com.common.utils.enums.EApnType.valueof(info.getExtraInfo());
            if (eType == com.common.utils.enums.EApnType.APN_UNKNOWN) {
	            ContentResolver resolver = context.getContentResolver(); 
	            Cursor c = null; 
	            try { 
	                c = resolver.query(PREFERRED_APN_URI, null, null, null, null);
	            } catch (Exception e) { 
	            } finally { 
	                // Closed in finally so the cursor is released even when the query threw; query
	                // errors are swallowed and leave eType unchanged.
	                if (c != null) {
	                	c.close();
	                }
	            } 
            }
        }
        
        return eType;
    }
    
    /**
     * Get current operator type. only for china.
     */
    public static com.common.utils.enums.EOperatorType getOperatorType(final Context context) {
    	com.common.utils.enums.EOperatorType eType = com.common.utils.enums.EOperatorType.OPERATOR_UNKNOWN;
    	// The CM APNs map to one operator, the UNI and 3G APNs to a second and the CT APNs to a
    	// third; any other value, including APN_UNKNOWN from an absent or non-mobile network,
    	// gives OPERATOR_UNKNOWN.
    	switch(getApnType(context)) {
    	case APN_CMNET:
    	case APN_CMWAP:
    		eType = com.common.utils.enums.EOperatorType.OPERATOR_CMCC;
    		break;
    	case APN_UNINET:
    	case APN_3GNET:
    	case APN_3GWAP:
    	case APN_UNIWAP:
    		eType = com.common.utils.enums.EOperatorType.OPERATOR_CUC;
    		break;
    	case APN_CTNET:
    	case APN_CTWAP:
    		eType = com.common.utils.enums.EOperatorType.OPERATOR_CTC;
    		break;
    	default:
    		break;
    	}
    	return eType;
    }
    /**
     * Get current network type.
     */
    public static com.common.utils.enums.ENetworkType getNetworkType(final Context context) {
    	NetworkInfo networkInfo = NetworkUtil.getActiveNetworkInfo(context);
        com.common.utils.enums.ENetworkType networkType = com.common.utils.enums.ENetworkType.NETWORK_UNKNOWN;
        if(networkInfo != null) {
        	int type = networkInfo.getType();
	        if (type == ConnectivityManager.TYPE_WIFI) {
	            networkType = com.common.utils.enums.ENetworkType.NETWORK_WIFI;
	        } else if (type == ConnectivityManager.TYPE_MOBILE) {
	        	// The radio generation is read from TelephonyManager only for a mobile connection;
	        	// Wi‑Fi gives NETWORK_WIFI and any other connection type stays NETWORK_UNKNOWN.
	        	int teleType = ((TelephonyManager) context
	                    .getSystemService(Context.TELEPHONY_SERVICE))
	                    .getNetworkType();
	            switch (teleType) {
	            case TelephonyManager.NETWORK_TYPE_1xRTT:
	            case TelephonyManager.NETWORK_TYPE_CDMA:
	            case TelephonyManager.NETWORK_TYPE_EDGE:
	            case TelephonyManager.NETWORK_TYPE_GPRS:
	            case TelephonyManager.NETWORK_TYPE_IDEN:
	            	networkType = com.common.utils.enums.ENetworkType.NETWORK_2G;
	                break;
	            case TelephonyManager.NETWORK_TYPE_EVDO_B:
	            case TelephonyManager.NETWORK_TYPE_HSPAP:
	            case TelephonyManager.NETWORK_TYPE_HSUPA:
	            case TelephonyManager.NETWORK_TYPE_HSDPA:
	            case TelephonyManager.NETWORK_TYPE_HSPA:
	            case TelephonyManager.NETWORK_TYPE_EVDO_0:
	            case TelephonyManager.NETWORK_TYPE_EVDO_A:
	            case TelephonyManager.NETWORK_TYPE_EHRPD:
	            case TelephonyManager.NETWORK_TYPE_UMTS:
	            	networkType = com.common.utils.enums.ENetworkType.NETWORK_3G;
	                break;
	            // Subtype 13 is matched by its raw value and is the only code mapped to
	            // NETWORK_4G.
	            case 13:
	            	networkType = com.common.utils.enums.ENetworkType.NETWORK_4G;
	            	break;
	            default:
	            	// Any mobile subtype not listed above, including unknown ones, is reported as
	            	// 2G rather than unknown.
	            	networkType = com.common.utils.enums.ENetworkType.NETWORK_2G;
	            	break;
	            }
	        }
        }
        return networkType;
    }
    
    public static Proxy getNetworkProxy(final Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        if (networkInfo == null) {
            return null;
        }

        // Wi‑Fi never gets a proxy here; only other connection types look up the system default
        // proxy.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return null;
        } else {
            String proxy_host = android.net.Proxy.getDefaultHost();
            int proxy_port = android.net.Proxy.getDefaultPort();
            // A proxy is built only when the host is non-blank and the port is not -1; otherwise
            // null tells the caller to connect directly.
            if (! StringUtils.isBlank(proxy_host) && proxy_port != -1) {
                return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy_host, proxy_port));
            } else {
                return null;
            }
        }
    }
    
	public static String getIpAddress(final Context context) {
		String ipAddr = null;
		if (getNetworkType(context) == com.common.utils.enums.ENetworkType.NETWORK_WIFI) {			
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// WifiInfo packs the IPv4 address with the first octet in the lowest byte, so octets
			// are read low to high: 0x0501A8C0 gives 192.168.1.5. The & 0xFF after each shift
			// drops sign bits, so octets above 127 print correctly.
			int ip = wifiInfo.getIpAddress();
			ipAddr = (ip & 0xFF) + "." +((ip >> 8 ) & 0xFF) + "." +((ip >> 16 ) & 0xFF) + "." + ( ip>> 24 & 0xFF) ;
		} else {
			try {
	            // Off Wi‑Fi, every interface is scanned for non-loopback IPv4 addresses; each
	            // match overwrites ipAddr, so the last one found wins, and null is returned when
	            // none exists or the scan throws.
	            for (Enumeration<NetworkInterface> en = NetworkInterface
	                    .getNetworkInterfaces(); en.hasMoreElements();) {
	                NetworkInterface intf = en.nextElement();
	                for (Enumeration<InetAddress> enumIpAddr = intf
	                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                    InetAddress inetAddress = enumIpAddr.nextElement();
	                    if (!inetAddress.isLoopbackAddress()
	                            && inetAddress instanceof Inet4Address) {
	                        ipAddr = inetAddress.getHostAddress().toString();
	                    }
	                }
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
		}
        return ipAddr;
    }
	
	/**
	 * Receives the public IP found by GetNetIp; onSuccess runs on the worker thread, not the
	 * caller's, and is not called on any failure.
	 */
	public interface NetIpCallBack{
		void onSuccess(String ip);
	}
	/**
	 * Returns at once; each call starts its own thread for the HTTP request.
	 */
	public static void GetNetIp(final NetIpCallBack callBack) {
        new Thread(new Runnable() {
            public void run() {
               URL infoUrl = null;
               InputStream inStream = null;
               HttpURLConnection httpConnection = null;
               try {
                   infoUrl = new URL("http://1212.ip138.com/ic.asp");
                   httpConnection = (HttpURLConnection) HttpInstrumentation.openConnection(infoUrl);
                   int responseCode = httpConnection.getResponseCode();
                   if(responseCode == HttpURLConnection.HTTP_OK)
                   {
                       inStream = httpConnection.getInputStream();
                       // The response body is decoded as GB2312 and read fully, line by line, into
                       // strber.
                       BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "gb2312"));
                       StringBuilder strber = new StringBuilder();
                       String line = null;
                       while((line =  reader.readLine()) != null)
                           strber.append(line + "\n");
                       inStream.close();
                       //从反馈的结果中提取IP地址
                       Debuglog
							.d("ipAddress-strber",
									strber.toString());
                       int startIndex = strber.indexOf("[")+1;
                       int endIndex = strber.indexOf("]", startIndex);
                       String ipAddress = strber.substring(startIndex, endIndex);
					   Debuglog
								.d("ipAddress",
										ipAddress);
					   callBack.onSuccess(ipAddress);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               } finally {
                   // Runs on every path, so the stream and connection are released even after a
                   // non-200 response or a parse failure.
                   IoUtils.closeQuietly(inStream);
                   if (httpConnection != null) {
                       httpConnection.disconnect();
                   }
               }
            }
        }).start();
    }
}
