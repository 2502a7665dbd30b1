package com.synoria.chat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of experiences as the server sends them (filled from its JSON by field name).
 */
public class ExperienceBean implements Serializable {

	private List<ExperienceInfo> experienceInfos;

	public List<ExperienceInfo> getExperienceInfos() {
		return experienceInfos;
	}
}
