/*
 * Callback with two hooks: onText receives a string and onDone takes no arguments.
 */
package unnamed;

public interface TextCallback
{

  public abstract void onText(String s);

  public abstract void onDone();
}
