/*
 * One notes page: hosts a ScratchpadView with a toolbar and acts as the passive view for a
 * NotesPresenterImpl, which it creates in onCreateView. Toolbar clicks go to the presenter, which
 * calls back into updateToolbar and onDrawingModeChange. Once the scratchpad reports it is loaded,
 * the storage helper is handed to the presenter and the page's stored image is requested, arriving
 * in onFinishLoading. The page id from the arguments names the file used for loading, saving on
 * pause and deleting.
 */
package com.DradeNor.scratchpad.page;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.scratchpad.ScratchpadView;
import com.DradeNor.scratchpad.modes.DrawingMode;
import com.DradeNor.scratchpad.modes.ModeTypes;

/**
 * By design only one image must be loaded into the scratchpad view, so page must know its fileName.
 * Dedicated fragment knows only its int ID and bundle argument.
 */

public class NotesFragment extends Fragment implements NotesView {

    /**
     * Key which stores notes page id in arguments.
     */
    public static final String KEY_INT_PAGE_ID = "KEY_INT_PAGE_ID";

    /**
     * Each page unique id.
     */
    public int mNotesId;

    /**
     * How to determine location for in device file system.
     */
    public StorageHelper mStorageHelper;

    public NotesPresenter mNotesPresenter;

    public ScratchpadView mScratchpadView;
    public ImageView mEraserImageButton;
    public ImageView mPencilImageView;
    public ImageView mKeyboardImageView;

    /**
     * Crate new fragment instance and provide its page id.
     * It will work as uniq id and identify which page content must be loaded into the view {@link NotesFragment#mScratchpadView}
     *
     * @param notesId id of current page in the list.
     * @return new fragment instance.
     */
    public static NotesFragment createInstance(StorageHelper storageHelper, int notesId) {
        // Only the int id goes into the Bundle; the storage helper lives in a field. Example:
        // factory position 0 gives notesId 1, which the presenter saves and loads as Notes_1.png.
        NotesFragment notesFragment = new NotesFragment();

        notesFragment.setStorageHelper(storageHelper);

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INT_PAGE_ID, notesId);
        notesFragment.setArguments(bundle);

        return notesFragment;
    }

    /**
     * User can provide Id if a standard way via arguments which are ought to be added after fragment instance created.
     *
     * @return return page ID, or -1 when there are no arguments.
     */
    private int getNotesId() {
        // With arguments but no stored key, getInt returns 0 rather than -1.
        return getArguments() != null ? getArguments().getInt(KEY_INT_PAGE_ID) : -1;
    }

    @Override
    public void onStartLoading() {

    }

    @Override
    public void onFinishLoading(Bitmap bitmap) {
        // The bitmap is null when no stored file exists or it cannot be decoded, and is passed on
        // as is.
        mScratchpadView.setBitmap(bitmap);
    }

    @Override
    public void onClearNotes() {
        mScratchpadView.clear();
    }

    @Override
    public void updateToolbar(int modeType) {
        // Exactly one of the three buttons ends up selected, and text editing is enabled only for
        // keyboard mode; any other value leaves the toolbar unchanged.
        switch (modeType) {
            case ModeTypes.MODE_ERASER: {
                mEraserImageButton.setSelected(true);
                mPencilImageView.setSelected(false);
                mKeyboardImageView.setSelected(false);
                mScratchpadView.setEditTextEnabled(false);
                break;
            }
            case ModeTypes.MODE_PENCIL: {
                mEraserImageButton.setSelected(false);
                mPencilImageView.setSelected(true);
                mKeyboardImageView.setSelected(false);
                mScratchpadView.setEditTextEnabled(false);
                break;
            }
            case ModeTypes.MODE_KEYBOARD: {
                mKeyboardImageView.setSelected(true);
                mEraserImageButton.setSelected(false);
                mPencilImageView.setSelected(false);
                mScratchpadView.setEditTextEnabled(true);
                break;
            }
        }
    }

    @Override
    public void onDrawingModeChange(DrawingMode drawingMode) {
        mScratchpadView.setDrawingMode(drawingMode);
    }

    @Override
    public Bitmap getBitmap() {
        return mScratchpadView.getBitmap();
    }

    @Override
    public Bitmap getBitmap(int backgroundColor) {
        // Used by sharing with a black background; saving on pause uses the no-argument variant.
        return mScratchpadView.getBitmap(backgroundColor);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing null as the parent means layout parameters on the layout's root are not applied.
        View root = layoutInflater.inflate(R.layout.scratchpad_page, null);
        mNotesId = getNotesId();

        mScratchpadView = root.findViewById(R.id.drawingView);

        mScratchpadView.setOnLoadedListener(new ScratchpadView.OnLoadedListener() {
            @Override
            public void onLoadedListener() {
                // The presenter needs the storage helper before loading, because it builds the
                // file path from it.
                mNotesPresenter.setStorageHelper(mStorageHelper);
                loadStoredImage(mNotesId);
            }
        });

        ImageView imageButtonDrawingsClear =
                root.findViewById(R.id.imageButtonDrawingsClear);

        imageButtonDrawingsClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter asks for confirmation before clearing the view and deleting the
                // stored file.
                mNotesPresenter.actionDeleteImage(mNotesId);
            }
        });

        ImageButton imageButtonDrawingShare =
                root.findViewById(R.id.imageButtonDrawingShare);

        imageButtonDrawingShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNotesPresenter.actionShareImage(mNotesId);
            }
        });

        mEraserImageButton = root.findViewById(R.id.imageButtonDrawingEraser);
        mPencilImageView = root.findViewById(R.id.imageButtonDrawingPencil);
        mKeyboardImageView = root.findViewById(R.id.imageButtonDrawingKeyboard);

        mPencilImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNotesPresenter.setDrawingMode(ModeTypes.MODE_PENCIL);
            }
        });

        mEraserImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNotesPresenter.setDrawingMode(ModeTypes.MODE_ERASER);
            }
        });

        mKeyboardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNotesPresenter.setDrawingMode(ModeTypes.MODE_KEYBOARD);
            }
        });

        // The click and load listeners above read mNotesPresenter only when they fire, so creating
        // it after registering them works as long as no callback fires before this line.
        mNotesPresenter = new NotesPresenterImpl(getActivity(), this);

        // Must follow the presenter creation and the toolbar lookups, since switching mode calls
        // updateToolbar on those views.
        setDefaultMode();

        // A retained fragment keeps this instance, including the storage helper field, across
        // configuration changes.
        setRetainInstance(true);

        return root;
    }

    private void loadStoredImage(int notesId) {
        mNotesPresenter.loadStoredImage(notesId);
    }

    private void setDefaultMode() {
        mNotesPresenter.setDrawingMode(ModeTypes.MODE_PENCIL);
    }

    @Override
    public void onPause() {
        // Saves the current drawing under this page's id before the fragment pauses, e.g.
        // Notes_3.png for page id 3.
        mNotesPresenter.actionSaveImage(mNotesId);
        super.onPause();
    }

    public void setStorageHelper(StorageHelper storageHelper) {
        mStorageHelper = storageHelper;
    }
}
