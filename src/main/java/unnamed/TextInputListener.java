/*
 * Receives one text result, as a single string, through onResult.
 */
package unnamed;

public interface TextInputListener {
    void onResult(String text);
}
