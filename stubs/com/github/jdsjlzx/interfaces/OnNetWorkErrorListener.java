// Stands in for LRecyclerView 1.3's com.github.jdsjlzx.interfaces.OnNetWorkErrorListener (not served): the network-error footer was tapped.
package com.github.jdsjlzx.interfaces;

public interface OnNetWorkErrorListener {
    void reload();
}
