/*
 * Callback that receives a single message string.
 */
package app.main;

public interface StringCallback
{
  void onMessage(String message);
}
