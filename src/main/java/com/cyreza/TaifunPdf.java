package com.cyreza;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.OnPauseListener;
import com.google.appinventor.components.runtime.OnResumeListener;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.AsynchUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Pdf Extension.
 * 
 * Needs minimally API version 21 (Android 5)
 * 
 * App Inventor PDF extension with internal android widget. This extension can open/close a pdf file, render a specified page 
 * as jpg or png file in a default filename ('file:///mnt/sdcard/Pictures/pdf/temp.png') which can be shown in an Image component. 
 * If you use the default filename, then the file will be deleted when the pdf file is closed. 
 * 
 * Blocks Usage:
 * - Provide a filename (it can have a subfolder) and open the pdf file. If you don't provide the full path,
 *   then the file will be searched in the default directory (/mnt/sdcard). Event will be "Opened".
 * - Specify filename of the rendered image.
 *   int: indicate the page you want to render (1 for the first page).
 *   Render returns the filename of the rendered image. If you 
 *   don't specify a file name the files will be saved in the default name as described above. 
 * 
 * Requests permission for the app to access the external storage. 
 * 
 */

@DesignerComponent
(
	version = TaifunPdf.VERSION,
	description = "Pdf Extension. Version 2 as of 2018-03-05 for App Inventor version nb166 and Companion version 2.46.", 
	helpUrl = "https://pdfextension.example/pdf.php",
    category = ComponentCategory.EXTENSION,
    nonVisible = true,
    iconName = "https://pdfextension.example/images/icon16.png"
)
@UsesPermissions(permissionNames="android.permission.READ_EXTERNAL_STORAGE, android.permission.WRITE_EXTERNAL_STORAGE")
@SimpleObject(external=true) 


public class TaifunPdf  extends AndroidNonvisibleComponent implements Component, OnPauseListener, OnResumeListener
{
	public static final int VERSION = 2;
	private static final String LOG_TAG = "TaifunPdf";
	private Context context;
	private final Activity activity;
	private boolean isRepl = false;
	private boolean isClosed = true;
	private boolean suppressWarnings = false;
	private boolean hasAlpha = false; 
	private String openedFileName = "";
	private int dpi = 72;
	private String mode = "DISPLAY";
	private String renderedFileName = "file:///mnt/sdcard/Pictures/pdf/temp.png";
	private PdfRenderer.Page mCurrentPage;
    private PdfRenderer mPdfRenderer;
    private ParcelFileDescriptor mFileDescriptor;
    


    public TaifunPdf(ComponentContainer container)
	{
        super(container.$form());
		// The Companion does not package the app's assets, so "//" names take a different route
		// when this flag is set.
		if( form instanceof ReplForm) isRepl = true;
		context = container.$context();
		activity = (Activity)container.$context();
		
		form.registerForOnPause(this);
		form.registerForOnResume(this);
		
		// The default is turned into a plain path here because rendering splits it on the last '/'
		// and writes it with java.io.File.
		renderedFileName = completeFileName(renderedFileName); // set default full path name
        
		Log.d(LOG_TAG, "TaifunPdf Created");
    } 
    
    
    /**
	 * Whether Warnings should be suppressed (Default is false).
	 * 
	 * If true, then warning and error messages will not be shown as toasts.
	 */
    @SimpleProperty(
        	category = PropertyCategory.BEHAVIOR,
        	description = "whether Warnings should be suppressed"
	)
    public boolean SuppressWarnings() {
		return suppressWarnings;
    }

    @DesignerProperty(
    	defaultValue = "False",
    	editorType = "boolean")
    @SimpleProperty
    public void SuppressWarnings(boolean suppressWarnings) {
    	this.suppressWarnings = suppressWarnings;
    }

    /* Default value for dpi */
    @DesignerProperty(
            defaultValue = "72",
            editorType = "non_negative_integer")
    @SimpleProperty(
        category = PropertyCategory.BEHAVIOR,
        description = "Set the quality in dpi to render the pdf page. Default is 72 dpi."
	)
    public void Quality(int dpi) {
    	this.dpi = dpi;
    }
    
