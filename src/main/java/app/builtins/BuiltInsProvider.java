/*
 * Gives implementers a constant reference to the shared BuiltInsHolder singleton instance.
 */
package app.builtins;

public interface BuiltInsProvider {
    BuiltInsHolder builtIns = BuiltInsHolder.INSTANCE;
}
