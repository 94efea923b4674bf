/*
 * Lets the user pick an hour and minute and hands them to a delegate. onCreate seeds the values
 * from the "HH" and "MM" string arguments, and onCreateView binds two NumberPickers whose change
 * listeners keep hours and minutes current. The Set button passes both values to delegate and
 * closes.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;

public class NumberPickerDialogFragment extends DialogFragment {
  public View mainView;

  public int hours = 1;
  public int minutes = 0;

  public interface SetValue{
    public void setValue(int hh, int mm);
  }

  public SetValue delegate = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo);

    // Parsing stops at the first bad value and keeps the defaults from there on: "08" and "30"
    // give 8 and 30, while "08" and "x" give 8 and 0.
    try {
      hours = Integer.parseInt ( getArguments().getString("HH") );
      minutes = Integer.parseInt ( getArguments().getString("MM") );
    } catch (NumberFormatException ex) {
      // It's okay
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog =  super.onCreateDialog(savedInstanceState);
    // A transparent window background leaves only the inflated layout visible.
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.frg_dlg_number_picker, container, false);

    NumberPicker hh = mainView.findViewById(R.id.frg_dlg_number_picker_hh);
    hh.setMinValue(0);
    hh.setMaxValue(23);
    hh.setValue(hours);
    hh.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        hours = newVal;
      }
    });

    NumberPicker mm = mainView.findViewById(R.id.frg_dlg_number_picker_mm);
    mm.setMinValue(0);
    mm.setMaxValue(59);
    mm.setValue(minutes);
    mm.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        minutes = newVal;
      }
    });

    final Button setButton = mainView.findViewById(R.id.frg_dlg_number_picker_set);
    setButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // delegate starts null and must be set before Set is tapped.
        delegate.setValue(hours, minutes);
        NumberPickerDialogFragment.this.dismiss();
      }
    });

    return mainView;
  }
}
