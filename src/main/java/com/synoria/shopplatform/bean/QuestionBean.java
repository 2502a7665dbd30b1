package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * This class has no fields.
 */
public class QuestionBean implements Serializable {
}
