/*
 * Shows a Europe weather screen with two collapsible sections whose rows each download one PDF and
 * then open it in a preview. Each header carries a container_expand_view tag holding its body view
 * and expanded flag, and the shared onclick_var listener flips that flag and animates the body. A
 * row tap stores the chosen file name and URL in fields, then starts a new DownloadFileAsync,
 * which copies the name when constructed. Before the work starts, the task checks connectivity and
 * shows either a cancellable loading dialog or the no-connection dialog. Afterwards it asks
 * MainActivity to open the PDF by file name and closes the dialogs.
 */
package screens.Weather;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import utils.LogUtils;

/**
 * Hosted only by MainActivity, because onCreateView and the download task both cast getActivity()
 * to it.
 */
public class EuropeWetherFragment extends ToolbarFragment {

    public static final String TAG = EuropeWetherFragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; every header, body and row below is looked up inside it.
     */
    public View aeroplateeuropebody;
    public String login_email, login_password;
    /**
     * Loading dialog of the most recent download. Each onPreExecute replaces it, and onPostExecute
     * and onPause close whatever it holds at that moment.
     */
    public Dialog airport_dialog;
    /**
     * Filled from the default display in onCreateView and read by onclick_var to turn 328 dp into
     * pixels.
     */
    public DisplayMetrics metrics;
    public ProgressDialog progressDialog;
    /**
     * Last task started by a row tap; the dialog's CANCEL button cancels through this field.
     */
    public EuropeWetherFragment.DownloadFileAsync downloadFileAsync;
    /**
     * Both this and pdf_file_url_todownload are written by each row tap just before a task is
     * created.
     */
    public String string_pdf_file_name;
    public String pdf_file_url_todownload;

    // Container Expand view class
    public static class container_expand_view {
        /**
         * bodyView is the body view this header expands; status true means the body is currently
         * expanded.
         */
        public View bodyView;
        public boolean status;

        public container_expand_view(View contentViewview, boolean statusview) {
            bodyView = contentViewview;
            status = statusview;
        }
    }

    /**
     * Shared by both headers. It works only on a LinearLayout whose tag is a container_expand_view
     * and whose first child is an ImageView; otherwise the casts below throw.
     */
    public View.OnClickListener onclick_var = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            container_expand_view cnt_vw = (container_expand_view) view.getTag();
            View contentView = cnt_vw.bodyView;
            LinearLayout lnr = (LinearLayout) view;
            ImageView imgvw = (ImageView) lnr.getChildAt(0);

            int dp = 328;
            // applyDimension multiplies by metrics.density, so on a density 2.0 screen 328 dp
            // gives 656 px; the int cast drops any fraction.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    metrics);

            MyCustomAnimation a = null;
            // A tap on an open body collapses it and shows the down arrow. The flag is flipped on
            // the same tag object, so the next tap takes the other branch.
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
        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by other menu contributors, so only menu_legacy's items
        // are present when initMenu runs.
        menu.clear();
        inflater.inflate(R.menu.menu_legacy, menu);
        initMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        aeroplateeuropebody = inflater.inflate(R.layout.frg_weather_europe, container, false);

        metrics = new DisplayMetrics();
        // Runs before any listener is attached, so metrics is filled by the time a header can be
        // tapped.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The cast requires the host to be MainActivity and throws ClassCastException otherwise.
        login_email = ((MainActivity)getActivity()).userInfo.getEmail();
        login_password = ((MainActivity)getActivity()).userInfo.getPasswd();

        LinearLayout aeroplateeuropebodylayout_airports1 = aeroplateeuropebody.findViewById(R.id.frg_weather_europe_header_1);
        // Both bodies start with status false, so the first tap on either header runs the expand
        // branch.
        aeroplateeuropebodylayout_airports1.setTag(new container_expand_view(aeroplateeuropebody.findViewById(R.id.frg_weather_europe_body_1), false));
        aeroplateeuropebodylayout_airports1.setOnClickListener(onclick_var);

        LinearLayout aeroplateeuropebodylayout_airports2 = aeroplateeuropebody.findViewById(R.id.frg_weather_europe_header_2);
        aeroplateeuropebodylayout_airports2.setTag(new container_expand_view(aeroplateeuropebody.findViewById(R.id.frg_weather_europe_body_2), false));
        aeroplateeuropebodylayout_airports2.setOnClickListener(onclick_var);

        // ids, names and url are parallel arrays, so index i pairs a row view with its file name
        // and download URL. For example, index 1 is the pdf9 row, 6HR_EU_SIG_WX.pdf, and
        // sig_pdf_url plus 6/6HR_EU_SIG_WX.pdf?region=EU. The loop runs to ids.length, so names
        // and url need at least as many entries.
        int[] ids = {
                R.id.frg_weather_europe_body_1_pdf8,
                R.id.frg_weather_europe_body_1_pdf9,
                R.id.frg_weather_europe_body_1_pdf10,
                R.id.frg_weather_europe_body_1_pdf11,
                R.id.frg_weather_europe_body_2_pdf22,
                R.id.frg_weather_europe_body_2_pdf23,
                R.id.frg_weather_europe_body_2_pdf24
        };

