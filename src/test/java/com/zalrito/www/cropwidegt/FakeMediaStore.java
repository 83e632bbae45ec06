/*
 * Stands in for the platform's media provider in Robolectric tests. install clears a static row
 * list and registers the class under the "media" authority, and add appends image rows. query
 * filters, sorts and projects those rows into a cursor, and call appends a JPEG row and answers
 * with its content Uri. The rows outlive each test, so every setup calls install before adding.
 */
package com.zalrito.www.cropwidegt;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The host's MediaStore images table, as the platform would serve it: rows are matched by the
 * selection's arguments (the MIME types) and sorted by the column the sort order names.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Shared by every instance and every test; each row holds its values in COLUMNS order.
     */
    private static final List<Object[]> ROWS = new ArrayList<>();
    private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED);

    /** Serves the rows added with {@link #add} from now on. */
    public static void install() {
        ROWS.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    public static void add(String path, String mimeType, long dateAdded) {
        // Ids are 1-based in insertion order, so the fourth add gets id 4. The display name is the
        // text after the last slash, e.g. "shot.png".
        ROWS.add(new Object[]{(long) ROWS.size() + 1, path, path.substring(path.lastIndexOf('/') + 1),
                mimeType, dateAdded});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : ROWS) {
            // Only the MIME column is matched against the selection arguments, whatever the
            // selection string says; null arguments let every row through.
            if (selectionArgs == null || Arrays.asList(selectionArgs).contains(row[3])) {
                rows.add(row);
            }
        }
        if (sortOrder != null) {
            String[] order = sortOrder.split(" ");
            // The first word of the sort order names the column, and an optional second word
            // "desc" (any case) reverses it. Values are cast to Long, so only _ID and DATE_ADDED
            // can be sorted. Dates 100, 300, 200 sorted descending come out 300, 200, 100.
            int column = COLUMNS.indexOf(order[0]);
            Comparator<Object[]> byColumn = Comparator.comparingLong(row -> (Long) row[column]);
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("desc") ? byColumn.reversed() : byColumn);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Each projected name is looked up in COLUMNS, so the cursor's columns follow the
                // caller's projection order.
                values[i] = row[COLUMNS.indexOf(projection[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** MediaStore.scanFile: the platform indexes the file and answers with its content Uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        add(arg, "image/jpeg", System.currentTimeMillis() / 1000);
        Bundle out = new Bundle();
        // ROWS.size() equals the id that add just gave the new row, so the Uri points at that row.
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ROWS.size()));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
