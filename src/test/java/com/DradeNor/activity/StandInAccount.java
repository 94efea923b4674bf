package com.DradeNor.activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import apinew.jobs.LoginJob;
import lorrevio.App;
import stubs.server.Server;
import utils.CommonUrls;

/** A confirmed account on the server stand-in, signed in through the app's own login. */
public final class StandInAccount {
    public final String email = "pilot" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    public final String password = "secret1";

    public StandInAccount() throws Exception {
        Server.start(URI.create(CommonUrls.BASE_URL).getPort());
        post("api/account/create", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", "AppKey test");
        List<Server.Mail> mails = Server.outbox();
        String link = mails.get(mails.size() - 1).link;
        post("api/account/confirmemail", "{\"code\":\"" + link.substring(link.indexOf("code=") + 5) + "\"}", null);
        LoginJob login = new LoginJob(email, password, false);
        login.onHandleResponse(login.doLogin());
    }

    /** The call sign of the account's aircraft. */
    public String aircraft() throws Exception {
        return post("api/aircraft/list", "{}", null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
    }

    /** Saves a valid VFR draft EGLL to EGKK with EOBT two hours ahead on the server and returns its id. */
    public String createPlan() throws Exception {
        Calendar eobt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        eobt.add(Calendar.HOUR_OF_DAY, 2);
        return post("api/plan/edit", String.format(Locale.US, "{\"aircraft_id\":\"%s\",\"adep\":\"EGLL\",\"ades\":\"EGKK\","
                + "\"eobt\":\"%tH%<tM\",\"dof\":\"%<ty%<tm%<td\",\"rules\":\"V\",\"speed\":\"N0110\",\"fl\":\"A025\",\"route\":\"DCT\",\"field18\":{},\"field19\":{}}",
                aircraft(), eobt), null).get("id").getAsString();
    }

    /** Signs in on the web portal and sends a form to one of its pages (e.g. "waypoints"), as the pilot does in a browser. */
    public void portal(String page, String form) throws Exception {
        String sid = send("web/fly/login", "login=" + email + "&password=" + password, null).getHeaderField("Set-Cookie").split(";")[0];
        send("web/fly/" + page, form, sid).getResponseCode();
    }

    private static HttpURLConnection send(String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CommonUrls.BASE_URL + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /** Posts JSON with the app's current access token (or the given authorization) and returns the answer's data. */
    public JsonObject post(String path, String json, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CommonUrls.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", authorization != null ? authorization : App.getRestClient().getAccessToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
        return answer.has("data") && answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : answer;
    }
}