    /* Default value for mode */
    @DesignerProperty(
            defaultValue = "DISPLAY",
            editorType = "string")
    @SimpleProperty(
        category = PropertyCategory.BEHAVIOR,
        description = "Set render mode (DISPLAY or PRINT). Default is DISPLAY."
	)
    public void RenderMode(String mode) {
    	this.mode = mode;
    }
        
    /* Set rendered filename. Default is "file:///mnt/sdcard/Pictures/pdf/temp.png". */
    @DesignerProperty(
            defaultValue = "file:///mnt/sdcard/Pictures/pdf/temp.png",
            editorType = "string")
    @SimpleProperty(
        category = PropertyCategory.BEHAVIOR,
        description = "Set rendered filename. "
        			+ "Default is file:///mnt/sdcard/Pictures/pdf/temp.png. " 
        			+ "Note: If you use the default filename, then the file will be automatically deleted "
        			+ "after closing the app."
	)
    public void RenderedFilename(String filename) {
    	// A "//" name is kept as given, so that Render refuses it.
    	renderedFileName = filename.startsWith("//") ? filename : completeFileName(filename);
    }
    
    

    /*
	 * Whether pixels may contain non-opaque alpha values (Default is false).
	 * 
	 * @param hasAlpha
	 */
    @DesignerProperty(
        	defaultValue = "False",
        	editorType = "boolean")
    @SimpleProperty(description = "Has alpha (true or false), i.e. if the pixels may contain non-opaque alpha values. " +
    		"Default is false."
	)
    public void HasAlpha(boolean hasAlpha){
    	this.hasAlpha = hasAlpha;
    }
        

