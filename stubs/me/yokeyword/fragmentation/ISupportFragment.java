/*
 * Stand-in for Fragmentation (me.yokeyword.fragmentation.ISupportFragment): the library is not
 * served by any registry here. Written from the app's callers only.
 */
package me.yokeyword.fragmentation;

/** A fragment SupportActivity and SupportFragment can load, show and hide. */
public interface ISupportFragment {
}
