/*
 * Copies the native libraries that the media player needs from the APK assets into the app's files
 * directory. The set of .so files depends on the CPU type, the platform level and the static codec
 * mode. Load builds the target path and calls LoadMediaPlayerLib, which clears the loaded flag,
 * stores the mode and creates the directory. installDeviceDependentSharedLibrary then picks the
 * asset folder, fills a name list through initializeSharedLibrary, and copies each listed asset it
 * finds with copyAPKEntry2Path. The shared flag mSharedLibLoaded records the outcome, and
 * deleteAPKAsset removes the copied .so files and clears it.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Every member is static, so the loaded flag and codec mode are shared by all callers in the
 * process.
 */
class InflightLibLoader {

    private static String TAG = InflightLibLoader.class.getSimpleName();
    /**
     * Set true only when installDeviceDependentSharedLibrary reports no listing or copy failure. A
     * listed name that is absent from the asset folder does not count as a failure. Reset at the
     * start of each LoadMediaPlayerLib call.
     */
    private static boolean mSharedLibLoaded = false;
    /**
     * The codec mode values compared in initializeSharedLibrary; that method also compares
     * mCodecMode against the raw values 4, 11 and 12.
     */
    private static final int SW_ONLY = 1;
    private static final int HW_ONLY = 2;
    private static final int SW_HW = 3;
    /**
     * Load passes this value back into LoadMediaPlayerLib, which stores it again, so the mode
     * stays SW_ONLY unless LoadMediaPlayerLib receives another argument.
     */
    private static int mCodecMode = SW_ONLY;

    protected static boolean isLoaded() {
        return mSharedLibLoaded;
    }

    /**
     * Always returns 0 whatever the install outcome; callers learn success through isLoaded(). The
     * trailing slash matters because names are appended directly, e.g. <filesDir>/ +
     * libnexplayerengine.so.
     */
    protected static int Load(Context appContext){
        String libPathBase=appContext.getFilesDir().getAbsolutePath()+"/";
        LoadMediaPlayerLib(libPathBase,appContext, mCodecMode);
        return 0;
    }

    /**
     * Copies the one DRM JNI library from the top of the asset tree into path, using the same
     * match-and-copy loop as the media library install. IOException is only logged, copy results
     * are ignored, and it always returns 0.
     */
    private static int LoadDrmLib(String path,Context context) {
        String assetFolder="";
        Log.v(TAG," Load () is called.. ");

        ArrayList<String> dependentLib=new ArrayList<String> ();
        dependentLib.add("libWasabiJni.so");
        File libDir = new File(path);
        if(!libDir.exists())
        {
            Log.v(TAG, "Creating Library Installation Directory");
            // mkdir creates only the last path element, and its result only affects logging; a
            // missing parent surfaces later as a failed copy.
            if(libDir.mkdir())
                Log.v(TAG, "Directory created");
        }
        try {
            Log.d(TAG," copy start ! ");
            AssetManager assetMngr = context.getAssets();
            // Each asset name is compared with every wanted name, so only files that are both
            // listed and present get copied, in the order the asset folder lists them.
            for(String file:assetMngr.list(assetFolder)){
                for(int i=0;i<dependentLib.size();i++){
                    if(file.equals(dependentLib.get(i))){
                        Log.v(TAG," lib path : "+path);
                        copyAPKEntry2Path(assetMngr,file, assetFolder, path+file);
                    }
                }
            }
        } catch (IOException exp) {
            Log.exception(exp);
        }
        return 0;
    }

    private static int LoadMediaPlayerLib(String path,Context context, int codecMode) {
        Log.v(TAG," Load () is called..  + "+codecMode);
        // Clearing the flag first keeps an earlier success from showing after this attempt fails.
        // The mode must be stored before installing, because initializeSharedLibrary reads
        // mCodecMode rather than a parameter.
        mSharedLibLoaded = false;
        mCodecMode = codecMode;
        File libDir = new File(path);
        if(!libDir.exists())
        {
            Log.v(TAG, "Creating Library Installation Directory");
            if(libDir.mkdir())
                Log.v(TAG, "Directory created");
        }

        if (!installDeviceDependentSharedLibrary(path,context)) {
            Log.e(TAG,"failed installing shared libraries...");
            // Returns 1 on failure and 0 on success, but Load discards this value.
            return 1;
        }
        Log.d(TAG,"Success Load Shared Library!");
        mSharedLibLoaded = true;
        return 0;
    }

