/*
 * Turns a Retrofit Response into a user-facing error message and a boolean result. Both public
 * handlers go through processResponse. It maps the HTTP status, or for status 200 the internalCode
 * in the BaseModel body, to text with getErrorMessage, and showErrorCode shows that text in a
 * TextView or as a toast. A true result means a message was shown, or the response was not
 * inspected because there was no context, no response, or flagHandlerFree was set. False means the
 * code mapped to no message.
 */
package com.peldaria.gamesdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.rest.model.BaseModel;

import retrofit2.Response;

/**
 * Description:
 * Handle UI side for Response includes:<br>
 * 1. displays errors if anything wrong<br>
 */
public class ResponseHandler {

    /**
     * Each constant is matched against both the HTTP status and the body's internalCode. Codes
     * with no case in getErrorMessage, such as 7004, 90001 and 90002, get the default message.
     */
    public interface ErrorCodes {

        // Response and internal error codes
        int CODE_OK = 200;

        int CODE_BAD_REQUEST    = 400;
        int CODE_UNAUTHORIZED   = 401;
        int CODE_FORBIDDEN      = 403;
        int CODE_SERVER_ERROR   = 500;

        int CODE_2022 = 2022;
        int CODE_2005 = 2005;
        int CODE_2032 = 2032;
        int CODE_2033 = 2033;
        int CODE_2050 = 2050;
        int CODE_2051 = 2051;
        int CODE_4002 = 4002;
        int CODE_4003 = 4003;
        int CODE_2036 = 2036;
        int CODE_2038 = 2038;
        int CODE_2039 = 2039;
        int CODE_2041 = 2041;
        int CODE_2042 = 2042;
        int CODE_4004 = 4004;
        int CODE_4005 = 4005;

        int CODE_90001 = 90001;
        int CODE_90002 = 90002;

        int CODE_7004 = 7004;


    }

    /**
     * With flagHandlerFree true nothing is displayed: the result is false for status 200 and true
     * for any other status, and the caller handles the message.
     */
    public static boolean handleResponseFlagged(Context context, Response response,
                                                boolean flagHandlerFree) {
        return processResponse(context, null, response, flagHandlerFree);
    }

    public static boolean handleResponse(Context context, Response response) {
        return processResponse(context, null, response, false);
    }

    /**
     * Every caller here passes a null view, so messages from these paths go to a toast.
     */
    private static boolean processResponse(Context context, View view, Response response,
                                           boolean flagHandlerFree) {
        // A missing context or response returns true without showing anything.
        if (context == null) {
            return true;
        }

        if(response == null) {
            return true;
        }

        if(flagHandlerFree) {
            if(response.code() == ErrorCodes.CODE_OK) {
                return false;
            }
            return true;
        }

        if (response.code() == ErrorCodes.CODE_OK) {
            // The body must be a non-null BaseModel. An internalCode of 200 gives no message and
            // returns false, while 2022 shows its message and returns true.
            return showErrorCode(context, view, ((BaseModel)response.body()).internalCode);
        }
        // A non-200 status is mapped directly: 401 shows its own message, and a status without a
        // case, such as 404, shows the default message.
        return showErrorCode(context, view, response.code());
    }

    /**
     * Shows the same message as HTTP 400.
     */
    public static void showNetworkError(Context context) {
        showErrorCode(context, null, ErrorCodes.CODE_BAD_REQUEST);
    }

    /**
     * Returns false only when the message is null or empty, which for code 200 is always the case.
     */
    private static boolean showErrorCode(Context context, View view, int errCode) {
        String message = getErrorMessage(context, errCode);
        if(TextUtils.isEmpty(message)) {
            return false;
        }

        // A TextView target gets the text in place; any other view, or null, gets a toast instead.
        if(view instanceof TextView) {
            ((TextView) view).setText(message);
        } else {
            UiUtils.showToast(context, message);
        }

        return true;
    }

    /**
     * 200 is the only code mapped to null. Every other code maps to a text looked up through
     * ResourceHelper.getString by key, and unlisted codes share the default key.
     */
    private static String getErrorMessage(Context context, int errCode) {
        switch (errCode) {
            case ErrorCodes.CODE_OK:
                return null;
            case ErrorCodes.CODE_BAD_REQUEST:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_400");
            case ErrorCodes.CODE_UNAUTHORIZED:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_401");
            case ErrorCodes.CODE_FORBIDDEN:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_403");
            case ErrorCodes.CODE_SERVER_ERROR:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_500");
            case ErrorCodes.CODE_4002:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_4002");
            case ErrorCodes.CODE_4003:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_4003");

            case ErrorCodes.CODE_2022:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2022");
            case ErrorCodes.CODE_2005:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2005");
            case ErrorCodes.CODE_2032:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2032");
            case ErrorCodes.CODE_2033:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2033");
            case ErrorCodes.CODE_2050:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2050");
            case ErrorCodes.CODE_2051:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2051");
            case ErrorCodes.CODE_2036:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2036");
            case ErrorCodes.CODE_2038:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2038");
            case ErrorCodes.CODE_2039:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2039");
            case ErrorCodes.CODE_2041:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2041");
            case ErrorCodes.CODE_2042:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_2042");

            case ErrorCodes.CODE_4004:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_4004");
            case ErrorCodes.CODE_4005:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_4005");

            default:
                return ResourceHelper.getString(context, "kk_gamesdk_error_code_600000");
        }
    }

}
