/*
 * Drives a two-page screen where the user picks a destination storage and then watches the data
 * move. onCreate builds the views and a MoveDataPresenterImpl, hands the presenter to the list
 * adapter and asks it to load storage entries; the presenter then calls back through the
 * MoveDataView methods. The ViewFlipper shows the selection page first and switches to the
 * progress page when start or progress callbacks arrive. The move callbacks set mMoveDataFinished,
 * and onBackPressed reads it to decide whether Back may close the screen.
 */
package com.DradeNor.files.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.files.utils.StoragePathFormatter;

import java.util.List;

import utils.StorageItem;

/**
 * Shows 2 step dialog to select storage and start moving data process, displays status with
 * ProgressBar
 *
 */
public class MoveDataActivity extends AppCompatActivity implements MoveDataView {

    /**
     * These are child indexes in the ViewFlipper, so they must match the order of the pages in the
     * layout.
     */
    public static final int PAGE_PROGRESS = 1;
    public static final int PAGE_SELECT_STORAGE = 0;

    public Button mButtonClose;
    public Button mButtonMove;
    /**
     * Starts false, so Back is ignored until an error, finish, stop or reject callback sets it to
     * true; the start and progress callbacks set it back to false.
     */
    public boolean mMoveDataFinished;
    public ProgressBar mMoveDataProgressBar;
    public TextView mMoveDataProgressStatusTextView;
    public TextView mMoveDataProgressTextView;
    public MoveDataPresenter mPresenter;
    public ProgressBar mProgressBar;
    public MoveDataRecyclerAdapter mRecycleViewAdapter;
    public TextView mRequiredSpace;
    public TextView mSelectDestination;
    public ViewFlipper mViewFlipper;

    public void actionExit(View view) {
        finish();
    }

    /**
     * The presenter checks the destination, free space and running downloads, and reports a failed
     * check through one of the show methods below.
     */
    public void actionStartMovingData(View view) {
        mPresenter.moveData();
    }

    @Override
    public void clearSelection() {
        // The adapter selects a single entry by itself when that row is bound, so the prompt is
        // hidden; with zero or several entries the prompt text is restored and shown.
        if (mRecycleViewAdapter.getItemCount() == 1) {
            mSelectDestination.setVisibility(View.INVISIBLE);
        } else {
            mSelectDestination.setText(R.string.move_data_select_destination);
            mSelectDestination.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {

        //Prevent action when move data is in progress
        if (mMoveDataFinished) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_data);

        mViewFlipper = findViewById(R.id.moveDataViewFlipper);
        mMoveDataProgressBar = findViewById(R.id.moveDataProgressBar);
        mMoveDataProgressTextView = findViewById(R.id.moveDataProgressTextView);
        mMoveDataProgressStatusTextView = findViewById(R.id.moveDataStatus);
        mProgressBar = findViewById(R.id.moveDataLoadingStorageListProgress);
        mSelectDestination = findViewById(R.id.moveDataSelectDestination);
        mRequiredSpace = findViewById(R.id.moveDataRequiredSpace);
        mButtonMove = findViewById(R.id.moveDataButtonMove);
        mButtonClose = findViewById(R.id.moveDataButtonClose);
        // The presenter must exist before the adapter, which is built with it below.
        mPresenter = new MoveDataPresenterImpl(this, this);
        RecyclerView recyclerView = findViewById(R.id.moveDataRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mRecycleViewAdapter = new MoveDataRecyclerAdapter(mPresenter));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(ContextCompat.getDrawable(this,
                                                                                                R.drawable.line_divider_drk_gray)));
        // The presenter loads the list synchronously, calling setRequiredSize and
        // onStorageListLoaded before this line returns.
        mPresenter.loadStorageList();
        mViewFlipper.setDisplayedChild(PAGE_SELECT_STORAGE);
    }

    @Override
    public void onItemSelected(@NonNull StorageItem storageItem) {
        // A selection makes the Move button visible and clickable, and the chosen mount is shown
        // in formatted form.
        mButtonMove.setVisibility(View.VISIBLE);
        mButtonMove.setClickable(true);
        mSelectDestination.setText(
                "Selected: " + StoragePathFormatter.formatStoragePath(storageItem.getMount()));
    }

    @Override
    public void onLoadingStarted() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMoveDataError(String message) {
        // The progress page stays on screen. The bar and the percent text are reset to 0.
        mMoveDataProgressStatusTextView.setText(message);
        mMoveDataProgressStatusTextView.setVisibility(View.VISIBLE);
        setMoveProgress(0);
        showButtons();
        mMoveDataFinished = true;
    }