    /**
     * Returns false when listing the asset folder throws or a file fails to copy. The other files
     * are still copied.
     */
    private static boolean installDeviceDependentSharedLibrary(String libDir,Context context) {
        String assetFolder="";
        ArrayList<String> dependentLib=new ArrayList<String> ();

        int cpuinfo = DeviceInfo.getCPUInfo();
        int sdk = DeviceInfo.getPlatformInfo();
        // getCPUInfo values of 86 or more choose the x86 asset folder, and any lower value chooses
        // armeabi.
        if(cpuinfo >= 86) { // x86
            assetFolder = "x86";
        }
        else { // ARM
            assetFolder = "armeabi";
        }

        // The boolean result is ignored because the method always returns true. Names built here
        // must match files in the chosen folder; any mismatch is skipped silently, not reported.
        initializeSharedLibrary(dependentLib, sdk, cpuinfo);

            boolean result = true;
            try {
                Log.v(TAG," copy start ! ");
                AssetManager assetMngr = context.getAssets();
                for(String file:assetMngr.list(assetFolder)){
                    for(int i=0;i<dependentLib.size();i++){
                        if(file.equals(dependentLib.get(i))){
                            Log.v(TAG," lib path : "+libDir);
                            // libDir already ends in a slash from Load, so libDir+file is the full
                            // target path.
                            if (!copyAPKEntry2Path(assetMngr,file, assetFolder, libDir+file))
                                result = false;
                        }
                    }
                }
            } catch (IOException exp) {
                Log.exception(exp);
                result = false;
            }
            return result;
    }

