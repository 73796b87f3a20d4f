// Stand-in for the SensorsData analytics SDK's InvalidDataException (thrown on an empty id or event name).
package com.sensorsdata.analytics.android.sdk.exceptions;

public class InvalidDataException extends Exception {

    public InvalidDataException(String message) {
        super(message);
    }
}
