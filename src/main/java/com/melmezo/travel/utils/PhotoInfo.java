/*
 * Holds one image's path, pixel size, coordinates, time in seconds and a selection flag. The two
 * Context constructors first turn a MediaStore content URI into a file path. When isThumb is true
 * they write a downscaled JPEG copy into the thumb cache and point path at it; otherwise they read
 * only the image bounds. The path-based constructor reads the EXIF date and GPS first. A time
 * still at 0 falls back to the source file's modification time, and failures inside the try blocks
 * are printed, leaving fields partly filled.
 */
package com.melmezo.travel.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class PhotoInfo
{
    private String path = null;

    private int width = 0;

    private int height = 0;

    private double lat = 0d;

    private double lng = 0d;

    /**
     * Seconds; 0 means unknown and triggers the constructors' file-time fallback.
     */
    private long time = 0;
    
    /**
     * Pixel bound that getThumbPro compares against before choosing a sample size.
     */
    private float MAX_WIDTH = 1200;
    
    private float MAX_HEIGHT = 1200;
    
    private boolean checked = false;

    /**
     * Used only by getThumbPro to find the thumb cache folder; it stays null with the no-argument
     * constructor.
     */
    private Context context;
    
    public PhotoInfo(){
        super();
    }

    /**
     * Copies all fields from source without reading EXIF; the assignment to path below targets
     * this.path, because this constructor has no path parameter.
     */
    public PhotoInfo(Context appContext, PhotoInfo source, boolean isThumb){
        this.context = appContext;
        this.path = source.getPath();
        this.width = source.getWidth();
        this.height = source.getHeight();
        this.lat = source.getLat();
        this.lng = source.getLng();
        this.time = source.getTime();

        Uri uri = Uri.parse(path);
        if (ImageUtils.isLocalURI(uri.toString())) {
            path = uriToPath(appContext, uri);
        }
        
        try
        {
            // Saved before getThumbPro moves this.path to the cached copy, so the time fallback
            // reads the original file's modification date.
            String srcPath = this.path;
            if (isThumb)
            {
                getThumbPro();
            }
            else
            {
                getWidthHeightInfo();
            }
            if(0L == this.time){
                File file = new File(srcPath);
                this.time = file.lastModified() / 1000;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public PhotoInfo(Context appContext, String path, boolean isThumb)
    {
        this.context = appContext;
        // An empty path returns early, leaving every field at its default except context.
        if(TextUtils.isEmpty(path)){
            return;
        }
        
        Uri uri = Uri.parse(path);
        if (ImageUtils.isLocalURI(uri.toString())) {
            path = uriToPath(appContext, uri);
        }
        // The local path keeps the resolved source file, and the time fallback uses it after
        // getThumbPro has pointed this.path at the copy.
        this.path = path;
        try
        {
            // Runs first, while this.path still names the source file rather than the thumbnail
            // copy.
            getExif();
            if (isThumb)
            {
                getThumbPro();
            }
            else
            {
                getWidthHeightInfo();
            }
            if(0L == this.time){
                File file = new File(path);
                this.time = file.lastModified() / 1000;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public double getLat()
    {
        return lat;
    }

    public void setLat(double lat)
    {
        this.lat = lat;
    }

    public double getLng()
    {
        return lng;
    }

    public void setLng(double lng)
    {
        this.lng = lng;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }
    
    

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    private void getExif(){
        try {
            ExifInterface exif = new ExifInterface(path);
            String dataTime = exif.getAttribute(ExifInterface.TAG_DATETIME);  
            String exifLat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String exifLng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            // String.valueOf turns a missing tag into "null" before conversion. Any exception
            // stops the rest of the method but keeps the fields already set.
            time = StringUtils.convertYYMMDDHHMMSStoSeconds(String.valueOf(dataTime));
            lat = getLatlngFromStr(exifLat);
            lng = getLatlngFromStr(exifLng);
            // Coordinates are parsed as unsigned degrees, and S and W references flip the sign;
            // for example "30/1,15/1,0/1" with ref "S" gives -30.25.
            if ("S".equals(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) {
                lat = -lat;
            }
            if ("W".equals(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) {
                lng = -lng;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void getWidthHeightInfo(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
    }
    
    private void getThumbPro() {
    	// The copy is named by the current millisecond time, inside the thumb cache folder.
    	String newPath = ImageUtils.getAvailableCacheThumbDir(context) + File.separator +  System.currentTimeMillis() + ".jpg";
    	BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;// 只读边,不读内容
        BitmapFactory.decodeFile(path,opts);  
        int imgWidth = opts.outWidth;  
        int imgHeight = opts.outHeight; 
        
        /*图片边框大小在1200*1200以内的直接显示原图大小*/  
        if(imgWidth < MAX_WIDTH && imgHeight < MAX_HEIGHT){
            width = imgWidth;
            height = imgHeight;
        } else{
			float scaleWidth = MAX_WIDTH /imgWidth;    
			float scaleHeight = MAX_HEIGHT /imgHeight; 
			// scaleWidth < scaleHeight means the width overshoots its bound more, so the larger of
			// imgWidth/1200 and imgHeight/1200 is used. For example, 4000x3000 gives 0.30 < 0.40,
			// so 4000/1200 = 3.33, truncated to 3. A 1500x1000 image gives 1.25, truncated to 1,
			// so it is decoded at full size and can exceed 1200.
			float scaleSize = scaleWidth < scaleHeight ? (imgWidth/MAX_WIDTH) : (imgHeight/MAX_HEIGHT);
			opts.inSampleSize = (int) scaleSize;
		}
        
        opts.inJustDecodeBounds = false;// 读取图片内容
		Bitmap newbmp = BitmapFactory.decodeFile(path, opts);
        // The size is read from the decoded bitmap rather than the bounds, so it reflects the
        // sampling.
        width = newbmp.getWidth();
        height = newbmp.getHeight();
        // getThumbPro declares no throws clause, so the ServiceException from compressImage is
        // unchecked; it reaches the constructor's catch, and path then still names the source
        // file.
        ImageUtils.compressImage(newPath, newbmp);
        
        newbmp.recycle();
    	
    	// path switches to the copy only after the write has succeeded.
    	this.path = newPath;

    }
    
    private void getThumb() {
        float scaleWidth;
        float scaleHeight;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        String camPath = ImageUtils.getAvailableCacheDir(context);
        String fileName = "thumb_" + System.currentTimeMillis();
        path = camPath + File.separator + fileName + ".jpg"; 
        
        int imgWidth = bmp.getWidth();  
        int imgHeight = bmp.getHeight();   
        /*图片边框大小在1200*1200以内的直接显示原图大小*/  
        if(imgWidth < MAX_WIDTH && imgHeight < MAX_HEIGHT){
            width = imgWidth;
            height = imgHeight;
            ImageUtils.compressImage(path, bmp);
           
        } else{
            scaleWidth = MAX_WIDTH /imgWidth;    
            scaleHeight = MAX_HEIGHT /imgHeight; 
            scaleWidth = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
          Matrix matrix = new Matrix();    
          matrix.postScale(scaleWidth,scaleWidth); 
          
          Bitmap newbmp = Bitmap.createBitmap(bmp,0,0,imgWidth,imgHeight,matrix,true);
          ImageUtils.compressImage(path, newbmp);
          width = newbmp.getWidth();
          height = newbmp.getHeight();
          newbmp.recycle();
       }
        bmp.recycle();
    }
    
    /**
     * 把EXIF中的度、分、秒字符串转换为十进制的度数
     * @param exifLatlng
     * @return
     */
    private static double getLatlngFromStr(String exifLatlng) {
        if (TextUtils.isEmpty(exifLatlng)) {
            return 0d;
        }

        double result;
        String[] temp = exifLatlng.split(",");

        // Input with no comma is parsed as a single decimal number, such as "30.25". With commas,
        // the first three parts are read as degrees, minutes and seconds, each either "n/d" or a
        // plain number.
        if (temp.length <= 1) {
            return Double.parseDouble(temp[0]);
        }else{
            String[] deg = temp[0].split("/");
            double degrees;
            if(deg.length > 1){
                degrees = Double.parseDouble(deg[0]) / Double.parseDouble(deg[1]);    
            }else{
                degrees =  Double.parseDouble(deg[0]);
            }
            String[] min = temp[1].split("/");
            double minutes;
            if(min.length > 1){
                minutes =  Double.parseDouble(min[0]) / Double.parseDouble(min[1]);
            }else{
                minutes = Double.parseDouble(min[0]);
            }
            String[] sec = temp[2].split("/");
            double seconds;
            if(sec.length > 1){
                seconds = Double.parseDouble(sec[0]) / Double.parseDouble(sec[1]);
            }else{
                seconds = Double.parseDouble(sec[0]);
            }
            // For example "30/1,15/1,36/1" gives 30 + 15/60 + 36/3600 = 30.26.
            result = degrees + (minutes / 60.0d) + (seconds / 3600.0d);
        }

        return result;
    }
    
    private static String uriToPath(Context appContest, Uri uri){
        String[] proj = { MediaStore.Images.Media.DATA };
        // Reads the DATA column from the first row. This runs outside the constructors' try
        // blocks, so a failed query or an empty cursor throws to the caller.
        Cursor cursor = appContest.getContentResolver().query(uri, proj, null, null, null); 
        int column_index = cursor 
        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst(); 
        String imgPath = cursor.getString(column_index);  
        cursor.close();
        
        return imgPath;
    }

}
