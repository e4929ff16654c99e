/*
 * Stores downloaded video and PDF records for the signed-in user in a local SQLite database, with
 * two tables of identical columns served by parallel add, read, update and remove methods. Reads
 * and the duplicate check limit rows to the user id that AppManager returns at call time, while
 * inserts take the user id from the model being saved. A record is added once per video id and
 * user. It is then marked by download id as downloaded and as encrypted, by setting the matching
 * state column to 1. Schema changes go through the version constant, and any upgrade discards the
 * rows of both tables.
 */
package co.lorrefen.study.trend1.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    //data base version
    private static final int DATABASE_VERSION = 3;
    // Database Name
    private static final String DATABASE_NAME = "study_db";
    // Video master table name
    private static final String VIDEO_TABLE_NAME = "video_master";
    // pdf master table name
    private static final String PDF_TABLE_NAME = "pdf_master";
    private static final String TAG = "SQLite";
    //context of app
    private Context context;
    //common column names;
    private static final String ID = "id";
    /**
     * Both tables share these column names, so the same constants and cursor mapping serve videos
     * and PDFs; the video-named columns also hold a PDF's fields.
     */
    private static final String VIDEO_TITLE = "videoTitle";
    private static final String VIDEO_ID = "videoId";
    private static final String IMAGE_URL = "imageURL";
    private static final String DOWNLOAD_ID = "downloadId";
    private static final String USER_ID = "userId";
    /**
     * Declared INTEGER, but the update methods write the string "1"; SQLite's integer affinity
     * stores it as 1, and reads through getString give back "1".
     */
    private static final String DOWNLOADING_STATE = "downloading_state";
    private static final String ENCRYPTION_STATE = "encryption_state";

    // table create statement
    //Video table
    private static final String CREATE_TABLE_VIDEO_MASTER =
            "CREATE TABLE " + VIDEO_TABLE_NAME +
                    " ("
                    + ID + " INTEGER PRIMARY KEY,"
                    + VIDEO_TITLE + " TEXT,"
                    + VIDEO_ID + " TEXT,"
                    + IMAGE_URL + " TEXT,"
                    + DOWNLOAD_ID + " TEXT,"
                    + USER_ID + " TEXT,"
                    + DOWNLOADING_STATE + " INTEGER,"
                    + ENCRYPTION_STATE + " INTEGER"
                    + ")";
    //pdf table
    private static final String CREATE_TABLE_PDF_MASTER =
            "CREATE TABLE " + PDF_TABLE_NAME +
                    " ("
                    + ID + " INTEGER PRIMARY KEY,"
                    + VIDEO_TITLE + " TEXT,"
                    + VIDEO_ID + " TEXT,"
                    + IMAGE_URL + " TEXT,"
                    + DOWNLOAD_ID + " TEXT,"
                    + USER_ID + " TEXT,"
                    + DOWNLOADING_STATE + " INTEGER,"
                    + ENCRYPTION_STATE + " INTEGER"
                    + ")";


    public DatabaseHelper(Context context) {
        // A null cursor factory means default cursors; the database file is only opened on the
        // first getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs when the database file is first created, so both tables start empty; onUpgrade also
        // reuses it after dropping them.
        db.execSQL(CREATE_TABLE_VIDEO_MASTER);
        db.execSQL(CREATE_TABLE_PDF_MASTER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE_NAME);
        // Both tables are dropped whatever the old and new versions are, e.g. going from 2 to 3
        // leaves two freshly created, empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + PDF_TABLE_NAME);
        // create new tables
        onCreate(db);
    }


    /* Add Methods */
    public long addVideo(VideoModel video) {

        // Stays 0 when the video is already stored, so callers get 0 for a skipped duplicate, and
        // otherwise the new row id or the -1 that insert returns on failure.
        long id = 0;
        // The duplicate check matches the video id and the AppManager user, not the model's user
        // id, so it blocks a second copy only when those two user ids agree; it also closes the
        // database, which getWritableDatabase below reopens.
        VideoModel videoDetails = this.getVideoDetails(video.getVideoId());

        if (videoDetails == null) {
            SQLiteDatabase db = this.getWritableDatabase();
            // If anything throws before setTransactionSuccessful, endTransaction in the finally
            // block rolls the insert back.
            db.beginTransaction();
            try {

                ContentValues values = new ContentValues();
                values.put(VIDEO_TITLE, video.getVideoTitle());
                values.put(VIDEO_ID, video.getVideoId());
                values.put(IMAGE_URL, video.getImageURL());
                values.put(DOWNLOAD_ID, video.getDownloadId());
                values.put(USER_ID, video.getUserId());
                values.put(DOWNLOADING_STATE, video.getDownloadingState());
                values.put(ENCRYPTION_STATE, video.getEncryptionState());
                // insert row
                id = db.insert(VIDEO_TABLE_NAME, null, values);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                // Failures are only printed; the caller gets the current value of id rather than
                // an exception.
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        }
        return id;

    }

    /* Select Methods */
    public List<VideoModel> getAllVideos() {
        List<VideoModel> Videos = new ArrayList<VideoModel>();
        // Only the current user's rows come back, oldest first: id is an INTEGER PRIMARY KEY that
        // SQLite fills with one past the largest existing id when insert leaves it out, so
        // ascending id follows insertion order.
        String selectQuery = "SELECT * FROM " + VIDEO_TABLE_NAME + " where " + USER_ID + "=?" + " order by " + ID + " asc";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{new AppManager(context).getUserId()});

        // looping through all rows and adding to list
        if (c != null && c.moveToFirst()) {
            do {
                VideoModel video = new VideoModel();
                video.setId(c.getInt((c.getColumnIndex(ID))));
                video.setVideoTitle(c.getString(c.getColumnIndex(VIDEO_TITLE)));
                video.setVideoId(c.getString(c.getColumnIndex(VIDEO_ID)));
                video.setImageURL(c.getString(c.getColumnIndex(IMAGE_URL)));
                video.setDownloadId(c.getString(c.getColumnIndex(DOWNLOAD_ID)));
                video.setUserId(c.getString(c.getColumnIndex(USER_ID)));
                // The state columns are read as strings, so a stored 1 arrives as "1".
                video.setDownloadingState(c.getString(c.getColumnIndex(DOWNLOADING_STATE)));
                video.setEncryptionState(c.getString(c.getColumnIndex(ENCRYPTION_STATE)));
                // adding to view list
                Videos.add(video);
            } while (c.moveToNext());
        }
        // Only the cursor is closed here; unlike the single-row lookups, this method leaves the
        // database open.
        if (c != null) {
            c.close();
        }
        return Videos;
    }

    public VideoModel getVideoDetails(String videoId) {
        VideoModel video = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // The two placeholders bind, in order, the given video id and the current user id; only
        // the first matching row is mapped, and null is returned when this user has none.
        Cursor cursor = db.query(VIDEO_TABLE_NAME, null, VIDEO_ID + "=" + "? and " + USER_ID + "=" + "?", new String[]{videoId, new AppManager(context).getUserId()}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            video = new VideoModel();
            video.setId(cursor.getInt((cursor.getColumnIndex(ID))));
            video.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            video.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            video.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            video.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            video.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
            video.setEncryptionState(cursor.getString(cursor.getColumnIndex(ENCRYPTION_STATE)));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Closing here means the next getWritableDatabase call opens the file again; addVideo
        // depends on that after its duplicate check.
        db.close();
        return video;
    }

    public VideoModel getVideoDetailByDownloadId(String downloadId) {
        VideoModel video = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // Same mapping as getVideoDetails but keyed on download id, so a caller holding only a
        // download id can find its record; null if the current user has no such row.
        Cursor cursor = db.query(VIDEO_TABLE_NAME, null, DOWNLOAD_ID + "=" + "? and " + USER_ID + "=" + "?", new String[]{downloadId, new AppManager(context).getUserId()}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            video = new VideoModel();
            video.setId(cursor.getInt((cursor.getColumnIndex(ID))));
            video.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            video.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            video.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            video.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            video.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
            video.setEncryptionState(cursor.getString(cursor.getColumnIndex(ENCRYPTION_STATE)));
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return video;
    }

    //Update state
    public int updateVideoDownloadingState(String downloadId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Matches on download id alone, with no user filter, and returns the number of rows
        // changed, 0 when none match.
        values.put(DOWNLOADING_STATE, "1");

        // update row
        return db.update(VIDEO_TABLE_NAME, values, DOWNLOAD_ID + " = ?", new String[]{String.valueOf(downloadId)});
    }

    public int updateVideoEncryptionState(String downloadId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Sets only the encryption flag and leaves the downloading flag as it is, so the two
        // states can be marked independently and in either order.
        values.put(ENCRYPTION_STATE, "1");

        // update row
        return db.update(VIDEO_TABLE_NAME, values, DOWNLOAD_ID + " = ?", new String[]{String.valueOf(downloadId)});
    }


    /* Remove Methods */
    public int removeVideo(String videoId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by video id for every user and returns the count removed; String.valueOf turns a
        // null id into the text "null", which then matches no ordinary row.
        return db.delete(VIDEO_TABLE_NAME, VIDEO_ID + " = ?", new String[]{String.valueOf(videoId)});

    }

    public void clearVideoData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row of the table for all users; the table itself
        // stays.
        db.delete(VIDEO_TABLE_NAME, null, null);
        db.close();
    }

    /* Add Methods */
    public long addPdf(PDFModel pdfModel) {

        long id = 0;
        // Same once-per-video-id-and-user rule as addVideo, checked against the PDF table, with 0
        // returned for a duplicate.
        PDFModel pdfDetails = this.getPdfDetails(pdfModel.getVideoId());

        if (pdfDetails == null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {

                ContentValues values = new ContentValues();
                values.put(VIDEO_TITLE, pdfModel.getVideoTitle());
                values.put(VIDEO_ID, pdfModel.getVideoId());
                values.put(IMAGE_URL, pdfModel.getImageURL());
                values.put(DOWNLOAD_ID, pdfModel.getDownloadId());
                values.put(USER_ID, pdfModel.getUserId());
                values.put(DOWNLOADING_STATE, pdfModel.getDownloadingState());
                values.put(ENCRYPTION_STATE, pdfModel.getEncryptionState());
                // insert row
                id = db.insert(PDF_TABLE_NAME, null, values);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        }
        return id;

    }

    /* Select Methods */
    public List<PDFModel> getAllPdfs() {
        List<PDFModel> PDFs = new ArrayList<PDFModel>();
        // Filtered and ordered like getAllVideos, so the current user's PDFs come back in
        // insertion order.
        String selectQuery = "SELECT * FROM " + PDF_TABLE_NAME + " where " + USER_ID + "=?" + " order by " + ID + " asc";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{new AppManager(context).getUserId()});

        // looping through all rows and adding to list
        if (c != null && c.moveToFirst()) {
            do {
                PDFModel pdf = new PDFModel();
                pdf.setId(c.getInt((c.getColumnIndex(ID))));
                pdf.setVideoTitle(c.getString(c.getColumnIndex(VIDEO_TITLE)));
                pdf.setVideoId(c.getString(c.getColumnIndex(VIDEO_ID)));
                pdf.setImageURL(c.getString(c.getColumnIndex(IMAGE_URL)));
                pdf.setDownloadId(c.getString(c.getColumnIndex(DOWNLOAD_ID)));
                pdf.setUserId(c.getString(c.getColumnIndex(USER_ID)));
                pdf.setDownloadingState(c.getString(c.getColumnIndex(DOWNLOADING_STATE)));
                pdf.setEncryptionState(c.getString(c.getColumnIndex(ENCRYPTION_STATE)));
                // adding to view list
                PDFs.add(pdf);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return PDFs;
    }

    public PDFModel getPdfDetails(String videoId) {
        PDFModel pdf = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // Keyed on the video id column, which addPdf fills from PDFModel.getVideoId.
        Cursor cursor = db.query(PDF_TABLE_NAME, null, VIDEO_ID + "=" + "? and " + USER_ID + "=" + "?", new String[]{videoId, new AppManager(context).getUserId()}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            pdf = new PDFModel();
            pdf.setId(cursor.getInt((cursor.getColumnIndex(ID))));
            pdf.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            pdf.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            pdf.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            pdf.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            pdf.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
            pdf.setEncryptionState(cursor.getString(cursor.getColumnIndex(ENCRYPTION_STATE)));
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return pdf;
    }

    public PDFModel getPdfDetailByDownloadId(String downloadId) {
        PDFModel pdf = null;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(PDF_TABLE_NAME, null, DOWNLOAD_ID + "=" + "? and " + USER_ID + "=" + "?", new String[]{downloadId, new AppManager(context).getUserId()}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            pdf = new PDFModel();
            pdf.setId(cursor.getInt((cursor.getColumnIndex(ID))));
            pdf.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            pdf.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            pdf.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            pdf.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            pdf.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
            pdf.setEncryptionState(cursor.getString(cursor.getColumnIndex(ENCRYPTION_STATE)));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Closing here lets addPdf's following getWritableDatabase call reopen the file for its
        // insert.
        db.close();
        return pdf;
    }

    //Update state
    public int updatePdfDownloadingState(String downloadId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Same flag update as for videos but on the PDF table; a download id present in both
        // tables needs both methods called.
        values.put(DOWNLOADING_STATE, "1");

        // update row
        return db.update(PDF_TABLE_NAME, values, DOWNLOAD_ID + " = ?", new String[]{String.valueOf(downloadId)});
    }

    public int updatePdfEncryptionState(String downloadId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ENCRYPTION_STATE, "1");

        // update row
        return db.update(PDF_TABLE_NAME, values, DOWNLOAD_ID + " = ?", new String[]{String.valueOf(downloadId)});
    }


    /* Remove Methods */
    public int removePdf(String videoId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the PDF rows with this video id across all users and returns how many went.
        return db.delete(PDF_TABLE_NAME, VIDEO_ID + " = ?", new String[]{String.valueOf(videoId)});

    }

    public void clearPdfData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties only the PDF table; clearVideoData must also be called to wipe both.
        db.delete(PDF_TABLE_NAME, null, null);
        db.close();
    }

}