    /**
     * Appends names in a fixed order: codecs, text-track libraries, audio and video renderers,
     * hardware-path libraries, then engine and DRM sample libraries. It never removes entries. ARM
     * codec entries are stems completed by the loop below with a version digit; non-ARM codec
     * entries already end in .so.
     */
    private static boolean initializeSharedLibrary(ArrayList<String> dependentLib, int sdk, int cpuinfo) {
        Log.v(TAG, " initializeSharedLibrary()   current  : " + mCodecMode);
        ArrayList<String> codecLib = new ArrayList<String>();

        // SW_ONLY gives the largest ARM codec set. Mode 4 gives only the libnexcal_in_ audio
        // variants. Every other mode falls to the last branch, whose ARM set mixes plain and
        // libnexcal_in_ names.
        if (mCodecMode == SW_ONLY) {
            if((cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV7) || (cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV6) || (cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV5)) {
                codecLib.add("libnexcal_aac_armv");
                codecLib.add("libnexcal_h264_armv");
                codecLib.add("libnexcal_hevc_armv");
                codecLib.add("libnexcal_mp3_armv");
                codecLib.add("libnexcal_ac3_armv");
                codecLib.add("libnexcal_amr_armv");
                codecLib.add("libnexcal_divx_armv");
                codecLib.add("libnexcal_wma_armv");
                codecLib.add("libnexcal_wmv_armv");
                codecLib.add("libnexcal_dts_armv");
            } else { //x86
                codecLib.add("libnexcal_aac_x86.so");
                codecLib.add("libnexcal_h264_x86.so");
                codecLib.add("libnexcal_mp3_x86.so");
            }

        }
        else if(mCodecMode == 4){
            if((cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV7)||(cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV6)||(cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV5)) {
                codecLib.add("libnexcal_in_amr_armv");
                codecLib.add("libnexcal_in_aac_armv");
                codecLib.add("libnexcal_in_mp3_armv");
            } else {
                codecLib.add("libnexcal_in_aac_x86.so");
                codecLib.add("libnexcal_in_amr_x86.so");
                codecLib.add("libnexcal_in_mp3_x86.so");
            }
        }
        else {
            if((cpuinfo != DeviceInfo.INFLIGHT_CPU_ARMV7)&&(cpuinfo != DeviceInfo.INFLIGHT_CPU_ARMV6)&&(cpuinfo != DeviceInfo.INFLIGHT_CPU_ARMV5)) {
                codecLib.add("libnexcal_aac_x86.so");
                codecLib.add("libnexcal_h264_x86.so");
                codecLib.add("libnexcal_mp3_x86.so");
            } else {
                codecLib.add("libnexcal_aac_armv");
                codecLib.add("libnexcal_h264_armv");
                codecLib.add("libnexcal_mp3_armv");
                codecLib.add("libnexcal_amr_armv");
                codecLib.add("libnexcal_divx_armv");
                codecLib.add("libnexcal_wma_armv");
                codecLib.add("libnexcal_wmv_armv");
                codecLib.add("libnexcal_in_amr_armv");
                codecLib.add("libnexcal_in_aac_armv");
                codecLib.add("libnexcal_in_mp3_armv");
            }
        }

        Log.v(TAG,"PreLoad. codecMode: "+mCodecMode);

        // Example: on INFLIGHT_CPU_ARMV7 the stem libnexcal_aac_armv becomes
        // libnexcal_aac_armv7.so, and on ARMV6 it ends in 6.so. On any non-ARM CPU the name is
        // added unchanged, which is why those entries carry .so already.
        for(String codecName : codecLib) {
            if(cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV7) {
                dependentLib.add(codecName+"7.so");
            } else if(cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV6){
                dependentLib.add(codecName+"6.so");
            } else if (cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV5) {
                if(codecName.equals("libnexcal_ac3_armv")) ; // AC3 codec is skipped for this CPU
                else {
                    dependentLib.add(codecName+"5.so");
                }
            } else {
                dependentLib.add(codecName);
            }
        }

        // The four text-track libraries are added in every mode. They take the _x86 suffix
        // whenever the CPU is not one of the three ARM values.
        if((cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV7)||(cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV6)||(cpuinfo == DeviceInfo.INFLIGHT_CPU_ARMV5)) {
            dependentLib.add("libnexcal_closedcaption.so");
            dependentLib.add("libnexcal_3gpp.so");

            dependentLib.add("libnexcal_ttml.so");
            dependentLib.add("libnexcal_webvtt.so");

        }
        else {
            dependentLib.add("libnexcal_closedcaption_x86.so");
            dependentLib.add("libnexcal_3gpp_x86.so");

            dependentLib.add("libnexcal_ttml_x86.so");
            dependentLib.add("libnexcal_webvtt_x86.so");
        }
            Log.v(TAG, "Codec Length size: " + dependentLib.size());
        Log.v(TAG, "SDK Version :" + sdk);
        // The audio renderer is always added, followed by exactly one video renderer branch chosen
        // by sdk; only the final branch adds two. Example: sdk 28 falls in 23..33 and gets
        // libnexralbody_video_ec.so, while sdk 36 matches no listed value and gets the opengl and
        // jb pair.
        dependentLib.add("libnexralbody_audio.so");

        if (sdk <= 22) {
            dependentLib.add("libnexralbody_video_cu.so");
        }
        else if((sdk > 22)&&(sdk <= 33)) {
            dependentLib.add("libnexralbody_video_ec.so");
        }
        else if (sdk == 34) {
            dependentLib.add("libnexralbody_video_fr.so");
        }
        else if (sdk == 35) {
            dependentLib.add("libnexralbody_video_gb.so");
        }
        else if (sdk == 48) {
            dependentLib.add("libnexralbody_video_hc.so");
        }
        else if (sdk == 64) {
            dependentLib.add("libnexralbody_video_is.so");
        }
        else {
            dependentLib.add("libnexralbody_video_opengl.so");
            dependentLib.add("libnexralbody_video_jb.so");
        }

        // sdk 34 or 35 gets fr3 in addition to the fr or gb renderer added above.
        if ((sdk >= 34) && (sdk <= 35)) {
            dependentLib.add("libnexralbody_video_fr3.so");
        }

        // Hardware-path libraries are added for HW_ONLY, SW_HW and raw modes 4, 11 and 12, never
        // for SW_ONLY. sdk 35, and sdk 65 or 68, each get their own set; all other values get the
        // ics pair.
        if((mCodecMode == HW_ONLY) || (mCodecMode == SW_HW)|| (mCodecMode == 4)|| (mCodecMode ==11)|| (mCodecMode ==12)){
            if(sdk == 35) {
                dependentLib.add("libnexcal_qcom_iomx.so");
                dependentLib.add("libnexcal_oc_gb.so");
                dependentLib.add("libnexral_surf_gb.so");
            } else if((sdk == 65)||(sdk == 68) ){
                dependentLib.add("libnexcal_oc_jb.so");

                dependentLib.add("libnexral_nw_jb.so");
                dependentLib.add("libnexcralbody_mc_jb.so");
            }else {
                dependentLib.add("libnexcal_oc_ics.so");
                dependentLib.add("libnexral_nw_ics.so");
            }
        }

        // These engine, factory, thumbnail and DRM sample JNI libraries are added for every CPU,
        // sdk and mode.
        dependentLib.add("libasfplayreadydescramblesample_jni.so");
        dependentLib.add("libdeceuvdescramblesample_jni.so");
        dependentLib.add("libdrmsample_jni.so");
        dependentLib.add("libgethttpauthinfosample_jni.so");
        dependentLib.add("libgetkeyextsample_jni.so");
        dependentLib.add("libgetpdblocksample_jni.so");
        dependentLib.add("libgetplaylistinfosample_jni.so");
        dependentLib.add("libHLSAES128Descramblesample_jni.so");
        dependentLib.add("libhlstsdescramblesample_jni.so");
        dependentLib.add("libHttpRetrieveStoreDataCallbackSample_jni.so");
        dependentLib.add("libmpddescramblesample_jni.so");
        dependentLib.add("libnexadaptation_layer_for_dlsdk.so");
        dependentLib.add("libnexplayerengine.so");
        dependentLib.add("libnexalfactory.so");
        dependentLib.add("libnexthumbnail.so");
        dependentLib.add("libpiffplayreadydescramblesample_jni.so");
        dependentLib.add("libregisterdlapiexsample_jni.so");
        dependentLib.add("libremotefileiosample_jni.so");
        dependentLib.add("libsmoothstreamfragmentdescramblesample_jni.so");
        dependentLib.add("libsmoothstreamplayreadydescramblesample_jni.so");
        Log.v(TAG, "Length size" + dependentLib.size());
        return true;
    }

