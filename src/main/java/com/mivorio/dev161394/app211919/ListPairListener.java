/*
 * A callback that receives a header list and a body list in one call.
 */
package com.mivorio.dev161394.app211919;

import java.util.List;

public interface ListPairListener {
    void onListsReady(List header, List body);
}
