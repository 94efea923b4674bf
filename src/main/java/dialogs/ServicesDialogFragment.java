/*
 * Lists service names from a string-array resource in a dialog; tapping a row reports its position
 * to the listener and closes, while the negative button just closes. The listener is a public
 * field that newInstance fills through a private setter.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;

/**
 * Dialog with the list of services which user can order.
 */
public class ServicesDialogFragment extends DialogFragment {

  public static final String TAG = ServicesDialogFragment.class.getSimpleName();

  public OnOrderClickListener mOnOrderClickListener;

  public interface OnOrderClickListener {
    void onClickOrder(int whichService);
  }

  public ServicesDialogFragment() {

  }

  /**
   * The listener is required; a fragment recreated by the system has none, so its item taps only
   * close the dialog.
   */
  public static ServicesDialogFragment newInstance(@NonNull OnOrderClickListener onOrderClickListener) {
    ServicesDialogFragment dialogFragment = new ServicesDialogFragment();
    dialogFragment.setOnOrderClickListener(onOrderClickListener);

    return dialogFragment;
  }

  private void setOnOrderClickListener(OnOrderClickListener onOrderClickListener) {
    mOnOrderClickListener = onOrderClickListener;
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Inflated with no parent because the AlertDialog supplies the container when the view is set
    // below.
    final View view = getActivity().getLayoutInflater().inflate(R.layout.frg_dlg_order_service_chooser, null);

    //Init list view
    final ListView listView = view.findViewById(R.id.frg_dlg_service_list);
    // Row positions match indices in R.array.services, so tapping the third name reports 2 to
    // onClickOrder.
    final String[] strings = getResources().getStringArray(R.array.services);
    final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_order_service, android.R.id.text1, strings);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if (mOnOrderClickListener != null) {
          mOnOrderClickListener.onClickOrder(position);
        }
        // Closes after any row tap, whether or not a listener was there to receive it.
        dismiss();
      }
    });

    // Divider colour and height come from resources, replacing the ListView defaults.
    listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.color4_dark_grey)));
    listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_divider_height));

    //Init dialog
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(view);
    builder.setCancelable(true);
    builder.setNegativeButton(R.string.dlg_services_negative_btn, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // dismiss goes through the fragment, so the fragment is removed along with its dialog.
        dismiss();
      }
    });

    return builder.create();
  }
}