    /**
     * Streams assetFolder/file into dstPath in 8 KB chunks, overwriting any existing file. Returns
     * false if opening, reading or writing throws, and true otherwise.
     */
    private static boolean copyAPKEntry2Path(AssetManager assetMngr, String file, String assetFolder, String dstPath) {
        byte buffer[] = new byte[8192];
        int byteRead = 0;
        FileOutputStream fileoutput = null;
        String strAssetPath=assetFolder+"/";

        File target = new File(dstPath);
        try {
            fileoutput = new FileOutputStream(target);
        } catch (Exception e) {
            Log.d(TAG," logerror");
            Log.e(TAG, e.getMessage());
        }
        try {
            InputStream inputstream= assetMngr.open(strAssetPath + file);
            if (inputstream != null) {
                while( (byteRead = inputstream.read(buffer)) != -1) {
                    fileoutput.write(buffer, 0, byteRead);
                }
                fileoutput.flush();
                inputstream.close();
                fileoutput.close();
            }
        } catch(Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
            return false;
        }
        Log.d(TAG, "copyAPKEntry2Path end");
        return true;
    }
    /**
     * Deletes only regular files ending in .so that sit directly inside path; subdirectories are
     * left alone. listFiles returns null when path is missing or not a directory, and then the
     * flag is left as it was. Otherwise the flag is cleared even if some deletions fail.
     */
    public static void deleteAPKAsset(String path) {
        Log.v(TAG,"so files in "+path+" will be removed ");
        File libDir = new File(path);
        File [] files = libDir.listFiles();

        if (null == files ) {
            Log.d(TAG, path+" is empty!");
        } else {
            for (File file : files) {
                if (!file.isFile() || ! file.getName().endsWith(".so")) {
                    continue;
                }
                if (file.delete()) {
                    Log.d(TAG, file.getAbsolutePath()+" remove successful");
                } else {
                    Log.w(TAG, file.getAbsolutePath()+" remove failed");
                }
            }
            mSharedLibLoaded = false;
        }
    }// end deleteAPKAsset
}
