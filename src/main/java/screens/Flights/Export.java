/*
 * Downloads a flight export from the REST server and saves it as a file, showing a progress dialog
 * meanwhile. The constructor loads user info and shows the dialog at once, so it must be built on
 * the UI thread before execute. doInBackground checks reachability, builds an
 * ApiRequestFlightExport for the chosen format, POSTs it as JSON through openUrlConnection and
 * returns the response body, or null on any failure. onPostExecute then writes that text to the
 * export folder and turns the dialog into a finished state whose button only closes it.
 */
package screens.Flights;

import lorrevio.App;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import apinew.rest.model.ApiRequestFlightExport;

import com.DradeNor.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.gson.Gson;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;
import utils.Utils;

public class Export extends AsyncTask<String, String, String>
{
    public static final String	TAG     			= Export.class.getSimpleName();
    /**
     * Values for type; each one selects the format name sent to the server and the extension of
     * the saved file.
     */
    public static final int 	garmin  			= 0;
    public static final int 	avam    			= 1;
    public static final int 	gpx     			= 2;
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    public final int 			TIMEOUT_MILLIS  	= 20000;
    public Context 			context;
    public String  			flightId, loginEmail, loginPassword;
    public UserInfo 			userInfo;
    public int     			type;
    public String  			ADEP, ADES;
    public Dialog 				dialogExport;

	public Export(Context context, String flightId, String ADEP, String ADES, String loginEmail, String loginPassword, int type)
	{
		super();
		this.context 			= context;
		this.flightId 			= flightId;
		this.loginEmail 		= loginEmail;
		this.loginPassword 		= loginPassword;
		this.type 				= type;
		this.ADEP 				= ADEP;
		this.ADES 				= ADES;
		userInfo 				= UserInfo.getInstance();
        userInfo.getFromPrefs();
        dialogExport			= new Dialog(context, R.style.FullHeightDialog); 
        dialogExport.setContentView(R.layout.dlg_export_download);
        LinearLayout bExportDownloadCancel = dialogExport.findViewById(R.id.dlg_export_download_cancel); 
        // While the task runs, this button dismisses the dialog and cancels the task; AsyncTask
        // then calls onCancelled instead of onPostExecute, so no file is written.
        bExportDownloadCancel.setOnClickListener(new View.OnClickListener() 
        {
			@Override
            public void onClick(View view) 
			{
				dialogExport.dismiss();
				Export.this.cancel(true);
            }
        });
        dialogExport.show();
	}

	@NonNull
	private HttpURLConnection openUrlConnection(ApiRequestFlightExport raw_data) throws IOException
	{
		URL url = new URL(CommonUrls.BASE_URL + "api/plan/export/" + "export");
        HttpURLConnection uc = (HttpURLConnection) url.openConnection();
        uc.setConnectTimeout(TIMEOUT_MILLIS);
        uc.setReadTimeout(TIMEOUT_MILLIS);
        uc.setRequestMethod("POST");
        uc.setRequestProperty("Content-Type", "application/json");
        uc.setRequestProperty("Authorization", App.getRestClient().getAccessToken());
        uc.setRequestProperty("X-API-Version", "1.1");
        uc.setDoOutput(true);
        uc.setDoInput(true);
        String json_data = new Gson().toJson(raw_data);
        OutputStream os = uc.getOutputStream();
        try (os) {
            os.write(json_data.getBytes("UTF-8"));
        } catch (IOException e) {
            uc.disconnect();
            throw e;
        }
        uc.connect();
		return uc;
	}
	
