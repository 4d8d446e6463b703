/*
 * Static helpers for the app's AppEntry activity: package-name lookup, extraction of a zip asset
 * into a directory with progress kept in a shared name and counter, analytics event logging in
 * three shapes, and a shutdown of the app's processes. The activity field is shared by the lookup
 * and logging methods and must be assigned before either runs. Extraction reads its asset through
 * AppContext instead, and exitGameProcess works only on the activity passed to it.
 */
package rallarel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JniShare 
{
    /**
     * GetPackageName throws NullPointerException while this is null; the logging overloads pass it
     * to the analytics SDK as the context.
     */
    public static AppEntry activity;
    /**
     * Progress state written by UnZipFileFromAssets: the name of the last entry written and a
     * running count of written files. The count is never reset, so it keeps growing across
     * successive extractions.
     */
    static String curUnZipFileName="";
    static int curUnZipFileNum = 0;
	
	public static String GetPackageName()
  {
		return activity.getPackageName();
  }
	
	public static String GetCurUnZipFileName()
  {
		return curUnZipFileName;
  }
	
	// Files that already exist in the target directory are left untouched
	public static void UnZipFileFromAssets(String fileName,String filePath) throws IOException
  {
		System.out.println("UnZipFileFromAssets start ======= " + fileName);
		InputStream inputStream = AppContext.getContext().getAssets().open(fileName);
		ZipInputStream mZip = new ZipInputStream(inputStream);
		ZipEntry mEntry = mZip.getNextEntry();
		while (mEntry != null)
		{
			// The target root is checked on every entry, so it exists before anything is written
			// beneath it.
			File file = new File(filePath);
			if (!file.exists()) 
			{
			    file.mkdirs();
			}
			
			if (mEntry.isDirectory())  
			{
				String name = mEntry.getName();
				// Directory entry names end with a slash, which is cut off here, so "maps/"
				// becomes "maps". mkdir creates only that last level, so a nested directory relies
				// on its parent already existing or coming earlier in the archive.
				name = name.substring(0, name.length() - 1);
				File myfile = new File(filePath + File.separator+ name);
	
				if(!myfile.exists())
				{
					myfile.mkdir();
				}
			}
			else 
			{
				File myfile = new File(filePath + File.separator + mEntry.getName());
				if(!myfile.exists())
				{
					// Written under a temporary name and renamed once complete, so a file broken
					// off midway never stands under its real name.
					File part = new File(myfile.getPath() + ".part");
					FileOutputStream fout = new FileOutputStream(part);
			        byte[] buffer=new byte[1024];
	                int len = 0;
	                try
	                {
	                    // Each read returns at most 1024 bytes of the current entry only, and -1
	                    // at that entry's end, so this loop copies exactly one entry.
	                    while((len=mZip.read(buffer))>0)
	                    {
	                        fout.write(buffer,0,len);
	                    }
	                }
	                catch(IOException e)
	                {
	                    mZip.close();
	                    throw e;
	                }
	                finally
	                {
	                    fout.close();
	                }
	                // If the rename fails, the .part file stays on disk and extraction stops with
	                // an IOException.
	                if(!part.renameTo(myfile))
	                    throw new IOException("Cannot rename " + part + " to " + myfile);
					
					// Only a newly written file counts; an entry skipped because its file already
					// existed changes neither the counter nor the name.
					curUnZipFileNum++;
					curUnZipFileName = mEntry.getName();
					System.out.println("UnZipFileFromAssets fileNum======= " + curUnZipFileNum);
				}
			}
			mEntry = mZip.getNextEntry();
		}
		mZip.close();    
	 }
	
    /**
     * Tracks event number with one property, numberName set to true, through the analytics
     * instance looked up by tag. A JSONException is printed and the event is dropped.
     */
    static void SDK_GameLogAction(String number,String numberName,String tag)
    {
        try
        {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put(numberName,true);
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(activity, tag);
            ta.track(number,jsonObject);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
  
    /**
     * Sends an integer property instead, so ("e", "score", 30, tag) tracks event "e" with {score:
     * 30}.
     */
    static void SDK_GameLogAction(String number,String numberName,int numberValue,String tag)
    {
        try
        {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put(numberName,numberValue);
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(activity, tag);
            ta.track(number,jsonObject);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
  
    /**
     * Sends a string property: numberType is the key and numberTypeName its value.
     */
    static void SDK_GameLogAction(String number,String numberType,String numberTypeName,String tag)
    {
        try
        {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put(numberType,numberTypeName);
            ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(activity, tag);
            ta.track(number,jsonObject);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
	
	//完全退出应用
    public static void exitGameProcess(Activity v) 
	{
		try
		{
			// Collects the pids of processes whose name equals the package name, so processes with
			// any other name are not matched. It then finishes the activity, kills those pids and
			// ends the calling process with System.exit. Any Exception along the way is swallowed.
			ArrayList<Integer> pidList = new ArrayList<Integer>(3);
            Iterator<RunningAppProcessInfo> i = getRunningAppProcessInfo(v);
            if(null != i) 
			{
				String packName = v.getPackageName();
				while(i.hasNext()) 
				{
					RunningAppProcessInfo info = i.next();
					if(info.processName.equals(packName)) {
						pidList.add(info.pid);
					}
				}
			}

			if (!v.isFinishing()) 
			{
			    v.finish();  //完全退出
			}
			
			for (int pid : pidList) 
			{
				if(pid != 0)   //完整杀死应用程序的各个进程
					android.os.Process.killProcess(pid);
			}
			
			System.exit(0); //终止当前进程
		}
		catch(Exception e)
		{
		}
    }
	
	private static Iterator<RunningAppProcessInfo> getRunningAppProcessInfo(Context c) 
	{
        ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null both when the list is null and when it is empty, so the caller's single
        // null check covers both cases.
        if(null != am.getRunningAppProcesses() && !am.getRunningAppProcesses().isEmpty()) 
		{
            return am.getRunningAppProcesses().iterator();
        }
        return null;
    }
}
