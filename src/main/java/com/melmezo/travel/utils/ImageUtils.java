/*
 * Builds image URLs from server paths and finds, lists, writes and deletes image files on device
 * storage. The two converImageUrl overloads fill ApiConstant.TRAVEL517_IMAGE with a size and mode
 * for paths under "/Public", rewriting "./Public" first. The directory helpers use external
 * storage when it is mounted and create folders on demand. getAvailableImages walks the cache and
 * camera folders through the recursive lister, while queryMediaContentProvider reads the system
 * image index instead; both return PhotoInfo entries whose time is in seconds.
 */
package com.melmezo.travel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import com.melmezo.travel.common.ApiConstant;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.MediaImageDAO;
import com.melmezo.travel.service.entity.MediaImageEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageUtils
{
    /**
     * Prefix of MediaStore content URIs for images on external storage, used to tell such URIs
     * apart from file paths or web URLs.
     */
    public static final String LOCAL_URI = "content://media/external/images/media";
    
    public static final int ORIGIN = 1;

    public static final int THUMB = -1;

    public static final int MINITHUMB = -2;
    
    public static final int w_480x800 = 480;
    
    public static final int w_80 = 80;
    
    // 是否是本地地址
    public static boolean isLocalURI(String uri)
    {
        // A plain prefix test, so a null uri throws NullPointerException; PhotoInfo resolves a URI
        // to a file path when this returns true.
        return uri.startsWith(LOCAL_URI);
    }

    public static String converImageUrl(int w, int h, String type, String imageUrl)
    {
        // Null or empty input gives "". A "/Public" path uses the given w, h and type only when
        // type is "c"; any other type gets 720, 2000 and "f", and w and h are ignored. URLs with
        // neither prefix come back unchanged.
        if (TextUtils.isEmpty(imageUrl))
        {
            return "";
        }
        if (imageUrl.startsWith("/Public"))
        {
            if("c".equals(type)){
                imageUrl = String.format(ApiConstant.TRAVEL517_IMAGE, w, h, type, imageUrl);
            }else{
                imageUrl = String.format(ApiConstant.TRAVEL517_IMAGE, 720, 2000, "f", imageUrl);
            }
        }
        else if (imageUrl.startsWith("./Public"))
        {
            // String.replace rewrites every "./Public" in the string, and the recursive call then
            // takes the "/Public" branch; for example "./Public/a.jpg" becomes "/Public/a.jpg"
            // before formatting.
            imageUrl = imageUrl.replace("./Public", "/Public");
            imageUrl =  converImageUrl(w, h, type, imageUrl);
        }

        return imageUrl;
    }

    /**
     * @param type “m”为中型图，“s”为小图
     */
    public static String converImageUrl(String imageUrl, String type)
    {
        if (TextUtils.isEmpty(imageUrl))
        {
            return "";
        }
        // The size preset depends on type: "s" gives 100x100 with mode "c", "m" gives 300x1000
        // with "f", and anything else gives 720x2000 with "f". type must be non-null on this
        // branch because type.equals is called on it.
        if (imageUrl.startsWith("/Public"))
        {
            int width;
            int height;
            if(type.equals("s")){
                width = 100;
                height = 100;
                type = "c";
                imageUrl = String.format(ApiConstant.TRAVEL517_IMAGE, width, height, type, imageUrl);
            }else if(type.equals("m")){
                width = 300;
                height = 1000;
                type = "f";
                imageUrl = String.format(ApiConstant.TRAVEL517_IMAGE, width, height, type, imageUrl);
            }else{
                width = 720;
                height = 2000;
                type = "f";
                imageUrl = String.format(ApiConstant.TRAVEL517_IMAGE, width, height, type, imageUrl);
            }
            
        }
        else if (imageUrl.startsWith("./Public"))
        {
            // The same rewrite as in the other overload; the recursion then picks the preset from
            // the unchanged type.
            imageUrl = imageUrl.replace("./Public", "/Public");
            imageUrl =  converImageUrl(imageUrl, type);
        }

        return imageUrl;
    }

    /**
     * Returns "<external root>/travel517/", with a trailing slash, when external storage is
     * mounted, and otherwise the app's internal cache dir without one. The result of mkdirs is not
     * checked, so the path is returned even if the folder could not be created.
     */
    public static String getAvailableCacheDir(Context appContext)
    {
        String dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/travel517/";
            File file = new File(dir);
            if (!file.isDirectory() || !file.exists())
            {
                file.mkdirs();
            }
        }
        else
        {
            dir = appContext.getCacheDir().getAbsolutePath();
        }
        
        return dir;
    }

    /**
     * PhotoInfo.getThumbPro writes its copies into this ".thumb" folder, and getImageCacheAllFiles
     * skips folders whose names start with ".thumb", so those copies stay out of
     * getAvailableImages.
     */
    public static String getAvailableCacheThumbDir(Context appContext)
    {
        String path = getAvailableCacheDir(appContext) + File.separator + ".thumb";
        File file = new File(path);
        if (!file.isDirectory() || !file.exists())
        {
            file.mkdirs();
        }
        return path;
    }

    public static String getCameraCacheDir(Context appContext)
    {
        // Stays null when external storage is not mounted; getImageCacheAllFiles turns a null path
        // into an empty list.
        String dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/";
            File file = new File(dir);
            if (!file.isDirectory() || !file.exists())
            {
                file.mkdirs();
            }
        }

        return dir;
    }

    public static String getCameraSaveDir(Context appContext)
    {
        String dir = null;
        // The result is null unless the local-save preference is on and external storage is
        // mounted, so callers must handle null. The folder sits under DCIM, so getAvailableImages
        // also finds images saved here.
        boolean local = new CommonPreferenceDAO(appContext).isLocalSave();
        if (local && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/旅行记/";
            File file = new File(dir);
            if (!file.isDirectory() || !file.exists())
            {
                file.mkdirs();
            }
        }
        return dir;
    }

    /**
     * A variant that needs no Context: it returns null instead of falling back to the internal
     * cache, and checks only isDirectory before mkdirs.
     */
    public static String getAvailableCacheDir()
    {
        String dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/travel517/";
            File file = new File(dir);
            if (!file.isDirectory())
            {
                file.mkdirs();
            }
        }

        return dir;
    }

    /**
     * Writes bmp as JPEG quality 90, trying up to 3 times before throwing ServiceException with
     * ErrorCode.FILE_IO_EXCEPTION; returns filePath unchanged.
     */
    public static String compressImage(String filePath, Bitmap bmp) throws ServiceException
    {
        // count holds the number of failed attempts. Success breaks out of the loop and the third
        // failure throws, so the loop never ends by count reaching 3. Each attempt reopens the
        // file, and FileOutputStream truncates any earlier content.
        int count = 0;
        while (count != 3)
        {
            try
            {
                File file = new File(filePath);
                if (!file.exists())
                {
                    file.createNewFile();
                }

                FileOutputStream out = new FileOutputStream(file);

                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                break;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                count++;
                if (count == 3)
                {
                    throw new ServiceException(ErrorCode.FILE_IO_EXCEPTION);
                }

            }
        }
        return filePath;
    }

    /**
     * Depth-first list of absolute image paths under filePath. Subfolders are entered unless their
     * names end with "thumbnails" or "disk_cache" or start with ".thumb"; skipped folders and
     * plain files are kept only if isImageFile accepts the name. A null path makes new File throw,
     * and a non-directory makes listFiles return null; both are caught and give an empty list.
     */
    private static ArrayList<String> getImageCacheAllFiles(String filePath)
    {
        ArrayList<String> list = new ArrayList<String>();
        try
        {
            File[] fs = new File(filePath).listFiles();
            for (int i = 0; i < fs.length; i++)
            {
                if (fs[i].isDirectory() && !fs[i].getName().endsWith("thumbnails")
                        && !fs[i].getName().endsWith("disk_cache") && !fs[i].getName().startsWith(".thumb"))
                {
                    list.addAll(getImageCacheAllFiles(fs[i].getAbsolutePath()));
                }
                else
                {
                    if (isImageFile(fs[i].getName()))
                    {
                        list.add(fs[i].getAbsolutePath());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    public static ArrayList<PhotoInfo> getAvailableImages(Context mContext)
    {
        String path = getAvailableCacheDir(mContext);
        ArrayList<String> imageList = getImageCacheAllFiles(path);

        String camPath = getCameraCacheDir(mContext);
        ArrayList<String> camList = getImageCacheAllFiles(camPath);
        // Camera files come first in the result, followed by the cache files.
        camList.addAll(imageList);

        ArrayList<PhotoInfo> returnList = new ArrayList<PhotoInfo>();
        PhotoInfo photoInfo = null;
        for (String img : camList)
        {
            photoInfo = new PhotoInfo();
            // lastModified is in milliseconds, so dividing by 1000 gives seconds; for example
            // 12345678 ms becomes 12345. The value is cast to int and widened back to long by
            // setTime.
            photoInfo.setTime((int) (new File(img).lastModified() / 1000L));
            photoInfo.setPath(img);
            returnList.add(photoInfo);
        }

        return returnList;
    }

    /**
     * Returns false when nothing exists at sPath; otherwise it returns the result of removing the
     * file or the whole directory tree.
     */
    public static boolean DeleteFolder(String sPath)
    {
        boolean flag = false;
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists())
        { // 不存在返回 false
            return flag;
        }
        else
        {
            // 判断是否为文件
            if (file.isFile())
            { // 为文件时调用删除文件方法
                return deleteFile(sPath);
            }
            else
            { // 为目录时调用删除目录方法
                return deleteDirectory(sPath);
            }
        }
    }

    private static boolean deleteFile(String sPath)
    {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists())
        {
            file.delete();
            flag = true;
        }
        return flag;
    }

    /**
     * Deletes children depth-first, stops at the first child that fails, and removes the directory
     * itself only when every child is gone.
     */
    private static boolean deleteDirectory(String sPath)
    {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator))
        {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory())
        {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            // 删除子文件
            if (files[i].isFile())
            {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                {
                    break;
                }
            } // 删除子目录
            else
            {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                {
                    break;
                }
            }
        }
        if (!flag)
        {
            return false;
        }
        // 删除当前目录
        if (dirFile.delete())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private static boolean isImageFile(String fileName)
    {
        // Takes the text after the last dot and compares it, ignoring case, with jpg, png and bmp;
        // for example "a.PNG" gives "PNG" and passes. With no dot, lastIndexOf returns -1, so the
        // substring starts at 0 and the whole name is compared.
        String fileEnd = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        return (fileEnd.equalsIgnoreCase("jpg") || fileEnd.equalsIgnoreCase("png") || fileEnd.equalsIgnoreCase("bmp"));
    }

    /**
     * SD可用
     */
    public static boolean isExternalStorageAvailable()
    {
        String extStorageState = Environment.getExternalStorageState();
        if (extStorageState.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        return false;
    }
    
    public static ArrayList<PhotoInfo> queryMediaContentProvider(Context appContext){
        // Keeps rows whose width and height are each over 400 or unknown (0 or null). It drops
        // rows whose _data path contains "/travel517/", which excludes the app's own cache folder.
        // Results come newest DATE_TAKEN first.
        String where = "(width>400 or width=0 or width is null) and (height>400 or height=0 or height is null) and _data not like \"%/travel517/%\"";
        ArrayList<MediaImageEntity> mediaList = new MediaImageDAO(appContext).query(null, where, null, Images.Media.DATE_TAKEN + " DESC");
        ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
        PhotoInfo photoInfo = null;
        long lastModifyTime = 0;
        for(MediaImageEntity mediaInfo: mediaList){
            photoInfo = new PhotoInfo();
            // Picks a time in seconds. The taken date is divided by 1000 and the added date is
            // used as is, so the entity is expected to hold the taken date in milliseconds and the
            // added date in seconds; the file's modification time is the last resort. For example,
            // a taken date of 5000000 becomes 5000.
            if(mediaInfo.getDateTaken() > 0){
                lastModifyTime = mediaInfo.getDateTaken() / 1000;
            }else if(mediaInfo.getDateAdded() > 0){
                lastModifyTime = mediaInfo.getDateAdded();
            }else{
                lastModifyTime =(int) ( new File(mediaInfo.getData()).lastModified() / 1000L);
            }
            photoInfo.setTime(lastModifyTime);
            photoInfo.setPath(mediaInfo.getData());
            photoInfo.setLat(mediaInfo.getLatitude());
            photoInfo.setLng(mediaInfo.getLongitude());
            photoList.add(photoInfo);
        }
        return photoList;
    }

}
