/*
 * Shows a USA weather screen with one collapsible section of three rows, each downloading a fixed
 * PDF pack and then opening it in a preview. The header's container_expand_view tag holds the body
 * view and its expanded flag, which onclick_var flips while animating the body. Each row tap
 * stores a file name and URL in fields and starts a new DownloadFileAsync, which copies the name
 * when constructed. Before the work starts, the task shows a cancellable loading dialog, or the
 * no-connection dialog when offline. When it finishes, the dialogs close and, if the fragment is
 * still added, MainActivity opens the file.
 */
package screens.Weather;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import animation.MyCustomAnimation;

import api.FileDownload;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.dialogs.DialogManager;

import screens.ToolbarFragment;

import utils.CommonUrls;
import utils.ConnectionDetector;

/**
 * Casts its host to MainActivity in onCreateView, so only that activity can show it.
 */
public class UsaWeatherFragment extends ToolbarFragment {

    public static final String TAG = UsaWeatherFragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; the header, body and all three rows are found inside it.
     */
    public View aeroplateusabody;
    public LinearLayout aeroplateusabodylayout_airports1;
    public DisplayMetrics metrics;
    /**
     * Set at the end of onCreateView and read only by onPostExecute.
     */
    public MainActivity aproot;
    /**
     * Most recent task started by a row tap; the dialog's CANCEL button cancels through this
     * field.
     */
    public DownloadFileAsync downloadFileAsync;
    public ProgressDialog progressDialog;
    public String pdf_file_url_todownload;
    public String string_pdf_file_name;
    /**
     * Host activity captured in onCreateView; onPreExecute builds the loading dialog with it.
     */
    public Context context;
    /**
     * Replaced by each onPreExecute; onPostExecute and onPause close whichever dialog it holds at
     * the time.
     */
    public Dialog airport_dialog;

    // Container Expand view class
    public class container_expand_view {
        /**
         * bodyView is the body view this header expands; status true means the body is currently
         * expanded. Being an inner class, each instance holds a reference to this fragment.
         */
        public View bodyView;
        public boolean status;

        public container_expand_view(View contentViewview, boolean statusview) {
            bodyView = contentViewview;
            status = statusview;
        }
    }

    /**
     * Expects a LinearLayout whose tag is a container_expand_view and whose first child is an
     * ImageView; any other view makes the casts throw.
     */
    public View.OnClickListener onclick_var = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            container_expand_view cnt_vw = (container_expand_view) view.getTag();
            View contentView = cnt_vw.bodyView;
            LinearLayout lnr = (LinearLayout) view;
            ImageView imgvw = (ImageView) lnr.getChildAt(0);

            int dp = 328;
            // Scaled by metrics.density: with density 3.0, 328 dp becomes 984 px, which is the
            // height passed to the animation.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    metrics);

            MyCustomAnimation a;
            // An expanded body collapses and shows the down arrow, while a collapsed one expands.
            // Flipping status on the stored tag makes the next tap take the other branch.
            if (cnt_vw.status) {
                // collapse
                a = new MyCustomAnimation(contentView, 150, 0);
                a.setHeight(px);
                contentView.startAnimation(a);
                cnt_vw.status = false;
                imgvw.setImageResource(R.drawable.arrow_down);
            } else {
                // expand
                a = new MyCustomAnimation(contentView, 150, 1);
                a.setHeight(px);
                contentView.startAnimation(a);
                cnt_vw.status = true;
                imgvw.setImageResource(R.drawable.arrow);
            }

            view.setTag(cnt_vw);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for this fragment's onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears earlier items so that only menu_legacy's entries are present before initMenu.
        menu.clear();
        inflater.inflate(R.menu.menu_legacy, menu);
        initMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        aeroplateusabody = inflater.inflate(R.layout.frg_weather_usa, container, false);

        metrics = new DisplayMetrics();
        // Filled before the header listener is attached, so onclick_var never reads an empty
        // metrics.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        aeroplateusabodylayout_airports1 = aeroplateusabody
                .findViewById(R.id.frg_weather_usa_header);
        // The body starts with status false, so the first header tap expands it.
        aeroplateusabodylayout_airports1
                .setTag(new container_expand_view(
                        aeroplateusabody
                                .findViewById(R.id.frg_weather_usa_body),
                        false));
        aeroplateusabodylayout_airports1.setOnClickListener(onclick_var);

        context = getActivity();

