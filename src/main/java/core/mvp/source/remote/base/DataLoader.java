/*
 * Marker interface with no members; implementers share only the type.
 */
package core.mvp.source.remote.base;

public interface DataLoader {
}
