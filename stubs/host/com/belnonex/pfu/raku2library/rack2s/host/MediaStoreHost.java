package com.belnonex.pfu.raku2library.rack2s.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Host stand-in, not app code: the phone's media store (authority "media"), through which a camera,
 * a gallery and a sharing app hand files to the app. Robolectric has none. A file's media URI carries
 * its path; the store answers the DATA column (the path, which util/UIHelper.getAbsolutePath reads),
 * opens the file, and gives a file handed to another app by its path a media URI (MediaStore.scanFile,
 * as Android does for a camera's EXTRA_OUTPUT). Register it with
 * Robolectric.setupContentProvider(MediaStoreHost.class, "media").
 */
public class MediaStoreHost extends ContentProvider {

    /** The media URI of a file. */
    public static Uri uriOf(File file) {
        return Uri.parse("content://media/external/file").buildUpon().appendPath(file.getPath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[] {uri.getLastPathSegment()});
        return cursor;
    }

    /** MediaStore.scanFile: the media URI of the file at the path given. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uriOf(new File(arg)));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
