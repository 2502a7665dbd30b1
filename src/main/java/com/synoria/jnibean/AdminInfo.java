/*
 * Serializable record pairing an integer admin id with a name, starting at 0 and an empty string.
 * Its equals and hashCode compare both fields, so it works as a key in hash-based collections.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class AdminInfo implements Serializable{

	public int m_nAdminId;
	public String m_sAdminName;

	
	public AdminInfo() {
		m_nAdminId = 0;
		m_sAdminName = "";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AdminInfo adminInfo = (AdminInfo) o;

		// Ids are compared first because that is cheap. The name is compared only when ids match,
		// and two null names count as equal.
		if (m_nAdminId != adminInfo.m_nAdminId) return false;
		return m_sAdminName != null ? m_sAdminName.equals(adminInfo.m_sAdminName) : adminInfo.m_sAdminName == null;

	}

	@Override
	public int hashCode() {
		// Uses the standard 31-multiplier hash with a null name contributing 0. For example, id 5
		// with a null name gives 31*5+0 = 155.
		int result = m_nAdminId;
		result = 31 * result + (m_sAdminName != null ? m_sAdminName.hashCode() : 0);
		return result;
	}
}
