/*
 * Callback that carries one yes/no answer about whether something is supported.
 */
package jalvafen;

public interface BooleanResultCallback {

  void onResult(boolean isSupported);
}
