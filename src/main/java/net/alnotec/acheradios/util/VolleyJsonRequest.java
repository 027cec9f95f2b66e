/*
 * A JsonObjectRequest that lets an empty response body parse as an empty JSONObject instead of
 * failing in the parent parser; every other response passes through unchanged.
 */
package net.alnotec.acheradios.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class VolleyJsonRequest extends JsonObjectRequest {

    public VolleyJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        //set response opcional caso venha vazio do servidor
        try {
            // A zero-length body is swapped for {} in a new NetworkResponse that keeps the status
            // code, headers and notModified flag.
            if (response.data.length == 0) {
                byte[] responseData = "{}".getBytes("UTF8");
                response = new NetworkResponse(response.statusCode, responseData, response.headers, response.notModified);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return super.parseNetworkResponse(response);
    }
}
