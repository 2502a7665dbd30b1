package com.synoria.map;

import java.util.List;

/**
 * Receives what a wheel or choice dialog picked: the item and its text (with the adult and child
 * counts where the dialog picks people, else -1), or the chosen indices.
 */
public interface CustomWheelDialogCallbackInterface {

	void getSelectedItem(Object item, String text, int adultsValue, int childsValue);

	void getSelectedIndex(List<Integer> selectList);
}
