/*
 * Reports a one-character device status by running checks in a fixed priority order and stopping
 * at the first that matches: "1" for test-keys build tags, "2" for a known su binary or Superuser
 * APK on disk, "3" when which su prints a line, and "E" for emulator-like Build values. An empty
 * string means none matched. Because later checks are skipped, a rooted emulator reports a root
 * code rather than "E".
 */
package pl.brarerix.mojeing.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootChecker {
	
	private static final String TAG = "RootChecker";

    public String getRootStatus() {
    	StringBuilder sb = new StringBuilder();
        if (hasTestKeys()) {
        	Logger.debug("rootChecker","M1");
        	sb.append("1");
        } else if (hasSuBinary()) {
        	Logger.debug("rootChecker","M2");
        	sb.append("2");
        } else if (hasSuInPath()) {
        	Logger.debug("rootChecker","M3");
        	sb.append("3");
        } else if (checkEmulator()) {
        	Logger.debug("rootChecker","E");
        	sb.append("E");
        }

        return sb.toString();
    }

	public boolean checkEmulator() {
        Logger.debug("rootChecker","IsEmulator() in java");
        boolean isEmulator = false;
        
        isEmulator = Build.FINGERPRINT.startsWith("generic")
                 || Build.FINGERPRINT.startsWith("unknown")
                 || Build.MODEL.contains("google_sdk")
                 || Build.MODEL.contains("Emulator")
                 || Build.MODEL.contains("Android SDK built for x86")
                 || Build.MANUFACTURER.contains("Genymotion");
     
        if(isEmulator){
        	Logger.debug("rootChecker","FINGERPRINT.startsWith(generic)");	
        } else {
	        // Reached only when the first group failed, so |= acts as a plain assignment here, and
	        // both brand and device must start with "generic".
	        isEmulator |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        	if(isEmulator){
            	Logger.debug("rootChecker","Build.DEVICE.startsWith(generic);");	
	        } else {
		        isEmulator |= "google_sdk".equals(Build.PRODUCT);
            	if(isEmulator){
	            	Logger.debug("rootChecker","google_sdk");	
		        }
	        }
        }

        return isEmulator;
	}

	private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // Build.TAGS can be null, and contains matches test-keys anywhere in the comma-separated
        // tag list.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            // Only existence is tested, and the first hit returns at once without checking the
            // remaining paths.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean hasSuInPath() {
        Process process = null;
        try {
            // If the which binary is missing, exec throws and the catch reports false; any output
            // line, even an empty one, counts as found.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            if (line == null) {
                return false;
            }
            Logger.debug(TAG, line);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every exit path, including both early returns, so a started child process is
            // destroyed.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
