/*
 * Builds a folder tree on demand under one storage root named GarrobexSurvey, and lists the survey
 * files kept in it. Every directory getter reaches its base through getFileStorageDirectory, which
 * takes the storage path from getExternalStorageDirectory, so all paths move together when the
 * storage mode changes. On Android 10 and later, geoid files placed in the public Downloads
 * collection are copied into the app's private tree, driven by the names of .md5 files found in
 * the Geoid folder. The static appContext supplies a context when callers pass none, and
 * copyToPrivateDir needs it set before it runs.
 */
package com.garrobex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TBDUtils {
	 public static boolean bHaveWelcome = false;
	 /**
	  * Looks for <name>.csd in the CoordinateSystem folder; the check also creates that folder if
	  * it is absent, because the getter makes it.
	  */
	 public static boolean IsCoordianteSystemExist(String name)
	    {
        File file = new File(TBDUtils.getCoordinateSystemDirectory(), name+".csd");
        return file.exists();
	    }
	    /**
	     * Looks for Projects/<name>/<name>.tw; getProjectRootDirectory creates the project folder
	     * as a side effect, so checking a missing project leaves an empty folder named after it.
	     */
	    public static boolean IsProjectExist(String name)
	    {
	    	    File file = new File(getProjectRootDirectory(name), name+".tw");
	        return file.exists();
	    }
	  /**
	   * Fallback context for getExternalStorageDirectory and the source of the ContentResolver in
	   * copyToPrivateDir, which uses it without a null check, so it has to be assigned before a
	   * copy.
	   */
	  public static Context appContext;  
	    
	    /**
	     * For each file in the Geoid folder whose name ends in .md5 in any letter case, drops that
	     * suffix and copies the Downloads file of the remaining name. For example, egm.grd.md5
	     * leads to egm.grd. geoidPath is passed through unchanged to copyToPrivateDir.
	     */
	    @RequiresApi(api = Build.VERSION_CODES.Q)
	    public static  ArrayList<String> copyGeoidForAndroid10( String geoidPath)
	    {
	    	
	        ArrayList<String> geoidList = new ArrayList<String>();
	        File[] files = TBDUtils.getGeoidDirectory().listFiles();
	        for (int i=0; i<files.length; i++)
	        {
	            String filename = files[i].getName();
	            if (filename.toLowerCase(Locale.ENGLISH).endsWith(".md5" ) )
	            {
	            		// Removing four characters drops exactly the .md5 suffix matched above,
	            		// and the match ignores case, so EGM.GRD.MD5 becomes EGM.GRD.
	            		String filename2=filename.substring(0,filename.length()-4 )  ;
	            		
	            		copyToPrivateDir(filename2,geoidPath);
	            }
	        }
	        
	        return geoidList;
	    }
	    
	    /**
	     * Copies the newest Downloads entry whose display name equals displayName into the private
	     * storage path, then deletes that entry from Downloads.
	     */
	    @RequiresApi(api = Build.VERSION_CODES.Q)
	    public static void copyToPrivateDir(String displayName, String geoidPath) {
	    	
	    			
	    	
	           ContentResolver resolver = TBDUtils.appContext.getContentResolver();
	           String selection = MediaStore.Downloads.DISPLAY_NAME+"=?";
	           String[] selectionArgs = new String[]{displayName};
	           // Sorting newest first lets moveToFirst pick the latest download when several share
	           // the same display name.
	           String sortOrder = MediaStore.Downloads.DATE_MODIFIED + " DESC";
	           Cursor c = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,null,selection,selectionArgs,sortOrder);
	           // With a null cursor or no match, nothing happens: no copy and no delete.
	           if(c!=null&&c.moveToFirst()){
	               int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
	               Uri uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI,""+id);
	               InputStream inputStream = null;
	               OutputStream os = null;
	               File outFile = null;
	               try {
	                   inputStream = resolver.openInputStream(uri);
	                   // Built by plain string concatenation, so geoidPath must start and end with
	                   // a separator. For example, base /x/files plus /Geoid/ plus a.grd gives
	                   // /x/files/Geoid/a.grd.
	                   outFile = new File(TBDUtils.getExternalStorageDirectory(null)+ geoidPath+displayName);
	                   // an existing private copy is kept as it is
	                   if (!outFile.exists() )
	                   {
	                       os = new FileOutputStream(outFile);
	                       // Copies in 1024-byte chunks and writes only the count read each time,
	                       // so the last partial chunk is not padded.
	                       byte[] byteArray = new byte[1024];
	                       int read = 0;
	                       while ((read = inputStream.read(byteArray)) != -1) {
	                           os.write(byteArray, 0, read);
	                           os.flush();
	                           
	                       }
	                   }
	                   
	               } catch (Exception e) {
	                   e.printStackTrace();
	                   // os is non-null only once the output file was opened, so a half-written
	                   // file is removed while a file that already existed is left alone.
	                   // Returning here also skips the Downloads delete below.
	                   if (os != null) {
	                       outFile.delete();
	                   }
	                   return;
	               } finally {
	                   if (inputStream != null) {
	                       try {
	                           inputStream.close();
	                       } catch (IOException e) {
	                           e.fillInStackTrace();
	                       }
	                   }
	                   if (os != null) {
	                       try {
	                           os.close();
	                       } catch (IOException e) {
	                           e.fillInStackTrace();
	                       }
	                   }
	               }
        
	               // the source entry in Downloads is removed once handled
	               try {
	                   // Also reached when the private copy already existed, so the Downloads
	                   // entry goes even if nothing was written; any failure of the delete is
	                   // ignored.
	                   resolver.delete(uri,null,null);
	               }
	               catch (Exception ex)
	               {
	                
	               }

	           }

	       }

	    /**
	     * On Android 10+ without legacy storage, uses the app-specific external files folder of
	     * the given context, falling back to appContext; otherwise uses the shared external
	     * storage root. If both contexts are null on the scoped branch the result is an empty
	     * string, so a File built from it lacks that base.
	     */
	    public static String getExternalStorageDirectory(Context context)
	    {
	    	String path="";
	    	if  (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy() )
	        {
	        	if ( context != null)
	        	{
		    	   File ff = context.getExternalFilesDir(null);
		    	    path = ff.getAbsolutePath();
	        	}
	        	else if ( appContext != null)
	        	{
		    	   File ff = appContext.getExternalFilesDir(null);
		    	    path = ff.getAbsolutePath();
	        	}
	        	
	        }
	        else
	          	path   = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	return path;
	    }
	    	
	    	/**
	    	 * Like every directory getter here, names the folder under the GarrobexSurvey root and
	    	 * calls mkdirs when it is missing. The mkdirs result is not checked.
	    	 */
	    	public static File getConfigDirectory() {

	        File storageDir = getFileStorageDirectory();

	        File resultDir = new File(storageDir, "Config");

	        if (!resultDir.exists())
	            resultDir.mkdirs();

	        return resultDir;
	    }

	 public static File getCoordinateSystemDirectory() {

	        File storageDir = getFileStorageDirectory();

	        File resultDir = new File(storageDir, "CoordinateSystem");

	        if (!resultDir.exists())
	            resultDir.mkdirs();

	        return resultDir;
	    }
	 /**
	  * Returns every entry name in the CoordinateSystem folder, extension included and unfiltered,
	  * in listFiles order.
	  */
	 public static ArrayList<String> getCoordinateSystemList()
	    {
	        ArrayList<String> csList=new ArrayList<String>();
	        File[] files=TBDUtils.getCoordinateSystemDirectory().listFiles();
	        for (int i=0;i<files.length;i++)
	        {
	            csList.add(files[i].getName());
	        }
	        return csList;
	    }
		public static File getFileGpsLoggerDirectory() {


	        File storageDir = getFileStorageDirectory();

	        File resultDir = new File(storageDir, "GpsLogger");

	        if (!resultDir.exists())
	            resultDir.mkdirs();

	        return resultDir;
	    }
	 /**
	  * Root of the app's tree; each other directory getter reaches the storage base through this
	  * method.
	  */
	 public static File getFileStorageDirectory() {

	        File storageDir = new File(getExternalStorageDirectory(null), "GarrobexSurvey");

	        if (!storageDir.exists())
	            storageDir.mkdirs();

	        return storageDir;
	    }
    
    
    	public static File getGeoidDirectory() {

	        File storageDir = getFileStorageDirectory();

	        File resultDir = new File(storageDir, "Geoid");

	        if (!resultDir.exists())
	            resultDir.mkdirs();

	        return resultDir;
   	 }
   	 /**
   	  * Keeps names ending in one of eight grid extensions. Names are lowercased with
   	  * Locale.ENGLISH so the check does not depend on the device locale: a.GRD passes, a.md5 does
   	  * not.
   	  */
   	 public static ArrayList<String> getGeoidList()
   	    {
   	        ArrayList<String> geoidList=new ArrayList<String>();
	        File[] files=TBDUtils.getGeoidDirectory().listFiles();
	        for (int i=0;i<files.length;i++)
	        {
	            String filename=files[i].getName();
	            if (filename.toLowerCase(Locale.ENGLISH).endsWith(".ggf") || filename.toLowerCase(Locale.ENGLISH).endsWith(".grd")
	                    ||filename.toLowerCase(Locale.ENGLISH).endsWith(".gsf") ||filename.toLowerCase(Locale.ENGLISH).endsWith(".byn")
	                ||filename.toLowerCase(Locale.ENGLISH).endsWith(".osgb") ||filename.toLowerCase(Locale.ENGLISH).endsWith(".gtxa")
	            ||filename.toLowerCase(Locale.ENGLISH).endsWith(".mnt") ||filename.toLowerCase(Locale.ENGLISH).endsWith(".gri")
								)
	            {
	                geoidList.add(filename);
	            }

	        }
	        return geoidList;
	    }
	 public static File getGridEDirectory() {

	        File storageDir = getFileStorageDirectory();

	        File resultDir = new File(storageDir, "GRID_East");

	        if (!resultDir.exists())
	            resultDir.mkdirs();

	        return resultDir;
	    }

	    public static File getGridNDirectory() {

	        File storageDir = getFileStorageDirectory();

	        File resultDir = new File(storageDir, "GRID_North");

	        if (!resultDir.exists())
	            resultDir.mkdirs();

	        return resultDir;
	    }
	 /**
	  * Same filter style as getGeoidList but with the four extensions grd, gsf, osgb and gsba,
	  * applied to GRID_East; getGrididNList does the same for GRID_North.
	  */
	 public static ArrayList<String> getGrididEList()
	    {
	        ArrayList<String> geoidList=new ArrayList<String>();
     File[] files=TBDUtils.getGridEDirectory().listFiles();
     for (int i=0;i<files.length;i++)
     {
         String filename=files[i].getName();
         if (filename.toLowerCase(Locale.ENGLISH).endsWith(".grd") || filename.toLowerCase(Locale.ENGLISH).endsWith(".gsf")
                 ||filename.toLowerCase(Locale.ENGLISH).endsWith(".osgb") ||filename.toLowerCase(Locale.ENGLISH).endsWith(".gsba"))
         {
             geoidList.add(filename);
         }

     }
     return geoidList;
	    }
	    public static ArrayList<String> getGrididNList()
	    {
	        ArrayList<String> geoidList=new ArrayList<String>();
     File[] files=TBDUtils.getGridNDirectory().listFiles();
     for (int i=0;i<files.length;i++)
     {
         String filename=files[i].getName();
         if (filename.toLowerCase(Locale.ENGLISH).endsWith(".grd") || filename.toLowerCase(Locale.ENGLISH).endsWith(".gsf")
                 ||filename.toLowerCase(Locale.ENGLISH).endsWith(".osgb") ||filename.toLowerCase(Locale.ENGLISH).endsWith(".gsba"))
         {
             geoidList.add(filename);
         }

     }
     return geoidList;
	    }
	 public static File getMapsDirectory() {

            File storageDir = getFileStorageDirectory();
            File mapsDir = new File(storageDir, "Maps");

            if (!mapsDir.exists())
                mapsDir.mkdirs();

            return mapsDir;
        }
        
    /**
     * Scans the Projects folder with FileUtilities.searchDirectoryRecursive for .tw, then turns
     * each returned file into a project name with getNameWithoutExtention.
     */
    public static ArrayList<String> getPrjList()
    {
 
        ArrayList<String> prjList=new ArrayList<String>();
        File dir=TBDUtils.getProjectDirectory();
        List<File> files=new ArrayList<>(); 
        FileUtilities.searchDirectoryRecursive(dir, ".tw", files);
        for (File ffile  : files)
        {
	       String prjName=FileUtilities.getNameWithoutExtention(ffile);
            prjList.add(prjName);
        }
        return prjList;
    }

     public static File getProjectAudioDirectory(String projectName) {

            File resourceDir = getProjectResourceDirectory(projectName);
            File audioDir = new File(resourceDir, "Audio");

            if (!audioDir.exists())
                audioDir.mkdirs();

            return audioDir;
        }
        
     /**
      * Resolves the same Projects folder as getProjectsRootDirectory.
      */
     public static File getProjectDirectory() {

            File storageDir = getFileStorageDirectory();
            File projectsDir = new File(storageDir, "Projects");

            if (!projectsDir.exists())
                projectsDir.mkdirs();

            return projectsDir;
        }
        
     public static File getProjectExportDirectory(String projectName) {

            File projectDir = getProjectRootDirectory(projectName);
            File exportDir = new File(projectDir, "Export");

            if (!exportDir.exists())
                exportDir.mkdirs();

            return exportDir;
        }

     /**
      * Gives Projects/<name>/<name>.tw as a string and creates the project folder if it is absent.
      */
     public static String getProjectFullPath(String tworkfile)
     {
    	 File file=new File(getProjectRootDirectory(tworkfile), tworkfile+".tw");
    	 return file.toString();
     }
     public static File getProjectPictureDirectory(String projectName) {

            File resourceDir = getProjectResourceDirectory(projectName);
            File pictureDir = new File(resourceDir, "Picture");

            if (!pictureDir.exists())
                pictureDir.mkdirs();

            return pictureDir;
        }
        
     /**
      * Resource sits inside the project folder and holds the Audio, Picture and Video subfolders.
      */
     public static File getProjectResourceDirectory(String projectName) {

            File projectDir = getProjectRootDirectory(projectName);

            File resourceDir = new File(projectDir, "Resource");

            if (!resourceDir.exists())
                resourceDir.mkdirs();

            return resourceDir;
        }
      public static File getProjectRootDirectory(String projectName) {

            File projectsDir = getProjectsRootDirectory();
            File projectDir = new File(projectsDir, projectName);

            if (!projectDir.exists())
                projectDir.mkdirs();

            return projectDir;
        }

     /**
      * Resolves the Video subfolder of the project's Resource folder, creating both if missing.
      */
     public static File getProjectVideoDirectory(String projectName) {

            File resourceDir = getProjectResourceDirectory(projectName);
            File audioDir = new File(resourceDir, "Video");

            if (!audioDir.exists())
                audioDir.mkdirs();

            return audioDir;
        }
         public static File getProjectsRootDirectory() {

            File storageDir = getFileStorageDirectory();
            File projectsDir = new File(storageDir, "Projects");

            if (!projectsDir.exists())
                projectsDir.mkdirs();

            return projectsDir;
        }

     /**
      * GGA folder nested under RTKShare; both are created when missing.
      */
     public static File getRTKShareGGADirectory() {

            File storageDir = getRTKShareRootDirectory();
            File ggaDir = new File(storageDir, "GGA");

            if (!ggaDir.exists())
                ggaDir.mkdirs();

            return ggaDir;
        }
     public static File getRTKShareRootDirectory() {

            File storageDir = getFileStorageDirectory();
            File rtkShareDir = new File(storageDir, "RTKShare");

            if (!rtkShareDir.exists())
                rtkShareDir.mkdirs();

            return rtkShareDir;
        }
       
}
