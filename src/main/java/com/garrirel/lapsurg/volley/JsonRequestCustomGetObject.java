/*
 * The object-reply twin of JsonRequestCustomGetArray: it handles the POST body the same way but
 * parses the reply into a JSONObject, and its replyText, which both classes call, decodes the raw
 * bytes.
 */
package com.garrirel.lapsurg.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * POSTs a JSON object as the body and parses the reply as a JSON object.
 */
public class JsonRequestCustomGetObject extends JsonRequest<JSONObject> {

    public JsonRequestCustomGetObject(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cache entry comes from the reply's own headers, so Volley caches it only as far
            // as those headers allow.
            return Response.success(new JSONObject(replyText(response)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /** The reply body decoded with the charset its headers name (UTF-8 by default). */
    static String replyText(NetworkResponse response) throws UnsupportedEncodingException {
        // Package-private so that the array request shares this decoding; an unknown charset name
        // makes the String constructor throw UnsupportedEncodingException, which the callers turn
        // into a ParseError.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
    }
}
