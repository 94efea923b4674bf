/*
 * Downloads a file from a URL in the background and writes it under the app's document storage
 * directory, publishing percent progress. doInBackground makes one blocking OkHttp GET with its
 * own cookie store, then copies the body to disk in 8 KB chunks. A response that is not PDF or
 * octet-stream is replaced by a default chart read from the app assets. Subclasses supply the
 * AsyncTask callbacks that consume progress and completion, and every path returns null.
 */
package api;

import lorrevio.App;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.client.ClientProtocolException;

import utils.CommonUrls;
import utils.Constants;
import utils.LogUtils;
import utils.Utils;

public abstract class FileDownload extends AsyncTask<String, Integer, String> {

    public static final String TAG = FileDownload.class.getSimpleName();

    @Override
    public String doInBackground(String... params) {

        // params must hold at least two entries: the download URL at index 0 and the target file
        // name at index 1.
        String pdf_file_url_todownload = params[0];
        String fileName = params[1];

        int count;
        // A fresh cookie store per call keeps cookies set during redirect hops for this one
        // download, and ACCEPT_ALL stops any from being dropped.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cookieJar(new JavaNetCookieJar(cookieManager));
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.readTimeout(2, TimeUnit.MINUTES);
        builder.connectTimeout(2, TimeUnit.MINUTES);

        OkHttpClient client = builder.build();

        Request request = new Request.Builder()
                .addHeader("cache-control", "no-cache")
                .addHeader("User-Agent", Constants.HTTP_HEADER_USER_AGENT)
                .url(pdf_file_url_todownload)
                .get().build();

        Response okHttpResponse = null;
        InputStream input = null;
        OutputStream output = null;
        // Stays -1 unless the PDF branch reads a length; OkHttp also reports -1 for an unknown
        // length, which turns off progress publishing below.
        long contentLenfth = -1;


        LogUtils.LOGD("qwe","pdf_file_url_todownload: "+pdf_file_url_todownload);


        try {
            okHttpResponse = client.newCall(request).execute();
            String contentTypePDF = okHttpResponse.header("Content-Type");

            // Anything that is not a PDF or binary stream falls back to the bundled default chart
            try {
                LogUtils.LOGE("contentType",String.valueOf(contentTypePDF));
                if (contentTypePDF != null && (contentTypePDF.equalsIgnoreCase("application/pdf") || contentTypePDF.equalsIgnoreCase("application/octet-stream"))) {
                    input = okHttpResponse.body().byteStream();
                    contentLenfth = okHttpResponse.body().contentLength();
                } else {
                    input = Utils.defaultPDFChart(App.getAppContext().getAssets());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mkdirs creates any missing parent directories and does nothing if they exist; an
            // existing file with the same name is overwritten.
            File myDirectory = new File(Utils.getStorage()+ CommonUrls.localPathDocs);
            myDirectory.mkdirs();

            File myFile = new File(myDirectory, fileName);

            // Output stream
            output = new FileOutputStream(myFile);

            byte data[] = new byte[8 * 1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (contentLenfth > 0) {
                    publishProgress((int) (total * 100 / contentLenfth));
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch(ClientProtocolException e){
            LogUtils.LOGE(TAG,e.getMessage());
        }catch (IOException e) {
            LogUtils.LOGE(TAG,e.getMessage());
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            // Closing the body releases the connection even when the copy stopped partway with an
            // exception.
            if (okHttpResponse != null) {
                okHttpResponse.body().close();
            }
        }

        return null;
    }
}
