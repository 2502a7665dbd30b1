package com.common.beans;

/**
 * 各种查询基类
 */
public class BaseSearchItem {
}
