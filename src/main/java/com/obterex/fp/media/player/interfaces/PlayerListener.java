/*
 * Single callback that receives playback data as a JSON object.
 */
package com.obterex.fp.media.player.interfaces;

import org.json.JSONObject;

public interface PlayerListener {

    void onPostData(JSONObject postData);

}
