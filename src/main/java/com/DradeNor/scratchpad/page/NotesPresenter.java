package com.DradeNor.scratchpad.page;

/**
 * Responsible for presentation part of this view.
 */
public interface NotesPresenter {

    /**
     * Called when presenter resumes. In general this event always come after {@code NotesView} on its resume event.
     */
    void onResume();

    /**
     * In particular call when fragment will be paused.
     */
    void onPause();

    /**
     * Specify mode type to change working field.
     *
     * @param mode type.
     */
    void setDrawingMode(int mode);

    /**
     * Share method automatically save the screenshot and allow user to select where to store it.
     *
     * @param noteId notes id.
     */
    void actionShareImage(int noteId);

    /**
     * User call this function to clear notes.
     *
     * @param loadedNotesId notes id.
     */
    void actionDeleteImage(int loadedNotesId);

    /**
     * Custom implementation of notes page presenter should also provide the way to save the image.
     *
     * @param noteId notes id.
     * @return saved file path.
     */
    String actionSaveImage(int noteId);

    /**
     * Begin loading process to get from the storage the result. Once it will be done {@code NotesView} will be notified
     * about it.
     *
     * @param notesId notes id.
     */
    void loadStoredImage(int notesId);

    /**
     * Inject storage handler in which save and load processes will be occurred.
     */
    void setStorageHelper(StorageHelper storageHelper);
}
