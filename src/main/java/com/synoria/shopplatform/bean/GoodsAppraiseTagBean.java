package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * A tag summing up the appraisals of a goods item (part of AppraiseByGoodsIdRsp).
 */
public class GoodsAppraiseTagBean implements Serializable {
}