        String[] names = {
                "0HR_EU_SIG_WX.pdf",
                "6HR_EU_SIG_WX.pdf",
                "12HR_EU_SIG_WX.pdf",
                "18HR_EU_SIG_WX.pdf",
                "brief-euro-low.pdf",
                "brief-euro-high.pdf",
                "brief-euro-all.pdf"
        };

        String[] url = {
                CommonUrls.sig_pdf_url + "0/0HR_EU_SIG_WX.pdf" + "?region=EU",
                CommonUrls.sig_pdf_url + "6/6HR_EU_SIG_WX.pdf"+ "?region=EU",
                CommonUrls.sig_pdf_url + "12/12HR_EU_SIG_WX.pdf"+ "?region=EU",
                CommonUrls.sig_pdf_url + "18/18HR_EU_SIG_WX.pdf"+ "?region=EU",
                CommonUrls.pack_uk_1,
                CommonUrls.pack_uk_2,
                CommonUrls.pack_uk_3
        };

        for(int i = 0; i < ids.length; i++) {
            // The listener cannot capture i, which changes on every pass, so count gives each row
            // its own final index.
            final int count = i;
            LinearLayout arrowLogin = aeroplateeuropebody.findViewById(ids[i]);
            arrowLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file name is set in this field first; each task keeps its own copy from
                    // when it is created, and onPostExecute opens that copy.
                    string_pdf_file_name = names[count];
                    pdf_file_url_todownload = url[count];
                    downloadFileAsync = new EuropeWetherFragment.DownloadFileAsync();
                    // Both values go to execute, while the preview later opens the name the task
                    // copied at construction.
                    downloadFileAsync.execute(pdf_file_url_todownload, string_pdf_file_name);
                }
            });
        }

        initToolbar(R.id.act_main_toolbar);

        return aeroplateeuropebody;
    }

    /**
     * Asyntask class to download file
     */
    public class DownloadFileAsync extends FileDownload {

        /**
         * Inner-class field initializers run inside new DownloadFileAsync(), so the click handler
         * must assign string_pdf_file_name before constructing the task.
         */
        private final String pdfFileName = string_pdf_file_name;

        /**
         * before starting background thread show a loading dialog, or the no-connection dialog when offline
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtils.LOGD("qwe", "download_logedin_pdf onPreExecute");
            // Checked on the calling thread before any background work begins.
            if (ConnectionDetector.isConnectedToInternet()) {
                LogUtils.LOGD("qwe", "download_logedin_pdf isInternetPresent");
                // A new dialog is built for each task and replaces the field's previous value.
                airport_dialog = new Dialog(getContext(), R.style.FullHeightDialog);
                airport_dialog.setContentView(R.layout.dlg_common_popup);

                TextView updating = airport_dialog.findViewById(R.id.dlg_common_popup_header_updating_flights);
                updating.setVisibility(View.GONE);

                TextView description = airport_dialog.findViewById(R.id.dlg_common_popup_header_description);
                description.setText("Loading. Please wait...");

                TextView title = airport_dialog.findViewById(R.id.dlg_common_popup_header_title);
                title.setText("LOADING");

                TextView route_airport = airport_dialog.findViewById(R.id.dlg_common_popup_header_route_airport);
                route_airport.setVisibility(View.GONE);

                ProgressBar circle_progress = airport_dialog.findViewById(R.id.dlg_common_popup_progress_circle);
                circle_progress.setVisibility(View.VISIBLE);

                LinearLayout cancel_btn = airport_dialog.findViewById(R.id.dlg_common_popup_btn_download);
                TextView yes = airport_dialog.findViewById(R.id.dlg_common_popup_download);
                LinearLayout no_btn = airport_dialog.findViewById(R.id.dlg_common_popup_btn_no);
                // With the no button hidden and the download button relabelled, CANCEL is the only
                // button left.
                no_btn.setVisibility(View.GONE);
                yes.setText("CANCEL");

                cancel_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancels whatever task downloadFileAsync holds when the button is tapped,
                        // which is the one most recently started by a row tap, then closes this
                        // dialog.
                        downloadFileAsync.cancel(true);
                        airport_dialog.dismiss();
                    }
                });

                airport_dialog.show();
                // Taps outside the dialog do not close it.
                airport_dialog.setCanceledOnTouchOutside(false);
            } else {
                LogUtils.LOGD("qwe", "download_logedin_pdf !isInternetPresent");
                // Marks this task cancelled before its background work and shows the no-connection
                // dialog instead; no loading dialog is created on this path.
                cancel(true);
                DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
            }
        }

        /**
         * after completing background task open the downloaded pdf and dismiss the dialogs
         */
        @Override
        public void onPostExecute(String result) {

            // getActivity() is null once the fragment is detached. In that case no preview opens,
            // but the dialogs below are still closed.
            if (getActivity() != null) {
                LogUtils.LOGI("pdf going to open", pdf_file_url_todownload);
                ((MainActivity) getActivity()).openPreviewSavedPdfView(pdfFileName);
            }
            if (airport_dialog != null) {
                airport_dialog.dismiss();
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (airport_dialog != null) {
            // Only closes the loading dialog; the running download task is not cancelled here.
            airport_dialog.cancel();
        }
    }

    @Override
    public int getTitle() {
        return R.string.lbl_europe;
    }
}
