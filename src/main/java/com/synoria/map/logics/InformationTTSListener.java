package com.synoria.map.logics;

public interface InformationTTSListener {
}
