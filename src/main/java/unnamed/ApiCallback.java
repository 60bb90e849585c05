/*
 * Callback pair: onResponse receives a request's result, onFinished reports success or failure.
 */
package unnamed;

public interface ApiCallback {
    void onResponse(ApiRequest request, Object result);
    
    void onFinished(boolean success);
}
