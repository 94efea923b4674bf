package api;

import org.apache.http.client.methods.HttpPost;

import utils.Constants;

/**
 * Class used to generate a http client according to specific parameter.
 */
public class HttpClientFactory {

    /**
     * Method used to create a provider httpPost
     * @return HttpPost
     */
    public static HttpPost makeHttpClient(String urlApi, boolean add_xml_content_type) {

        // initiate the HttpPost
        HttpPost httpPost = new HttpPost(urlApi);

        // prepare and add the User-Agent header
        httpPost.setHeader("User-Agent", Constants.HTTP_HEADER_USER_AGENT);

        // add all the other headers
        if (add_xml_content_type)
            httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");

        // return the HttpPost
        return httpPost;
    }

}
