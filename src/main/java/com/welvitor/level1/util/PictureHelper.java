/*
 * Resolves a picture Uri to a file path. getPath returns file Uris' paths directly and splits
 * document Uris by authority and document id. Other content Uris and media documents go to
 * getDataColumn, which queries the MediaStore DATA column and closes its cursor.
 */
package com.welvitor.level1.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.List;

/**
 * The file path behind a picked picture's Uri.
 */
public class PictureHelper {

    /**
     * Authorities of the external-storage and media document providers; a document Uri with any
     * other authority yields null.
     */
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String MEDIA_DOCUMENTS_AUTHORITY = "com.android.providers.media.documents";

    /**
     * The path of a "file" Uri, the MediaStore DATA column of a "content" Uri, or the file behind
     * a document Uri (external storage "primary:..." or media "image:ID"); null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        if (isDocumentUri(uri)) {
            // The limit of 2 keeps any further colons in the path part. Example:
            // "primary:DCIM/a:b.jpg" splits into "primary" and "DCIM/a:b.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // An id without a colon has no type and path to use.
            if (split.length < 2) {
                return null;
            }
            if (EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
                // Only the primary volume maps to the external storage directory; other volumes
                // give null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (MEDIA_DOCUMENTS_AUTHORITY.equals(uri.getAuthority())) {
                if ("image".equals(split[0])) {
                    // The part after "image:" is looked up as a row _ID in the images table and
                    // passed as a selection argument.
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
            }
            return null;
        }
        // Content Uris that are not documents are queried as they are.
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Document Uris end in ".../document/ID" (also under a tree).
     */
    private static boolean isDocumentUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int size = segments.size();
        // Checks the second-to-last segment, so ".../tree/X/document/Y" also matches.
        return size >= 2 && "document".equals(segments.get(size - 2));
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read; no row gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider has no such column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } finally {
            // The finally block closes the cursor both on return and on an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
