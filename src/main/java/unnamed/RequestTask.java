/*
 * Queue task that runs an ApiRequest on the worker thread through executeFrom, getting the same
 * error handling as inline requests.
 */
package unnamed;

final class RequestTask implements Task {
    private final VkSession connection;
    private final ApiRequest request;
    private final TextAlert callbackView;
    
    RequestTask(final ApiRequest request, final VkSession connection, final TextAlert view) {
        this.request = request;
        this.connection = connection;
        this.callbackView = view;
    }
    
    public final void run() {
        ApiRequest.executeFrom(this.request, this.connection, this.callbackView);
    }
}
