/*
 * Gathers device facts through static methods: a MAC address string, whether the device is rooted,
 * a platform code for the Android release, a CPU family code, the current display metrics and the
 * app's private files path. The root check chains three separate probes and stops at the first one
 * that reports root. The CPU code combines the /proc/cpuinfo text, which readCPUInfo reads and
 * getCPUInfoField parses, with the output of getprop. Two static fields hold shared state: the
 * DisplayMetrics object that every getDisplayMetrics call reuses, and the private path, which
 * stays empty until setAppPrivatePath is given a non-null Context.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * DeviceInfo class provides methods for Device specific information, like MAC address, root state,
 * platform version and CPU family.
 */ 

public class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getSimpleName();
    /**
     * getDisplayMetrics refills and returns this single instance on every call, so all callers
     * hold the same object, and a later call overwrites the values an earlier caller received.
     */
    private static DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    /**
     * Stays empty until setAppPrivatePath receives a non-null Context; getAppPrivatePath returns
     * it unchanged.
     */
    private static String mAppPrivatePath = "";
    
    /** Android Platform Interface */
    public static final int INFLIGHT_PLATFORM_NOTHING = 0;
    /**
     * These are the codes getPlatformInfo returns; it maps the 4.1, 4.2 and 4.3 prefixes all to
     * JELLYBEAN.
     */
    public static final int INFLIGHT_PLATFORM_CUPCAKE = 21;
    public static final int INFLIGHT_PLATFORM_DONUT = 22;
    public static final int INFLIGHT_PLATFORM_ECLAIR = 33;
    public static final int INFLIGHT_PLATFORM_FROYO = 34;
    public static final int INFLIGHT_PLATFORM_GINGERBREAD = 48;
    public static final int INFLIGHT_PLATFORM_HONEYCOMB = 49;
    public static final int INFLIGHT_PLATFORM_ICECREAM_SANDWICH = 64;
    public static final int INFLIGHT_PLATFORM_JELLYBEAN = 65;
    public static final int INFLIGHT_PLATFORM_JELLYBEAN3 = 67;
    public static final int INFLIGHT_PLATFORM_KITKAT = 68;
    
    /** ARM Architecture Family definition */
    public static final int INFLIGHT_CPU_ARMV5 = 5;
    public static final int INFLIGHT_CPU_ARMV6 = 6;
    public static final int INFLIGHT_CPU_ARMV7 = 7;
    /**
     * getCPUInfo picks this ahead of any ARM code whenever the getprop output points to x86.
     */
    public static final int INFLIGHT_CPU_X86 = 134;

    /**
     * Get MAC Address of the last network interface in name order.
     * 
     * @return MACAddress
     */
    @SuppressLint("DefaultLocale") protected static String getMACAddress() {
        String strMacAddress = "";
        try {
                if (NetworkInterface.getNetworkInterfaces() == null) {
                        Log.i(TAG, "No Network Interfaces available");
                        strMacAddress = "";
                } else {
                        NetworkInterface intf = null;
                        // Each name is lowercased and used as a map key, so the interface with the
                        // last name in sorted order can be looked up again after sorting.
                        HashMap<String, NetworkInterface> nic_map = new HashMap<String, NetworkInterface>();
                        List<String> nic_list = new ArrayList<String>();
                        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                                String nic_name = nic.getName().toLowerCase();
                                nic_map.put(nic_name, nic);
                                nic_list.add(nic_name);
                        }
                        Collections.sort(nic_list);
                        // After sorting, the last entry is the greatest name; for example, among
                        // eth0, lo and wlan0 it picks wlan0. With no interfaces, size()-1 is -1,
                        // so get throws and the catch below leaves the result empty.
                        String intfName = nic_list.get(nic_list.size() - 1);
                        intf = nic_map.get(intfName);
                        Log.v(TAG, "Network Interface found: "+intf.getName());
                        byte[] mac = intf.getHardwareAddress();
                        if (mac ==null) {
                                strMacAddress =  "";
                        } else {
                                StringBuilder buf = new StringBuilder();
                                for (int idx=0; idx<mac.length; idx++) {
                                        // Each byte prints as two uppercase hex digits and a dash,
                                        // with Formatter treating a negative byte as unsigned;
                                        // bytes 00, 1A and FF become 00-1A-FF once the trailing
                                        // dash is removed below.
                                        buf.append(String.format("%02X-", mac[idx]));
                                }
                                // Guards against an empty hardware address, where there is no dash
                                // to remove.
                                if (buf.length()>0) {
                                    buf.deleteCharAt(buf.length()-1);
                                }
                                strMacAddress = buf.toString();
                        }
                }
        } catch(Exception e) {}
        
        // Any exception during enumeration gives the empty string, the same result as an interface
        // with no hardware address.
        return strMacAddress;
    }


    /**
     * Check whether the device was rooted
     *
     * @return boolean result based on rooting check
     */
    public static boolean isDeviceRooted() {
        // The OR short-circuits: the su-binary probe, which runs a shell command, only runs when
        // the build-tags check and the Superuser.apk check both return false.
        return  checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    // check the build tags
    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        // A null tag string counts as not rooted; any tag list that contains test-keys counts as
        // rooted.
        boolean retval = (buildTags != null && buildTags.contains("test-keys"));
        Log.v(TAG, "ROOT: 1.result: " + retval);
        return retval;
    }

    // check if Superuser.apk exists
    private static boolean checkRootMethod2() {
        boolean retval = false;
        try {
            File file = new File("/system/app/Superuser.apk");

            // Only this one fixed path is checked; if the check throws, the exception is printed
            // and the result stays false.
            retval  = file.exists();
            Log.v(TAG, "ROOT: 2.result: " + retval);

            return retval;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    // check if the 'su' binary exists
    private static boolean checkRootMethod3() {
        boolean retval = false;
        ExecShell rootedDeviceCheckShell = new ExecShell();
        ExecShell.SHELL_CMD check_su_binary = ExecShell.SHELL_CMD.check_su_binary;

        // Any non-null result, even an empty string, counts as a rooted device; only null means
        // not rooted.
        String result = rootedDeviceCheckShell.executeCommand(check_su_binary);

        if (result != null) {
            retval = true;
        }

        Log.v(TAG, "ROOT: 3.result: " + retval);
        return retval;
    }

    /**
     * Return the current Display Metrics settings
     */
    public static DisplayMetrics getDisplayMetrics(Context ctx)
    {
        // getMetrics fills the shared static object in place; no new object is created.
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(mDisplayMetrics);

        return mDisplayMetrics;
    }

    protected static void setAppPrivatePath(Context context) {
        // A null Context is ignored, and the previous path is kept.
        if (context != null) {
            mAppPrivatePath = context.getFilesDir().getAbsolutePath();
        }
    }

    protected static String getAppPrivatePath() {
        return mAppPrivatePath;
    }


    /**
     * Determine the device's android version.
     *
     * @return platform interface code corresponding to the android version.
     */
    protected static int getPlatformInfo() {
        // Prefixes are tested in order, so 4.2.2 maps to JELLYBEAN and 4.4.2 reaches the final
        // else and maps to KITKAT; any release that matches none of the listed prefixes also falls
        // through to KITKAT.
        String strVersion = Build.VERSION.RELEASE;

        int iPlatform = 0;
        Log.v(TAG,"PLATFORM INFO: " + strVersion);

        if(strVersion.startsWith("1.5"))
            iPlatform = INFLIGHT_PLATFORM_CUPCAKE;
        else if(strVersion.startsWith("1.6"))
            iPlatform = INFLIGHT_PLATFORM_DONUT;
        else if(strVersion.startsWith("2.1"))
            iPlatform = INFLIGHT_PLATFORM_ECLAIR;
        else if(strVersion.startsWith("2.2"))
            iPlatform = INFLIGHT_PLATFORM_FROYO;
        else if(strVersion.startsWith("2.3"))
            iPlatform = INFLIGHT_PLATFORM_GINGERBREAD;
        else if(strVersion.startsWith("3."))
            iPlatform = INFLIGHT_PLATFORM_HONEYCOMB;
        else if(strVersion.startsWith("4.0"))
            iPlatform = INFLIGHT_PLATFORM_ICECREAM_SANDWICH;
        else if(strVersion.startsWith("4.1"))
            iPlatform = INFLIGHT_PLATFORM_JELLYBEAN;
        else if(strVersion.startsWith("4.2"))
            iPlatform = INFLIGHT_PLATFORM_JELLYBEAN;
        else if(strVersion.startsWith("4.3"))
            iPlatform = INFLIGHT_PLATFORM_JELLYBEAN;
        else
            iPlatform = INFLIGHT_PLATFORM_KITKAT;
        return iPlatform;
    }

    /**
     * Get value of a single field in CPUInfo
     */
    private static String getCPUInfoField(String cpuInfo, String fieldName) {
        // find the Field we are looking for
        String findStr = "\n" + fieldName + "\t: ";
        // First tries "name\t: ", then "name: ". The leading newline means a field on the very
        // first line is not found, and "" is returned when neither form matches (an x86 cpuinfo has
        // no "Features" line).
        int stringStart = cpuInfo.indexOf(findStr);
        if(stringStart < 0) {
            findStr = "\n" + fieldName + ": ";
            stringStart = cpuInfo.indexOf(findStr);
            if (stringStart < 0)
                return "";
        }

        int start = stringStart + findStr.length();
        // readCPUInfo ends every line with "\n", so a matched field always has a line end after
        // it.
        int end = cpuInfo.indexOf("\n", start);

        // Example: when the text contains a newline, then CPU architecture: 7, then a newline, the
        // tab form fails, the colon-space form matches, and the value returned is 7.
        return cpuInfo.substring(start, end);

    }

    /**
     * Read and return contents of CPUInfo proc file. 
     */
    private static String readCPUInfo() {
        // Returns an empty string when /proc/cpuinfo is missing; if reading fails partway, the
        // lines read so far are kept.
        StringBuffer result = new StringBuffer("");
        File cpuInfo = null; 
        if ((cpuInfo = new File("/proc/cpuinfo")).exists()) {
            try {
            BufferedReader brCpuInfo = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/cpuinfo"), "UTF-8"));
            if (brCpuInfo != null) {
                String aLine;
                while ((aLine = brCpuInfo.readLine()) != null) {
                    result = result.append(aLine).append("\n");
                }
                brCpuInfo.close();
            }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }
    /**
     * Determine the device's CPU family.
     * 
     * @return INFLIGHT_CPU_X86 on Intel chips, otherwise one of the supported ARM architectures
     * from INFLIGHT_CPU_ARMV5 to INFLIGHT_CPU_ARMV7.
     */
    public static int getCPUInfo() {
        // A field that is missing comes back empty, which sends the ARM branch below to ARMV5.
        String  cpuInfo = readCPUInfo();
        String cpuArchitecture = getCPUInfoField(cpuInfo, "CPU architecture");
        String cpuFeature = getCPUInfoField(cpuInfo,"Features");
        Log.v(TAG, "cpuArchitecturer: " + cpuArchitecture);
        Log.v(TAG,"CPU INFO: " + cpuInfo);
        boolean isIntelChip = false;
        boolean bNeon = false;
        InputStream inputstream = null;
        try {
            // If getprop cannot be started, inputstream stays null, so the Scanner below throws;
            // that exception is caught and isIntelChip stays false.
            inputstream = Runtime.getRuntime().exec("/system/bin/getprop").getInputStream();
        } catch (Exception e) {
        }
        try {
            // The start-of-input delimiter makes next() return the whole getprop output as one
            // token.
            String propval = new Scanner(inputstream, "UTF-8").useDelimiter("\\A").next();

            // Both strings only need to appear somewhere in the whole property dump; they do not
            // have to be on the same line.
            if (propval.contains("x86") && propval.contains("ro.product.cpu.abi")) {
                isIntelChip = true;
            }
        } catch (Exception e) {
        }

        int iCPUInfo;
        if(isIntelChip) {
            iCPUInfo = INFLIGHT_CPU_X86;
        } else {
            bNeon = cpuFeature.contains("neon");
            // Examples: architecture 7 with neon in Features gives ARMV7, 7 without neon gives
            // ARMV6, 6 gives ARMV6, and any other value, including 8 or an empty string, gives
            // ARMV5.
            if(cpuArchitecture.startsWith("7")) {
                if(bNeon)
                    iCPUInfo = INFLIGHT_CPU_ARMV7;
                else
                    iCPUInfo = INFLIGHT_CPU_ARMV6;
            } else if(cpuArchitecture.startsWith("6"))
                iCPUInfo = INFLIGHT_CPU_ARMV6;
            else
                iCPUInfo = INFLIGHT_CPU_ARMV5;
        }
        return iCPUInfo;
    }
    protected static long getDeviceTime() {
    	// Returns wall-clock milliseconds since the epoch, so the value follows any change to the
    	// device clock.
    	return System.currentTimeMillis();
    }
}