        // arrowLogin is reused for all three rows, and each listener sets its own fixed name and
        // URL; for example, the pdf2 row uses pack_usa_2.pdf and CommonUrls.pack_usa_2.
        LinearLayout arrowLogin = aeroplateusabody.findViewById(R.id.frg_weather_usa_body_pdf1);
        arrowLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is set in this field first; each task keeps its own copy from
                // when it is created, and onPostExecute opens that copy.
                string_pdf_file_name = "pack_usa_1.pdf";
                pdf_file_url_todownload = CommonUrls.pack_usa_1;
                // The name must be assigned before this constructor runs, because the task copies
                // it during construction.
                downloadFileAsync = new UsaWeatherFragment.DownloadFileAsync();
                downloadFileAsync.execute(pdf_file_url_todownload, string_pdf_file_name);
            }
        });

       arrowLogin = aeroplateusabody.findViewById(R.id.frg_weather_usa_body_pdf2);
        arrowLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                string_pdf_file_name = "pack_usa_2.pdf";
                pdf_file_url_todownload = CommonUrls.pack_usa_2;
                downloadFileAsync = new UsaWeatherFragment.DownloadFileAsync();
                downloadFileAsync.execute(pdf_file_url_todownload, string_pdf_file_name);
            }
        });

        arrowLogin = aeroplateusabody.findViewById(R.id.frg_weather_usa_body_pdf3);
        arrowLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                string_pdf_file_name = "pack_usa_3.pdf";
                pdf_file_url_todownload = CommonUrls.pack_usa_3;
                downloadFileAsync = new UsaWeatherFragment.DownloadFileAsync();
                downloadFileAsync.execute(pdf_file_url_todownload, string_pdf_file_name);
            }
        });

		// onPostExecute opens the preview on this cached activity only while the fragment is still
		// added, so a fragment removed or re-created meanwhile opens no preview.
		aproot = (MainActivity) getActivity();

        initToolbar(R.id.act_main_toolbar);

        return aeroplateusabody;
    }

    /**
     * Asyntask class to download file
     */
    public class DownloadFileAsync extends FileDownload {

        /**
         * Copied during construction, so later taps that overwrite string_pdf_file_name leave this
         * task's file unchanged.
         */
        private final String pdfFileName = string_pdf_file_name;

        /**
         * before starting background thread show a loading dialog, or the no-connection dialog when offline
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Checked before the background work starts; the result picks between the loading
            // dialog and the offline dialog.
            if (ConnectionDetector.isConnectedToInternet()) {
                // Built with the activity saved in context.
                airport_dialog = new Dialog(context, R.style.FullHeightDialog);
                airport_dialog.setContentView(R.layout.dlg_common_popup);

                TextView updating = airport_dialog.findViewById(R.id.dlg_common_popup_header_updating_flights);
                updating.setVisibility(View.GONE);

                TextView description = airport_dialog.findViewById(R.id.dlg_common_popup_header_description);
                description.setText("Loading. Please wait...");

                TextView title = airport_dialog.findViewById(R.id.dlg_common_popup_header_title);
                title.setText("LOADING");

                TextView route_airport = airport_dialog.findViewById(R.id.dlg_common_popup_header_route_airport);
                route_airport.setVisibility(View.GONE);

                View h_progress = airport_dialog.findViewById(R.id.dlg_common_popup_progress_horiz);
                ProgressBar circle_progress = airport_dialog.findViewById(R.id.dlg_common_popup_progress_circle);
                circle_progress.setVisibility(View.VISIBLE);

                LinearLayout no_btn = airport_dialog.findViewById(R.id.dlg_common_popup_btn_no);
                LinearLayout yes_btn = airport_dialog.findViewById(R.id.dlg_common_popup_btn_download);
                View no = airport_dialog.findViewById(R.id.dlg_common_popup_text_no);
                TextView yes = airport_dialog.findViewById(R.id.dlg_common_popup_download);
                // Hiding the no button and relabelling the download button leaves CANCEL as the
                // only choice.
                no_btn.setVisibility(View.GONE);
                yes.setText("CANCEL");

                yes_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancels the task held in downloadFileAsync at tap time, which is the one
                        // most recently started by a row tap, then closes the dialog.
                        downloadFileAsync.cancel(true);
                        airport_dialog.dismiss();
                    }
                });

                airport_dialog.show();
                // Taps outside the dialog do not close it.
                airport_dialog.setCanceledOnTouchOutside(false);
            } else {
                // Marks the task cancelled before its background work and shows the no-connection
                // dialog; no loading dialog exists on this path.
                cancel(true);
                DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
            }
        }

        /**
         * after completing background task dismiss the dialogs and open the downloaded pdf
         */
        @Override
        public void onPostExecute(String result) {
            // The dialogs close first, so they are gone even when the check below opens no
            // preview.
            if (airport_dialog != null) {
                airport_dialog.dismiss();
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (aproot != null && isAdded()) {
                aproot.openPreviewSavedPdfView(pdfFileName);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (airport_dialog != null) {
            // Closes only the loading dialog; the download task keeps running.
            airport_dialog.cancel();
        }
    }

    @Override
    public int getTitle() {
        return R.string.lbl_usa;
    }
}
