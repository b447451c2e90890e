package com.syrozo.kumaraswamy.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * A POST whose answer is read for its header. doInBackground sends pairs(params) to params[0] and
 * returns the server's message (null without an answer); getResult() tells how the request
 * ended. A subclass may send another way (send), read more of a successful answer (readAnswer),
 * and shows the outcome in onPostExecute.
 */
public abstract class MessagePostAsynctask extends AsyncTask<String, Void, String> {
    protected Constants.ServerResult result;
    protected Context mContext;

    protected MessagePostAsynctask(Context context) {
        mContext = context;
    }

    public Constants.ServerResult getResult() {
        return result;
    }

    /** The name/value pairs to post; params are the arguments of execute, the URL first. */
    protected abstract HashMap<String, String> pairs(String... params);

    protected String send(HTTPPostNewRequest request) throws IOException {
        return request.ExecPOSTRequest();
    }

    /** Reads what a successful answer carries besides its header. */
    protected void readAnswer(String JsonResponse) throws JSONException {
    }

    @Override
    protected String doInBackground(String... params) {
        String name = getClass().getSimpleName();
        if (!Utils.isConnected(mContext)) {
            result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            return null;
        }
        HashMap<String, String> nameValuePairs = pairs(params);
        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, name + " nameValuePairs: " + nameValuePairs.keySet());
        }
        String JsonResponse;
        try {
            JsonResponse = send(new HTTPPostNewRequest(params[0], nameValuePairs));
        } catch (SocketTimeoutException e) {
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, name + " : timeOutException");
            }
            result = Constants.ServerResult.TIME_OUT_ERROR;
            return null;
        } catch (Exception localException) {
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, name + " localException: " + localException.getMessage());
            }
            result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
            return null;
        }
        JsonParser parser = new JsonParser(JsonResponse);
        try {
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, name + " JsonResponse: " + JsonResponse);
            }
            parser.parserResponseHeader();
            if (parser.getErrorCode() == 1) {
                readAnswer(JsonResponse);
                result = Constants.ServerResult.SUCCESS;
            } else {
                result = Constants.ServerResult.PHP_ERROR;
            }
            return parser.getErrorMessage();
        } catch (JSONException e) {
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, name + ": Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
            }
            result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
            return null;
        }
    }
}
