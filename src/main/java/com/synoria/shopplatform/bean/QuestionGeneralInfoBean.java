/*
 * Holds two private strings, questionIcon and questionText, in a serializable class.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;

public class QuestionGeneralInfoBean implements Serializable {

    private String questionIcon;
    private String questionText;
}
