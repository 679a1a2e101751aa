/*
 * Reads text assets and a private exceptions file through commons-io, and rewrites that file. Each
 * read returns an empty string when the file cannot be opened. readScripts joins asset scripts
 * into one string, optionally prefixed by the cxhr scripts.
 */
package pl.brarerix.mojeing.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import pl.brarerix.mojeing.AppConstants;

/**
 * Klasa narzedziowa
 */
public class FileUtils {
	private final String tag = "FileUtils";

	/**
	 * Czyta plik z assets.
	 * @param fileName nazwa pliku w assets
	 * @return zawartość pliku jako {@link String}
	 */
	public String readAssetFile(Context context, String fileName) {
		String result = "";
		InputStream inputStream = null;
		try {
			inputStream = context.getResources().getAssets().open(fileName);
			// IOUtils.toString without a charset decodes with the platform default.
			result = IOUtils.toString(inputStream);
		} catch (Exception e) {
			Log.e(tag, "Nie ma pliku", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.getMessage();
				}
			}
		}
		return result;
	}
	
	/**
	 * Czyta plik z wrapper-android.js.
	 * @param context Context aktywnosci
	 * @return zawartość pliku jako {@link String}
	 */
	public String readScripts(Context context) {
		FileUtils fu = new FileUtils();
		
		StringBuilder scripts = new StringBuilder();
		
		// When Defaults.isEnabled() is true, the cxhr scripts come before the wrapper scripts. The
		// parts are joined with no separator, and a missing asset adds nothing.
		if(pl.brarerix.mojeing.Defaults.isEnabled())
		{
			String cxhrAndroid = fu.readAssetFile(context, AppConstants.cxhrAndroidJs);
			String cxhr = fu.readAssetFile(context, AppConstants.cxhrJs);
			scripts.append(cxhrAndroid);
			scripts.append(cxhr);
		}
		
		String wrapperAndroid = fu.readAssetFile(context, AppConstants.wrapperAndroidJs);
		String wrapper = fu.readAssetFile(context, AppConstants.wrapperJs);
		
		scripts.append(wrapperAndroid);
		scripts.append(wrapper);
		
		return scripts.toString();
	}
	
	public void writeExceptionsFile(Context context, String s)
	{
		
		try
		{
			// The old file is deleted first, then written in MODE_PRIVATE with the string's bytes
			// in the default charset.
			deleteExceptionsFile(context);
			FileOutputStream fos;
			
			fos = context.openFileOutput(AppConstants.exceptionsFileName, Context.MODE_PRIVATE);
			fos.write(s.getBytes());
			fos.close();
		}
		catch(Exception e)
		{
			Logger.error(tag,"saveExceptionsFile", e);
		}
	}
	
	public void deleteExceptionsFile(Context context)
	{
		context.deleteFile(AppConstants.exceptionsFileName);
	}
	
	public String readExceptionsFile(Context context)
	{
		String exeptions = "";
		InputStream inputStream = null;
		
		try 
		{
			inputStream = context.openFileInput(AppConstants.exceptionsFileName);
			exeptions = IOUtils.toString(inputStream);
		}
		catch(Exception e) 
		{
			Logger.debug(tag, "Blad w readExceptionsFile");
		}
		finally
		{
			// closeQuietly tolerates the null stream left when openFileInput fails.
			IOUtils.closeQuietly(inputStream);
		}
				
		return exeptions;
	}
}
