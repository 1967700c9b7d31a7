/*
 * A Volley request that always goes out as a POST, with the given object's JSON text as its body
 * or no body when the object is null, and delivers the reply as a JSONArray.
 */
package com.garrirel.lapsurg.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * POSTs a JSON object as the body and parses the reply as a JSON array.
 */
public class JsonRequestCustomGetArray extends JsonRequest<JSONArray> {

    public JsonRequestCustomGetArray(String url, JSONObject jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONArray(JsonRequestCustomGetObject.replyText(response)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that is not a JSON array, an empty one included, or an unknown charset
            // becomes a ParseError for the error listener instead of an exception.
            return Response.error(new ParseError(e));
        }
    }
}
