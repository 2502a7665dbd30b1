package com.synoria.shopplatform.bean;

/**
 * This class has no fields and, unlike the sibling beans, is not Serializable.
 */
public class QuestionBean {
}
