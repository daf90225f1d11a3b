/*
 * Declares an empty configuration class with no fields or methods.
 */
package sdk.config;

public class PlayerConfig {
}
