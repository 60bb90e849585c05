/*
 * Checked exception carrying a message, thrown by CachingStream when its cache file cannot be
 * prepared.
 */
package app.main;

final class StreamException extends Exception
{
  StreamException(String message)
  {
    super(message);
  }
}
