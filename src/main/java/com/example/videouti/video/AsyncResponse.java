package com.example.videouti.video;

/**
 * Result of a background video job (com.synoria.utils.FileUtils.compassVideoFile).
 */
public interface AsyncResponse {
    void onDataReceivedSuccess(boolean isSuccess);
}
