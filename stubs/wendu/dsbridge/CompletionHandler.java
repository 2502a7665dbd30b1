// Stands in for DSBridge-Android's wendu.dsbridge.CompletionHandler (not served): the answer channel of an asynchronous JavaScript API call.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    /** Sends the final result and ends the call. */
    void complete(T retValue);

    /** Ends the call without a result. */
    void complete();

    /** Sends an intermediate result; the call stays open. */
    void setProgressData(T value);
}
