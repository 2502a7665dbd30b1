package com.synoria.chat.bean;

/**
 * Registered with ExperienceLogic; told of every experience that was sent, failed, deleted or
 * loaded.
 */
public interface ExperienceListener {

	void sendExperience(SendExperienceSuccessEvent event);
}
