package com.synoria.map.logics;

import com.synoria.bean.DetailInfoEventBean;

/**
 * Told when reading a place's information aloud starts, stops or changes.
 */
public interface InformationTTSListener {

	void ttsStatusChanged(DetailInfoEventBean eventBean);
}
