package com.DradeNor.scratchpad.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.DradeNor.R;
import com.DradeNor.scratchpad.modes.DrawingModesFactory;
import com.DradeNor.scratchpad.modes.ModesFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Default implementation which works with a single screenshot per page, stored in the location given by
 * {@link StorageHelper}.
 */
public class NotesPresenterImpl implements NotesPresenter {

    public static final String TAG = NotesPresenter.class.getSimpleName();

    /**
     * Authority of the {@link FileProvider} used to share the file to another app,
     * read from {@code R.string.scratchpad_file_provider_authority}.
     */
    public final String AUTHORITY;

    /**
     * Certain prefix which allows us to recognize scratchpad screenshots.
     */
    public static final String FILE_PREFIX = "Notes_";

    /**
     * Extension which will be applied to all files in these module.
     */
    public static final String FILE_EXTENSION_PNG = ".png";

    /**
     * Prefix which will be assigned to screenshot which must be shared.
     */
    public static final String SHARE_NOTES_FILE_NAME = "Scratchpad";

    /**
     * Context used for resources, dialogs and starting the share activity.
     */
    public final Context mContext;

    /**
     * Current view implementation which can be built upon any user interface.
     */
    public NotesView mNotesView;

    /**
     * Factory which provides the drawing modes.
     *
     * @see ModesFactory
     */
    public ModesFactory mModeFactory;

    /**
     * StorageHelper determine how storage path will be created and returned to the presenter.
     */
    public StorageHelper mStorageHelper;

    public NotesPresenterImpl(Context context, NotesView notesView) {
        // Read once. It must match a FileProvider declared for the app, or getUriForFile throws
        // when sharing.
        AUTHORITY = context.getString(R.string.scratchpad_file_provider_authority);
        mContext = context;
        mNotesView = notesView;
        // Each presenter has its own modes factory and, with it, its own modes cache.
        mModeFactory = new DrawingModesFactory(context);
    }

    /**
     * @return {@link StorageHelper#getStorage()}
     */
    private String getStoragePath() {
        // Throws NullPointerException if setStorageHelper was never called.
        return mStorageHelper.getStorage();
    }

    @Override
    public void onResume() {
        // Unused
    }

    @Override
    public void actionShareImage(int noteId) {
        try {
            // Sharing asks the view for a bitmap with a black background and always writes the
            // same file name, so each share overwrites the previous file.
            String storedImage = saveImage(SHARE_NOTES_FILE_NAME, mNotesView.getBitmap(Color.BLACK));

            // A null path means the view had no bitmap or the write failed.
            if (storedImage == null) {
                Log.e(TAG, "actionShareImage: can't save note");
                return;
            }

            Uri notesUriFile = FileProvider.getUriForFile(mContext, AUTHORITY, new File(storedImage));
            shareFile(notesUriFile);
        } catch (Exception e) {
            // Any failure, such as a file outside the provider paths, is shown to the user as a
            // toast with the exception message.
            Toast.makeText(mContext, mContext.getString(R.string.scratchpad_msg_notes_can_not_share_notes_prefix, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void actionDeleteImage(final int loadedNotesId) {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.scratchpad_dialog_delete_image_msg)
                .setPositiveButton(R.string.scratchpad_dialog_delete_image_action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The view is cleared before the file is deleted. The result of the delete
                        // is ignored.
                        mNotesView.onClearNotes();
                        deleteImageFromStorage(loadedNotesId);
                    }
                })
                .setNegativeButton(R.string.scratchpad_dialog_delete_image_action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public String actionSaveImage(int noteId) {
        // The file name is the prefix plus the page id, for example Notes_3.png for page 3.
        // Loading and deleting build the same name.
        return saveImage(FILE_PREFIX + noteId, mNotesView.getBitmap());
    }

    /**
     * Share the notes file with another app through a chooser.
     */
    private void shareFile(Uri notesUri) {
        Intent intentShareScratchpad = new Intent(Intent.ACTION_SEND);
        intentShareScratchpad.setType("image/*");
        // NEW_TASK allows starting the chooser from a non-activity context. setFlags replaces all
        // flags, so the read grant has to be added after it.
        intentShareScratchpad.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentShareScratchpad.putExtra(Intent.EXTRA_STREAM, notesUri);
        // Lets the receiving app read the content URI without holding its own permission on the
        // provider.
        intentShareScratchpad.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(intentShareScratchpad, mContext.getString(R.string.scratchpad_share_message)));
    }

    /**
     * Save the bitmap as PNG into {@link NotesPresenterImpl#getStoragePath()}.
     *
     * @param fileName name of the file without extension.
     * @return absolute path of the saved file, or null if nothing was saved.
     */
    private String saveImage(String fileName, Bitmap bitmap) {
        // Callers treat null as nothing saved.
        if (bitmap == null) {
            return null;
        }

        String path = null;
        try {
            File storagePath = new File(getStoragePath());
            // The result is not checked. If the directory is still missing, the stream below fails
            // with an IOException.
            storagePath.mkdirs();
            File screenshot = new File(storagePath, fileName + FILE_EXTENSION_PNG);

            FileOutputStream outputStream = new FileOutputStream(screenshot);
            // For PNG, which is lossless, the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            path = screenshot.getAbsolutePath();

        } catch (IOException io) {
            // Write failures are only logged, and the method then returns null.
            io.printStackTrace();
        }

        return path;
    }

    /**
     * By passed id, find a file in the {@link NotesPresenterImpl#getStoragePath()} and then send event
     * to user {@link NotesView#onFinishLoading(Bitmap)}.
     *
     * @param notesId integer notes identification number.
     */
    @Override
    public void loadStoredImage(int notesId) {
        File storagePath = new File(getStoragePath());
        storagePath.mkdirs();

        // A missing or unreadable file decodes to null, which reaches the view unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(storagePath.getAbsolutePath() + "/" + FILE_PREFIX + notesId + FILE_EXTENSION_PNG);

        mNotesView.onFinishLoading(bitmap);
    }

    @Override
    public void setDrawingMode(int modeType) {
        // The toolbar is updated first. Then the view gets the mode, configured with that mode's
        // default width and color.
        mNotesView.updateToolbar(modeType);
        mNotesView.onDrawingModeChange(mModeFactory.getMode(modeType));
    }

    @Override
    public void setStorageHelper(StorageHelper storageHelper) {
        // Rejecting null here stops a missing helper from failing later inside getStoragePath.
        if (storageHelper == null) {
            throw new IllegalArgumentException("StorageHelper can't be null");
        }

        mStorageHelper = storageHelper;
    }

    @Override
    public void onPause() {
        // Unused here
    }

    /**
     * Find a file in {@link NotesPresenterImpl#getStoragePath()} by specified notesId and try to delete it.
     *
     * @param noteId notesId should be the same that used in {@link NotesPresenter#actionSaveImage(int)}
     * @return true if success deleted.
     */
    private boolean deleteImageFromStorage(int noteId) {
        try {
            File storagePath = new File(getStoragePath());
            storagePath.mkdirs();
            File screenshot = new File(storagePath, FILE_PREFIX + noteId + FILE_EXTENSION_PNG);
            // False when the file does not exist or cannot be deleted. Exceptions also give false.
            return screenshot.delete();
        } catch (Exception e) {
            return false;
        }
    }
}
