/*
 * Callback for reporting whether a GIF parse succeeded, with an id.
 */
package com.synoria.chat.views.gifview;

public interface GifAction {
    public void parseOk(boolean bSuccess, int id);
}
