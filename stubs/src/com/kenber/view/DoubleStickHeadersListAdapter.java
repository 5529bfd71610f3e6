// Stand-in for the sticky-header list library's adapter contract: says which rows stick at the top.
package com.kenber.view;

public interface DoubleStickHeadersListAdapter {

    /** The row's header level: 0 sticks first, 1 sticks below it, anything else does not stick. */
    int a(int position);
}
