/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package tech.renlefen.mgp.core;

public interface ISudFSTAPP {
}
