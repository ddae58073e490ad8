/*
 * Reads every contact on the device into PhoneContactsEntity objects, each with a display name and
 * one phone number, plus a bitmap decoded from the contact's photo when the contact has a photo
 * id. getPhoneContacts runs over a contacts cursor; for each row it queries the phone table and
 * calls openPhoto, whose byte stream getBitmapFromStream decodes. openDisplayPhoto reads the
 * larger display photo as a file stream and is not used by that path. The queries need the
 * contacts read permission.
 */
package com.melmezo.travel.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.melmezo.travel.service.entity.PhoneContactsEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ObtainPhoneContacts {

    /**
     * 得到手机通讯录联系人信息
     **/
    public static List<PhoneContactsEntity> getPhoneContacts(Context mContext) {
        List<PhoneContactsEntity> phoneContacts = new ArrayList<PhoneContactsEntity>();

        // 得到ContentResolver对象
        ContentResolver cr = mContext.getContentResolver();

        StringBuffer sb = new StringBuffer();
        // 取得电话本中所有联系人的光标
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            PhoneContactsEntity user = new PhoneContactsEntity();
            // 取得联系人ID
            Long contactid = cursor.getLong(cursor.getColumnIndex("_id"));
            // 取得联系人姓名
            String contactName = cursor.getString(cursor.getColumnIndex("display_name"));

            user.setName(contactName);

            String photoId = cursor.getString(cursor.getColumnIndex("photo_id"));

            // A non-empty photo_id is the only trigger for fetching a photo; contacts without one
            // keep the entity's default photo value.
            if (!TextUtils.isEmpty(photoId)) {
                user.setPhoto(getBitmapFromStream(openPhoto(mContext, contactid)));
            }

            // 取得电话号码 ,一个联系人可能会有多个电话号码
            Cursor phone = mContext.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactid, null, null);
            String phoneNo = "";
            if (phone.moveToLast()) {
                phoneNo = phone.getString(phone.getColumnIndex(Phone.NUMBER));
            }
            user.setNumber(phoneNo);
            // One phone cursor is opened for each contact, so it is closed inside the loop.
            phone.close();
            sb.append(contactName + ":" + phoneNo + " photo" + photoId + "\n");
            phoneContacts.add(user);
        }
        // 关闭资源
        cursor.close();

        return phoneContacts;
    }

    // 得到图片是一张bitmap
    public static Bitmap getBitmapFromStream(InputStream head) {
        // Passes the stream straight to BitmapFactory, which returns null when it cannot decode
        // the data.
        return BitmapFactory.decodeStream(head);
    }

    /**
     * 从联系人的photo目录读取头像数据，没有时返回null
     */
    @SuppressLint("InlinedApi")
    public static InputStream openPhoto(Context ct, long contactId) {
        // Builds the contact's photo sub-URI and queries only the PHOTO column; the first row's
        // blob, if present, is returned wrapped in an in-memory stream.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = ct.getContentResolver().query(photoUri, new String[] { Contacts.Photo.PHOTO }, null, null, null);
        if (cursor == null) {
            return null;
        }
        // The finally block closes the cursor on both the early return and the fall-through, so
        // the returned stream does not depend on the cursor.
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * 读取联系人的大图(display_photo)，读取失败时返回null
     */
    @SuppressLint("InlinedApi")
    public static InputStream openDisplayPhoto(Context ct, long contactId) {
        // A contact with no display photo makes openAssetFileDescriptor throw
        // FileNotFoundException, a kind of IOException, which becomes null here. The caller owns
        // the returned stream and must close it.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.DISPLAY_PHOTO);
        System.out.println(photoUri.getPath());
        try {
            AssetFileDescriptor fd = ct.getContentResolver().openAssetFileDescriptor(photoUri, "r");
            return fd.createInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}
