/*
 * Lets the user edit the actual time, fuel remaining and remark of one flight-log point in an
 * AlertDialog. The field values are written straight into the caller's point object, and a clone
 * taken in newInstance is used to restore them when the dialog is cancelled. newInstance sets the
 * point, its neighbours and the listener; an instance re-created by the system without them
 * dismisses itself. onCreateDialog builds the header and fields, and onResume then takes over both
 * buttons. Fuel is checked against the previous and next points; a failing check turns the first
 * positive tap into a confirm step, so a second tap applies the edit and reports onFinished.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.activity.flightlog.FlightLogUtils;
import com.DradeNor.database.model.flightLog.FlightLogPoint;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;

import utils.LogUtils;

public class EditLogPointDialogFragment extends DialogFragment {

  public static final String TAG = EditLogPointDialogFragment.class.getSimpleName();

  public EditText mEdTimeAtWaypoint, mEdFuelRemaining, mEdRemarks;
  public TextInputLayout mTilFuelRemaining;

  public AlertDialog mAlertDialog;

  /**
   * mCurrentLogPoint is the caller's own object and is edited in place; mOriginalLogPoint is the
   * clone used to undo; the two neighbours may be null and are read only for fuel checks and error
   * text.
   */
  public FlightLogPoint mCurrentLogPoint, mPrevLogPoint, mNextLogPoint, mOriginalLogPoint;

  public OnEditLogPointEvents mListener;

  public interface OnEditLogPointEvents {
    void onFinished(FlightLogPoint logPoint);

    void onCanceled();
  }

  public EditLogPointDialogFragment() {
  }

  public static EditLogPointDialogFragment newInstance(@NonNull FlightLogPoint currentLogPoint,
                                                       @Nullable FlightLogPoint prevLogPoint,
                                                       @Nullable FlightLogPoint nextLogPoint,
                                                       @NonNull OnEditLogPointEvents listener) {
    EditLogPointDialogFragment editLogPointDialog = new EditLogPointDialogFragment();
    editLogPointDialog.mCurrentLogPoint = currentLogPoint;
    // Snapshot taken before any edit, so cancelling can put back the time, fuel and remark even
    // after validation has already written into mCurrentLogPoint.
    editLogPointDialog.mOriginalLogPoint = currentLogPoint.clonePoint();

    editLogPointDialog.mPrevLogPoint = prevLogPoint;
    editLogPointDialog.mNextLogPoint = nextLogPoint;
    editLogPointDialog.mListener = listener;
    return editLogPointDialog;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A dialog re-created by the system has no caller's log point to edit, so it closes itself.
    if (mCurrentLogPoint == null) {
      setShowsDialog(false);
      dismissAllowingStateLoss();
    }
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dlg_edit_log_point, null, false);
    final TextView tvCode = dialogView.findViewById(R.id.item_flight_log_basic_item_list_code);
    final TextView tvLocationDesignator = dialogView.findViewById(R.id.item_flight_log_basic_item_list_name);
    final TextView tvLatitude = dialogView.findViewById(R.id.item_flight_log_basic_item_list_location);
    final TextView tvStayInfo = dialogView.findViewById(R.id.item_flight_log_basic_item_list_stayinfo);

    // The view type picks which of the four header lines are shown and what they hold; a value
    // outside 0 to 3 leaves the layout's own visibility and text.
    switch (FlightLogUtils.getItemViewType(mCurrentLogPoint)) {
      case 0:
        tvCode.setVisibility(View.VISIBLE);
        tvLocationDesignator.setVisibility(View.VISIBLE);
        tvLatitude.setVisibility(View.GONE);
        tvStayInfo.setVisibility(View.GONE);

        tvLocationDesignator.setText(mCurrentLogPoint.getName());
        tvCode.setText(FlightLogUtils.getFormattedCodeStr(mCurrentLogPoint));
        break;
      case 1:
        tvCode.setVisibility(View.VISIBLE);
        tvLocationDesignator.setVisibility(View.GONE);
        tvLatitude.setVisibility(View.VISIBLE);
        tvStayInfo.setVisibility(View.GONE);

        tvCode.setText(FlightLogUtils.getFormattedCodeStr(mCurrentLogPoint));
        tvLatitude.setText(FlightLogUtils.getFormattedLocationStr(mCurrentLogPoint));
        break;
      case 2:
        tvCode.setVisibility(View.GONE);
        tvLocationDesignator.setVisibility(View.VISIBLE);
        tvLatitude.setVisibility(View.VISIBLE);
        tvStayInfo.setVisibility(View.GONE);


        tvLocationDesignator.setText(mCurrentLogPoint.getName());
        tvLatitude.setText(FlightLogUtils.getFormattedLocationStr(mCurrentLogPoint));
        break;
      case 3:
        tvCode.setVisibility(View.VISIBLE);
        tvLocationDesignator.setVisibility(View.GONE);
        tvLatitude.setVisibility(View.GONE);
        tvStayInfo.setVisibility(View.VISIBLE);

        tvCode.setText(mCurrentLogPoint.getCode());
        tvStayInfo.setText(FlightLogUtils.getFormattedStayInfoStr(mCurrentLogPoint));
        break;
    }

    /* Time at waypoint */

    TextInputLayout tilTimeAtWaypoint = dialogView.findViewById(R.id.dlg_edit_log_point_time_at_waypoint_til);
    mEdTimeAtWaypoint = dialogView.findViewById(R.id.dlg_edit_log_point_time_at_waypoint);
    // A point with no recorded time starts with the device's current time, which the first
    // validation then writes into the point.
    mEdTimeAtWaypoint.setText(TextUtils.isEmpty(mCurrentLogPoint.getActualTimeAtWaypoint())
        ? FlightLogUtils.getFormattedDeviceTime() : mCurrentLogPoint.getActualTimeAtWaypoint());
    mEdTimeAtWaypoint.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        final String valueStr = mEdTimeAtWaypoint.getText().toString();
        int hours = 0, minutes = 0;

        // An empty field, or text that does not split into two integers around a colon, falls back
        // to the current clock time; for example "7:05" opens the picker at 7 and 5, while "705"
        // throws on values[1] and opens at the present time.
        boolean invalidValue = TextUtils.isEmpty(valueStr);      //  get the current time
        if (!invalidValue) {
          try {
            String[] values = valueStr.split(":");
            hours = Integer.parseInt(values[0]);
            minutes = Integer.parseInt(values[1]);
          } catch (Exception e) {
            minutes = 0;
            invalidValue = true;
          }
        }

        if (invalidValue) {
          final Calendar time = Calendar.getInstance();
          hours = time.get(Calendar.HOUR_OF_DAY);
          minutes = time.get(Calendar.MINUTE);
        }

        // The last argument, true, selects a 24-hour picker, matching the 0 to 23 hours parsed
        // above.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

          @Override
          public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {

            //Show short time format
            final String formattedTime = (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay)
                + ":" + (minute < 10 ? ("0" + minute) : minute);

            mEdTimeAtWaypoint.setText(formattedTime);
          }
        }, hours, minutes, true);

        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();

      }
    });

    /* Fuel remaining */

    mTilFuelRemaining = dialogView.findViewById(R.id.dlg_edit_log_point_fuel_remaining_til);
    // The hint carries the point's fuel unit in upper case inside brackets, so "kg" becomes
    // "(KG)"; an empty or null unit adds nothing.
    mTilFuelRemaining.setHint(getString(R.string.dlg_edit_log_point_hint_fuel_remaining,
        (TextUtils.isEmpty(mCurrentLogPoint.getFuelUnit()) ? "" : "(" + mCurrentLogPoint.getFuelUnit().toUpperCase() + ")")));

    mEdFuelRemaining = (EditText) dialogView.findViewById(R.id.dlg_edit_log_point_fuel_remaining);
    mEdFuelRemaining.setText(mCurrentLogPoint.getActualFuelRemaining());
    mEdFuelRemaining.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Any keystroke clears the error; the check itself reruns when the field loses focus.
        mTilFuelRemaining.setError(null);
      }
    });

    mEdFuelRemaining.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          validateActualFuelRemaining();
        }
      }
    });

    /* Remarks */

    TextInputLayout tilRemarks = dialogView.findViewById(R.id.dlg_edit_log_point_remarks_til);
    mEdRemarks = (EditText) dialogView.findViewById(R.id.dlg_edit_log_point_remarks);
    mEdRemarks.setText(mCurrentLogPoint.getRemark());

    /* Layout */

    builder.setView(dialogView);

    // The listener is null here because onResume installs its own click handler, which closes the
    // dialog only when canApplyChanges allows it.
    builder.setPositiveButton(R.string.dlg_edit_log_point_positive_btn, null);
    builder.setNegativeButton(R.string.dlg_edit_log_point_negative_btn, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int id) {
        if (mListener != null) {
          mListener.onCanceled();
        }

        cancelCurrentPointChanges();
        dialog.cancel();
      }
    });

    mAlertDialog = builder.create();

    // Runs the fuel check once so that an already inconsistent stored value shows its error on
    // opening; this also writes the prefilled field values into mCurrentLogPoint.
    validateActualFuelRemaining();
    canApplyChanges(mCurrentLogPoint);

    return mAlertDialog;
  }

  /**
   * True if the changes can be applied. On an invalid fuel value the positive button is first
   * switched to its confirm label and false is returned.
   */
  private boolean canApplyChanges(FlightLogPoint logPoint) {
    final Button positiveBtn = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    if (positiveBtn == null) {
      LogUtils.LOGD(TAG, "positive btn is null");
      return true;
    }

    // Once the label has become the confirm text, the tap is accepted without checking the fuel
    // again, even if the value was changed after the first tap.
    if (positiveBtn.getText().toString().equals(getString(R.string.dlg_edit_log_point_positive_btn_confirm))) {
      return true;
    }

    // Any positive status counts as a fuel problem. Example: a first tap with a bad value returns
    // false and relabels the button; the second tap passes the check above and applies.
    if (FlightLogUtils.isValidFuelRemaining(logPoint, mPrevLogPoint, mNextLogPoint) > 0) {
      positiveBtn.setText(R.string.dlg_edit_log_point_positive_btn_confirm);
      return false;
    } else {
      positiveBtn.setText(R.string.dlg_edit_log_point_positive_btn);
      return true;
    }
  }

  private void validateActualFuelRemaining() {
    final int status = FlightLogUtils.isValidFuelRemaining(getEditedLogPoint(), mPrevLogPoint, mNextLogPoint);

    // Only statuses 2 and 3 get a message, naming the previous or next point's fuel; other
    // positive statuses clear the error here but still block the first positive tap in
    // canApplyChanges.
    switch (status) {
      case 2:
        mTilFuelRemaining.setError(getString(R.string.dlg_edit_log_point_error_fuel_greater_than_prev,
            mPrevLogPoint.getActualFuelRemaining()));
        break;
      case 3:
        mTilFuelRemaining.setError(getString(R.string.dlg_edit_log_point_error_fuel_less_than_next,
            mNextLogPoint.getActualFuelRemaining()));
        break;
      default:
        mTilFuelRemaining.setError(null);
        break;
    }
  }

  /**
   * Copies the three fields into the shared point and returns that same object rather than a copy,
   * so every validation changes the caller's data.
   */
  private FlightLogPoint getEditedLogPoint() {
    mCurrentLogPoint.setActualTimeAtWaypoint(mEdTimeAtWaypoint.getText().toString());
    mCurrentLogPoint.setActualFuelRemaining(mEdFuelRemaining.getText().toString());
    mCurrentLogPoint.setRemark(mEdRemarks.getText().toString());

    return mCurrentLogPoint;
  }

  /**
   * Undoes only the three fields this dialog edits, using the snapshot from newInstance.
   */
  private void cancelCurrentPointChanges() {

    mCurrentLogPoint.setActualTimeAtWaypoint(mOriginalLogPoint.getActualTimeAtWaypoint());
    mCurrentLogPoint.setActualFuelRemaining(mOriginalLogPoint.getActualFuelRemaining());
    mCurrentLogPoint.setRemark(mOriginalLogPoint.getRemark());
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Runs on back press and on the negative button's cancel, so both paths restore the point and
    // report onCanceled.
    super.onCancel(dialog);
    cancelCurrentPointChanges();
    if (mListener != null) {
      mListener.onCanceled();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Buttons exist only once the dialog is shown, so the handlers are attached here rather than
    // in onCreateDialog.
    final AlertDialog alertDialog = (AlertDialog) getDialog();
    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FlightLogPoint editedLogPoint = getEditedLogPoint();

        // The dialog stays open when the check fails, letting the user read the error or confirm
        // with a second tap.
        if (canApplyChanges(editedLogPoint) && mListener != null) {
          mListener.onFinished(editedLogPoint);
          alertDialog.dismiss();
        }
      }
    });

    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    // Replaces the builder's negative handler. Cancelling goes through onCancel, which also
    // calls mListener.onCanceled.
    negativeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelCurrentPointChanges();
        alertDialog.cancel();
      }
    });
  }
}
