/*
 * Base preference screen: a subclass constructor sets setting and title, onCreate loads that XML,
 * and bind walks the tree so each non-checkbox entry shows its stored value as its summary and
 * reports edits to onPreferenceChange, which keeps that summary current.
 */
package com.synoria.baiduspeech.uiasr.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Map;

public abstract class CommonSetting extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    protected String title = "通用设置";
    /**
     * XML resource id that onCreate loads; it stays 0 unless a subclass constructor assigns it.
     */
    protected int setting;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        addPreferencesFromResource(setting);
        // The resource must contain a PreferenceScreen keyed root_screen, since bind reads its
        // children directly.
        PreferenceScreen root = (PreferenceScreen) findPreference("root_screen");
        bind(root);
    }

    private void bind(PreferenceGroup rootPreference) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Nested groups are handled by recursion, so entries at any depth are bound, not only
        // top-level ones.
        for (int j = 0; j < rootPreference.getPreferenceCount(); j++) {
            Preference preference = rootPreference.getPreference(j);
            if (preference instanceof PreferenceGroup) {
                PreferenceGroup pGrp = (PreferenceGroup) preference;
                bind(pGrp);
            } else {
                // Checkboxes get neither a summary nor this listener; their summary stays as the
                // XML set it.
                if (preference instanceof CheckBoxPreference) {
                    continue;
                }
                Map<String, ?> maps = pref.getAll();
                Object value = maps.get(preference.getKey());
                // A key with no stored value shows an empty summary; otherwise the value's string
                // form is shown, e.g. a stored Integer 16000 shows "16000".
                String summary = value == null ? "" : value + "";
                preference.setSummary(summary);
                preference.setOnPreferenceChangeListener(this);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!(preference instanceof CheckBoxPreference)) {
            preference.setSummary("" + newValue);
        }
        // Returning true lets the framework save the new value, after the summary has been set to
        // it.
        return true;
    }
}
