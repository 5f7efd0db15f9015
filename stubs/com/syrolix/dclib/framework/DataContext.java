/* Stand-in for the maker's dclib library, which no registry serves. */
package com.syrolix.dclib.framework;

/**
 * Context shared by the patterns of one conversion; holds nothing in this stand-in.
 */
public class DataContext {
}