    @Override
    public void onMoveDataFinished() {
        // After a finished move only Close stays usable, and the bar is forced to 100 whatever the
        // last progress value was.
        mButtonMove.setClickable(false);
        mButtonMove.setVisibility(View.INVISIBLE);
        mButtonClose.setClickable(true);
        mButtonClose.setVisibility(View.VISIBLE);
        setMoveProgress(100);
        mMoveDataProgressStatusTextView.setVisibility(View.VISIBLE);
        mMoveDataProgressStatusTextView.setText(com.DradeNor.R.string.finished);
        mMoveDataFinished = true;
    }

    @Override
    public void onMoveDataProgress(int progress) {
        // A progress update can arrive while the selection page is showing, for example without a
        // preceding start callback. The first such update switches pages and hides the buttons,
        // and later updates only move the bar.
        if (mViewFlipper.getDisplayedChild() != PAGE_PROGRESS) {
            mViewFlipper.setDisplayedChild(PAGE_PROGRESS);
            hideButtons();
            mMoveDataProgressStatusTextView.setVisibility(View.INVISIBLE);
        }
        setMoveProgress(progress);
        mMoveDataFinished = false;
    }

    @Override
    public void onMoveDataRejected(String message) {
        // Only the flag changes here; the message is not shown and the current page stays as it
        // is.
        mMoveDataFinished = true;
    }

    @Override
    public void onMoveDataStarted() {
        mViewFlipper.setDisplayedChild(PAGE_PROGRESS);
        hideButtons();
        setMoveProgress(0);
        mMoveDataProgressStatusTextView.setVisibility(View.INVISIBLE);
        mMoveDataFinished = false;
    }

    @Override
    public void onMoveDataStopped() {
        // A stopped move returns to the selection page with both buttons enabled and the bar
        // reset.
        setMoveProgress(0);
        mViewFlipper.setDisplayedChild(PAGE_SELECT_STORAGE);
        showButtons();
        mMoveDataProgressStatusTextView.setVisibility(View.INVISIBLE);
        mMoveDataFinished = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs after onStart has subscribed the presenter's client to the manager.
        mPresenter.getMoveDataState();
    }

    @Override
    public void onStart() {
        // Subscribing here and unsubscribing in onStop limits manager callbacks to the time the
        // activity is started.
        mPresenter.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        mPresenter.onStop();
        super.onStop();
    }

    @Override
    public void onStorageListLoaded(List<StorageItem> storageList) {
        // Loading ends with the spinner removed and the buttons shown, and clearSelection then
        // sets the prompt from the number of entries that arrived.
        mProgressBar.setVisibility(View.GONE);
        showButtons();
        mRecycleViewAdapter.swapData(storageList);
        clearSelection();
    }

    @Override
    public void setRequiredSize(long mb) {
        // Example: 250 gives "Required 250MB".
        mRequiredSpace.setText("Required " + mb + "MB");
    }

    @Override
    public void showChartDownloadIsRunning() {
        Toast.makeText(this,
                       getString(R.string.msg_cant_perform_operation,
                                 getString(R.string.msg_downloading_selected_charts)),
                       Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDataUpdateIsRunning() {
        Toast.makeText(this,
                       getString(R.string.msg_cant_perform_operation,
                                 getString(R.string.msg_downloading_data_update)),
                       Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showHintNotEnoughAvailableStorage() {
        Toast.makeText(this, R.string.msg_not_enough_free_space, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showHintSelectStorage() {
        Toast.makeText(this, com.DradeNor.R.string.move_data_select_destination,
                       Toast.LENGTH_SHORT).show();
    }

    /**
     * While a move runs both buttons are invisible and unclickable; showButtons reverses exactly
     * these four settings.
     */
    private void hideButtons() {
        mButtonMove.setClickable(false);
        mButtonMove.setVisibility(View.INVISIBLE);
        mButtonClose.setClickable(false);
        mButtonClose.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: 42 sets the bar to 42 and the label to "42%".
     */
    private void setMoveProgress(int progress) {
        mMoveDataProgressBar.setProgress(progress);
        mMoveDataProgressTextView.setText(progress + "%");
    }

    private void showButtons() {
        mButtonMove.setClickable(true);
        mButtonMove.setVisibility(View.VISIBLE);
        mButtonClose.setClickable(true);
        mButtonClose.setVisibility(View.VISIBLE);
    }
}