    @Override
    public String doInBackground(String... args)
    {
    	Boolean isPingHostReachable = ConnectionDetector.isReachablePingHost();
        if (isPingHostReachable) 
        {
        	String res = null;
        	try
        	{
        		ApiRequestFlightExport raw_data = null;
        		switch (type)
        		{
        			case garmin:
        				raw_data = new ApiRequestFlightExport("garminfpl", flightId);
        				break;
        			case avam:
        				raw_data = new ApiRequestFlightExport("avmap", flightId);
        				break;
        			case gpx:
        				raw_data = new ApiRequestFlightExport("gpx", flightId);
        				break;        			
        		}
        		HttpURLConnection uc = openUrlConnection(raw_data);
        		InputStream inputStream = null;
        		try
        		{
        			// The whole response body is read into one string; the finally block closes
        			// the stream and disconnects even when reading throws.
        			inputStream = (InputStream) uc.getContent();
         			res = Utils.convertStreamToString(inputStream);
        		}
        		finally
        		{
        			if (inputStream != null) inputStream.close();
        			uc.disconnect();
        		}
        		// An empty body counts as a failure, like an IOException, and both reach
        		// onPostExecute as null.
        		if ((res == null) || (res.length() == 0) || (inputStream == null))
        		{
        		    return null;	
        		}
        	} 
        	catch (IOException e) 
        	{
        		return null;
        	}
        	return res;            
        } 
        else 
        {
            // Toasts must be shown on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(context, "Check Internet connection", Toast.LENGTH_LONG).show();
                }
            });
            // Returning null also makes onPostExecute show its error toast after this one.
            return null;
        }
    }
 
    /**
     * Saves the exported data to a file and switches the dialog to its finished state.
     * **/
    @Override
    public void onPostExecute(String result) 
    {
    	// Null covers an unreachable host, a failed request and an empty body.
    	if (result == null) 
    	{
            Toast.makeText(context, "Export broken. Error getting data", Toast.LENGTH_LONG).show();
        } 
    	else 
        {           	
        	// Fallback name, used only when type matches none of the three cases.
        	String fnc_name = "export.fpl";
        	try
        	{
        		LogUtils.LOGD("rr", flightId + " " + ADEP + " " + ADES);
        		switch (type)
        		{
        		case garmin:
    				// Example: ADEP EDDF, ADES LOWW and flightId 42 give exportEDDFtoLOWW_42.fpl;
    				// avam and gpx both use the .gpx extension.
    				fnc_name = "export"+ADEP+"to"+ADES+"_" + flightId + ".fpl"; 
    				break;
        		case avam:
        			fnc_name = "export"+ADEP+"to"+ADES+"_" + flightId + ".gpx";
        			break;
        		case gpx:
        			fnc_name = "export"+ADEP+"to"+ADES+"_" + flightId + ".gpx";
        			break;
        		}
    			File folder = new File(Utils.getStorage() + CommonUrls.localPathExport);
    			// If the folder still does not exist after this, the FileWriter below throws and
    			// the catch shows the saving error.
    			folder.mkdirs();
        		File file = new File(folder, fnc_name);
        		// The finally block closes the writer even when write throws, before the catch
        		// shows its toast.
        		FileWriter fw = new FileWriter(file);
        		try
        		{
    				fw.write(result);
        		}
        		finally
        		{
    				fw.close();
        		}
        	}
        	catch (IOException e)
        	{
        		Toast.makeText(context, "Export broken. Error saving export", Toast.LENGTH_LONG).show();
        		e.printStackTrace();
        		dialogExport.dismiss();
        		return;
        	}

        	// This runs only when the file was written. The task has finished, so the button
        	// now only closes the dialog.
        	LinearLayout bExportDownloadCancel = dialogExport.findViewById(R.id.dlg_export_download_cancel); 
        	bExportDownloadCancel.setOnClickListener(new View.OnClickListener() 
        	{
        	public void onClick(View view) 
        	{
        		dialogExport.dismiss();
        	}
        	});
        	ProgressBar progress = dialogExport.findViewById(R.id.dlg_export_download_progress_circle);
        	progress.setVisibility(View.GONE);
        	TextView cancel = dialogExport.findViewById(R.id.dlg_export_download_cancel_txt);
        	cancel.setText("CLOSE");
        	TextView title  = dialogExport.findViewById(R.id.dlg_export_download_title);
        	title.setText("Export finished");
        	TextView path_to_save = dialogExport.findViewById(R.id.dlg_export_download_path_to_save);
        	// Shows the storage path, export folder and file name that the file was written under.
        	path_to_save.setText("Saved to " + Utils.getStorage() + CommonUrls.localPathExport + fnc_name);
        	path_to_save.setVisibility(View.VISIBLE);
            LogUtils.LOGD(TAG, result);
        }
    }
    
	@Override
	public void onProgressUpdate(String... progress) 
	{
	}    
}