	@SimpleProperty(
        	category = PropertyCategory.BEHAVIOR,
        	description = "Returns the number of pages."
	)
    public int NumberOfPages() {
		Log.d(LOG_TAG, "NumberOfPages");
		int i = 0;
		// Returns 0 when no document is open or the renderer is already closed.
		if(mPdfRenderer != null) {
			try {
				i = mPdfRenderer.getPageCount();
			}
			catch (IllegalStateException e) {
				Log.w(LOG_TAG, "NumberOfPages: Ignore 'Already closed' error");
			}
		}
        return i;
    }
	
    
    
    
    /**
     * Open a pdf file. Prefix the pdfFilename with / (i.e. relative path) to open a pdf file from the SD card. 
     * For instance /myFile.pdf will open the file /mnt/sdcard/myFile.pdf.
     * To open a pdf file from the assets packaged with an application (also works for the Companion) 
     * start the pdfFileName with // (two slashes). If a pdfFileName starts with file:/// you can specify a 
     * complete path to the pdf file.
     * 
     * The result is reported by the Opened event.
     * 
     * @param pdfFileName the filename to open.
     */
    @SimpleFunction(description = "Open a pdf file. Prefix the pdfFilename with / (i.e. relative path) to open a pdf file from the SD card. " +
            "For instance /myFile.pdf will open the file /mnt/sdcard/myFile.pdf. To open a pdf file from the assets packaged with an " +
            "application (also works for the Companion) start the pdfFileName with // (two slashes). If a pdfFileName " +
            "starts with file:/// you can specify a complete path to the pdf file.")
    public void Open(final String pdfFileName) {
		openedFileName = pdfFileName;
		Log.i(LOG_TAG, "Open, openedFileName: " + openedFileName);
		
		// An earlier document is released first. Otherwise its page, renderer and descriptor
		// references would be overwritten while still open.
		if (!isClosed) {
			Log.i(LOG_TAG, "Open, call close()");
			close();
		}
		if (!exists(pdfFileName)) {
			Opened(false, "Pdf file does not exist.");
			return;
		}
		// PdfRenderer exists only from API 21.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {// only Android5 (API21)
			Opened(false, "This app contains functionality that does not work on this device. Minimum API version is 21 (Android 5).");
			return;
		}
		// Opening and copying run off the UI thread. AsyncOpen posts the Opened event back with
		// runOnUiThread.
		AsynchUtil.runAsynchronously(new Runnable() {
			@Override 
			public void run() {
				AsyncOpen();
			}
		});
	}
    
	
	private void AsyncOpen() {
		try {
			File file;
			// PdfRenderer needs a seekable file descriptor, so a packaged asset is first copied
			// into the cache directory. In the Companion the "//" name is instead resolved to the
			// external AppInventor/assets folder by completeFileName.
			if (openedFileName.startsWith("//") && !isRepl) {
				String assetFileName = openedFileName.substring(2); 
				Log.i(LOG_TAG, "AsyncOpen, context.getCacheDir()");
				file = new File(context.getCacheDir() , openedFileName);
				// This creates any subfolders of the asset path inside the cache directory before
				// the copy writes there.
				file.getParentFile().mkdirs();
				copyToCache(assetFileName, file);
			}
			else {
				String completeFileName = completeFileName(openedFileName);
				file = new File(completeFileName);
			}
			Log.i(LOG_TAG, "Open, mFileDescriptor");
			mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			 Log.i(LOG_TAG, "Open, mPdfRenderer");
			mPdfRenderer = new PdfRenderer(mFileDescriptor);
		} 
		catch (final IOException | SecurityException e) {
			close(); // releases the descriptor of a file that did not open
			 activity.runOnUiThread(new Runnable() {
				 public void run() {
					 Opened(false, e.getMessage());
				 }});
			 return;
		}
		
		// isClosed turns false only after the descriptor and renderer were both created. A failed
		// open has already closed them and leaves it true, so the next Open skips close().
		Log.i(LOG_TAG, "Open, isClosed = false");
		isClosed = false;
		final String returnFileName = openedFileName;
		
		 activity.runOnUiThread(new Runnable() {
			 public void run() {
				 Opened(true, returnFileName);
			 }});
	}
     
     
    
    /**
     * Event indicating that pdf file was opened.
     * If the pdf file was opened successfully, the flag 'successful' is true and the pdfFileName is provided in the response. 
     * In case of an error, flag 'successful' is false and the error message is provided in the response.
     *   
     * @param successful   true if the pdf file was opened successfully. If successful, then the flag 'successful' is true 
     * and the pdfFileName is provided in the response. In case of an error, flag 'successful' is false and 
     * the error message is provided in the response.
     * @param response   filename if successful, else error message.
     */
	@SimpleEvent(description="Event indicating that pdf file was opened. "
			+ "If the pdf file was opened successfully, the flag 'successful' is true "
			+ "and the pdfFileName is provided in the response. "
			+ "In case of an error, flag 'successful' is false and the error "
			+ "message is provided in the response.")
	public void Opened(boolean successful, String response) {
		Log.d(LOG_TAG, "Opened: " + response);
		// Clearing the name on failure stops onResume from retrying a file that could not be
		// opened.
		if (!successful) { 
			openedFileName = "";
		}
		
	    EventDispatcher.dispatchEvent(this, "Opened", successful, response);
    }
     
     
     
     /**
      * Check if the file given in fileOrDirectoryName exists (in the assets or SD card).
      * 
      * @param fileOrDirectoryName   file or directory name to check
      * @return boolean   true if the file or directory exists, false otherwise
      */
     private  boolean exists( String fileOrDirectoryName ) {
    	 boolean exists = true;

    	 // In the Companion, "//" names are not packaged assets, so they are checked as files
    	 // through completeFileName.
    	 if( fileOrDirectoryName.startsWith("//") && !isRepl) {
    		 try {
				AssetManager am = context.getAssets();
				InputStream is = am.open(fileOrDirectoryName.substring(2)); //remove // at the beginning
				// An asset counts as present only if it has readable bytes, so an empty asset is
				// reported as missing.
				if (is.available() > 0) {// just need to check if there is data to be read
					Log.d(LOG_TAG, "exists: file or directory exists");
				}
				else {
					Log.d(LOG_TAG, "exists: file or directory does not exist");
					exists = false;
				}
				is.close();
    		 } catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
    			e.printStackTrace();
       			exists = false;
			}
    	 }
    	 else {
    		 String completeFileName = completeFileName(fileOrDirectoryName);
    		 File file = new File(completeFileName);
    		 if (file.exists()) {
    			 Log.d(LOG_TAG, "exists: file or directory exists");
    		 }
    		 else {
    			 Log.d(LOG_TAG, "exists: file or directory does not exist");
    			 exists = false;
    		 }
    	 }
    	return exists;
   }
     
     
  
	// Read and write errors are logged, toasted and rethrown, so the caller reports them and does
	// not open a partial cache file.
	private void copyToCache( String assetFileName, File cacheFile) throws IOException {
		Log.i(LOG_TAG, "copyToCache: " + assetFileName);
		InputStream inputStream = context.getAssets().open(assetFileName);// assets file
		try {
			// With append set to false, each open overwrites the cached copy from the previous
			// one.
			FileOutputStream fileOutputStream = new FileOutputStream(cacheFile, false);// cache file
			try {
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, length);
				}
			} finally {
				fileOutputStream.close();
			}
		} catch (Exception e) {
			final String errorMessage = e.getMessage();
			Log.e(LOG_TAG, errorMessage, e);
			if (!suppressWarnings) {
				// The copy runs off the UI thread, which has no looper for a toast.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
					}});
			}
			throw e;
		} finally {
			inputStream.close();
		}
	}

	private void close() {
		Log.i(LOG_TAG, "close");
		// This is set first so the flag reads closed even if a later step fails.
		isClosed = true;
	  	// The order is page, then renderer, then descriptor, because PdfRenderer.close throws
	  	// while one of its pages is still open. Every step tolerates an already-closed object, so
	  	// close may run twice, once from Open and again from onPause.
	  	if (mCurrentPage != null) {
	    	try {
	    		Log.i(LOG_TAG, "close, mCurrentPage");
	    		mCurrentPage.close();
	      }
	    	catch (IllegalStateException e) {
				Log.w(LOG_TAG, "close: Ignore 'Already closed' error");
			}
    	}
	  	if (mPdfRenderer != null) {
	  		try {
	  			Log.i(LOG_TAG, "close, mPdfRenderer");
	  			mPdfRenderer.close();
	  		} catch (IllegalStateException e) {
	  			Log.w(LOG_TAG, "close, mPdfRenderer: Ignore 'Already closed' error");
	  		}
	  	}
	  	try {
		  	if (mFileDescriptor != null) {
		  		Log.i(LOG_TAG, "close, mFileDescriptor");
		  		mFileDescriptor.close();	
		  	}
	  		// Only the default temp.png under the external Pictures/pdf folder is deleted. A
	  		// custom rendered filename survives close.
	  		String filename = getTempDir() + File.separator + "temp.png";
	  		Log.d(LOG_TAG, "close: delete temp. file " + filename);
	  		new File(filename).delete();
	  	} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
	  		e.printStackTrace();
		}
     }
     
	 
	
    /**
     * Render a specific page. 
     * 
	 * Returns the rendered filename using the specified renderedFileName, which can be shown using
	 * the Image.Picture block.
     * 
     * @param page   page number, starting with 1
     * @return String   rendered filename
     */
    @SimpleFunction(description = "Render a specific page.")
    public String Render(int page) {
    	Log.d(LOG_TAG, "Render: " + page);
		if (renderedFileName.startsWith("//")) {
			if (!suppressWarnings) {
				String errorMessage = "RenderedFileName is invalid, can't create a file in the assets.";
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
			return "";
		}
		if (!isPng(renderedFileName) && !isJpg(renderedFileName) ) {
			if (!suppressWarnings) {
				String errorMessage = "RenderedFileName is invalid, file extension must be png or jpg.";
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
			return "";
		}
		if (page <= 0) {
			if (!suppressWarnings) {
				String errorMessage = "Page must be > 0";
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
			return "";
		}
		if (dpi <= 0) {
			if (!suppressWarnings) {
				String errorMessage = "Quality must be > 0";
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
			return "";
		}
		if (mPdfRenderer == null) {
			if (!suppressWarnings) {
				String errorMessage = "No pdf file opened.";
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
			return "";
		}
		try {
			// Rejects pages past the end. For example, with 3 pages, page 4 gives 3 <= 3 and is
			// refused, while page 3 gives 3 <= 2 and passes.
			if (mPdfRenderer.getPageCount() <= (page - 1)) {
				if (!suppressWarnings) {
					String errorMessage = "Page " + page + " is not available. \nNumber of pages is " + NumberOfPages();
					Toast.makeText(context, errorMessage , Toast.LENGTH_SHORT).show();
				}
				return "";
			}
		}
		catch (IllegalStateException e) {
			if (!suppressWarnings) {
				String errorMessage = "No pdf file opened.";
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
			Log.w(LOG_TAG, "Render: 'Already closed' error, i.e. no file available: exit");
			return "";
		}

		// close the current page, otherwise will throw an 'already opened' error
	    if (mCurrentPage != null) {
	    	try {
	    		mCurrentPage.close();
	    	}
	      	catch (IllegalStateException e) {
				Log.w(LOG_TAG, "Render: Ignore 'Already closed' error");
			}
	    }
		 
	    Log.i(LOG_TAG, "Render, mCurrentPage.openPage");
	    // Render takes 1-based page numbers but openPage is 0-based, so page 1 opens index 0.
	    mCurrentPage = mPdfRenderer.openPage(page - 1);
		 
	    int densityDpiDevice = context.getResources().getDisplayMetrics().densityDpi;
	    Log.i(LOG_TAG, "Render, device dpi: " + densityDpiDevice
				+ ", selectded dpi: " + dpi);
		
		// PdfRenderer page sizes are in points (1/72 inch), so the bitmap is scaled by dpi/72. For
		// example, a 612 x 792 point page at 144 dpi gives 1224 x 1584 pixels, and at the default
		// 72 dpi it stays 612 x 792. The multiplication runs before the integer division.
		int width = ( dpi * mCurrentPage.getWidth()/72 );
		int height = ( dpi * mCurrentPage.getHeight()/72 );
		Bitmap bitmap = Bitmap.createBitmap(
	    		width
	    		, height
			    , Bitmap.Config.ARGB_8888);
	    
	    Log.i(LOG_TAG, "Render mode:" + mode);
	    // Only the exact, case-sensitive text "PRINT" selects print mode. Any other value renders
	    // for display.
	    if (mode.equals("PRINT")) {
	    	mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
	    }
	    else {
	    	mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
	    }

		return saveImageToExternalStorage(bitmap);
	}
    
    
    
    private String saveImageToExternalStorage(Bitmap bitmap) {
    	Log.i(LOG_TAG, "saveImageToExternalStorage, renderedFileName: " + renderedFileName);
		String outputPath;
		String filename;
		// The path is split at the last '/'. For example, "/sd/Pictures/pdf/temp.png" gives the
		// folder "/sd/Pictures/pdf" and the name "temp.png".
		int endIndex = renderedFileName.lastIndexOf("/");
		outputPath = renderedFileName.substring(0, endIndex);
		filename = renderedFileName.substring(endIndex + 1, renderedFileName.length());
		Log.i(LOG_TAG, "outputPath: " + outputPath + ", filename: " + filename);
    	
        File path = new File(outputPath);
	    if (!path.exists()) {
	        // Missing folders are created so a rendered filename may name new subfolders.
	        path.mkdirs();
	    }
	    File file = new File(path, filename);
	    // An existing file of the same name is removed and written fresh.
	    if (file.exists()) {
	    	file.delete();
	    }
	    // Save the Bitmap
  		try (FileOutputStream out = new FileOutputStream(file)) { // closed on failure too
  			if (isPng(renderedFileName)) {
  				// When hasAlpha is true, the page is drawn over an opaque white bitmap, so
  				// transparent pixels come out white in the saved image.
  				if (hasAlpha) { 
  					Log.i(LOG_TAG, "hasAlpha: " + hasAlpha);
  					Bitmap bmpWithBackground = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
  					Canvas canvas = new Canvas(bmpWithBackground);
  					canvas.drawColor(Color.WHITE);
  					canvas.drawBitmap(bitmap, 0, 0, null);
  					bmpWithBackground.compress(Bitmap.CompressFormat.PNG, 100, out);
  				}
  				else {
  					// PNG is lossless, so the quality value of 100 has no effect on the output.
  					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
  				}
  			}
  			else {
  				// JPEG has no alpha channel. The same white backdrop is applied before compressing
  				// at quality 80.
  				if (hasAlpha) { 
  					Log.i(LOG_TAG, "hasAlpha: " + hasAlpha);
  					Bitmap bmpWithBackground = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
  					Canvas canvas = new Canvas(bmpWithBackground);
  					canvas.drawColor(Color.WHITE);
  					canvas.drawBitmap(bitmap, 0, 0, null);
  					bmpWithBackground.compress(Bitmap.CompressFormat.JPEG, 80, out);
  				}
  				else {
  					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
  				}
  			}
  			out.flush();
  			// Returns the full rendered path on success. Every failure returns "" instead.
  			return renderedFileName;
  		}
  		catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
  	       	e.printStackTrace();
  	      	if (!suppressWarnings) {
  	    		Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
  	    	}
  	      	return "";
  		}
    }



    private boolean isPng(String imageFileName) {
        if (fileExtension(imageFileName).equalsIgnoreCase("png")) {
        	return true;
        }
        return false;
    }
    
    
    private boolean isJpg(String imageFileName) {
        // Matching ignores case, and both "jpg" and "jpeg" count as JPEG.
        if (fileExtension(imageFileName).equalsIgnoreCase("jpg") || fileExtension(imageFileName).equalsIgnoreCase("jpeg")) {
        	return true;
        }
        return false;
    }
    
    
    private static String fileExtension(String name){
        int idx = name.lastIndexOf('.');
        // Returns the text after the last '.', or "" when there is no dot or the dot is last. For
        // example, "a.png" gives "png", and both "a." and "a" give "".
        return idx == -1 ? "" : (idx == name.length()-1) ? "" : name.substring(idx + 1, name.length());
    }
    
    
  
    private String getTempDir()
    {
 	   return Environment.getExternalStorageDirectory().getPath() + "/Pictures/pdf";
    }
    
    
    
    
    // add path/filename to file/dir name if necessary depending on what has been passed in:
    // file:///something -> absolute path
    // /something -> path on the sd card (unless it already starts with the sd card path)
    // //something -> file in assets, or in /AppInventor/assets on the sd card in the repl
    // something -> file in the sd card root directory
    private String completeFileName( String fileName ) {
    	File sd = Environment.getExternalStorageDirectory();
    	String completeFileName = fileName; // standard case
		if (fileName.startsWith("file:///")) {// with 3 slashes
			completeFileName = fileName.substring(7);
    	} 
		else if (fileName.startsWith("//")) {// take resources in asset folder, open it from there
			completeFileName = fileName.substring(2); // remove leading //
			if(isRepl) { // return temp dir -> /AppInventor/assets
				completeFileName = Environment.getExternalStorageDirectory().getPath() + "/AppInventor/assets/" + completeFileName;
			}
    	}
    	else if (fileName.startsWith("/")) {//from the sdcard (i.e. '/abc.txt -> sd+'/abc.txt')
    		// A name that already starts with the external storage path is kept as is, so the
    		// prefix is not added twice. For example, "/myFile.pdf" becomes the external storage
    		// path plus "/myFile.pdf".
    		if (!fileName.startsWith(sd.toString())) {
    			completeFileName = sd + fileName;
    		}
    	}
	    else {
	    	// A bare name such as "a.pdf" is placed in the external storage root.
	    	completeFileName = sd + File.separator + fileName;
	    }
    	
    	Log.d(LOG_TAG, "completeFileName= " + completeFileName);
    	return completeFileName;
    }


	@Override
	public void onResume() {
		Log.i(LOG_TAG, "onResume");
		// Only a previously opened file is reopened, so nothing happens after a failed or
		// never-made Open.
		if (openedFileName != "") {
			// reopen the file closed in onPause
			Open(openedFileName);
		}
	}
	
	
	@Override
	public void onPause() {
		Log.i(LOG_TAG, "onPause");
		// close keeps openedFileName, which is how onResume knows which file to reopen.
		close();
	}
 
}
